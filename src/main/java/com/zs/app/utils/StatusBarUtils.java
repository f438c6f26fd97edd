/*
 * Adjusts the status bar of the window of the activity passed in: transparent with content drawn
 * beneath it, dark icons, the translucent flag switched on or off, or a set colour. Dark icons use
 * the platform flag on API 23 and later; below that, a vendor route is picked through isMIUI or
 * isFlyme, which read a system property and the build's display string. Both vendor routes use
 * reflection, and any failure there is printed and leaves the bar as it was.
 */
package com.zs.app.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Status-bar helpers: transparent bar, dark (light-mode) text, translucent flag and colour.
 */
public class StatusBarUtils {

    /**
     * Lets the content draw under a transparent status bar.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void transparencyBar(Activity activity) {
        Window window = activity.getWindow();
        // From Lollipop on, the translucent flag is cleared so it does not put its own background
        // over the bar, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to
        // take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN lets the content start at the top of the screen, and LAYOUT_STABLE
            // keeps the insets fixed while the bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no setStatusBarColor, so the translucent flag is the only option; older
            // versions are left unchanged.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Dark status-bar text: the platform flag on API 23+, otherwise the MIUI or Flyme way.
     */
    public static void StatusBarLightMode(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // The flag is ORed in, so visibility flags already set, such as those from
            // transparencyBar, are kept.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (isMIUI()) {
            try {
                // MIUI reads its dark-mode flag constant and passes it to setExtraFlags as both
                // value and mask, so only that bit is set.
                Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkFlag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(params);
                Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
                setExtraFlags.invoke(window, darkFlag, darkFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isFlyme()) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Flyme ORs a dark-icon bit from a non-public static field into the non-public
                // meizuFlags field, then sets the attributes again so the window applies them.
                java.lang.reflect.Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                java.lang.reflect.Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                meizuFlags.setInt(lp, meizuFlags.getInt(lp) | darkFlag.getInt(null));
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isMIUI() {
        // getSystemProperty returns null on failure, and TextUtils.isEmpty treats that as not
        // MIUI.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatus(Activity activity, boolean on) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Only the translucent bit changes; setAttributes must follow for the new flags to apply.
        if (on) {
            params.flags |= bits;
        } else {
            params.flags &= ~bits;
        }
        window.setAttributes(params);
    }

    /**
     * colorRes is a colour resource id.
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The resource id is resolved to a colour value here; below Lollipop the method does
            // nothing.
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is a hidden class, so its static get(String) is found by reflection
            // and invoked with a null receiver.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
