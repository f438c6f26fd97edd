package com.zs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ez08.module.guidance.GuideActivity;
import com.ez08.module.guidance.SplashActivity;
import com.ez08.tools.SharedPreferencesHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The start as Android runs it: ZsApplication, the launcher SplashActivity, the guide, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void freshPreferences() {
        SharedPreferencesHelper.instance = null; // the singleton outlives each test's Application
    }

    @After
    public void closeScreens() {
        AppRunner.closeAll(); // its activities would otherwise stay on the event bus for later tests
    }

    @Test
    public void firstRunGoesFromSplashThroughTheGuideToTheMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZsApplication);
        Activity splash = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Intent guide = AppRunner.nextStarted(100);
        assertNotNull("the splash opened nothing", guide);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        Activity guideActivity = AppRunner.launch(guide);
        guideActivity.findViewById(R.id.btn_start).performClick();
        Intent main = AppRunner.nextStarted(10);
        assertNotNull("the guide opened nothing", main);
        assertEquals(MainContentActivity.class.getName(), main.getComponent().getClassName());
        AppRunner.launch(main);
    }
}
