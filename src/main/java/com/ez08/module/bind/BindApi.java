package com.ez08.module.bind;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.mime.TypedByteArray;

/**
 * Binding calls on the same "userapi" endpoint as AuthApi. Each returns the raw response body as
 * a String. The logged-in calls carry the CSRF token and session cookie as headers.
 */
public interface BindApi {

    @FormUrlEncoded
    @POST("/mobile/mobile_binding") void mobileBnding(@Header("X-CSRF-TOKEN") String token,
            @Header("Cookie") String cookie, @Field("mobile") String phone,
            @Field("smscode") String code, Callback<String> c);

    /**
     * type "1" unbinds the phone, "2" WeChat, "3" Weibo.
     */
    @FormUrlEncoded
    @POST("/mobile/unbinding") void unbinding(@Header("X-CSRF-TOKEN") String token,
            @Header("Cookie") String cookie, @Field("type") String type, Callback<String> c);

    @FormUrlEncoded
    @POST("/mobile/wechat_binding") void weChatBinding(@Header("X-CSRF-TOKEN") String token,
            @Header("Cookie") String cookie, @Field("unionid") String unionid,
            @Field("nickname") String nickname, @Field("sex") String sex,
            @Field("province") String province, @Field("city") String city,
            @Field("country") String country, @Field("headimgurl") String headimgurl,
            Callback<String> c);

    @FormUrlEncoded
    @POST("/mobile/wechat_register_binding") void weRegisterBinding(@Field("unionid") String unionid,
            @Field("nickname") String nickname, @Field("sex") String sex,
            @Field("province") String province, @Field("city") String city,
            @Field("country") String country, @Field("headimgurl") String headimgurl,
            @Field("mobile") String phone, @Field("smscode") String code,
            @Field("password") String password, Callback<String> c);

    @FormUrlEncoded
    @POST("/mobile/weibo_binding") void weibo_binding(@Header("X-CSRF-TOKEN") String token,
            @Header("Cookie") String cookie, @Field("weiboid") String weiboid,
            @Field("nickname") String nickname, @Field("sex") String sex,
            @Field("province") String province, @Field("city") String city,
            @Field("country") String country, @Field("headimgurl") String headimgurl,
            Callback<String> c);

    /**
     * Raw JSON body, built by the caller, to the same login path AuthApi uses for Weibo.
     */
    @POST("/mobile/weibo_register_login") void weiboRegisterBinding(@Body TypedByteArray body,
            Callback<String> c);
}
