// Stand-in for Tongdun's device-fingerprint SDK FMAgent (cn.tongdun.android.shell), which no
// registry serves here. No fingerprint can be made, so initWithCallback reports no result (an
// empty blackbox) on the main thread.
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.tongdun.android.shell.inter.FMCallback;

public class FMAgent {

    public static final String ENV_PRODUCTION = "product";
    public static final String ENV_SANDBOX = "sandbox";

    public static void initWithCallback(Context context, String env, final FMCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onEvent("");
            }
        });
    }
}
