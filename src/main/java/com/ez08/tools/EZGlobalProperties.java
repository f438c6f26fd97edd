package com.ez08.tools;

import android.app.Application;

import com.ez08.drupal.EzDrupalUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings, filled by the Application at start-up and by the auth helpers.
 */
public class EZGlobalProperties {
    public static Application mApplication;

    public static String USER_URL;
    public static String IMAGE_URL;
    public static String appid;
    public static String token;
    public static String cookie;
    public static String mobile;
    /** Class name of the main screen. */
    public static String mainuri;
    /** Class name of the screen a message notification opens. */
    public static String messageuri;

    public static boolean mustLogin;
    public static boolean showAd;
    /** The splash ad's action, run once the main screen is up. */
    public static MapItem ad;
    public static EzDrupalUser user;

    /** Action name -> activity class name. */
    public static Map<String, String> activityMap = new HashMap<String, String>();
}
