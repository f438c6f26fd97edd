/*
 * Checks four UtilTools helpers under Robolectric with a bare Application: the password check
 * flags Chinese characters but not ASCII punctuation, valStr is false for a code of only letters
 * and digits and true once another character appears, VersionComparison compares dotted parts as
 * numbers with missing parts equal to zero, and secToTime formats short and long durations.
 */
package com.ez08.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilToolsTest {

    @Test
    public void passwordWithChineseIsRefused() {
        assertTrue(UtilTools.isSpecialCharerPassword("abc密码1"));
        assertFalse(UtilTools.isSpecialCharerPassword("abc_123!"));
    }

    @Test
    public void codeWithOtherThanLettersAndDigitsIsInvalid() {
        assertFalse(UtilTools.valStr("A1B2C3D4E5F6"));
        assertTrue(UtilTools.valStr("A1B2C3D4E5F-"));
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Compared as text, "1.10.0" would sort below "1.9.9"; compared part by part, 10 beats 9
        // in the second part, so the result is 1.
        assertEquals(1, UtilTools.VersionComparison("1.10.0", "1.9.9"));
        assertEquals(-1, UtilTools.VersionComparison("1.2", "1.2.1"));
        assertEquals(0, UtilTools.VersionComparison("2.0", "2.0.0"));
    }

    @Test
    public void secondsShowAsMinutesOrHours() {
        assertEquals("01:05", UtilTools.secToTime(65));
        // 65 seconds is 1 minute 5 seconds and has no hour field, while 3601 is 1 hour, 0 minutes,
        // 1 second and gains one.
        assertEquals("01:00:01", UtilTools.secToTime(3601));
    }
}
