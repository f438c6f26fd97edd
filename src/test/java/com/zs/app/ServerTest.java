package com.zs.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * Base of the tests run against the stand-in server: one server per test class, and each test's
 * screens closed after it. The signed-in user and the push connection are cleared before each test
 * by AppRunner.NewProcess. Helpers for filling and reading screens and for seeding the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @After
    public void closeScreens() throws Exception {
        AppRunner.settle(2); // lets ButterKnife re-enable clicks before the looper is dropped
        AppRunner.closeAll();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view under v that shows exactly this text; null if none. */
    protected static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Drupal-services form of an entity the user owns: plain values as field[und][0][value]. */
    public static Map<String, String> form(String type, String uid, String... fieldValues) {
        Map<String, String> f = new HashMap<String, String>();
        f.put("type", type);
        f.put("uid", uid);
        f.put("title", type);
        for (int i = 0; i < fieldValues.length; i += 2) f.put(fieldValues[i] + "[und][0][value]", fieldValues[i + 1]);
        return f;
    }
}
