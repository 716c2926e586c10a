package com.dralatec.traceback;

import android.util.Log;

public final class LogUtils {
    private static final String EXT_TAG = "Traceback";

    public static void LogDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LogError(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    // Errors meant for the host app's developer, under one tag
    public static void ExtLogError(String message) {
        Log.e(EXT_TAG, message);
    }
}
