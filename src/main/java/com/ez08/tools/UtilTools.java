package com.ez08.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class UtilTools {

    /**
     * True when the password holds a character outside ASCII, such as a Chinese character.
     */
    public static boolean isSpecialCharerPassword(String password) {
        if (password == null)
            return false;
        for (int i = 0; i < password.length(); i++) {
            if (password.charAt(i) > 0x7f)
                return true;
        }
        return false;
    }

    /** The app's versionName, "" when it cannot be read. */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Seconds as "mm:ss", or "hh:mm:ss" from one hour on. */
    public static String secToTime(int time) {
        if (time <= 0)
            return "00:00";
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        if (hour > 0)
            return String.format("%02d:%02d:%02d", hour, minute, second);
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * True when the text holds a character that is not a letter or digit (an invalid code).
     */
    public static boolean valStr(String str) {
        if (str == null)
            return true;
        return !str.matches("[0-9A-Za-z]*");
    }

    /**
     * Compares dotted versions part by part as numbers: 1 when version1 is newer, -1 when older,
     * 0 when equal ("1.10" is newer than "1.9"; a missing part counts as 0).
     */
    public static int VersionComparison(String version1, String version2) {
        if (version1 == null)
            version1 = "";
        if (version2 == null)
            version2 = "";
        String[] a = version1.trim().split("\\.");
        String[] b = version2.trim().split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            long x = i < a.length ? parsePart(a[i]) : 0;
            long y = i < b.length ? parsePart(b[i]) : 0;
            if (x > y)
                return 1;
            if (x < y)
                return -1;
        }
        return 0;
    }

    private static long parsePart(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.length() == 0)
            return 0;
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }
}
