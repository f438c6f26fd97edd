/*
 * Keeps a process-wide table from fixed route keys such as MAIN and LOGIN to activity classes,
 * whose names come from string resources and are loaded by reflection. One of the init overloads
 * must run first: it stores the application context that getControllers reads, then rebuilds the
 * table. startActivity then looks up a key and launches the matching class.
 */
package com.ez08.activity;

import android.content.Context;
import android.content.Intent;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Map;

public class ControllerHelper {

    public static final String MAIN = "main_page";
    public static final String LOGIN = "auth_login";
    public static final String PRIVACY = "auth_privacy";
    public static final String REGISTER = "auth_register";
    public static final String USE_CONTRACT = "auth_use_contract";
    public static final String ABOUT = "base_about";

    private static ControllerHelper helper;
    private static Context mContext;

    public static ControllerHelper init(Context context) {
        mContext = context.getApplicationContext();
        helper = new ControllerHelper();
        map = new HashMap<>();
        map.putAll(getControllers());

        return helper;
    }

    public static ControllerHelper init(Context context, String mainClass) {
        mContext = context.getApplicationContext();
        helper = new ControllerHelper();
        map = new HashMap<>();
        map.putAll(getControllers());
        // Same as the other overload, except that the given class name replaces the MAIN entry
        // read from resources.
        map.put(MAIN, stringToClass(mainClass));
        return helper;
    }

    private static Map<String, Class<?>> map;

    public static Class<?> findClassByString(String name) {
        // Returns null before init, for an unknown key, and for an entry whose class failed to
        // load.
        return map != null ? map.get(name) : null;
    }

    public static Map<String, Class<?>> getControllers() {
        Map<String, Class<?>> map = new HashMap<>();
        // Reads mContext, so init must have set it first; each entry is null when its resource
        // names a class that cannot be found.
        map.put(MAIN, stringToClass(mContext.getResources().getString(R.string.main_page)));
        map.put(LOGIN, stringToClass(mContext.getResources().getString(R.string.auth_login)));
        map.put(REGISTER, stringToClass(mContext.getResources().getString(R.string.auth_register)));
        map.put(PRIVACY, stringToClass(mContext.getResources().getString(R.string.auth_privacy)));
        map.put(USE_CONTRACT, stringToClass(mContext.getResources().getString(R.string.auth_use_contract)));
        map.put(ABOUT, stringToClass(mContext.getResources().getString(R.string.base_about)));


        return map;
    }

    public static void startActivity(Context context, Intent intent, String name) {
        intent.setClass(context, findClassByString(name));
        context.startActivity(intent);
    }

    public static Class<?> stringToClass(String name) {
        Class<?> clazz = null;
        try {
            // Returns null instead of throwing when the class is absent, after printing the stack
            // trace.
            clazz = Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return clazz;
    }

}
