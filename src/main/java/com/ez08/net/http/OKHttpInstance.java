package com.ez08.net.http;

import com.squareup.okhttp.OkHttpClient;

/**
 * The one OkHttpClient the app's REST calls and image pipeline share.
 */
public class OKHttpInstance {
    private static OkHttpClient mClient;

    public static synchronized OkHttpClient getInstance() {
        if (mClient == null)
            mClient = new OkHttpClient();
        return mClient;
    }
}
