package com.ez08.module.zone.net;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedByteArray;

/**
 * Zone (social feed) calls under the "userapi" endpoint. Calls are asynchronous and hand the raw
 * response body as a String to the Callback. Where the session matters, the CSRF token and the
 * cookie are passed per call as headers.
 */
public interface ZoneApi {

   /**
    * body is the term as JSON: {name, vid, description, parent:[tid or "0"]}.
    */
   @POST("/taxonomy_term") void createTerms(@Body TypedByteArray body, Callback<String> c);

   @POST("/taxonomy_vocabulary") void createVocabulary(@Body TypedByteArray body,
         Callback<String> c);

   @GET("/zone/follow_list") void getFollowList(Callback<String> c);

   @GET("/zone/followed_list") void getFollowedList(Callback<String> c);

   /**
    * Reply: [{termName, ezAction}], ezAction being the full url of the department's feed.
    */
   @GET("/zone/terms_department") void getTermsDepartment(Callback<String> c);

   @GET("/likeList") void getZanPersons(@Query("nid") String nid, Callback<String> c);

   @GET("/commentsOfNid") void getNodeComment(@Query("nid") String nid,
         @Query("page") int page, Callback<String> c);

   /**
    * Reply: the user's nodes, newest first, as a JSON array.
    */
   @GET("/personalquanzi") void getUserNode(@Query("uid_raw") String uid,
         @Query("page") int page, Callback<String> c);

   @DELETE("/comment/{cid}") void deleteComment(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Path("cid") String cid, Callback<String> c);

   /**
    * Follows uid. Reply: {rid} of the new follow relation.
    */
   @FormUrlEncoded @POST("/zone/follow") void atten(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Field("uid") String uid, Callback<String> c);

   @GET("/zone/follow_numbers") void getNumbers(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Query("uid") String uid, Callback<String> c);

   @GET("/user/{uid}") void getPersonalData(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Path("uid") String uid, Callback<String> c);

   /**
    * Reply: the vocabulary's terms, [{name, vid, tid, parents:[]}].
    */
   @GET("/zone/terms/{vid}") void getTerm(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Path("vid") String vid, Callback<String> c);

   /**
    * Reply: {state: true|false, rid} for the current user following uid.
    */
   @GET("/zone/follow_state") void getFollowState(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Query("uid") String uid, Callback<String> c);

   /**
    * Reply: [{nickname, name, picture, followcnt, followedcnt, company, Userdepart:[]}].
    */
   @GET("/zone/userinfo") void getUserInfo(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Query("uid") String uid, Callback<String> c);

   /**
    * Reply: one object with the user's personal space (field_nickname, field_user_avatar,
    * field_followcnt, field_followedcnt, field_pps_*, profile_ezaction, name).
    */
   @GET("/zone/userspace") void getUserSpace(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Query("uid") String uid, Callback<String> c);

   @GET("/zone/friend_nodes") void getFriendNode(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Query("page") int page, Callback<String> c);

   /**
    * Cookie comes before the token here.
    */
   @GET("/asr_detail") void getNodeForNidUrls(@Header("Cookie") String cookie,
         @Header("X-CSRF-TOKEN") String token, @Query("nid") String nid, Callback<String> c);

   /**
    * Reply: the users that username follows, as a JSON array.
    */
   @GET("/zone/follower_list") void getFollowerList(@Header("Cookie") String cookie,
         @Query("username") String username, Callback<String> c);

   /**
    * Reply: {count} of flag flagName on node nid.
    */
   @GET("/flag/count") void getZanNumber(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Query("flag_name") String flagName,
         @Query("entity_id") String nid, Callback<String> c);

   /**
    * action is "flag" or "unflag".
    */
   @FormUrlEncoded @POST("/flag/flag") void dianZan(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Field("flag_name") String flagName,
         @Field("entity_id") String nid, @Field("action") String action, Callback<String> c);

   /**
    * Reply: [true] or [false].
    */
   @FormUrlEncoded @POST("/flag/is_flagged") void isDianZan(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Field("flag_name") String flagName,
         @Field("entity_id") String nid, @Field("uid") String uid, Callback<String> c);

   /**
    * Ends the follow relation rid.
    */
   @FormUrlEncoded @POST("/zone/unfollow") void deleteFriend(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Field("rid") String rid,
         @Field("reason") String reason, Callback<String> c);

   /**
    * Reply: [{fid, uri_full}], one entry per uploaded part.
    */
   @POST("/file/create_raw") void updateFile(@Header("X-CSRF-TOKEN") String token,
         @Header("Cookie") String cookie, @Body MultipartTypedOutput body, Callback<String> c);
}
