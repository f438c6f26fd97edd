// Stand-in for MPermissions (com.zhy:mpermission-api), which no registry serves here.
// Asks Android for the permissions not yet held and hands the answer to the activity's generated
// <Activity>$$PermissionProxy, which calls its @PermissionGrant or @PermissionDenied method.
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MPermissions {

    private static final String SUFFIX = "$$PermissionProxy";

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            findPermissionProxy(activity).grant(activity, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            findPermissionProxy(activity).grant(activity, requestCode);
        } else {
            findPermissionProxy(activity).denied(activity, requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Activity> findPermissionProxy(Activity activity) {
        try {
            Class<?> proxyClass = Class.forName(activity.getClass().getName() + SUFFIX);
            return (PermissionProxy<Activity>) proxyClass.newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Unable to find " + activity.getClass().getName() + SUFFIX, e);
        }
    }
}
