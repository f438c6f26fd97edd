package com.zs.app.utils;

import java.util.regex.Pattern;

/**
 * Form checks: bank card (Luhn), Chinese name, resident ID, fixed and mobile phone numbers.
 */
public class ZYValidateUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern FIXED_PHONE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,6})?$");
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 13 to 19 digits whose last digit is the Luhn check digit of the others.
     */
    public static boolean checkBankCard(String cardId) {
        if (cardId == null || !cardId.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        for (int i = cardId.length() - 1; i >= 0; i--) {
            int digit = cardId.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /**
     * 2 to 15 Chinese characters, parts of a transcribed name joined by "·".
     */
    public static boolean isLegalName(String name) {
        return name != null && name.length() >= 2 && name.length() <= 15 && NAME.matcher(name).matches();
    }

    /**
     * An 18-character resident ID (17 digits, check digit or X) with a valid birth date and check
     * digit, or an old 15-digit one.
     */
    public static boolean isLegalId(String id) {
        if (id == null) {
            return false;
        }
        String value = id.trim().toUpperCase();
        if (value.matches("\\d{15}")) {
            return isDate("19" + value.substring(6, 12));
        }
        if (!value.matches("\\d{17}[\\dX]") || !isDate(value.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (value.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK[sum % 11] == value.charAt(17);
    }

    /**
     * A fixed-line number, with or without area code and extension, e.g. 010-12345678.
     */
    public static boolean isTelephone(String phone) {
        return phone != null && FIXED_PHONE.matcher(phone.trim()).matches();
    }

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean isCorrectTelPhoneNumber(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    private static boolean isDate(String yyyyMMdd) {
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        int[] days = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        int max = month == 2 && leap ? 29 : days[month - 1];
        return day <= max;
    }
}
