/*
 * Shared paths and limits: CUT and OUTPUT are folders under the external storage root, built once
 * when the class loads, plus two integer caps named for undo and paste lists.
 */
package com.drasatra.famousbackgroundchanger;

import android.os.Environment;

import java.io.File;

public class Constants {


    public static final String CUT = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "FamousBackgroundChanger" + File.separator + "Cut";
    public static final String OUTPUT = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "FamousBackgroundChanger" + File.separator + "Output";
    public static final int MAXUNDOLIMIT = 10;
    public static final int MAXPASTELISTLIMIT = 50;
}
