/*
 * Models a chat user that can be serialized and offered as a forward target. Users come from three
 * sources: getUsers and getFriendUsers turn a JSON array text into new objects, the Cursor
 * constructor rebuilds one from a local database row, and getUserInfo and getFriends ask the IMDao
 * singleton for stored ones. insertUserInfo and updateUserInfo hand the current object back to
 * that same IMDao. The Cursor constructor fills both the inherited mFields map and this class's
 * own fields, while the JSON parsers and the setters fill only the own fields that the getters
 * read.
 */
package com.ez08.module.chat.bean;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.chat.activity.ForwardActivity;
import com.ez08.module.chat.database.IMDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzUser extends EzDrupalUser implements ForwardActivity.IForward, Serializable {

    /**
     * Keys under which the Cursor constructor stores each column value in mFields.
     */
    public static final String KEY_UID = "uid";
    public static final String KEY_LOGIN_UID = "loginUid";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_NAME = "name";
    public static final String KEY_NICK_NAME = "nickName";
    public static final String KEY_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_RAW = "raw";
    public static final String KEY_RELATION_SHIP = "relationShip";

    private String uid;
    private String name;
    private String nickName;
    private String phoneNumber;
    private String picture;
    private String data;
    private String loginUid;
    //关注关系
    public static final String RELATIONSHIP_FOLLOW = "0";
    /**
     * Set by setRelationShip or from the database "relationship" column in the Cursor constructor.
     */
    private String relationShip;

    private String sortLetters;
    private String role;

    @Override
    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public interface UserCallback {
        void callback(EzUser ezUser);
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    /**
     * As a forward target a user has no chat id; isChat below returns false to match.
     */
    @Override
    public String getChatId() {
        return null;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String getPicture() {

        return picture;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }


    public String getLoginUid() {
        return loginUid;
    }

    public void setLoginUid(String loginUid) {
        this.loginUid = loginUid;
    }

    public String getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    public static void getUserInfo(String userId, final Context context, final UserCallback call) {
    }

    /**
     * Reads only the local store through IMDao and passes its result straight back.
     */
    public static EzUser getUserInfo(String userId, Context context) {
        //先查看本地数据库
        IMDao imDao = IMDao.getInstance(context);
        return imDao.getUserInfo(userId);
    }

    /**
     * Follows key, then the "und" array, then its first element, then "value"; for example
     * {"k":{"und":[{"value":"x"}]}} with key "k" gives "x". If the key or the "und" array is
     * missing, the opt call returns null and the next call runs on it, so both levels must be
     * present.
     */
    private static String getUndValue(JSONObject o, String key) {
        JSONObject obj = o.optJSONObject(key);
        JSONArray array = obj.optJSONArray("und");
        return array.optJSONObject(0).optString("value");
    }


    /**
     * Parses a JSON array of user objects; name and nickName both come from field_ezd_nickname,
     * and missing keys become empty strings because optString returns "" for them. Elements that
     * are not objects are skipped, and text that is not a JSON array is logged and gives an empty
     * list, since only the JSONArray constructor can throw here.
     */
    public static List<EzUser> getUsers(String data) {
        List<EzUser> users = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonUser = jsonArray.optJSONObject(i);
                    if (jsonUser != null) {
                        EzUser user = new EzUser();
                        user.setName(jsonUser.optString("field_ezd_nickname"));
                        user.setNickName(jsonUser.optString("field_ezd_nickname"));
                        user.setUid(jsonUser.optString("uid"));
                        user.setRole(jsonUser.optString("field_ezd_role"));
                        // An avatar sent as an empty JSON array reads back as the text "[]" and is
                        // skipped, leaving picture null instead of "[]".
                        String picture = jsonUser.optString("field_user_avatar");
                        if (!"[]".equals(picture)) {
                            user.setPicture(picture);
                        }
                        users.add(user);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Works like getUsers but for friend lists: the nickname comes from field_nickname and no role
     * is read.
     */
    public static List<EzUser> getFriendUsers(String data) {
        List<EzUser> users = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonUser = jsonArray.optJSONObject(i);
                    if (jsonUser != null) {
                        EzUser user = new EzUser();
                        user.setName(jsonUser.optString("field_nickname"));
                        user.setNickName(jsonUser.optString("field_nickname"));
                        user.setUid(jsonUser.optString("uid"));
                        String picture = jsonUser.optString("field_user_avatar");
                        if (!"[]".equals(picture)) {
                            user.setPicture(picture);
                        }
                        users.add(user);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }
    /**
     * insertUserInfo and updateUserInfo pass this object to IMDao's insertUser and updateUserInfo.
     */
    public void insertUserInfo(Context context){
        IMDao.getInstance(context).insertUser(this);
    }
    public void updateUserInfo(Context context){
        IMDao.getInstance(context).updateUserInfo(this);
    }
    /**
     * Returns what IMDao holds as the friends of the given uid.
     */
    public static List<EzUser> getFriends(String uid, Context context){
        IMDao imDao = IMDao.getInstance(context);
        return imDao.getFriends(uid);
    }

    public EzUser() {
    }

    /**
     * Expects the cursor to sit on a row that has every column read here; getColumnIndex returns
     * -1 for an absent column, and reading at -1 throws. Values go into mFields under the KEY_
     * constants and into the own fields behind the getters.
     */
    public EzUser(Cursor c){

        mFields.put(KEY_UID,c.getString(c.getColumnIndex("mute")));
        mFields.put(KEY_LOGIN_UID,c.getString(c.getColumnIndex("login_uid")));
        mFields.put(KEY_AVATAR,c.getString(c.getColumnIndex("avatar")));
        mFields.put(KEY_NAME,c.getString(c.getColumnIndex("name")));
        mFields.put(KEY_NICK_NAME,c.getString(c.getColumnIndex("nick_name")));
        mFields.put(KEY_PHONE_NUMBER,c.getString(c.getColumnIndex("phone_number")));
        mFields.put(KEY_RAW,c.getString(c.getColumnIndex("raw")));
        mFields.put(KEY_RELATION_SHIP,c.getString(c.getColumnIndex("relationship")));

        uid = c.getString(c.getColumnIndex("mute"));
        picture = c.getString(c.getColumnIndex("avatar"));
        nickName = c.getString(c.getColumnIndex("nick_name"));
        name = c.getString(c.getColumnIndex("name"));
        // An empty or null nick name falls back to name, so getNickName then returns the name.
        if(TextUtils.isEmpty(nickName)){
            nickName = name;
        }
        relationShip = c.getString(c.getColumnIndex("relationship"));
    }

    @Override
    public boolean isChat() {
        return false;
    }
}
