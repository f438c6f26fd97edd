package com.zs.app.utils;

import java.text.DecimalFormat;

/**
 * Money amounts as text with two decimals, e.g. 700 gives "700.00".
 */
public class Util {

    public static String decimalFormat(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * Empty text counts as 0.
     */
    public static String decimalFormat(String value) {
        if (value == null || value.trim().isEmpty()) {
            return decimalFormat(0);
        }
        return decimalFormat(Double.parseDouble(value.trim()));
    }
}
