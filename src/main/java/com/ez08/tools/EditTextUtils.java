package com.ez08.tools;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers for posts and chat: emotion text and the time labels. Times come as Unix seconds
 * (or milliseconds, told apart by size), or as "yyyy-MM-dd HH:mm[:ss]" text.
 */
public class EditTextUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * The text ready for a TextView. Emotions are Unicode emoji (see Emotion_ViewPager), which
     * the font draws, so they pass through as they are; null gives an empty text.
     */
    public static SpannableStringBuilder getEmotion(Context context, String text) {
        return new SpannableStringBuilder(text == null ? "" : text);
    }

    /**
     * "刚刚", "n分钟前", "n小时前" within a day, "昨天 HH:mm", then "MM-dd" this year,
     * "yyyy-MM-dd" before. Unreadable text is returned unchanged.
     */
    public static CharSequence formatDate(String time) {
        Date date = parse(time);
        if (date == null)
            return time == null ? "" : time;
        long now = System.currentTimeMillis();
        long diff = now - date.getTime();
        if (diff >= 0 && diff < MINUTE)
            return "刚刚";
        if (diff >= 0 && diff < HOUR)
            return diff / MINUTE + "分钟前";
        if (diff >= 0 && diff < 24 * HOUR)
            return diff / HOUR + "小时前";
        int days = daysBefore(date.getTime(), now);
        if (days == 1)
            return "昨天 " + format("HH:mm", date);
        if (sameYear(date.getTime(), now))
            return format("MM-dd", date);
        return format("yyyy-MM-dd", date);
    }

    /**
     * Like formatDate, but older times keep the clock: "MM-dd HH:mm" this year,
     * "yyyy-MM-dd HH:mm" before.
     */
    public static String formatDate1(String time) {
        Date date = parse(time);
        if (date == null)
            return time == null ? "" : time;
        long now = System.currentTimeMillis();
        long diff = now - date.getTime();
        if (diff >= 0 && diff < MINUTE)
            return "刚刚";
        if (diff >= 0 && diff < HOUR)
            return diff / MINUTE + "分钟前";
        return parseTopTime(date.getTime());
    }

    /**
     * The label over a run of chat messages: "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this year,
     * "yyyy-MM-dd HH:mm" before.
     */
    public static String parseTopTime(long time) {
        long ms = toMillis(time);
        long now = System.currentTimeMillis();
        Date date = new Date(ms);
        int days = daysBefore(ms, now);
        if (days == 0)
            return format("HH:mm", date);
        if (days == 1)
            return "昨天 " + format("HH:mm", date);
        if (sameYear(ms, now))
            return format("MM-dd HH:mm", date);
        return format("yyyy-MM-dd HH:mm", date);
    }

    /**
     * The short time of a chat row: "HH:mm" today, "昨天", "MM-dd" this year, "yyyy-MM-dd" before.
     */
    public static String GTMTimeParse(long time) {
        long ms = toMillis(time);
        long now = System.currentTimeMillis();
        Date date = new Date(ms);
        int days = daysBefore(ms, now);
        if (days == 0)
            return format("HH:mm", date);
        if (days == 1)
            return "昨天";
        if (sameYear(ms, now))
            return format("MM-dd", date);
        return format("yyyy-MM-dd", date);
    }

    /**
     * Shows the day of a post on the personal page: "今天", "昨天", else the day and month ("17\n12月").
     */
    public static void parseMyMainTime(Context context, String time, TextView view) {
        Date date = parse(time);
        if (date == null || view == null)
            return;
        int days = daysBefore(date.getTime(), System.currentTimeMillis());
        if (days == 0)
            view.setText("今天");
        else if (days == 1)
            view.setText("昨天");
        else
            view.setText(format("dd", date) + "\n" + format("M", date) + "月");
    }

    /**
     * Brings up the soft keyboard.
     */
    public static void popupInputMethodWindow(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private static long toMillis(long time) {
        // below 10^11 the value is in seconds (10^11 s lies past the year 5000)
        return time < 100000000000L ? time * 1000 : time;
    }

    private static Date parse(String time) {
        if (time == null)
            return null;
        String t = time.trim();
        if (t.length() == 0)
            return null;
        if (t.matches("\\d+"))
            return new Date(toMillis(Long.parseLong(t)));
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
                f.setLenient(false);
                return f.parse(t);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Calendar days from the day of time to the day of now (0 = same day). */
    private static int daysBefore(long time, long now) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(now);
        for (Calendar c : new Calendar[]{a, b}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24.0 * HOUR));
    }

    private static boolean sameYear(long time, long now) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(now);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }
}
