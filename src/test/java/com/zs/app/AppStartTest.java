/*
 * Runs the first start as a user would: it checks that the application object is a ZsApplication
 * and launches SplashActivity. It follows the intent the splash starts to GuideActivity, taps the
 * guide's start button, then launches the MainContentActivity that the tap starts. Each step
 * launches the intent the previous screen started, so a change in any screen's target breaks the
 * chain at that step.
 */
package com.zs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ez08.module.guidance.GuideActivity;
import com.ez08.module.guidance.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start as Android runs it: ZsApplication, the launcher SplashActivity, the guide, the main screen. */
public class AppStartTest extends ServerTest {

    @Test
    public void firstRunGoesFromSplashThroughTheGuideToTheMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZsApplication);
        Activity splash = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Intent guide = AppRunner.nextStarted(100);
        assertNotNull("the splash opened nothing", guide);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        Activity guideActivity = AppRunner.launch(guide);
        // The guide moves on only through this tap, while the splash started the guide by itself.
        guideActivity.findViewById(R.id.btn_start).performClick();
        Intent main = AppRunner.nextStarted(10);
        assertNotNull("the guide opened nothing", main);
        assertEquals(MainContentActivity.class.getName(), main.getComponent().getClassName());
        AppRunner.launch(main);
    }
}
