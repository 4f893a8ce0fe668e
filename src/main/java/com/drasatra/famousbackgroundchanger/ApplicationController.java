/*
 * Sets up the shared ImageLoader with its default configuration when the process starts, and hands
 * every screen the same analytics Tracker, created on first request.
 */
package com.drasatra.famousbackgroundchanger;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the shared ImageLoader the screens use and holds the one analytics Tracker.
 */
public class ApplicationController extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Synchronized so two callers arriving together cannot each build a Tracker; the first call
     * creates it, keyed by the package name, and every later call returns that instance.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
