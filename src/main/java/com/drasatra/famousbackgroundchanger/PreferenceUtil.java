/*
 * Reads and writes the two magnifier switches, one for the cut view and one for the erase view, in
 * the default shared preferences; each reader returns true when its key was never stored.
 */
package com.drasatra.famousbackgroundchanger;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Magnifier switches, kept in the default shared preferences; both are on until changed.
 */
public class PreferenceUtil {
    private static final String MAGNIFY_ON_CUT = "magnify_on_cut";
    private static final String MAGNIFY_ON_ADVANCE_EDIT = "magnify_on_advance_edit";

    public static boolean isMagnifyEnableOnCut(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MAGNIFY_ON_CUT, true);
    }

    public static void setEnableMagnifyOnCut(Context context, boolean enable) {
        // commit writes synchronously and blocks the caller until the value is stored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(MAGNIFY_ON_CUT, enable).commit();
    }

    public static boolean isMagnifyEnableOnAdvanceEdit(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MAGNIFY_ON_ADVANCE_EDIT, true);
    }

    public static void setEnableMagnifyOnAdvanceEdit(Context context, boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(MAGNIFY_ON_ADVANCE_EDIT, enable).commit();
    }
}
