package com.ez08.module.agore;

import android.util.Log;

/**
 * Log lines of the video call under one tag.
 */
public class Logger {

    private static final String TAG = "Agero";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
