package com.ez08.module.qz17.net;

import retrofit.Callback;
import retrofit.http.EncodedQuery;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

/**
 * qz17 feed calls under the "userapi" endpoint. Calls are asynchronous and hand the raw response
 * body as a String to the Callback; lists are JSON arrays.
 */
public interface Qz17ZoneApi {

   /**
    * Items of the users that username follows.
    */
   @GET("/qz-items") void getQz17ZoneItem(@Query("username") String username,
         @Query("page") int page, Callback<String> c);

   /**
    * Reply: every term, [{termID, termName, vocabularyID, vocabularyName, parentTermID,
    * parentTermName, field_foldtag_color}].
    */
   @GET("/qz-terms") void getQz17AllTerms(@Header("Cookie") String cookie, Callback<String> c);

   @GET("/qz-comments") void getQz17Comments(@Query("nid") String nid, Callback<String> c);

   @GET("/qz-follow-list") void getQz17Followlist(@Header("Cookie") String cookie,
         @Query("uid") String uid, @Query("page") int page, Callback<String> c);

   @GET("/qz-followed-list") void getQz17Followedlist(@Header("Cookie") String cookie,
         @Query("uid") String uid, @Query("page") int page, Callback<String> c);

   @GET("/qz-items") void getQz17Items(@Query("tid") String tids, @Query("uid") String uid,
         @Query("page") int page, Callback<String> c);

   @GET("/qz-like-list") void getQz17Likelist(@Query("nid") String nid, @Query("page") int page,
         Callback<String> c);

   /**
    * Terms of vocabulary vid, shaped as in getQz17AllTerms. vid goes out unencoded, so a value
    * such as "3&tid=7" adds the tid parameter.
    */
   @GET("/qz-terms") void getQz17Terms(@Header("Cookie") String cookie,
         @EncodedQuery("vid") String vid, Callback<String> c);

   /**
    * Items of user uid, newest first.
    */
   @GET("/qz-items") void getQz17UserItems(@Header("Cookie") String cookie,
         @Query("uid") String uid, @Query("type") int type, Callback<String> c);
}
