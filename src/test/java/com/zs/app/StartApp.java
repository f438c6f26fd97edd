package com.zs.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ez08.module.guidance.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The README's start command (not part of the test suite): starts the stand-in server, then the app
 * from its launcher activity under Robolectric, and prints each screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
            for (int screen = 0; intent != null && screen < 5; screen++) {
                Activity activity = AppRunner.launch(intent);
                System.out.println("SCREEN " + AppRunner.describe(activity));
                intent = AppRunner.nextStarted(100);
                View start = activity.findViewById(R.id.btn_start);
                if (intent == null && start != null) {
                    start.performClick(); // the guide's last page: a person taps "start"
                    intent = AppRunner.nextStarted(10);
                }
            }
            System.out.println("To log in: the 飞租 tab (or any action that needs a user) opens LoginActivity; enter a mobile number and tap 获取验证码; the SMS code the stand-in server 'sends' is printed in its log"
                    + " ([stubserver] SMS code for <mobile>) and served at GET " + StubServer.baseUrl() + "stub/sms_code?mobile=<mobile>");
        } finally {
            StubServer.stop();
        }
    }
}
