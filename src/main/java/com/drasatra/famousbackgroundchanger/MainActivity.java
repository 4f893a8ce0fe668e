/*
 * Start screen that opens the system image picker and routes the chosen image by which button
 * asked for it. The button's id goes out as the request code and comes back with the result; the
 * cut button leads to StickerActivity in cut mode, and any other button leads to SetPhotoActivity.
 * Both screens receive a file path. A screen-view hit is sent on creation.
 */
package com.drasatra.famousbackgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.drasatra.famousbackgroundchanger.customgallery.SetPhotoActivity;
import com.drasatra.famousbackgroundchanger.customgallery.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Start screen: pick a photo from the gallery to cut, or a background to paste on.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Tracker t = ((ApplicationController) getApplication()).getTracker();
        t.setScreenName("MainActivity");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Asks the gallery for a picture; the button's id comes back as the request code.
     */
    public void onClickPick(View v) {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), v.getId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a result with no image URI, starts nothing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Both target screens take a file path extra, so the content URI is turned into a path
        // first.
        String path = Utils.getRealPathFromURI(this, data.getData());
        if (requestCode == R.id.button_cut_photo) {
            Intent i = new Intent(this, StickerActivity.class);
            i.putExtra("url", path);
            i.putExtra("iscut", true);
            startActivity(i);
        } else {
            startActivity(new Intent(this, SetPhotoActivity.class).putExtra("galleryPath", path));
        }
    }
}
