/*
 * Fills the screen with a WebView that loads the address passed as the "license" extra, then sends
 * a screen-view hit for this screen through the shared Tracker.
 */
package com.drasatra.famousbackgroundchanger;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Shows the licence page of a remote background, whose address is the "license" extra.
 */
public class PhotoLicenseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code instead of from a layout, as it is the whole content.
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("license"));
        Tracker t = ((ApplicationController) getApplication()).getTracker();
        t.setScreenName("PhotoLicenseActivity");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
