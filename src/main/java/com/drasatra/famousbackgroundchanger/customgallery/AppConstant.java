/*
 * Holds the package-private file extension constant for this gallery package.
 */
package com.drasatra.famousbackgroundchanger.customgallery;

public class AppConstant {
    static final String FILE_EXTENSION = ".png";
}
