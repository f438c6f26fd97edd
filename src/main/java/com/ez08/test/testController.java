package com.ez08.test;

import retrofit.Callback;
import retrofit.http.EncodedPath;
import retrofit.http.GET;

/**
 * The splash ad list, at a path relative to the server (e.g. "userapi/startads").
 */
public interface testController {

    @GET("/{url}")
    void getSplash(@EncodedPath("url") String url, Callback<String> callback);
}
