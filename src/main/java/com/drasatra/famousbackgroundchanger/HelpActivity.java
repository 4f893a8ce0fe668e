/*
 * Shows the help layout and, on each creation, sends one screen-view hit named "HelpActivity"
 * through the application's shared Tracker; setScreenName must come first so the hit carries that
 * name.
 */
package com.drasatra.famousbackgroundchanger;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Tells how to cut and how to paste.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Tracker t = ((ApplicationController) getApplication()).getTracker();
        t.setScreenName("HelpActivity");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
