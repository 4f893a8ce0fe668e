/*
 * Stand-in for the ad client's AdMobManager (no ad service here): no ad is ever ready, and show()
 * shows nothing.
 */
package com.dexati.adclient;

import android.content.Context;

public class AdMobManager {

    public static boolean isReady(Context context) {
        return false;
    }

    public static void show() {
    }
}
