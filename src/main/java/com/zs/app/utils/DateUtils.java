package com.zs.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers. Dates are sent as "yyyy-MM-dd HH:mm:ss"; the server's dates are either that
 * text or a Unix time in seconds.
 */
public class DateUtils {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY = "yyyy-MM-dd";

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat(FULL, Locale.CHINA).format(new Date());
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" text, or of a Unix time in seconds.
     * 0 when there is no date.
     */
    public static long dateToLong(String date) {
        if (date == null || date.trim().isEmpty()) {
            return 0;
        }
        String text = date.trim();
        if (text.matches("\\d+")) {
            return Long.parseLong(text) * 1000L;
        }
        try {
            return new SimpleDateFormat(FULL, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(DAY, Locale.CHINA).parse(text).getTime();
            } catch (ParseException e1) {
                return 0;
            }
        }
    }

    /**
     * A date (Unix seconds or date text) as "yyyy-MM-dd". Text that is no date is returned as it is.
     */
    public static String times2(String time) {
        long millis = dateToLong(time);
        if (millis == 0) {
            return time;
        }
        return new SimpleDateFormat(DAY, Locale.CHINA).format(new Date(millis));
    }
}
