package com.ez08.module.qz17.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds web addresses in text.
 */
public class HtmlUtils {

    private static final Pattern WEB_URL = Pattern.compile("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+", Pattern.CASE_INSENSITIVE);

    /**
     * The first http or https address in text, or "" when there is none.
     */
    public static String getWebUrl(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : "";
    }
}
