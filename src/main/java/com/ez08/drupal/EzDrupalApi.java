package com.ez08.drupal;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.EncodedPath;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.mime.MultipartTypedOutput;

/**
 * Drupal services calls on the endpoint USER_URL + "userapi/". Entity/bundle names and lists
 * (which may carry a query, e.g. "query_userinfo_by_chatid?chatid=5") go into the path as they
 * are. Replies are passed on as the body text.
 */
public interface EzDrupalApi {

    @FormUrlEncoded
    @POST("/{op}")
    void createEntity(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
                      @EncodedPath("op") String op, @FieldMap Map<String, String> datas, Callback<String> callback);

    @FormUrlEncoded
    @POST("/{type}")
    void createNode(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
                    @EncodedPath("type") String type, @FieldMap Map<String, String> datas, Callback<String> callback);

    @FormUrlEncoded
    @PUT("/{op}/{id}")
    void updateEntity(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
                      @EncodedPath("op") String op, @EncodedPath("id") String id,
                      @FieldMap Map<String, String> datas, Callback<String> callback);

    @FormUrlEncoded
    @PUT("/{type}/{id}")
    void updateNode(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
                    @EncodedPath("type") String type, @EncodedPath("id") String id,
                    @FieldMap Map<String, String> datas, Callback<String> callback);

    @GET("/{op}/{id}")
    void getEntity(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
                   @EncodedPath("op") String op, @EncodedPath("id") String id, Callback<String> callback);

    @GET("/{op}")
    void getEntitys(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
                    @EncodedPath("op") String op, Callback<String> callback);

    @GET("/{type}/{id}")
    void getNode(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
                 @EncodedPath("type") String type, @EncodedPath("id") String id, Callback<String> callback);

    @DELETE("/{op}/{id}")
    void deleteEntity(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
                      @EncodedPath("op") String op, @EncodedPath("id") String id, Callback<String> callback);

    @DELETE("/{type}/{id}")
    void deleteNode(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
                    @EncodedPath("type") String type, @EncodedPath("id") String id, Callback<String> callback);

    /** Reply: [{"fid":..,"uri_full":..}], one per part, in order. */
    @POST("/file/create_raw")
    void updateFile(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
                    @Body MultipartTypedOutput body, Callback<String> callback);

    @DELETE("/file/{fid}")
    void deleteFile(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
                    @EncodedPath("fid") String fid, Callback<String> callback);

    /** Reply: the vocabulary's terms as a JSON array. */
    @GET("/terms/{vid}")
    void getTerms(@Header("Cookie") String cookie, @EncodedPath("vid") String vid, Callback<String> callback);
}
