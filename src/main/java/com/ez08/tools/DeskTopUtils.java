package com.ez08.tools;

import android.content.Context;

import com.ez08.module.auth.EzAuthHelper;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * Keeps the user's desktop (the server's "desktop" key-value) in the preferences.
 */
public class DeskTopUtils {
    private static final String KEY = "desktop";

    /**
     * Stores the desktop fetched from the server and reports it back; an empty one is refused.
     */
    public static void putLocalData(Context context, String desktop, Callback<String> callback) {
        if (desktop == null || desktop.trim().length() == 0) {
            callback.failure(RetrofitError.unexpectedError(KEY, new IllegalArgumentException("empty desktop")));
            return;
        }
        SharedPreferencesHelper.getInstance(context).setValue(KEY, desktop);
        callback.success(desktop, null);
    }

    /**
     * Uploads the stored desktop ("" when none is stored) to the server.
     */
    public static void updateLocalData(Context context, Callback<String> callback) {
        String desktop = SharedPreferencesHelper.getInstance(context).getValue(KEY);
        EzAuthHelper.putDestop(desktop == null ? "" : desktop, callback);
    }
}
