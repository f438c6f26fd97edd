/*
 * Checks that SharedPreferencesHelper instances share one preferences file and that clear removes
 * every value.
 */
package com.ez08.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferencesHelperTest {

    @Test
    public void valuesSurviveInTheOneSharedFileAndClearEmptiesIt() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper.instance = null; // the singleton outlives each test's Application
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(app);
        helper.setValue("token", "abc");
        helper.setValue("logined", true);
        // A second helper made directly, not through getInstance, reads what the singleton wrote,
        // so both use the same file.
        SharedPreferencesHelper other = new SharedPreferencesHelper(app);
        assertEquals("abc", other.getValue("token"));
        assertEquals(true, other.getBoolValue("logined"));
        helper.clear();
        // After clear, a missing string reads as "" and a missing boolean reads as false.
        assertEquals("", other.getValue("token"));
        assertFalse(other.getBoolValue("logined"));
    }
}
