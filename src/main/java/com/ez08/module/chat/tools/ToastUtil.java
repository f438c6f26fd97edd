package com.ez08.module.chat.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ez08.tools.EZGlobalProperties;

/**
 * Short toasts. They use the application context, and a call from another thread is posted to
 * the main thread.
 */
public class ToastUtil {

    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Uses the application set in EZGlobalProperties.mApplication.
     */
    public static void show(String msg) {
        show(EZGlobalProperties.mApplication, msg);
    }

    public static void show(Context context, final String msg) {
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
