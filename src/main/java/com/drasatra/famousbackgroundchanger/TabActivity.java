/*
 * Shows a remote photo browser inside this screen's layout and hands it the optional image path
 * from the launching intent. It also reports a screen view to the application's analytics tracker
 * and shows an ad when one is ready, both at start and on back press. The static field points to
 * the most recently created instance so other classes can reach it, and destroying the screen
 * empties the image loader's caches.
 */
package com.drasatra.famousbackgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasatra.famousbackgroundchanger.remotephotos.RemotePhotosView;

public class TabActivity extends Activity {

    private RelativeLayout mRelativeLayoutRemotePhotos;
    private RemotePhotosView mRemotePhoto;
    public static Activity mTabActivity;
    private String cutImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        Intent intent = getIntent();
        mTabActivity = TabActivity.this;

        if (intent != null){
            // When the extra is absent, cutImageUrl stays null and the photo view receives null.
            if (intent.getStringExtra("editimagepath") != null){
                cutImageUrl = intent.getStringExtra("editimagepath");
            }
        }

        mRelativeLayoutRemotePhotos = (RelativeLayout) findViewById(R.id.layout_remote_photo);

        // The view fills mRelativeLayoutRemotePhotos, so setContentView must run first for
        // findViewById to find that layout.
        mRemotePhoto = new RemotePhotosView(this, mRelativeLayoutRemotePhotos);
        mRemotePhoto.setCutImageUrl(cutImageUrl);
        // Obtain the shared Tracker instance.
        ApplicationController application = (ApplicationController) getApplication();
        Tracker mTracker = application.getTracker();


        mTracker.setScreenName(TabActivity.class.getSimpleName());
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        if(AdMobManager.isReady(this.getApplication())) {
            AdMobManager.show();
        }

    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // With an ad ready, the back press shows it, finishes the screen and returns true so the
        // default back handling is skipped; otherwise the default runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(AdMobManager.isReady(this.getApplication())) {
                AdMobManager.show();
                handled = true;
                finish();
            }else{
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    protected void onDestroy() {
        // Both disk and memory caches of the shared loader are emptied before the activity itself
        // is torn down.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }


}
