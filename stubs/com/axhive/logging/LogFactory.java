package com.axhive.logging;

import android.util.Log;

/**
 * Stand-in for the axhive logging library: logs to android.util.Log, tagged with the class's simple name.
 */
public class LogFactory {

    private static final LogFactory instance = new LogFactory();

    public static LogFactory get() {
        return instance;
    }

    public void i(Class<?> source, String message) {
        Log.i(source.getSimpleName(), message);
    }
}
