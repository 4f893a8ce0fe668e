package com.drasatra.famousbackgroundchanger;

import java.io.Closeable;
import java.io.IOException;

public class Util {

    /**
     * Closes the stream if there is one; a failure to close is ignored.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignore) {
        }
    }
}
