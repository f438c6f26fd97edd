/*
 * Checks that isCorrectTelPhoneNumber accepts 11-digit numbers starting 13 or 19, and returns
 * false, without throwing, for ten digits, a 12 prefix, a letter, the empty string and null.
 */
package com.ez08.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZYValidateUtilTest {

    @Test
    public void acceptsElevenDigitMobileNumbers() {
        assertTrue(ZYValidateUtil.isCorrectTelPhoneNumber("13812345678"));
        assertTrue(ZYValidateUtil.isCorrectTelPhoneNumber("19912345678"));
    }

    @Test
    public void refusesWrongLengthPrefixOrEmpty() {
        assertFalse(ZYValidateUtil.isCorrectTelPhoneNumber("1381234567"));
        // Same length as the accepted numbers; only the second digit 2 makes it fail.
        assertFalse(ZYValidateUtil.isCorrectTelPhoneNumber("12812345678"));
        assertFalse(ZYValidateUtil.isCorrectTelPhoneNumber("1381234567a"));
        assertFalse(ZYValidateUtil.isCorrectTelPhoneNumber(""));
        assertFalse(ZYValidateUtil.isCorrectTelPhoneNumber(null));
    }
}
