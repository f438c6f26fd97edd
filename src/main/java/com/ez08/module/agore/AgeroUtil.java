package com.ez08.module.agore;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AgeroUtil {

    /**
     * Whether a service of this app is running. serviceName is the class name, in full or
     * without its package ("AgeroService").
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            String className = info.service.getClassName();
            if (className.equals(serviceName) || className.endsWith("." + serviceName)) {
                return true;
            }
        }
        return false;
    }
}
