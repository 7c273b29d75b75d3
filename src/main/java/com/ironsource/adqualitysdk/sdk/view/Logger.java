package com.ironsource.adqualitysdk.sdk.view;

import android.util.Log;

/**
 * Writes the module's messages to the Android log.
 */
public final class Logger {

    private Logger() {}

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
