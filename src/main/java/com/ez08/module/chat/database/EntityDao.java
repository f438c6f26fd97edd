/*
 * Stores and reads chat users in the chat_user_info table through one shared IMDBHelper. Rows are
 * keyed by the user id held in the mute column and tagged with the logged-in account's id, which
 * scopes friend lists per account. insertUser checks for an existing row and updates it instead,
 * while getUserMap supplies the column values for both paths.
 */
package com.ez08.module.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.bean.EzUser;

import java.util.ArrayList;
import java.util.List;

public class EntityDao {
    private static EntityDao mDao;
    private static IMDBHelper mHelper;

    private EntityDao(Context context) {
        mHelper = IMDBHelper.getInstance(context);
    }

    /**
     * The instance is created lazily on the first call, so the context passed on any later call is
     * ignored.
     */
    public static EntityDao getInstance(Context context) {
        if (mDao == null) {
            mDao = new EntityDao(context);
        }
        return mDao;
    }

    /**
     * 删除用户
     */
    public boolean deleteUser(String uid) {
        // The mute column holds the user id written by getUserMap, so this removes that user's
        // row.
        boolean isSuccess = mHelper.delete("chat_user_info", "mute = ?", new String[]{uid});
        mHelper.close();
        return isSuccess;
    }

    /**
     * 获取所有好友列表
     */
    public List<EzUser> getFriends(String loginUid) {
        List<EzUser> list = null;
        String sql = "select * from chat_user_info where login_uid = ? and relationship= '0'";
        Cursor cursor = mHelper.rawQuery(sql, new String[]{String.valueOf(loginUid)});
        // Returns null when the query gives no cursor, and an empty list when no rows match.
        if (cursor != null) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                EzUser user = new EzUser(cursor);
                // Rows lacking a uid or a nickname are left out of the result.
                if (!TextUtils.isEmpty(user.getUid()) && !TextUtils.isEmpty(user.getNickName())) {
                    list.add(user);
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据id来查找用户
     */
    public EzUser getUserInfo(String uid) {
        String sql = "select * from chat_user_info where mute = ?";
        Cursor cursor = mHelper.rawQuery(sql, new String[]{String.valueOf(uid)});
        EzUser user = null;
        if (cursor != null) {
            // Only the first matching row is read, and null is returned when none matches.
            if (cursor.moveToNext()) {
                user = new EzUser(cursor);
            }
            cursor.close();
        }
        return user;
    }

    public ContentValues getUserMap(EzUser user) {
        ContentValues values = new ContentValues();
        values.put("mute", user.getUid());
        values.put("avatar", user.getPicture());
        values.put("name", user.getName());
        values.put("nick_name", user.getNickName());
        values.put("phone_number", user.getPhoneNumber());
        // The owning account comes from the current login, not from the user object, so the row is
        // tagged with whoever is logged in when it is written.
        values.put("login_uid", EzAuthHelper.getUid());
        values.put("raw", user.getData());
        values.put("relationship", user.getRelationShip());

        return values;
    }

    /**
     * 添加用户
     */
    public boolean insertUser(EzUser user) {
        boolean isSuccess;
        EzUser localUser = getUserInfo(user.getUid());
        // An existing row for this id turns the insert into an update, so the same user is not
        // stored twice.
        if (localUser != null) {
            return updateUserInfo(user);
        } else {
            isSuccess = mHelper.insert("chat_user_info", null, getUserMap(user));
            mHelper.close();
            return isSuccess;
        }
    }

    /**
     * 更新用户信息
     */
    public boolean updateUserInfo(EzUser user) {
        String uid = user.getUid();
        return mHelper.update("chat_user_info", getUserMap(user), "mute=?", new String[]{uid});
    }
}
