/*
 * Models one chat dialog in two forms: as a server entity, sent and fetched through the inherited
 * createNode, getNode and updateNode calls using the field map mFields, and as a row in the local
 * IM database reached through IMDao. A new chat starts locally under a temporary id. Once the
 * server answers, the response is parsed into the fields, the row keyed by the temp id is updated,
 * stored messages are moved from the temp id to the server chat id, and an EventBus post announces
 * the chat. Name, avatar-image and member-list updates go out as entity updates; the node is then
 * fetched again and parsed so the local row follows the server. Rows read from a Cursor rebuild
 * both the plain fields and the entity field map, and the object can travel as a Parcel whose read
 * order mirrors writeToParcel.
 */
package com.ez08.module.chat.bean;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EZDrupalFile;
import com.ez08.model.EZAtherModle;
import com.ez08.model.EzString;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.activity.ForwardActivity;
import com.ez08.module.chat.adapter.ChatHistoryAdapter;
import com.ez08.module.chat.database.IMDao;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EZLOG;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Dialog entity that IMDao stores as a row and the server keeps under the entity_ezchat_dialog
 * path; through its two interfaces it also serves as a forward target and as an item in the chat
 * history list.
 */
public class EzChatInfo extends EZDrupalEntity implements Parcelable, ForwardActivity.IForward, ChatHistoryAdapter.IChatItemType {
    /**
     * Entity type, id key and endpoint path used by the server requests built here; NODE_ID is
     * also the key read for the chat id in server JSON.
     */
    private static final String NODE_TYPE = "ezchat_dialog";
    private static final String NODE_ID = "id";
    private static final String NODE_URL = "entity_ezchat_dialog";
    /**
     * Keys under which values are put into mFields or looked up in server JSON; several server
     * fields wrap their value in an "und" array, which getSingleUndObject unwraps.
     */
    public static final String KEY_TEMP_ID = "field_ezd_tempid";
    public static final String KEY_CREATOR = "field_ezd_creator";
    public static final String KEY_CREATE_TIME = "created";
    public static final String KEY_CHAT_NAME = "title";
    public static final String KEY_MEMBERS = "field_ezd_participators";
    private static final String KEY_CHAT_TYPE = "field_ezd_chat_type";
    public static final String KEY_RAW = "raw";
    public static final String KEY_CHAT_ID = "field_ez_chatid";
    public static final String KEY_USER_URL = "field_ezd_members_url";
    public static final String KEY_AVATAR = "field_ezd_avatar";
    public static final String KEY_MUTE = "field_ezd_mute";
    public static final String KEY_LOGIN_UID = "loginuid";
    public static final String KEY_IS_GROUP = "isgroup";
    public static final String KEY_UNREAD_NUM = "unreadnumber";
    public static final String KEY_ROLE = "field_ezd_role";        //角色
    public static final String KEY_VALID = "field_ezd_valid";      //有效  0-无效 1-有效
    public static final String KEY_NICKNAME = "field_ezd_nickname";
    /**
     * Values of the role string stored for the logged-in user in each chat.
     */
    public static final String ROLE_OWNER = "1";
    public static final String ROLE_MANAGER = "2";
    public static final String ROLE_NORMAL_USER = "0";
    /**
     * String values that match the string-typed valid field.
     */
    public static final String VALID = "1";
    public static final String INVALID = "0";
    /**
     * parseChatInfo maps a server state of 1 to CHAT_STATE_OK and 0 to CHAT_STATE_DISSOLVED, so a
     * server value of 3 is kept and reads as CHAT_STATE_USER_REMOVED.
     */
    public static final int CHAT_STATE_NOT_CREATED = 0;     //还没在网络上创建聊天
    public static final int CHAT_STATE_OK = 1;              //创建完成并且有效
    public static final int CHAT_STATE_DISSOLVED = 2;       //已经解散
    public static final int CHAT_STATE_USER_REMOVED = 3;    //自己已被移除
    /**
     * Integer form of isMute, as written to the mute column and compared against the server mute
     * value.
     */
    public static final int NOT_MUTE = 0;    //免打扰状态:非开启
    public static final int MUTE = 1;        //免打扰状态:开启

    /**
     * Value of the field_ezd_rel entry, recovered from the raw server JSON by parseChatInfo;
     * neither this nor tempUrl is written to the Parcel, so a parcelled copy arrives with both
     * null.
     */
    public String rel;
    public String tempUrl;

    private String chatId;      // 对话ID
    private String loginUid;    // 登录用户ID
    private String raw; //原始的数据库的聊天对话记录,解析这个得到该聊天以下信息

    private String avatar; // 头像地址
    private String chatName; // 对话名称
    private String members; // 对话成员ID
    private long createTime;  // 创建时间
    private String tempId;  // 临时ID
    private String creator; // 创建者ID
    private int unreadNum; //未读数
    private int state;      //0为没有在服务器创建,1为在服务器上创建成功,2为删除这个聊天
    private String backgroundImagePath; //聊天背景图片地址
    private String userUrl; //所有人列表查询url
    private String role;        //自己在这个聊天中的角色
    private String valid;       //该聊天信息是否有效 0-无效 1-有效
    private String nickName;

    /**
     * Set to the current time when a chat is built locally, and by parseChatInfo only when it is
     * still zero, so a value loaded from the database survives a refetch.
     */
    private long latestMsgTime;  //最新消息时间

    private int isGroup;    //是否为群聊 1是群聊,0是单聊
    private boolean isMute; //是否消息免打扰，false代表非免打扰，即要弹出对话框

    /**
     * Leaves URL and entity fields unset; createPrivateChat fills such an instance through setters
     * and reaches the server through the chat API instead of the node calls.
     */
    public EzChatInfo() {
    }

    /**
     * @param url
     * @param creator
     * @param isGroup
     * @param members 当完成这个聊天创建的时候,需要从服务端获取ChatInfo
     */
    public EzChatInfo(Context context,String url,String creator,int isGroup,String[] members,String[] names,String type) {
        // Delegates with a null login uid, so loginUid stays null until parseChatInfo or
        // setLoginUid fills it.
        this(context,url,null,creator,isGroup,members,names,type);
    }

    /**
     * @param url
     * @param authId
     * @param creator
     * @param isGroup
     * @param members
     */
    public EzChatInfo(Context context,String url,String authId,String creator, int isGroup, String[] members,String[] names,String type) {
        // Builds an unsaved group chat: plain fields for the local row, and mFields as the body
        // for createNode. The type argument doubles as the temp id, stored both in tempId and in
        // the field_ezd_tempid field, and that id is how the row is matched again once the server
        // assigns a real id.
        this.loginUid = authId;
        this.creator = creator;
        this.isGroup = isGroup;
        tempId = type;
        latestMsgTime = System.currentTimeMillis();
        //群列表
        List<EZAtherModle> ezAtherModles = new ArrayList<EZAtherModle>();
        List<EZAtherModle> creatorList = new ArrayList<EZAtherModle>();
        List<String> unread_numberList = new ArrayList<String>();
        List<String> typeList = new ArrayList<String>();
        List<String> urlList = new ArrayList<String>();

        //用户对方的publish随拍列表
        userUrl = "/userapi" + (TextUtils.isEmpty(url) ? "/qz-follow-list?username=" + EzAuthHelper.getName() + "&page=0" : url);
        urlList.add(userUrl);
        mFields.put(KEY_USER_URL, urlList);

        //参与者
        StringBuffer membersTemp = new StringBuffer();
        // Every id is followed by a comma, so members ["7","9"] become "7,9,"; the same ids go out
        // as target_id entries of the participators field.
        for (int i = 0; members != null && i < members.length; i++) {
            membersTemp.append(members[i]).append(",");
            EZAtherModle participators = new EZAtherModle();
            participators.map.put("target_id", members[i]);
            ezAtherModles.add(participators);
        }
        this.members = new String(membersTemp);

        StringBuffer stringBuffer = new StringBuffer();
        // Takes at most the first three names. Names A,B,C,D give "A,B,C等", because the fourth
        // pass only adds 等 and stops. Names A,B give "A,B,", because a comma follows each name at
        // index 0 and 1.
        for (int i = 0; names != null && i < names.length; i++) {
            if (i <= 2) {
                stringBuffer.append(names[i]);
            }
            if (i < 2) {
                stringBuffer.append(",");
            }
            if (i > 2) {
                stringBuffer.append("等");
                break;
            }
        }
        chatName = new String(stringBuffer);
        mFields.put(KEY_CHAT_NAME, chatName);

        mFields.put(KEY_MEMBERS, ezAtherModles);
        mFields.put("type", NODE_TYPE);

        EZAtherModle creatorM = new EZAtherModle();
        creatorM.map.put("target_id", creator);
        creatorList.add(creatorM);
        mFields.put(KEY_CREATOR, creatorList);
        // The creator goes out twice: as a target_id reference and as the entity uid.
        mFields.put("uid", creator);
        unread_numberList.add(type);
        mFields.put(KEY_TEMP_ID, type);
        // parseChatInfo later sets isGroup by comparing this field's value with CHAT_AS_GROUP.
        typeList.add(String.valueOf(CHAT_AS_GROUP));
        mFields.put(KEY_CHAT_TYPE, typeList);

        // Points the entity at the dialog endpoint so later node calls address it.
        setUrl(NODE_URL);
        setFields(mFields);
    }

    /**
     * @param authId
     * @param creator
     * @param isGroup
     * @param members
     * @param type
     */
    public EzChatInfo(Context context,String url,String authId,String creator, int isGroup, String[] members,String[] names,String membersName,String avatar,String type) {
        // Same construction as the previous constructor with two differences: a non-empty
        // membersName replaces the name joined from names, and a non-empty avatar is placed in
        // mAttachFiles under the avatar key.
        this.loginUid = authId;
        this.creator = creator;
        this.isGroup = isGroup;
        tempId = type;
        latestMsgTime = System.currentTimeMillis();
        //群列表
        List<EZAtherModle> ezAtherModles = new ArrayList<EZAtherModle>();
        List<EZAtherModle> creatorList = new ArrayList<EZAtherModle>();
        ArrayList<String> avatarList = new ArrayList<String>();
        List<String> unread_numberList = new ArrayList<String>();
        List<String> typeList = new ArrayList<String>();
        List<String> urlList = new ArrayList<String>();

        //用户对方的publish随拍列表
        userUrl = "/userapi" + (TextUtils.isEmpty(url) ? "/qz-follow-list?username=" + EzAuthHelper.getName() + "&page=0" : url);
        urlList.add(userUrl);
        mFields.put(KEY_USER_URL, urlList);

        //参与者
        StringBuffer membersTemp = new StringBuffer();
        for (int i = 0; members != null && i < members.length; i++) {
            membersTemp.append(members[i]).append(",");
            EZAtherModle participators = new EZAtherModle();
            participators.map.put("target_id", members[i]);
            ezAtherModles.add(participators);
        }
        this.members = new String(membersTemp);

        StringBuffer stringBuffer = new StringBuffer();
        // The joined-names rule matches the other constructor: up to three names, then 等.
        if (TextUtils.isEmpty(membersName)) {
            for (int i = 0; names != null && i < names.length; i++) {
                if (i <= 2) {
                    stringBuffer.append(names[i]);
                }
                if (i < 2) {
                    stringBuffer.append(",");
                }
                if (i > 2) {
                    stringBuffer.append("等");
                    break;
                }
            }
            chatName = new String(stringBuffer);
        } else {
            chatName = membersName;
        }

        mFields.put(KEY_CHAT_NAME, chatName);

        mFields.put(KEY_MEMBERS, ezAtherModles);
        mFields.put("type", NODE_TYPE);

        EZAtherModle creatorM = new EZAtherModle();
        creatorM.map.put("target_id", creator);
        creatorList.add(creatorM);
        mFields.put(KEY_CREATOR, creatorList);
        mFields.put("uid", creator);
        if (!TextUtils.isEmpty(avatar)) {
            avatarList.add(avatar);
            mAttachFiles.put(KEY_AVATAR, avatarList);
        }
        unread_numberList.add(type);
        mFields.put(KEY_TEMP_ID, type);
        typeList.add(String.valueOf(CHAT_AS_GROUP));
        mFields.put(KEY_CHAT_TYPE, typeList);

        setUrl(NODE_URL);
        setFields(mFields);
    }

    /**
     * Rebuilds a chat from a database row; constructEzChatInfo reads the columns and refills the
     * entity fields.
     */
    public EzChatInfo(Cursor cursor) {
        constructEzChatInfo(cursor);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one list without
     * the other shifts values into the wrong fields. isMute travels as a byte, where nonzero means
     * true.
     */
    protected EzChatInfo(Parcel in) {
        chatId = in.readString();
        loginUid = in.readString();
        raw = in.readString();
        avatar = in.readString();
        chatName = in.readString();
        members = in.readString();
        createTime = in.readLong();
        tempId = in.readString();
        creator = in.readString();
        unreadNum = in.readInt();
        state = in.readInt();
        backgroundImagePath = in.readString();
        userUrl = in.readString();
        role = in.readString();
        valid = in.readString();
        nickName = in.readString();
        latestMsgTime = in.readLong();
        isGroup = in.readInt();
        isMute = in.readByte() != 0;
    }

    /**
     * Parcelable factory Android calls to recreate chats passed through Intents or Bundles.
     */
    public static final Creator<EzChatInfo> CREATOR = new Creator<EzChatInfo>() {
        @Override
        public EzChatInfo createFromParcel(Parcel in) {
            return new EzChatInfo(in);
        }

        @Override
        public EzChatInfo[] newArray(int size) {
            return new EzChatInfo[size];
        }
    };

    /**
     * Minimal handle for an existing server chat. It sets the endpoint, the id field as a
     * one-element EzString list and the entity id, so getNode or updateNode can address the chat;
     * the other fields stay empty until a response is parsed.
     */
    public EzChatInfo(String chatId, Context context) {
        setUrl(NODE_URL);
        EzString string = new EzString();
        string.value = chatId;
        List<EzString> strings = new ArrayList<>();
        strings.add(string);
        setField(NODE_ID, strings);
        setId(chatId);
        this.chatId = chatId;
    }

    public interface PrivateChatCallback {
        /**
         * 私聊创建完成时回调，成功时返回的对象中chatId有效，失败时为null
         */
        public void onPrivateChatCreated(EzChatInfo report);
    }

    /**
     * onReceive is given the chat after getChatInfoFromServer has parsed it and inserted it
     * locally.
     */
    public interface EzChatInfoCallback<T extends EzChatInfo> {
        public void onReceive(EzChatInfo chatInfo);
    }

    //聊天类型，0为单聊，1为群聊
    public static final int CHAT_AS_PRIVATE = 0;
    public static final int CHAT_AS_GROUP = 1;

    /**
     * Key of the server state field read by parseChatInfo.
     */
    private static final String KEY_STATE = "field_ezd_state";
    private static final Boolean LOG_ENABLED = true;
    private static final String TAG = "EzChatInfo";

    /**
     * 创建一个私聊
     *
     * @param origin_uid
     * @param target_uid
     * @param avatar
     * @param chatName
     * @param callback
     * @return
     */
    public static EzChatInfo createPrivateChat(String origin_uid, String target_uid, String avatar, String chatName,
                                               final PrivateChatCallback callback, final Context context) {
        // A private chat between the same two users is reused. A local row found by members is
        // handed to the callback at once and returned without a server call. Because getChatId
        // falls back to the temp id, a row still waiting for its server id also counts as found.
        final IMDao mDao = IMDao.getInstance(context);
        EzChatInfo chatInfo = mDao.getChatInfoByMembers(new String[]{origin_uid, target_uid}, context);
        if (chatInfo != null && !TextUtils.isEmpty(chatInfo.getChatId())) {
            callback.onPrivateChatCreated(chatInfo);
        } else {
            // Otherwise a local chat is built with temp id "T" followed by the millisecond clock,
            // zero unread, not muted and of private type. It is returned immediately while the
            // request runs, and it is the same object the success callback later fills in.
            EzChatInfo mChatInfo = new EzChatInfo();
            mChatInfo.setUnreadNum(0);
            mChatInfo.setMute(false);
            mChatInfo.setAvatar(avatar);
            long now = System.currentTimeMillis();
            String tempId = "T" + now;
            mChatInfo.setTempId(tempId);
            mChatInfo.setMembers(origin_uid + "," + target_uid);
            mChatInfo.setLoginUid(EzAuthHelper.getUid());
            mChatInfo.setChatName(chatName);
            mChatInfo.setCreator(origin_uid);
            mChatInfo.setGroup(CHAT_AS_PRIVATE);
            mChatInfo.setLatestMsgTime(now);
            chatInfo = mChatInfo;

            Map<String, String> params = new HashMap<String, String>();
            params.put("targetuid", target_uid);
            params.put("fromuid", origin_uid);
            params.put("tempid", tempId);

            final EzChatInfo mInfo = mChatInfo;
            // Asks the chat API for a server chat id for the two uids, passing the temp id along.
            EzChatHelper.mChatApi.getChatId(EzAuthHelper.getCookie(), EzAuthHelper.getToken(), params, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    Log.e(TAG, s);
                    try {
                        // The row is inserted before parsing so updateChatInfoByTempId below has a
                        // row keyed by the temp id to update. If the response is not valid JSON or
                        // lacks id or created, the exception is caught after the insert; the row
                        // then keeps only its temp id and the callback is not called.
                        mDao.insertChatInfo(mInfo);
                        JSONObject json = new JSONObject(s);
                        String id = json.getString(NODE_ID);
                        mInfo.setChatId(id);
                        mInfo.setRaw(s);
                        mInfo.setCreateTime(json.getInt(KEY_CREATE_TIME));
                        mInfo.setState(CHAT_STATE_OK);
                        mInfo.setChatName(json.optString(KEY_CHAT_NAME));
                        // getAvatar turns the server avatar field into a URL, or null when the
                        // server sends none.
                        mInfo.setAvatar(getAvatar(json.optString(KEY_AVATAR)));
                        mDao.updateChatInfoByTempId(mInfo);
                        callback.onPrivateChatCreated(mInfo);
                        // Messages written under the temp id are relinked to the new chat id, and
                        // the filled chat is then posted on EventBus for subscribers.
                        IMDao.getInstance(context).updateMsgChatId(mInfo.getTempId(),mInfo.getChatId());
                        EventBus.getDefault().post(mInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On a network or HTTP failure the callback receives null and no row is
                    // written.
                    callback.onPrivateChatCreated(null);
                }
            });
        }

        return chatInfo;
    }

    /**
     * Turns the server avatar field into an image URL. For {"und":[{"uri":...}]} it drops the
     * first nine characters of the first entry's uri and puts EZGlobalProperties.IMAGE_URL in
     * front. "[]", an empty string, a missing or empty und array, or a parse failure all give
     * null.
     */
    private static String getAvatar(String json_avatar) {
        if (json_avatar.equals("[]") || TextUtils.isEmpty(json_avatar))
            return null;
        try {
            JSONObject jo = new JSONObject(json_avatar);
            JSONArray array = jo.optJSONArray("und");
            for (int i = 0; array != null && array.length() > 0 && i < array.length(); i++) {
                JSONObject avatar_obj = array.getJSONObject(i);
                String uri = avatar_obj.optString("uri");
                if (uri != null) {
                    String tail = uri.substring(9);
                    return EZGlobalProperties.IMAGE_URL + tail;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获得本地的所有聊天的对话
     *
     * @param context
     * @param loginUid
     * @return
     */
    public static List<EzChatInfo> getChatHistory(Context context, String loginUid) {
        // Reads from IMDao only; nothing is fetched from the server.
        return IMDao.getInstance(context).getChatList(loginUid);
    }

    /**
     * 获得本地的所有群聊/讨论组的对话
     *
     * @param context
     * @param loginUid
     * @return
     */
    public static List<EzChatInfo> getGroupChatHistory(Context context, String loginUid) {
        // Same local read as getChatHistory, limited to group chats by the DAO query.
        return IMDao.getInstance(context).getGroupChatList(loginUid);
    }

    /**
     * Unwraps a field shaped {"und":[{...}]} to its first object. An empty or "[]" value, or an
     * und array that is missing or empty, yields a new empty JSONObject, so callers can call
     * optString on the result without null checks and get an empty string.
     */
    private JSONObject getSingleUndObject(JSONObject serverChatJson, String field) throws JSONException {
        String others = serverChatJson.optString(field);
        if (!"[]".equals(others) && !TextUtils.isEmpty(others)) {
            JSONObject unreadObj = serverChatJson.optJSONObject(field);
            JSONArray array = unreadObj.optJSONArray("und");
            if (array != null && array.length() > 0) {
                unreadObj = array.getJSONObject(0);
                return unreadObj;
            }
        }
        return new JSONObject();
    }

    /**
     * 比较两个数组的元素是否相同
     */
    private static boolean isEqual(String[] arr1, String[] arr2) {
        // Counts every matching pair across both arrays and requires that count to equal both
        // lengths. ["1","2"] against ["2","1"] gives 2 and true; ["1","1"] against ["1","1"] gives
        // 4 and false. Arrays of different lengths can never satisfy both equalities.
        int count = 0;
        for (String string : arr1) {
            for (String string1 : arr2) {
                if (string.equals(string1)) {
                    count++;
                }
            }
        }
        return count == arr1.length && count == arr2.length;
    }

    /**
     * Returns only the value of field_ezd_rel from a raw JSON string, or an empty string when raw
     * is empty, invalid or lacks the field.
     */
    private String parseChatInfo(String rawString) {
        String rel = "";
        if (!TextUtils.isEmpty(rawString)) {
            try {
                JSONObject jsonObject = new JSONObject(rawString);
                JSONObject relobj = getSingleUndObject(jsonObject, "field_ezd_rel");
                rel = relobj.optString("value");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rel;
    }

    /**
     * Fills this chat from a server node JSON string and merges in local state from IMDao. Values
     * are assigned in order, and a JSONException skips everything after it. If the participators
     * field or its und array is missing, members, createTime, chatName, the unread count and the
     * group flag keep their previous values, while the fields assigned earlier are already
     * updated.
     */
    private void parseChatInfo(String rawString, Context context) {
        try {
            JSONObject data = new JSONObject(rawString);
            JSONObject obj;
            avatar = getAvatar(data.optString("field_ezd_avatar"));
            try {
                // A missing state field gives an empty string, which parseInt rejects, so the chat
                // counts as CHAT_STATE_OK; a server 0 becomes CHAT_STATE_DISSOLVED, and other
                // numbers stay as they are.
                state = Integer.parseInt(getSingleUndObject(data, KEY_STATE).optString("value"));
            } catch (NumberFormatException e) {
                state = CHAT_STATE_OK;
            }

            if (state == 1) {
                state = CHAT_STATE_OK;
            } else if (state == 0) {
                state = CHAT_STATE_DISSOLVED;
            }

            // The stored user url is kept without the /userapi prefix, so "/userapi/list" becomes
            // "/list"; the constructors add the prefix when sending.
            userUrl = getSingleUndObject(data, KEY_USER_URL).optString("value");
            userUrl = userUrl.replace("/userapi", "");

            obj = getSingleUndObject(data, "field_ezd_rel");
            rel = obj.optString("value");
            setChatId(data.getString("id"));
            setRaw(rawString);
            setCreator(data.getString("uid"));
            if (latestMsgTime == 0)
                latestMsgTime = System.currentTimeMillis();

            role = data.optString(KEY_ROLE);
            valid = data.optString(KEY_VALID);
            nickName = data.optString(KEY_NICKNAME);

            // Empty or non-numeric mute values count as not muted, and a number mutes only when it
            // equals MUTE; a local row found below overrides this value.
            String mutestr = data.optString(KEY_MUTE);
            if(TextUtils.isEmpty(mutestr) || !TextUtils.isDigitsOnly(mutestr))
                isMute = false;
            else
                isMute = Integer.parseInt(data.optString(KEY_MUTE)) == MUTE ? true : false;

            obj = data.getJSONObject(KEY_MEMBERS);

            JSONArray array = obj.getJSONArray("und");
            StringBuffer stringBuffer = new StringBuffer();
            // Rebuilds members as ids each followed by a comma: target_id entries 5 and 8 give
            // "5,8,".
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                stringBuffer.append(object.optString("target_id") + ",");

                if (!EzAuthHelper.getUid().equals(object.optString("target_id"))) {
                    String targetuid = object.optString("target_id");
                }

            }
            members = new String(stringBuffer);
            // createTime comes from the entity's own fields when they are parsed, otherwise from
            // data; chatName comes from the entity's own fields.
            Object created = getFiledValue(KEY_CREATE_TIME);
            createTime = created != null ? Long.parseLong((String) created) : data.optLong(KEY_CREATE_TIME);
            setLoginUid(EzAuthHelper.getUid());
            chatName = (String) getFiledValue(KEY_CHAT_NAME);

            // When the chat already has a row, the stored unread count and mute flag replace what
            // was just parsed; a chat seen for the first time starts with one unread message. The
            // isGroup copied here is overwritten just below by the server's chat type.
            IMDao mDao = IMDao.getInstance(context);
            EzChatInfo oldInfo = mDao.getChatInfo(chatId);
            if (oldInfo != null) {
                unreadNum = oldInfo.getUnreadNum();
                this.isGroup = oldInfo.isGroup;
                isMute = oldInfo.isMute;
            } else {
                unreadNum = 1;
            }

            obj = getSingleUndObject(data, KEY_CHAT_TYPE);

            // Any chat type value other than the string form of CHAT_AS_GROUP, including a missing
            // field, makes the chat private.
            boolean isGro = String.valueOf(CHAT_AS_GROUP).equals(obj.optString("value"));

            this.isGroup = isGro ? CHAT_AS_GROUP : CHAT_AS_PRIVATE;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param chatId
     */
    public static void sendFailedMessage(Context context, String chatId) {
        // Resends each failed local message of the chat through EzChatHelper and removes its
        // failed copy by temp id. Only text, image, location and audio are resent; other types are
        // skipped and left in place.
        IMDao mDao = IMDao.getInstance(context);
        List<EzChatMessage> messages = mDao.getFailedMessage(chatId);
        for (EzChatMessage msg : messages) {
            String type = msg.getMimeType();
            if (!"text".equals(type) && !"image".equals(type) && !"location".equals(type) && !"audio".equals(type)) {
                continue;
            }
            sendToChat(msg, chatId);
            // The send calls get no callback, so the failed copy is deleted right after the send
            // is issued, without waiting for its outcome.
            mDao.deleteSingleMsgByTempId(msg.getTemp_id());
        }
    }


    private static void sendToChat(EzChatMessage message, String toChatId) {
        // Dispatches by mime type to the matching EzChatHelper send call; location and audio take
        // url, address and duration from the attachment data. Other types send nothing.
        switch (message.getMimeType()) {
            case "text":
                EzChatHelper.sendMessageByChatId(toChatId, message.getEzMsg().getText(), null);
                break;
            case "image":
                EzChatHelper.sendImageByChatId(toChatId, message.getEzMsg().getImage(), message.getEzMsg().getText(), null);
                break;
            case "location":
                EzChatHelper.sendAddrByChatId(toChatId, message.getEzMsg().getAttachmentBean().getData().getUrl(), "0", "0", message.getEzMsg().getAttachmentBean().getData().getAddress(), null);
                break;
            case "audio":
                EzChatHelper.sendVoiceByChatId(toChatId, message.getEzMsg().getAttachmentBean().getData().getUrl(), message.getEzMsg().getAttachmentBean().getData().getDur(), null);
                break;
        }
    }

    /**
     * 更新聊天信息到数据库
     *
     * @param rawString
     * @param context
     */
    private void updateChatInfoToDatabase(String rawString, Context context) {
        // Parsing runs first because it sets chatId and the other fields from the server JSON; the
        // row is then matched by the temp id, which parsing leaves unchanged.
        parseChatInfo(rawString, context);
        IMDao.getInstance(context).updateChatInfoByTempId(this);
    }

    /***
     * 设置群聊成员，添加
     * 仅仅在手机本地保存用户的信息
     */
    public void addMembers(String[] membersNew, Context context) {
        // Merges new ids into the comma list and saves only the members column; null or empty
        // input returns at once. Presence is checked against the old list only, so members "1,2,"
        // plus ["2","3","3"] gives "1,2,3,3". A comma is inserted only when the text does not
        // already end in one.
        if (membersNew == null || membersNew.length <= 0) return;

        StringBuffer finalMembers = new StringBuffer(this.members);
        List<String> mList = Arrays.asList(this.members.split(","));
        List<String> nList = Arrays.asList(membersNew);
        for (String s : nList) {
            if (!mList.contains(s)) {
                if (finalMembers.length() > 0 && finalMembers.charAt(finalMembers.length() - 1) != ',') {
                    finalMembers.append(",");
                }
                finalMembers.append(s);
            }
        }
        this.members = finalMembers.toString();

        ContentValues cv = new ContentValues();
        cv.put("members", this.members);
        IMDao.getInstance(context).updateChatInfo(chatId, cv);
    }

    public void addUnreadNumber(Context context) {
        // Increments the stored counter only; this object's unreadNum is left unchanged.
        IMDao.getInstance(context).addUnreadNumber(chatId);
    }

    public void clearUnreadNumber(Context context) {
        // Zeroes both this object and the stored row; the row is read, changed and written back
        // whole. Without a stored row only the in-memory count changes.
        unreadNum = 0;
        IMDao mDao = IMDao.getInstance(context);
        EzChatInfo mInfo = mDao.getChatInfo(chatId);
        if (mInfo != null) {
            mInfo.setUnreadNum(0);
            mDao.updateChatInfo(mInfo);
        }
    }

    /**
     * 在服务器上创建一个群组，成功后获取节点信息并更新到数据库
     */
    public void createGroupChat(final Callback<String> callback, final Context context) {
        // Posts the entity built by the constructor, inserts the local row under its temp id, and
        // sets the returned id as the entity id so getNode can fetch the full node. A create
        // failure goes to the callback and leaves no row.
        this.createNode(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                IMDao.getInstance(context).insertChatInfo(EzChatInfo.this);
                try {
                    // A response without an id makes optString return an empty string, and getNode
                    // is still attempted with it.
                    JSONObject json = new JSONObject(s);
                    String id = json.optString("id");
                    EzChatInfo.this.setId(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EzChatInfo.this.getNode(new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        try {
                            EZLOG.i(LOG_ENABLED, TAG, s);
                            JSONObject json = new JSONObject(s);
                            // parseFromString fills the entity fields first, because parseChatInfo
                            // reads created and title through getFiledValue.
                            EzChatInfo.this.parseFromString(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // After the row is updated by temp id, the caller is told of success,
                        // messages are moved from the temp id to the server chat id, and only then
                        // are failed messages resent, so the resend query given the chat id can
                        // include messages written under the temp id. A fetch failure reaches the
                        // caller and leaves the inserted row under its temp id.
                        EzChatInfo.this.updateChatInfoToDatabase(s, context);
                        callback.success(s, response);
                        IMDao.getInstance(context).updateMsgChatId(EzChatInfo.this.tempId,EzChatInfo.this.chatId);
                        sendFailedMessage(context,EzChatInfo.this.chatId);
                        EventBus.getDefault().post(EzChatInfo.this);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * 更新群头像到服务器
     *
     * @param avatarPath
     * @param callback
     */
    public void updateChatAvatarToServer(String avatarPath, Context context, final Callback<String> callback) {
        // Saves the current state locally, then replaces mFields with a minimal update body:
        // status 1, the chat id and the type, plus the given path as the only attachment under the
        // avatar key.
        updateChatInfoByChatId(context);
        mFields.clear();
        mFields.put("status", 1);
        setUrl(NODE_URL);
        setIDName(NODE_ID);
        mFields.put(NODE_ID, chatId);
        setId(chatId);
        mFields.put("type", NODE_TYPE);
        setFields(mFields);
        List<EZDrupalAttachment> drupalAttachmentList = new ArrayList<>();
        EZDrupalAttachment drupalAttachment = new EZDrupalAttachment();
        drupalAttachment.setUrl(String.valueOf(avatarPath));
        drupalAttachment.setUpdate(0);
        drupalAttachmentList.add(drupalAttachment);

        Map<String, ArrayList<EZDrupalAttachment>> mAttachment = new HashMap<String, ArrayList<EZDrupalAttachment>>();
        mAttachment.put(KEY_AVATAR, (ArrayList<EZDrupalAttachment>) drupalAttachmentList);
        setmAttachment(mAttachment);
        final Context mContext = context;
        // After the update the node is refetched. The avatar field is reset to null and set again
        // only when the node carries an avatar file, whose stored url loses its first nine
        // characters and gets EzChatHelper.FILE_PATH in front. Only then is the row written, so a
        // node without an avatar leaves the row with its previous avatar and this object with
        // null.
        this.updateNode(new Callback<String>() {
            @Override
            public void success(String r, Response response) {
                EzChatInfo.this.getNode(new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        parseFromString(s);
                        avatar = null;
                        Log.e("node", s);
                        List<Object> mObjectList = (List) getFiledValue(EzChatInfo.KEY_AVATAR);
                        if (mObjectList != null && mObjectList.size() > 0) {
                            EZDrupalFile mDrupalFile = (EZDrupalFile) mObjectList.get(0);
                            String mUrl = mDrupalFile.mUrl;
                            String tail = mUrl.substring(9, mUrl.length());
                            String avatarPath = com.ez08.module.chat.EzChatHelper.FILE_PATH + tail;
                            avatar = avatarPath;
                            updateChatInfoByChatId(mContext);

                            // The caller is told of success only when the fetched node has an
                            // avatar file. A failed fetch is reported through the callback's failure.
                            if (callback != null) {
                                callback.success(s, response);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (callback != null) {
                            callback.failure(error);
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });

    }

    public void updateChatInfoByChatId(Context context) {
        IMDao.getInstance(context).updateChatInfo(this);
    }

    /**
     * 更新群名称到服务器
     *
     * @param chatName
     * @param callback
     */
    public void updateChatNameToServer(String chatName, Context context, final Callback<String> callback) {
        // mFields is cleared first so the update carries only title, status, type and id. This
        // object's chatName is not set directly; it changes when parseChatInfo reads the title
        // back from the entity fields after the refetch.
        mFields.clear();
        mFields.put(KEY_CHAT_NAME, chatName);
        mFields.put("status", 1);
        mFields.put("type", NODE_TYPE);
        setUrl(NODE_URL);
        EzString ezChatId = new EzString();
        ezChatId.value = this.chatId;
        setIDName(NODE_ID);
        mFields.put(NODE_ID, this.chatId);
        setId(this.chatId);
        setFields(mFields);
        final Context mContext = context;
        this.updateNode(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // The caller is told of success as soon as the update returns, before the refetch;
                // refetch failures are ignored and leave the local row unchanged.
                if (callback != null) {
                    callback.success(s, response);
                }
                EzChatInfo.this.getNode(new Callback<String>() {

                    @Override
                    public void success(String s, Response response) {
                        parseChatInfo(s, mContext);
                        updateChatInfoByChatId(mContext);
                        return;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        return;
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }

    /**
     * Changes the in-memory flag and the mute column, and returns what IMDao reports for the
     * write.
     */
    public boolean setMute(boolean isMute, Context context) {
        setMute(isMute);
        return IMDao.getInstance(context).setChatMute(chatId, (isMute ? MUTE : NOT_MUTE));
    }

    /**
     * Sends an empty avatar list on top of whatever mFields already holds, since mFields is not
     * cleared here as it is for name and avatar updates. On success the local avatar becomes null
     * and the whole row is saved; failures are ignored.
     */
    public void deleteChatAvatar(Context context) {
        setUrl("entity_ezchat_dialog");
        setIDName(NODE_ID);

        mFields.put(NODE_ID, this.chatId);
        setId(this.chatId);
        mFields.put(KEY_AVATAR, new ArrayList<EZDrupalFile>());
        setFields(mFields);
        this.updateNode(new Callback() {
            @Override
            public void success(Object o, Response response) {
                avatar = null;
                updateChatInfoByChatId(context);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }

    /**
     * 获取这个聊天存储在数据库中的最后的一条消息记录
     *
     * @param context
     * @return
     */
    public EzChatMessage getLastMessage(Context context) {
        // The last message id is looked up by both chat id and temp id; when no message is stored,
        // the result is null.
        IMDao dao = IMDao.getInstance(context);
        String mid = dao.getLastMessageId(chatId, tempId);
        if (mid != null) {
            return dao.getEzChatMessage(mid);
        }
        return null;
    }

    /**
     * Fetches node mId, parses it, and inserts it as a new local row before handing it to the
     * callback; a failed fetch ends silently without calling the callback.
     */
    public void getChatInfoFromServer(String mId, final Context context, final EzChatInfoCallback chatInfoCallback) {
        setUrl(EzChatInfo.NODE_URL);
        setIDName(EzChatInfo.NODE_ID);
        setId(mId);
        this.getNode(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                parseChatInfo(s, context);
                IMDao.getInstance(context).insertChatInfo(EzChatInfo.this);
                if (chatInfoCallback != null) {
                    chatInfoCallback.onReceive(EzChatInfo.this);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Refetches this chat and writes only the state, name, avatar, valid, role, members, raw and
     * mute columns of its row, leaving the unread count and group flag as stored. It then sends
     * the local broadcast ez08.im.service.chatinfo_modified to in-process receivers; failures are
     * ignored.
     */
    public void updateChatStateFromServer(final Context context) {
        setUrl(EzChatInfo.NODE_URL);
        setIDName(EzChatInfo.NODE_ID);
        setId(chatId);
        this.getNode(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                parseChatInfo(s, context);
                ContentValues cv = new ContentValues();
                cv.put("chat_state", state);
                cv.put("chat_name", chatName);
                cv.put("avatar", avatar);
                cv.put("valid", valid);
                cv.put("role", role);
                cv.put("members", members);
                cv.put("raw", s);
                cv.put("mute",isMute?MUTE:NOT_MUTE);
                IMDao.getInstance(context).updateChatInfo(chatId, cv);

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ez08.im.service.chatinfo_modified"));
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Saves the current state locally, then puts the given array as the whole participators field
     * with status 1 into mFields. mFields is not cleared, so other fields still in it are sent
     * too.
     */
    public void updateMembers(String[] members, Context context, final Callback<String> callback) {
        updateChatInfoByChatId(context);
        StringBuffer membersTemp = new StringBuffer();
        List<EZAtherModle> ezAtherModles = new ArrayList<>();
        for (int i = 0; members != null && i < members.length; i++) {
            membersTemp.append(members[i]);
            EZAtherModle participators = new EZAtherModle();
            participators.map.put("target_id", members[i]);
            ezAtherModles.add(participators);
        }
        mFields.put(KEY_MEMBERS, ezAtherModles);
        mFields.put("status", 1);
        setUrl(NODE_URL);
        EzString ezChatId = new EzString();
        ezChatId.value = this.chatId;
        List<EzString> ezChatIds = new ArrayList<>();
        ezChatIds.add(ezChatId);
        setField(NODE_ID, ezChatIds);
        setId(this.chatId);
        setFields(mFields);
        final Context mContext = context;
        this.updateNode(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // Success is reported once the update returns; the node is then refetched, parsed
                // and saved locally, and refetch failures are ignored.
                if (callback != null) {
                    callback.success(s, response);
                }
                EzChatInfo.this.getNode(new Callback<String>() {

                    @Override
                    public void success(String s, Response response) {
                        Log.e("title", s);
                        parseChatInfo(s, mContext);
                        updateChatInfoByChatId(mContext);
                        return;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        return;
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here defines the parcel layout the Parcel constructor reads; rel, tempUrl and
     * the entity's URL and fields are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
        dest.writeString(loginUid);
        dest.writeString(raw);
        dest.writeString(avatar);
        dest.writeString(chatName);
        dest.writeString(members);
        dest.writeLong(createTime);
        dest.writeString(tempId);
        dest.writeString(creator);
        dest.writeInt(unreadNum);
        dest.writeInt(state);
        dest.writeString(backgroundImagePath);
        dest.writeString(userUrl);
        dest.writeString(role);
        dest.writeString(valid);
        dest.writeString(nickName);
        dest.writeLong(latestMsgTime);
        dest.writeInt(isGroup);
        dest.writeByte((byte) (isMute ? 1 : 0));
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    /**
     * Falls back to the temp id while no server id is set, so a chat still being created has a
     * key; the lookup in createPrivateChat uses this.
     */
    @Override
    public String getChatId() {
        return !TextUtils.isEmpty(chatId)?chatId:tempId;
    }

    public String getChatName() {
        return chatName;
    }

    /**
     * Returns 0 whatever the chat's group flag is.
     */
    @Override
    public int getChatType() {
        return 0;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    public long getLatestMsgTime() {
        return latestMsgTime;
    }

    public String getLoginUid() {
        return loginUid;
    }

    public String getMembers() {
        return members;
    }

    @Override
    public String getName() {
        return chatName;
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public String getPicture() {
        return avatar;
    }

    public String getRaw() {
        return raw;
    }

    public String getRole() {
        return role;
    }

    public int getState() {
        return state;
    }

    public String getTempId() {
        return tempId;
    }

    @Override
    public String getUid() {
        return null;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public String getUserUrl() {
        return userUrl;
    }

    public String getValid() {
        return valid;
    }

    @Override
    public boolean isChat() {
        return true;
    }

    /**
     * Compares the member sets of two chats regardless of order; split drops trailing empty
     * strings, so "1,2," and "2,1" match.
     */
    public boolean isEqualChat(EzChatInfo mInfo) {
        return isEqual(members.split(","), mInfo.getMembers().split(","));
    }

    public int isGroup() {
        return isGroup;
    }

    public boolean isMute() {
        return isMute;
    }

    /**
     * 去除members 里面的成员，用于将自己从聊天里移除
     *
     * @param members
     * @param context
     */
    public void removeMembers(String[] members, Context context) {
        // Drops the given ids and saves only the members column; the rebuilt list ends every id
        // with a comma, so "1,2,3," minus ["2"] gives "1,3,". Null or empty input returns without
        // change.
        if (members == null || members.length <= 0) return;
        StringBuffer finalMem = new StringBuffer();
        List<String> selfMem = Arrays.asList(this.members.split(","));
        List<String> mList = Arrays.asList(members);
        for (String s : selfMem) {
            if (!mList.contains(s)) {
                finalMem.append(s).append(",");
            }
        }
        this.members = finalMem.toString();
        ContentValues cv = new ContentValues();
        cv.put("members", this.members);
        IMDao.getInstance(context).updateChatInfo(chatId, cv);
    }

    /**
     * Fetches the node and fills the entity fields before parseChatInfo, so title and created are
     * read from fresh data. It then inserts a local row and calls the callback; a failed fetch is
     * ignored and the callback is not called.
     */
    public void saveChatInfo(final Context context, final Callback<String> callback) {
        this.getNode(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Log.e("chat node", s);
                parseFromString(s);
                parseChatInfo(s, context);
                Log.e("res", "" + IMDao.getInstance(context).insertChatInfo(EzChatInfo.this));

                if (callback != null)
                    callback.success(s, response);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Persists the whole object through updateChatInfo, not only the background column.
     */
    public void setBackgroundImagePath(String backgroundImagePath, Context context) {
        this.backgroundImagePath = backgroundImagePath;
        updateChatInfoByChatId(context);
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public void setLatestMsgTime(long latestMsgTime) {
        this.latestMsgTime = latestMsgTime;
    }

    public void setLoginUid(String loginUid) {
        this.loginUid = loginUid;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public void setMute(boolean isMute) {
        this.isMute = isMute;
    }

    /**
     * Updates the field and the nickname column only; nothing is sent to the server.
     */
    public void setNickName(String nickName, Context context) {
        this.nickName = nickName;
        IMDao.getInstance(context).updateChatNickname(chatId, nickName);
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Updates the field and only the role column; the one-argument setRole changes memory only.
     */
    public void setRole(String role, Context context) {
        this.role = role;
        IMDao.getInstance(context).updateChatRole(chatId, role);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    @Override
    public String toString() {
        return "EzChatInfo{" +
                "chatId='" + chatId + '\'' +
                ", loginUid='" + loginUid + '\'' +
                ", raw='" + raw + '\'' +
                ", avatar='" + avatar + '\'' +
                ", chatName='" + chatName + '\'' +
                ", members='" + members + '\'' +
                ", createTime=" + createTime +
                ", tempId='" + tempId + '\'' +
                ", creator='" + creator + '\'' +
                ", unreadNum=" + unreadNum +
                ", isGroup=" + isGroup +
                ", isMute=" + isMute +
                '}';
    }

    /**
     * Queries by the chatId argument, not by this object's id.
     */
    public List<EzChatMessage> unreadMessages(Context context, String chatId) {
        return IMDao.getInstance(context).getUnreadMessages(chatId);
    }

    /**
     * Copies each column of the row into the fields, then rebuilds mFields so node calls on a chat
     * loaded from the database carry its name, participators, creator and temp id; rel is
     * recovered from the raw JSON.
     */
    private void constructEzChatInfo(Cursor cursor) {
        String chatId = cursor.getString(cursor.getColumnIndex("chat_id"));
        String loginuid = cursor.getString(cursor.getColumnIndex("login_uid"));
        int group = cursor.getInt(cursor.getColumnIndex("is_group"));
        int isMute = cursor.getInt(cursor.getColumnIndex("mute"));
        String raw = cursor.getString(cursor.getColumnIndex("raw"));
        String picture = cursor.getString(cursor.getColumnIndex("avatar"));
        String name = cursor.getString(cursor.getColumnIndex("chat_name"));
        String member = cursor.getString(cursor.getColumnIndex("members"));
        long createTime = cursor.getInt(cursor.getColumnIndex("create_time"));
        String creator = cursor.getString(cursor.getColumnIndex("creator"));
        String tempId = cursor.getString(cursor.getColumnIndex("temp_id"));
        String background_image_path = cursor.getString(cursor.getColumnIndex("background_image"));
        int unread_number = cursor.getInt(cursor.getColumnIndex("unread_number"));
        int chat_state = cursor.getInt(cursor.getColumnIndex("chat_state"));
        long latestMsgTime = cursor.getLong(cursor.getColumnIndex("latest_msg_time"));
        String userUrl = cursor.getString(cursor.getColumnIndex("chat_user_url"));
        String role = cursor.getString(cursor.getColumnIndex("role"));
        String valid = cursor.getString(cursor.getColumnIndex("valid"));
        String nickname = cursor.getString(cursor.getColumnIndex("nick_name"));
        this.chatId = chatId;
        this.loginUid = loginuid;
        this.isGroup = group;
        this.raw = raw;
        this.avatar = picture;
        this.chatName = name;
        this.members = member;
        this.createTime = createTime;
        this.tempId = tempId;
        this.creator = creator;
        // The mute column holds MUTE or NOT_MUTE; any value other than MUTE reads as not muted.
        this.isMute = isMute == MUTE ? true : false;
        this.unreadNum = unread_number;
        this.latestMsgTime = latestMsgTime;
        this.backgroundImagePath = background_image_path;
        this.state = chat_state;
        this.userUrl = userUrl;
        this.role = role;
        this.valid = valid;
        this.nickName = nickname;

        this.rel = parseChatInfo(raw);

        List<EZAtherModle> ezAtherModles = new ArrayList<EZAtherModle>();
        List<EZAtherModle> creatorList = new ArrayList<EZAtherModle>();
        List<String> avatarList = new ArrayList<>();
        List<String> unreadNumberList = new ArrayList<>();

        //参与者
        StringBuffer membersTemp = new StringBuffer();
        // Members are normalised to ids each followed by a comma, so a stored "4,6" becomes
        // "4,6,"; an empty or null column becomes an empty string.
        if (!TextUtils.isEmpty(member)) {
            String[] membersStrings = this.members.split(",");
            for (int i = 0; members != null && i < membersStrings.length; i++) {
                membersTemp.append(membersStrings[i] + ",");
                EZAtherModle participators = new EZAtherModle();
                participators.map.put("target_id", membersStrings[i]);
                ezAtherModles.add(participators);
            }
        }
        this.members = new String(membersTemp);

        StringBuffer roomName = new StringBuffer();
        //群名称
        mFields.put(KEY_CHAT_NAME, name);
        //群列表
        mFields.put(KEY_MEMBERS, ezAtherModles);
        mFields.put("type", NODE_TYPE);

        EZAtherModle creatorM = new EZAtherModle();
        creatorM.map.put("target_id", creator);
        creatorList.add(creatorM);
        mFields.put(KEY_CREATOR, creatorList);
        mFields.put("uid", creator);
        avatarList.add(picture);
        unreadNumberList.add(tempId);
        mFields.put(KEY_TEMP_ID, tempId);
        setUrl(NODE_URL);
        setFields(mFields);
    }
}
