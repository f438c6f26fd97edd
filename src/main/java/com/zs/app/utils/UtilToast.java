/*
 * Shows a message briefly as a short Android toast in the given context.
 */
package com.zs.app.utils;

import android.content.Context;
import android.widget.Toast;

public class UtilToast {

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
