package com.ez08.module.auth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * A callback a test waits on: Retrofit runs the call on its own thread and posts the callback to
 * the main looper, so waiting idles the main looper until the callback has run.
 */
class ServerCall implements Callback<String> {

    boolean done;
    boolean failed;
    String body;
    Response response;
    RetrofitError error;

    @Override
    public void success(String s, Response r) {
        body = s;
        response = r;
        done = true;
    }

    @Override
    public void failure(RetrofitError e) {
        error = e;
        failed = true;
        done = true;
    }

    ServerCall await() throws InterruptedException {
        // counted in sleeps: the sandbox's clock only moves when the looper is advanced
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done) Thread.sleep(20);
        }
        assertTrue("no reply from the server", done);
        return this;
    }

    int status() {
        if (response != null) return response.getStatus();
        return error != null && error.getResponse() != null ? error.getResponse().getStatus() : -1;
    }

    String errorBody() {
        return error == null || error.getBody() == null ? null : error.getBody().toString();
    }

    /** The name=value part of the last header named exactly "Set-Cookie", as the app's callers read it. */
    String setCookie() {
        Response r = response != null ? response : error == null ? null : error.getResponse();
        String cookie = null;
        if (r != null) {
            for (Header h : r.getHeaders()) {
                if ("Set-Cookie".equals(h.getName())) cookie = h.getValue().split(";")[0];
            }
        }
        return cookie;
    }
}
