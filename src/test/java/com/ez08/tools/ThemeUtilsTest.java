/*
 * Sets a text-size level through ThemeUtils, launches TextViewActivity, and measures the default
 * text size in that activity's theme.
 */
package com.ez08.tools;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ez08.activity.TextViewActivity;
import com.zs.app.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The text-size level a person picked ("app_theme") is the theme of the text screen (TextViewActivity). */
@RunWith(RobolectricTestRunner.class)
public class ThemeUtilsTest {

    @Before
    public void setUp() {
        // Drops the singleton so the level is saved for this test's Application.
        SharedPreferencesHelper.instance = null;
    }

    @After
    public void tearDown() {
        // Closes every screen AppRunner launched, so none of them carries into the next test.
        AppRunner.closeAll();
    }

    static float textSizeSp(Activity screen) {
        // A new TextView takes its text size from the activity's theme; dividing pixels by
        // scaledDensity turns that size back into sp.
        TextView text = new TextView(screen);
        return text.getTextSize() / screen.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void theChosenLevelSetsTheTextSize() throws Exception {
        // The level is set just before each launch, so each screen is checked against the level
        // chosen for it: level 7 gives 20 sp and level 1 gives 11 sp.
        ThemeUtils.updateTheme(ThemeUtils.LEVEL_THEME7);
        Activity large = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), TextViewActivity.class));
        assertEquals(20f, textSizeSp(large), 0.01f);

        ThemeUtils.updateTheme(ThemeUtils.LEVEL_THEME1);
        Activity small = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), TextViewActivity.class));
        assertEquals(11f, textSizeSp(small), 0.01f);
    }
}
