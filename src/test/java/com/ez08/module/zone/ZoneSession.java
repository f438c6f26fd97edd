/*
 * Logs a user in through the app's real auth client and waits for replies from the app's clients
 * by running Robolectric's main looper until a callback fires; it also collects views from a view
 * tree. Both waits work the same way: a callback sets flags in a final array, and a loop idles the
 * looper and sleeps 20 ms between checks. The loop runs for at most 500 rounds, so a stalled call
 * fails its assertion after roughly ten seconds instead of hanging.
 */
package com.ez08.module.zone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ez08.module.auth.EzAuthHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Test support of the zone and interact tests: logging in through the app's own client, finding views. */
public class ZoneSession {

    /** Logs in with mobile and password through EzAuthHelper, as the login screen does. */
    public static void login(String mobile, String password) throws InterruptedException {
        // done[0] marks that either callback ran and done[1] marks that it was the failure
        // callback, so the final check needs done[0] true and done[1] false.
        final boolean[] done = new boolean[2];
        EzAuthHelper.newLogin("", mobile, password, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                done[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
                done[0] = true;
                done[1] = true;
            }
        });
        // Idling first lets callbacks posted to the main thread run, and the sleep is skipped when
        // that already finished the call.
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done[0]) Thread.sleep(20);
        }
        assertTrue("login did not succeed", done[0] && !done[1]);
    }

    /** Waits for a call of the app's clients; returns its reply. */
    public static String await(Call call) throws InterruptedException {
        // reply stays null on failure, and also when success delivers null, so either case fails
        // the assertion below.
        final String[] reply = new String[1];
        final boolean[] done = new boolean[1];
        call.run(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                reply[0] = s;
                done[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done[0]) Thread.sleep(20);
        }
        assertTrue("no reply", reply[0] != null);
        return reply[0];
    }

    /**
     * Wraps any client call that takes a Callback<String>, so await can start it with its own
     * callback.
     */
    public interface Call {
        void run(Callback<String> callback);
    }

    /** Every visible view of the type under root, in layout order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // An invisible or gone view is skipped together with its whole subtree, so its children
        // are never returned even if they are visible themselves; the root is checked too and can
        // be in the result.
        if (v.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), type, out);
        }
    }
}
