package com.ez08.module.chat.api;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Chat calls on the "userapi" endpoint (EzChatHelper.init). Replies are raw String bodies. Unlike
 * AuthApi, the cookie comes first and the CSRF token second. Group operations answer
 * {"state":bool,"msg":String}.
 */
public interface EzChatApi {

    /**
     * Private chat of two users, created when missing. params: targetuid, fromuid, tempid. Reply
     * {id, created, title, field_ezd_avatar}.
     */
    @FormUrlEncoded @POST("/ezchat/get_chat_id") void getChatId(@Header("Cookie") String cookie,
            @Header("X-CSRF-TOKEN") String token, @FieldMap Map<String, String> params,
            Callback<String> c);

    @FormUrlEncoded @POST("/ezchat/apply_join") void applyJoin(@Header("Cookie") String cookie,
            @Header("X-CSRF-TOKEN") String token, @Field("chatid") String chatId,
            Callback<String> c);

    /**
     * Answers a join request: flag "1" agrees, "2" refuses.
     */
    @FormUrlEncoded @POST("/ezchat/agree_refuse") void agreeRefuseFlag(@Header("Cookie") String cookie,
            @Header("X-CSRF-TOKEN") String token, @Field("rid") String rid,
            @Field("flag") String flag, Callback<String> c);

    /**
     * Reply: the chat's users, [{uid, field_ezd_nickname, field_ezd_role, field_user_avatar}].
     */
    @GET("/ezchat/chat_members") void getChatMembers(@Header("Cookie") String cookie,
            @Header("X-CSRF-TOKEN") String token, @Query("chatid") String chatId,
            Callback<String> c);

    /**
     * Tells the server the last message this app has received. Null fields are left out.
     */
    @FormUrlEncoded @POST("/ezchat/update_push_info") void updatePushInfo(@Header("Cookie") String cookie,
            @Header("X-CSRF-TOKEN") String token, @Field("appid") String appid,
            @Field("msgid") String msgId, @Field("clientid") String clientId,
            @Field("devicetoken") String deviceToken, @Field("platform") String platform,
            @Field("version") String version, Callback<String> c);

    /**
     * role "2" makes the member a manager, "0" takes it back.
     */
    @FormUrlEncoded @POST("/ezchat/assign_manager") void assignManager(@Header("Cookie") String cookie,
            @Header("X-CSRF-TOKEN") String token, @Field("chatid") String chatId,
            @Field("uid") String memberId, @Field("role") String role, Callback<String> c);

    /**
     * The current user's nickname in the chat and its mute flag; a null value is left unchanged.
     */
    @FormUrlEncoded @POST("/ezchat/update_user_config") void updateUserConfigInChat(@Header("Cookie") String cookie,
            @Header("X-CSRF-TOKEN") String token, @Field("chatid") String chatId,
            @Field("nickname") String nickName, @Field("mute") String isMute,
            Callback<String> c);

    @FormUrlEncoded @POST("/ezchat/dismiss_group") void dismissGroup(@Header("Cookie") String cookie,
            @Header("X-CSRF-TOKEN") String token, @Field("chatid") String chatId,
            Callback<String> c);

    @FormUrlEncoded @POST("/ezchat/transfer_group") void transferGroup(@Header("Cookie") String cookie,
            @Header("X-CSRF-TOKEN") String token, @Field("chatid") String chatId,
            @Field("targetuid") String targetUid, Callback<String> c);

    /**
     * The messages of the session's user that came after the last one reported through
     * updatePushInfo, at most 100, oldest first; a chat id narrows them to that chat, null means
     * all chats.
     */
    @GET("/ezchat/messages") void getMessageList(@Header("Cookie") String cookie,
            @Header("X-CSRF-TOKEN") String token, @Query("chatid") String chatId,
            Callback<String> c);

    @FormUrlEncoded @POST("/ezchat/update_last_message_id") void updateLastMessageId(@Field("chatid") String chatId,
            @Field("name") String chatName, @Field("pic") String chatPic,
            @FieldMap Map<String, String> params, Callback<String> c);
}
