package com.ez08.activity;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;

/**
 * Reads a whole list URL: the endpoint is the list's full URL (with its query), fetched as is.
 */
public interface EZControllerApi {

    @GET("/")
    void getController(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie, Callback<String> callback);
}
