package com.ez08.net.utils;

import android.util.Log;

/**
 * Logcat output that each call switches on or off with its first argument.
 */
public class EzLog {

    public static void i(boolean on, String tag, String msg) {
        if (on)
            Log.i(tag, msg);
    }

    public static void e(boolean on, String tag, String msg) {
        if (on)
            Log.e(tag, msg);
    }
}
