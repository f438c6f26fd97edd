/*
 * Retrofit 1 interface for two asynchronous address endpoints; both send the CSRF token and
 * session cookie as headers and return the raw body as a String.
 */
package com.ez08.module.addrmanager;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * 收货地址
 */
public interface AddrApi {
    @GET("/address_list")
    void addressList(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String session, Callback<String> callback);

    @FormUrlEncoded
    @POST("/getaddress")
    void getAddressOrderNumber(@Field("atwill") String atwill,@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String session, Callback<String> callback);
}
