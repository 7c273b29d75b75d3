package com.ironsource.adqualitysdk.sdk.view;

import android.util.Log;

/**
 * Writes a caught error to the Android log, as an error when fatal and as a warning otherwise.
 */
public final class ErrorReporter {

    private ErrorReporter() {}

    public static void report(String tag, String message, Throwable error, boolean fatal) {
        Log.println(fatal ? Log.ERROR : Log.WARN, tag, message + '\n' + Log.getStackTraceString(error));
    }
}
