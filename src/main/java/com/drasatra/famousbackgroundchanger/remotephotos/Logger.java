package com.drasatra.famousbackgroundchanger.remotephotos;

import android.util.Log;

/**
 * Logger
 */
public class Logger {

    public static final boolean LOGGING = true;

    /**
     * Writes log messages to LogCat at error level
     * @param classType the calling class type in order to retrieve a class tag
     * @param message the log message
     */
    public static void writeLog(Class<?> classType, String message) {
        String className = classType.getSimpleName();
        // Skips the write when the message is null, as from an exception without a message.
        if(className != null && message != null) {
            Log.e(className, message);
        }
    }

}
