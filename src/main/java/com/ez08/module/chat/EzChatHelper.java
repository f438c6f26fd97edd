/*
 * Static entry point for the chat module. init stores the application context, builds the
 * EzChatApi REST client for the server URL, chooses the file base path and opens IMDao. The other
 * static members rely on those fields, so init must run first or they throw NullPointerException.
 * Local reads and deletes go to IMDao, and server calls go through mChatApi with the global cookie
 * and token. Send and forward methods each build a new EzChatMessage that creates and delivers the
 * message. The startTalk methods resolve or create a chat and then open TalkActivity1 for it.
 */
package com.ez08.module.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.api.EzChatApi;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.database.IMDao;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.EZGlobalProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * IM服务门户
 */
public class EzChatHelper {
    /**
     * Base path for file links. init always replaces it, with either the passed path or
     * EZGlobalProperties.IMAGE_URL, so this initial value only applies before init runs.
     */
    public static String FILE_PATH="http://192.168.76.214/drupal7/sites/default/files/";
    /**
     * Held statically from init. Every message built by the send and forward helpers uses it,
     * except sendMessageAttachmentToChat, which takes its own context.
     */
    private static Context mContext;
    /**
     * Eagerly created singleton; the private constructor keeps getInstance as the only way to
     * obtain it.
     */
    private static EzChatHelper module = new EzChatHelper();
    private static IMDao mDao;
    /**
     * Public and null until init builds it from the server URL.
     */
    public static EzChatApi mChatApi;
    private EzChatHelper() {

    }

    /**
     * Member lists keyed by chat id, filled by getChatUserInfo. It is a plain HashMap, written
     * from both the caller's thread and the request callback.
     */
    public static HashMap<String,List<EzDrupalUser>>chatUserMap = new HashMap<>();

    /**
     * Counts unread messages for the current uid through IMDao.getInstance rather than mDao, then
     * sets that number as the launcher icon badge using the application context.
     */
    public void updateLauncher() {
        int unread = IMDao.getInstance(mContext).getUnreadMessageNum(EzAuthHelper.getUid());
        ShortcutBadger.applyCount(mContext.getApplicationContext(), unread);
    }

    public static EzChatHelper getInstance() {
        return module;
    }
    public static int getUnreadMessageNum(String uid){
        return mDao.getUnreadMessageNum(uid);
    }

    public static void deleteMessage(EzChatMessage message){
        mDao.deleteMsg(message.getMsg_id());
    }

    public List<EzChatMessage> getUnreadMessages(String chatid) {
        return mDao.getUnreadMessages(chatid);
    }
    public static int getChatUnreadMessageNum(String chatid) {
        return mDao.getChatUnreadMessageNum(chatid);
    }
    public static void isUnreadVerityExist(String chatid,String targetChatId){
        mDao.isUnReadVerityExist(chatid,targetChatId);
    }

    public List<EzChatInfo> localChatList(String uid) {
        return mDao.getChatList(uid);
    }

    /**
     * Returns false without touching the database when attachment is null; otherwise returns the
     * DAO's result.
     */
    public static boolean updataMsgAttachment(String msgid, String attachment) {
        return attachment == null ? false :  mDao.updateMsgAttachment(msgid, attachment);
    }

    /**
     * Unlike the calls below, this passes no cookie or token, and the callback is a raw type.
     */
    public static void updateLastMessageId(String chatid,String chatName,String chatPic,Map<String, String>map,Callback callback){
        mChatApi.updateLastMessageId(chatid,chatName,chatPic,map,callback);
    }
    /**
     * Cookie and token are read from EZGlobalProperties at call time, so they must be set by login
     * before these requests.
     */
    public static void agreeAndRefuse(String rid, String flag, Callback<String> callback){
        mChatApi.agreeRefuseFlag(EZGlobalProperties.cookie,EZGlobalProperties.token,rid,flag,callback);
    }
    public static void applyJoin(String chatid,Callback<String> callback){
        mChatApi.applyJoin(EZGlobalProperties.cookie,EZGlobalProperties.token,chatid,callback);
    }
    public static void getMessageList(String chatid,Callback<String> callback){
        mChatApi.getMessageList(EZGlobalProperties.cookie,EZGlobalProperties.token,chatid,callback);
    }
    /**
     * Passes both the chat id and the temporary id so the DAO can match the chat by either.
     */
    public static void deleteChat(EzChatInfo chat) {
        mDao.deleteChat(chat.getChatId(),chat.getTempId());
    }
    public static void sendAddrByChatId(String chatid,String imgUrl, String lat, String lng,String addr,String replyTo) {
        // Each send or forward helper builds a throwaway EzChatMessage bound to mContext, and that
        // object creates and sends the message.
        EzChatMessage message = new EzChatMessage(mContext);
        message.createMessageLocation(chatid,imgUrl, lat, lng, addr, replyTo);
    }
    public static void forWardAddrByChatId(String chatid,String imgUrl,String lat, String lng, String addr,String replyTo) {
        EzChatMessage message = new EzChatMessage(mContext);
        message.forWardMessageLocation(chatid,imgUrl,lat, lng, addr, replyTo);
    }
    public static void sendVoiceByChatId(String chatid,String path, String duration,String replyTo) {
        EzChatMessage message = new EzChatMessage(mContext);
        message.createMessageVoice(chatid,path, duration, replyTo);
    }
    public static void forWardVoicByChatId(String chatid,String url,String duration, String replyTo) {
        EzChatMessage message = new EzChatMessage(mContext);
        message.forWardMessageVoice(chatid,url,duration, replyTo);
    }
    public static void forWardImageByChatId(String chatid,String url,String semantic,String replyTo) {
        EzChatMessage message = new EzChatMessage(mContext);
        message.forWardMessageImage(chatid,url,semantic,replyTo);
    }
    public static void sendImageByChatId(String chatid,String path, String semantic,String replyTo) {
        EzChatMessage message = new EzChatMessage(mContext);
        message.createMessageImage(chatid,path, semantic,replyTo);
    }
    public static void sendNotify(String content, String chatid) {
        EzChatMessage message = new EzChatMessage(mContext);
        message.createNotify(content,chatid);
    }

    public static void sendMessageByChatId(String chatid,String content, String replyTo) {
        EzChatMessage message = new EzChatMessage(mContext);
        // A single space is appended to the content, so "hi" is sent as "hi ".
        message.createMessageText(content+" ",chatid,replyTo);
    }
    public static void sendMessageAttachmentToChat(Context context, String chatid, String attachmentType, Map<String, Object> attachment, String uid) {
        EzChatMessage message = new EzChatMessage(context);
        message.sendMessageAttachment(chatid, attachmentType, attachment, uid);
    }
    /**
     * 初始化方法
     *
     * @param context
     * @param url     业务服务器接口
     */
    public static void init(Context context, String url,String file_path) {
        // A null or empty file_path falls back to EZGlobalProperties.IMAGE_URL; for example, the
        // two-argument init passes null, so the global image URL is used.
        mContext = context;
        mChatApi = RestApiCreater.createRestApi(url, EzChatApi.class);
        if(!TextUtils.isEmpty(file_path)) {
            FILE_PATH = file_path;
        }else{
            FILE_PATH=EZGlobalProperties.IMAGE_URL;
        }
        mDao = IMDao.getInstance(context);
    }
    /**
     * Convenience overload that delegates with no file path.
     */
    public static void init(Context context, String url) {
        init(context,url,null);
    }

    /**
     * 以聊天的方式进入单聊界面
     *
     * @param context
     * @param targetId 聊天对象uid
     * @param nickname 聊天对象名称
     * @param avatar   聊天对象头像
     */
    public static void startTalkWithUser(final Context context, final String targetId, String nickname, String avatar,final EzChatInfo.PrivateChatCallback chatCallback) {
        // Looks up or creates the private chat between the current uid and targetId. The optional
        // chatCallback may be null, and it runs before the talk screen starts, so the caller sees
        // the chat first.
        EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), targetId, avatar,
                nickname, new EzChatInfo.PrivateChatCallback() {
                    @Override
                    public void onPrivateChatCreated(EzChatInfo chat) {
                        if (chatCallback != null) {
                            chatCallback.onPrivateChatCreated(chat);
                        }
                        Intent intent = TalkActivity1.getIntent(context, chat);
                        context.startActivity(intent);
                    }
                }, context);
    }
    /**
     * 以聊天的方式进入单聊界面
     *
     * @param targetId 聊天对象uid
     * @param nickname 聊天对象名称
     * @param avatar   聊天对象头像
     * @param context
     */
    public static void startTalkWithUser(final String targetId, String nickname, String avatar, final Context context) {
        EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), targetId, avatar,
                nickname, new EzChatInfo.PrivateChatCallback() {
                    @Override
                    public void onPrivateChatCreated(EzChatInfo chat) {
                        Intent intent = TalkActivity1.getIntent(context, chat);
                        context.startActivity(intent);
                    }
                }, context);
    }
    /**
     * 以聊天的方式进入单聊界面
     *
     * @param targetId 聊天对象uid
     * @param nickname 聊天对象名称
     * @param avatar   聊天对象头像
     */
    public static void startTalkWithUser(final Context context, final String targetId, String nickname, String avatar, final boolean audio,final boolean video,final boolean rate,final String[] customItems ) {
        // Same as the overloads above, but also passes audio, video and rate flags and custom item
        // labels to TalkActivity1 as intent extras.
        EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), targetId, avatar,
                nickname, new EzChatInfo.PrivateChatCallback() {
                    @Override
                    public void onPrivateChatCreated(EzChatInfo chat) {
                        Intent intent = TalkActivity1.getIntent(context, chat);
                        intent.putExtra("audio_enable", audio);
                        intent.putExtra("video_enable", video);
                        intent.putExtra("rate_enable", rate);
                        intent.putExtra("custom_item",customItems);
                        context.startActivity(intent);
                    }
                }, context);
    }


    /**
     * 以聊天的方式进入单聊界面
     *
     * @param context    上下文
     * @param targetId 聊天对象ID
     */
    public static void startTalkWithChat(final String targetId, final Context context) {
        // Tries the local database first. On a miss, the chat is fetched from the server and the
        // screen opens only in that callback, so it appears asynchronously or not at all if no
        // reply arrives.
        EzChatInfo chat = IMDao.getInstance(context).getChatInfo(targetId);
        if(chat == null) {
            new EzChatInfo().getChatInfoFromServer(targetId, context, new EzChatInfo.EzChatInfoCallback() {
                @Override
                public void onReceive(EzChatInfo chat) {
                    Intent intent = TalkActivity1.getIntent(context, chat);
                    context.startActivity(intent);
                }
            });
        }else{
            Intent intent = TalkActivity1.getIntent(context, chat);
            context.startActivity(intent);
        }

    }

    /**
     * 通过私聊向用户发送附件消息
     */
    public static void sendMessageAttachmentToUser(final Context context, final String toUid, final String attachmentType, final Map<String, Object>attachment, final String uid) {
        // Creates or finds the private chat with null avatar and nickname, and sends the
        // attachment only once the chat id is known. The uid argument is passed through unchanged
        // and is separate from EzAuthHelper.getUid.
        EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), toUid, null,
                null, new EzChatInfo.PrivateChatCallback() {
                    @Override
                    public void onPrivateChatCreated(EzChatInfo chat) {
                        EzChatMessage message = new EzChatMessage(context);
                        message.sendMessageAttachment(chat.getChatId(), attachmentType, attachment, uid);
                    }
                }, context);
    }

    public void getMessagesFromServer(String chatid) {

    }

    /**
     * Requests members only when the entry for chatid is null. getUsersInfo returns a list that is
     * stored at once, and the callback later replaces it with the server list. If the returned
     * list is null, the key maps to null and the next call requests again.
     */
    public static void getChatUserInfo(final String chatid){
        if(chatUserMap.get(chatid) == null){
            List<EzDrupalUser> eu =  EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid=" + chatid, -1L, new Callback<List<EzDrupalUser>>() {
                @Override
                public void success(List<EzDrupalUser> chatUsers, Response response) {
                    chatUserMap.put(chatid,chatUsers);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
            chatUserMap.put(chatid,eu);
        }

    }
    /*
    * 验证两个数组是否相同
    * */
    private static boolean isEqual(String[] array1, String[] array2) {
        // Counts every matching pair across both arrays and requires that count to equal both
        // lengths. {"a","b"} against {"b","a"} gives 2 and returns true. {"a","a"} against itself
        // gives 4 and returns false. Two empty arrays give 0 and return true.
        int a=0;
        for (String s1 : array1) {
            for (String s2 : array2) {
                if(s1.equals(s2)){
                    a++;
                }
            }
        }
        return a==array1.length&&a==array2.length;
    }
}
