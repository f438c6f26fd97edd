/*
 * Reads the versionCode of this app's own package from PackageManager.
 */
package com.ez08.versionupdate;

import android.content.Context;
import android.content.pm.PackageManager;

public class APKVersionCodeUtils {

    /** The installed app's versionCode, 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup is logged and reported as 0, so comparing against any positive
            // server code treats the app as older.
            return 0;
        }
    }
}
