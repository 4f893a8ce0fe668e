/*
 * Display names for the two photo fragments, local and remote.
 */
package com.drasatra.famousbackgroundchanger;

public class AppConstant {
    public static String Second_Fragment_Name = "Remote Photos";
    public static String First_Fragment_Name = "Local Photos";

}
