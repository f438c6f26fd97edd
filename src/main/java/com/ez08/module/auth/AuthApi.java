/*
 * Declares the Retrofit endpoints for login, registration, SMS code checks, password reset,
 * profile edits, friend and block lists, and per-user key-value storage. Every method returns void
 * and hands the raw response body, as a String, to the supplied Callback, so each call is
 * asynchronous. Most calls that change state send a CSRF token in the X-CSRF-TOKEN header and a
 * session cookie in the Cookie header. Several PUTs share the /user/{uid} path and differ only in
 * the form fields they send.
 */
package com.ez08.module.auth;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedByteArray;

public interface AuthApi {

   /**
    * Sends the phone number and password as form fields, with no CSRF token or cookie, unlike most
    * calls here.
    */
   @FormUrlEncoded
   @POST("/mobile/login") void login(@Field("mobile") String user,
         @Field("password") String password, Callback<String> c);

   /**
    * The body goes out as raw bytes rather than form fields, so the caller decides its content and
    * encoding.
    */
   @POST("/mobile/register_login") void newLogin(@Header("X-CSRF-TOKEN")
   String token, @Header("Cookie") String cookie, @Body TypedByteArray body,
         Callback<String> c);

   /**
    * Carries no token or cookie headers, only the raw body; the Weibo variant below has the same
    * shape.
    */
   @POST("/mobile/wechat_register_login") void weRegisterBinding(@Body
   TypedByteArray body, Callback<String> c);

   @POST("/mobile/weibo_register_login") void weiboRegisterBinding(@Body
   TypedByteArray body, Callback<String> c);

   /**
    * All registration data goes in one form: phone, password, SMS code, nickname and invite code.
    */
   @FormUrlEncoded @POST("/mobile/register") void register(@Header("X-CSRF-TOKEN")
   String token, @Header("Cookie") String cookie, @Field("mobile") String phone,
         @Field("password") String pw, @Field("smscode") String code,
         @Field("nickname") String nick, @Field("invitecode") String invitecode, Callback<String> c);

   @FormUrlEncoded @POST("/mobile/start_connect") void
   startConnect(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Field("macaddr") String macaddr,
         @Field("appid") String appid, Callback<String> c);

   /**
    * Here type is sent as an int, while modifyPass sends its type as a String.
    */
   @FormUrlEncoded @POST("/mobile/send_sms_code") void
   sendSmsCode(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Field("mobile") String phone,
         @Field("type") int type, Callback<String> c);

   @FormUrlEncoded @POST("/mobile/verify_sms_code") void
   verifySmsCode(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Field("mobile") String phone,
         @Field("smscode") String smscode, Callback<String> c);

   /**
    * Checks the SMS code and the invite code together in a single request.
    */
   @FormUrlEncoded @POST("/mobile/verify_smscode_and_invitecode") void
   verify2Code(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Field("mobile") String phone,
         @Field("smscode") String smscode, @Field("invitecode") String invitecode, Callback<String> c);

   @FormUrlEncoded @POST("/mobile/register_flag") void
   registerFlag(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Field("mobile") String phone,
         Callback<String> c);

   @FormUrlEncoded @POST("/mobile/reset_password") void
   reset(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
         @Field("mobile") String mobile, @Field("password") String pw,
         @Field("smscode") String smscode, Callback<String> c);

   /**
    * The bracketed form key names a nested field path in the user record, and the nickname is its
    * value.
    */
   @FormUrlEncoded @PUT("/user/{uid}") void updateNickName(@Header("X-CSRF-TOKEN")
   String token, @Header("Cookie") String cookie, @Path("uid")
   String uid, @Field("field_nickname[und][0][value]") String nickName,
         Callback<String> c);

   /**
    * Sets the avatar by file id (fid), so the image must already exist on the server under that
    * id.
    */
   @FormUrlEncoded @PUT("/user/{uid}") void alterPic(@Header("X-CSRF-TOKEN")
   String token, @Header("Cookie") String cookie, @Path("uid")
   String uid, @Field("field_user_avatar[und][0][fid]") String fid,
         Callback<String> c);

   /**
    * Needs no token or cookie.
    */
   @GET("/get_version_info") void versionUpdating(Callback<String> cb);

   /**
    * The new password must be sent along with the current one in current_pass.
    */
   @FormUrlEncoded @PUT("/user/{uid}") void alterPass(@Header("X-CSRF-TOKEN")
   String token, @Header("Cookie") String cookie, @Path("uid")
   String uid, @Field("pass") String pass, @Field("current_pass")
   String current_pass, Callback<String> c);

   /**
    * Changing the mail address also requires current_pass.
    */
   @FormUrlEncoded @PUT("/user/{uid}") void
   alterPersonData(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Path("uid") String uid,
         @Field("mail") String mail, @Field("current_pass") String current_pass,
         Callback<String> c);

   @FormUrlEncoded @POST("/mobile/logout") void
   logout(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
         @Field("uid") String uid, Callback<String> c);

   /**
    * Sends only the cookie, with no CSRF header, and passes file_contents as a query parameter.
    */
   @GET("/ezfile/{fid}") void
   getFidPic(@Header("Cookie") String cookie, @Path("fid") String fid,
         @Query("file_contents") String file_contents, Callback<String> c);

   @FormUrlEncoded @POST("/userfollow/friend") void
   friend(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
         @Field("uidee") String uidee, Callback<String> c);

   /**
    * A read-only GET that sends only the cookie.
    */
   @GET("/defriend_list") void deFriendList(@Header("Cookie") String cookie,
         Callback<String> c);

   @FormUrlEncoded @POST("/userfollow/defriend") void
   deFriend(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
         @Field("uidee") String uidee, Callback<String> c);

   @GET("/user/{uid}") void getPersonalData(@Header("X-CSRF-TOKEN")
   String token, @Header("Cookie") String cookie, @Path("uid") String uid,
         Callback<String> c);

   @FormUrlEncoded @POST("/mobile/modify_pass") void
   modifyPass(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Field("code") String code,
         @Field("newpass") String pw, @Field("type") String type, Callback<String> c);

   @FormUrlEncoded @POST("/mobile/getcustomkv") void
   getDesktop(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Field("key") String key,
         Callback<String> c);

   /**
    * With encodeValue=false the value goes into the body without URL encoding, so the caller must
    * pass it already encoded; an unencoded & or = inside it would split it into extra form
    * parameters.
    */
   @FormUrlEncoded @POST("/mobile/putcustomkv") void
   putDesktop(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Field("key") String key,
         @Field(value="value", encodeValue=false) String value, Callback<String> c);

   /**
    * Sends only the cookie, with no X-CSRF-TOKEN header.
    */
   @POST("/user/token") void getToken(@Header("Cookie") String cookie,
         Callback<String> c);

}
