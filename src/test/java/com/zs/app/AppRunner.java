package com.zs.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as Android would under Robolectric: activities are built from the Intents the code
 * starts, the main looper is advanced while the stand-in server answers on Retrofit's threads.
 */
public class AppRunner {

    /** Advances the main looper's clock in steps, letting background calls post their callbacks. */
    public static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Advances the main looper until the condition holds (a server reply has been shown), at most steps times; returns it. */
    public static boolean settleUntil(java.util.function.BooleanSupplier condition, int steps) throws InterruptedException {
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            settle(1);
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Waits (advancing the looper) until the app has started another activity; null if none. */
    public static Intent nextStarted(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            settle(1);
        }
        return null;
    }

    /** The next service the app started of the given class, passing over others (pushes start MessageService). */
    public static Intent nextStartedService(Class<?> service) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (next != null && !service.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** Creates, starts and resumes the activity an Intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        rearmClicks();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        launched.add(controller);
        settle(5);
        return controller.get();
    }

    private static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    /** Destroys every activity launched so far, as Android does when the task ends (it leaves the event bus). */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : launched) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // an activity the app itself ended on the way
            }
        }
        launched.clear();
    }

    /**
     * Logs a seeded user in through the app's own client (EzAuthHelper.newLogin, password login),
     * as the login screen does; returns the uid the app now holds.
     */
    public static String login(String mobile, String password) throws InterruptedException {
        final boolean[] done = {false, false};
        com.ez08.module.auth.EzAuthHelper.newLogin("", mobile, password, new retrofit.Callback<String>() {
            @Override
            public void success(String s, retrofit.client.Response r) {
                done[0] = true;
            }

            @Override
            public void failure(retrofit.RetrofitError e) {
                done[0] = done[1] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) settle(1);
        if (!done[0] || done[1]) throw new AssertionError("login of " + mobile + " refused");
        return com.ez08.module.auth.EzAuthHelper.getUid();
    }

    /**
     * What the stand-in server now holds: GET userapi/{path} with the app's session cookie (e.g.
     * "get_bondsman_list?uid=3"), the reply's body.
     */
    public static String serverGet(String path) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                stubserver.StubServer.baseUrl() + "userapi/" + path).openConnection();
        if (com.ez08.module.auth.EzAuthHelper.getCookie() != null) c.setRequestProperty("Cookie", com.ez08.module.auth.EzAuthHelper.getCookie());
        try (java.util.Scanner in = new java.util.Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        } finally {
            c.disconnect();
        }
    }

    /**
     * ButterKnife's click debounce is one static flag re-armed by a runnable posted to the clicked
     * view; a test that ends before the looper runs it would leave every bound click dead for the
     * tests after it, so a new screen starts with it armed, as on a device.
     */
    public static void rearmClicks() {
        try {
            java.lang.reflect.Field f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            f.setAccessible(true);
            f.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity and the texts a person sees on it. */
    public static String describe(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return activity.getClass().getName() + ": " + texts.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append('[').append(text).append("] ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /**
     * Before each test's Application is made (registered in META-INF/services): ends the session of
     * the test before, as the end of its process would, since the app keeps it in statics that
     * outlive each Application. Made with the signed-in user of the test before, the Application
     * would shake hands with it (unknown to a fresh server) on sockets whose reconnects reach into
     * this test.
     */
    public static class NewProcess implements org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            // a reply still on its way to the test before is let arrive and dropped, as its process's end would
            try {
                for (int i = 0; i < 100 && retrofitBusy(); i++) Thread.sleep(50);
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (Looper.getMainLooper() != null) shadowOf(Looper.getMainLooper().getQueue()).reset(); // null before a sandbox's first test
            com.ez08.net.EzPushHelper.disconnect();
            com.ez08.module.auth.EzAuthHelper.MyInfo = null;
            com.ez08.tools.SharedPreferencesHelper.instance = null;
            com.zs.app.activity.AskForPayMentActivity.clearCatch(); // the loan application's steps and guarantors
            // the picture folder and FileProvider's roots, read once, name the test before's storage folders
            com.ez08.module.zone.tools.FileUtils.SDPATH = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/ezimages/";
            try {
                java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
                roots.setAccessible(true);
                ((java.util.Map<?, ?>) roots.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Retrofit names a thread by its call while the call runs. */
        private static boolean retrofitBusy() {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle")) return true;
            }
            return false;
        }
    }
}
