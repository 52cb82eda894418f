package com.selderix.platformSDK.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; e(msg) logs under the plug-in's own tag.
 */
public class LogHelper {
    private static final String TAG = "PlatformSDK";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
