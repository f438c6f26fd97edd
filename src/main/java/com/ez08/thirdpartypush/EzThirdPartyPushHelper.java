package com.ez08.thirdpartypush;

import android.app.Application;
import android.os.Build;
import android.util.Log;

/**
 * Chooses the push channel at start-up. No vendor push SDK is bundled with the app, so every
 * device gets its messages over the app's own push socket, which SocketAddrManager opens once a
 * user is signed in; nothing else is registered here.
 */
public class EzThirdPartyPushHelper {
    private static final String TAG = "EzThirdPartyPushHelper";

    public static void initPushService(Application application) {
        Log.i(TAG, "no vendor push for " + Build.MANUFACTURER + ", " + application.getPackageName()
                + " uses the ezpush socket");
    }
}
