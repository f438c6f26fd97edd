package com.ez08.utils;

/**
 * Input checks for forms.
 */
public class ZYValidateUtil {

    /**
     * A mainland mobile number: 11 digits, "1" then 3-9, e.g. 13812345678.
     */
    public static boolean isCorrectTelPhoneNumber(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}
