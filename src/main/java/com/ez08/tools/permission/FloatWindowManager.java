package com.ez08.tools.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may draw a floating window over other apps.
 */
public class FloatWindowManager {
    private static FloatWindowManager mInstance = new FloatWindowManager();

    public static FloatWindowManager getInstance() {
        return mInstance;
    }

    public boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.canDrawOverlays(context);
        return true;
    }
}
