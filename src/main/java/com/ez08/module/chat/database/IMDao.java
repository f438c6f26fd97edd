/*
 * Stores and queries the chat module's local SQLite data through the shared IMDBHelper, in three
 * tables: chat_info for conversations, chat_message_history for messages, and chat_user_info for
 * users. Most queries and updates are scoped to the logged-in account through
 * EzAuthHelper.getUid(), but several match on chat_id, temp_id, create_time or msg_id alone. The
 * get*Map methods turn beans into ContentValues for the insert and update methods. Query methods
 * read rows through the bean constructors that take a Cursor. Methods returning a Cursor hand
 * ownership to the caller, who must close it.
 */
package com.ez08.module.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.bean.EzUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance. Every method works through the static helper set when that instance
 * is built.
 */
public class IMDao {


    /**
     * Static and assigned only in the constructor, so it keeps the helper from the Context passed
     * to the first getInstance call.
     */
    private static IMDBHelper mHelper;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile IMDao mDao;

    private IMDao(Context context) {
        mHelper = IMDBHelper.getInstance(context);
    }

    /**
     * Only the first call creates the DAO and its helper, and any later Context argument is
     * ignored. The second null check inside the lock stops two racing threads from both
     * constructing it.
     */
    public static IMDao getInstance(Context context) {
        if (mDao == null) {
            synchronized (IMDao.class) {
                if (mDao == null) {
                    mDao = new IMDao(context);
                }
            }
        }
        return mDao;
    }

    /**
     * 查询参数, null 按字符串 "null" 绑定
     */
    private static String[] args(Object... values) {
        // Each value becomes a selection argument, so args("a", 5) gives {"a", "5"}.
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /**
     * Counts every equal pair across the two arrays and reports a match only when that count
     * equals both lengths. {"a","b"} against {"b","a"} gives a count of 2, which is true.
     * {"a","a"} against {"a","a"} gives a count of 4, which is false.
     */
    private static boolean isEqual(String[] secondArray, String[] firstArray) {

        int count = 0;
        for (String sa : secondArray) {
            for (String fa : firstArray) {
                if (sa.equals(fa))
                    count++;
            }
        }
        return count == firstArray.length && count == secondArray.length;
    }

    /**
     * Read-modify-write of unread_number through getChatInfo and updateChatInfo. The chat must
     * already have a chat_info row for the current login, because getChatInfo returns null when
     * none exists.
     */
    public void addUnreadNumber(String chatId) {
        EzChatInfo info = getChatInfo(chatId);
        int unreadNumber = info.getUnreadNum();
        Log.e("unread", unreadNumber + "");
        info.setUnreadNum(unreadNumber + 1);
        updateChatInfo(info);
    }

    /**
     * Removes all conversations and all messages stored for the current login. Rows of other
     * accounts stay.
     */
    public void clearChatHistory() {
        mHelper.delete("chat_info", "login_uid=?", new String[]{EzAuthHelper.getUid()});
        mHelper.delete("chat_message_history", "login_uid=?", new String[]{EzAuthHelper.getUid()});
    }

    /**
     * 清除本地聊天记录
     *
     * @param chatId
     */
    public boolean clearChatMsg(String chatId) {
        // Only this login's messages in the chat are removed. The chat_info row stays, so the
        // conversation remains listed.
        boolean result = mHelper.delete("chat_message_history", "chat_id=? and login_uid=?", new String[]{chatId, EzAuthHelper.getUid()});
        mHelper.close();
        return result;
    }


    /**
     * 删除本地聊天记录
     *
     * @param chatId
     */
    public boolean deleteChat(String chatId, String tempId) {

        // 删除聊天记录
        mHelper.delete("chat_message_history", "(chat_id=? or temp_id=?) and login_uid=?", new String[]{chatId, tempId, EzAuthHelper.getUid()});

        // 删除会话列表
        return mHelper.delete("chat_info", "chat_id=? and login_uid=?", new String[]{chatId, EzAuthHelper.getUid()});
    }

    /**
     * 删除会话信息
     *
     * @param chatId
     * @return true: 删除成功
     * false: 删除失败
     */
    public boolean deleteChatInfo(String chatId) {
        // Unlike most deletes here, this one is not limited to the current login, so matching rows
        // of every account are removed.
        boolean result = mHelper.delete("chat_info", "chat_id = ?", new String[]{chatId});
        mHelper.close();
        return result;
    }

    /**
     * 删除消息
     *
     * @param msgId
     * @return true:删除成功
     * false: 删除失败
     */
    public boolean deleteMsg(String msgId) {
        // Only the current login's copy of the message is removed.
        return mHelper.delete("chat_message_history", "msg_id=? and login_uid=?", new String[]{msgId, EzAuthHelper.getUid()});
    }


    /**
     * 根据tempId删除消息
     *
     * @param tempId
     */
    public boolean deleteSingleMsgByTempId(String tempId) {
        // Matches temp_id across all logins.
        return mHelper.delete("chat_message_history", "temp_id=?", new String[]{tempId});
    }

    /**
     * 删除消息
     *
     * @param msgTime
     * @return true:删除成功
     * false: 删除失败
     */

    public boolean deleteSingleMsgByTime(String msgTime) {
        // The match is on ltime, a different column from the create_time that other message
        // methods compare against.
        return mHelper.delete("chat_message_history", "ltime=?", new String[]{msgTime});
    }

    /**
     * 删除用户信息
     *
     * @param uid
     * @return true:删除成功
     * false: 删除失败
     */
    public boolean deleteUser(String uid) {
        // The user's uid is stored in the mute column by getUserMap, so the delete matches on
        // mute.
        boolean result = mHelper.delete("chat_user_info", "mute = ?", new String[]{uid});
        mHelper.close();
        return result;
    }

    /**
     * Returns only messages whose annotation flag is 1, oldest first by create_time. The list is
     * null only when the query gives no cursor.
     */
    public List<EzChatMessage> getAnnotationMessages(String loginUid, String chatId) {

        List<EzChatMessage> msgs = null;
        String sql = "select * from chat_message_history where login_uid= ? and " + "chat_id= ?" +
                " and annotation=1 order by create_time asc";
        Cursor cursor = mHelper.rawQuery(sql, args(loginUid, chatId));
        if (cursor != null) {
            msgs = new ArrayList<>();

            while (cursor.moveToNext()) {
                msgs.add(new EzChatMessage(cursor));
            }
            cursor.close();
        }

        return msgs;
    }

    /**
     * All messages of one chat for the given login, ordered by create_time ascending. Rows stored
     * under a temporary id are not included.
     */
    public List<EzChatMessage> getChatHistory(String loginUid, String chatId) {

        List<EzChatMessage> msgs = null;
        String sql = "select * from chat_message_history where login_uid= ? and " + "chat_id= ?" +
                " order by create_time asc";
        Cursor cursor = mHelper.rawQuery(sql, args(loginUid, chatId));
        if (cursor != null) {
            msgs = new ArrayList<>();

            while (cursor.moveToNext()) {
                msgs.add(new EzChatMessage(cursor));
            }
            cursor.close();
        }

        return msgs;
    }

    /**
     * 查询会话的聊天消息 (会话id或临时会话id)
     *
     * @param loginUid
     * @param chatId
     * @param tempId
     * @return
     */
    public List<EzChatMessage> getChatHistory(String loginUid, String chatId, String tempId) {
        // Merges messages stored under the real and the temporary chat id, and orders them by _id
        // (insertion order) rather than by create_time.
        List<EzChatMessage> msgs = null;
        String sql = "select * from chat_message_history where login_uid= ? and (" + "chat_id= ?" +
                " or " + "chat_id= ?) order by _id asc";
        Cursor cursor = mHelper.rawQuery(sql, args(loginUid, chatId, tempId));
        if (cursor != null) {
            msgs = new ArrayList<>();
            while (cursor.moveToNext()) {
                msgs.add(new EzChatMessage(cursor));
            }
            cursor.close();
        }

        return msgs;
    }

    /**
     * 获取历史消息 (每次分页查询10条)
     *
     * @param loginUid      登陆人账号
     * @param chatId        会话id
     * @param tempId        临时会话id
     * @param historyNumber 消息历史索引
     * @return 查询到的消息
     */
    public List<EzChatMessage> getChatHistory(String loginUid, String chatId, String tempId,int historyNumber) {
        List<EzChatMessage> msgs = null;
        int currentMessageNumber = 0;
        // The total count is read first because the page offset is measured from the newest row.
        // The count stays 0 if the count query returns no row.
        Cursor countCursor = mHelper.rawQuery("select count(*) from chat_message_history where login_uid= ? and (chat_id= ? or chat_id= ?)", args(loginUid, chatId, tempId));
        if (countCursor != null) {
            if (countCursor.moveToFirst()) {
                currentMessageNumber = countCursor.getInt(0);
            }
            countCursor.close();
        }
        // Offset = total − historyNumber − 10, which picks the 10 rows just older than the
        // historyNumber newest. With 35 messages, historyNumber 0 gives offset 25 (the 10 newest),
        // and historyNumber 10 gives offset 15.
        String sql = "select * from chat_message_history where login_uid= ? and (" + "chat_id= ?" +
                " or " + "chat_id= ?)order by _id asc limit 10 offset "+(currentMessageNumber-historyNumber-10);
        Cursor cursor = mHelper.rawQuery(sql, args(loginUid, chatId, tempId));
        if (cursor != null) {
            msgs = new ArrayList<>();
            while (cursor.moveToNext()) {
                msgs.add(new EzChatMessage(cursor));
            }
            cursor.close();
        }
        return msgs;
    }

    /**
     * Substring match on author, so any author value containing uid matches, including longer ids
     * that contain it. The caller must close the cursor.
     */
    public Cursor getChatIdWithUser(String uid) {
        String sql = "select chat_id from chat_message_history where author LIKE ?";
        return mHelper.rawQuery(sql, args("%" + uid + "%"));
    }


    public Cursor getChatIdWithUsers(String[] uids) {

        // Only the first uid that differs from the logged-in user is used. If none differs, or
        // uids is empty, the concatenation below searches for "%null%".
        String uidsStr = null;
        if (uids != null && uids.length > 0) {
            for (String str : uids) {
                if (!str.equals(EzAuthHelper.getUid())) {
                    uidsStr = str;
                    break;
                }
            }
        }

        String sql = "select * from chat_message_history where author LIKE ?";
        return mHelper.rawQuery(sql, args("%" + uidsStr + "%"));
    }

    /**
     * 根据chatId来查询会话信息
     *
     * @param chatId
     * @return info
     * 会话具体信息
     */
    public EzChatInfo getChatInfo(String chatId) {

        // Null when this login has no row for the chat. When several rows exist, only the first is
        // read.
        EzChatInfo info = null;

        // 查找会话记录
        String sql = "select * from chat_info where chat_id = ?" + " and login_uid= ?";

        Cursor cursor = mHelper.rawQuery(sql, args(chatId, EzAuthHelper.getUid()));
        if (cursor != null) {
            if (cursor.moveToNext()) {
                info = new EzChatInfo(cursor);

            }
            cursor.close();
        }
        return info;
    }

    /**
     * Matches the row by either id, which finds a conversation before and after it receives its
     * server chat id.
     */
    public EzChatInfo getChatInfo(String chatId, String tempId) {
        String sql = "select * from chat_info where (chat_id = ?" +
                " or temp_id= ?) and login_uid = ?";

        Cursor cursor = mHelper.rawQuery(sql, args(chatId, tempId, EzAuthHelper.getUid()));

        if (cursor != null && cursor.moveToNext()) {
            EzChatInfo info = new EzChatInfo(cursor);
            cursor.close();
            return info;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Builds a chat_id → members map from the helper's own getChatIdWithUsers cursor, so a
     * repeated chat_id keeps its last members value. It then returns the chat whose
     * comma-separated members hold exactly the given ids in any order. For example, "u1,u2"
     * matches {"u2","u1"}.
     */
    public EzChatInfo getChatInfoByMembers(String[] members, Context context) {

        Map<String, String> localChatInfo = new HashMap<>();
        Cursor cursor = IMDBHelper.getInstance(context).getChatIdWithUsers(members);
        EzChatInfo chatInfo = null;
        try {

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    localChatInfo.put(cursor.getString(cursor.getColumnIndex("chat_id")), cursor.getString(cursor.getColumnIndex("members")));
                }
                cursor.close();
            }

            Iterator<Map.Entry<String, String>> iterator = localChatInfo.entrySet().iterator();

            // HashMap order is unspecified, so if several chats share the same member set, which
            // one is returned is not defined.
            while (iterator.hasNext()) {

                Map.Entry<String, String> entry = iterator.next();
                String chatId = entry.getKey();
                String chatMembers = entry.getValue();

                if (!TextUtils.isEmpty(chatMembers)) {
                    String[] localMembers = chatMembers.split(",");
                    if (isEqual(localMembers, members)) {
                        chatInfo = getChatInfo(chatId);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            chatInfo = null;
        }

        return chatInfo;
    }

    /**
     * 根据临时id来查询聊天信息
     *
     * @param tempId
     * @return
     */
    public EzChatInfo getChatInfoByTempId(String tempId) {

        String sql = "select * from chat_info where temp_id = ?";
        Cursor cursor = mHelper.rawQuery(sql, args(tempId));
        // The EzChatInfo is built from the first matching row, or is null when none matches, and
        // the cursor is closed right after. Rows of every login are searched.
        EzChatInfo info = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info = new EzChatInfo(cursor);
            }
            cursor.close();
        }
        return info;

    }

    /**
     * @param info 会话信息
     * @return
     */
    public ContentValues getChatInfoMap(EzChatInfo info) {
        // Column mapping for chat_info, shared by insertChatInfo, updateChatInfo and
        // updateChatInfoByTempId. The mute flag is stored as EzChatInfo.MUTE or NOT_MUTE rather
        // than as a boolean.
        ContentValues values = new ContentValues();
        values.put("chat_id", info.getChatId());
        values.put("login_uid", info.getLoginUid());
        values.put("is_group", info.isGroup());
        values.put("avatar", info.getAvatar());
        values.put("chat_name", info.getChatName());
        values.put("members", info.getMembers());
        values.put("create_time", info.getCreateTime());
        values.put("creator", info.getCreator());
        values.put("mute", info.isMute() ? EzChatInfo.MUTE : EzChatInfo.NOT_MUTE);
        values.put("unread_number", info.getUnreadNum());
        values.put("temp_id", info.getTempId());
        values.put("chat_state", info.getState());
        values.put("raw", info.getRaw());
        values.put("latest_msg_time", info.getLatestMsgTime());
        values.put("background_image", info.getBackgroundImagePath());
        values.put("chat_user_url", info.getUserUrl());
        values.put("role", info.getRole());
        values.put("valid", info.getValid());
        values.put("nick_name", info.getNickName());
        return values;
    }

    /**
     * 获取用户的聊天列表
     *
     * @param loginUid 登录用户
     * @return
     */
    public List<EzChatInfo> getChatList(String loginUid) {

        List<EzChatInfo> infos = null;

        // 查询会话记录, 按最新消息时间排序
        String sql = "select * from chat_info where login_uid= ?" +
                " group by chat_id order by latest_msg_time desc";

        Cursor cursor = mHelper.rawQuery(sql, args(loginUid));
        if (cursor != null) {
            infos = new ArrayList<>();

            while (cursor.moveToNext()) {
                infos.add(new EzChatInfo(cursor));
            }
            cursor.close();
        }

        return infos;
    }

    /**
     * 查询会话的游标
     *
     * @param loginUid
     * @return
     */
    public Cursor getChatListAsCursor(String loginUid) {

        // 查询会话记录 by()创建时间
        String sql = "select * from chat_info where login_uid= ?" +
                " order by create_time desc";

        return mHelper.rawQuery(sql, args(loginUid));
    }

    /**
     * 获取某会话的未读消息数
     *
     * @param chatId
     * @return
     */
    public int getChatUnreadMessageNum(String chatId) {
        // Stays 0 when this login has no row for the chat.
        int result = 0;
        String sql = "select * from chat_info where chat_id= ?" +
                " and login_uid = ?";

        Cursor cursor = mHelper.rawQuery(sql, args(chatId, EzAuthHelper.getUid()));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("unread_number"));
            }
            cursor.close();
        }

        return result;
    }

    /**
     * 根据主题id来获取所有的收藏的数量
     *
     * @return
     */
    public int getCollectionNumber(String chatId) {
        // Counts rows with annotation = 1 for the chat across all logins, using Cursor.getCount
        // rather than SQL count.
        String sql = "select * from chat_message_history where chat_id= ? and annotation= 1";
        Cursor cursor = mHelper.rawQuery(sql, args(chatId));
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0;
    }

    public Cursor getConversationTableCursor(String chatId) {

        String sql = "select * from chat_message_history where chat_id = ?" +
                " and login_uid = ?" + " order by time asc";
        // A null or empty chatId is bound as "" instead of the "null" that args would produce. The
        // caller closes the cursor.
        return mHelper.rawQuery(sql, args(TextUtils.isEmpty(chatId) ? "" : chatId, EzAuthHelper.getUid()));
    }

    public EzChatMessage getEzChatMessage(String msgId) {

        EzChatMessage msg = null;
        // The same id is compared against both msg_id and temp_id, so a message can be found
        // before or after the server assigns its msg_id.
        String sql = "select * from chat_message_history where " + "msg_id= ?" + " or " +
                "temp_id = ?";
        Cursor cursor = mHelper.rawQuery(sql, args(msgId, msgId));
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            msg = new EzChatMessage(cursor);
            cursor.close();
        }
        return msg;
    }

    public List<EzChatMessage> getFailedMessage(String chatId) {

        // State 0 is the value updateMsgStateToFailed writes, so these are this chat's unsent
        // messages. An empty list, never null, comes back when nothing matches.
        String sql = "select * from chat_message_history where chat_id= ?" + " and state=0";
        Cursor cursor = mHelper.rawQuery(sql, args(chatId));
        List<EzChatMessage> messages = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            messages.add(new EzChatMessage(cursor));
        }
        if (cursor != null) {
            cursor.close();
        }
        return messages;
    }

    public List<EzUser> getFriends(String loginUid) {

        // Keeps only relationship '0' rows that have both a uid and a nickname. Null is returned
        // only when the query yields no cursor.
        List<EzUser> users = null;
        String sql = "select * from chat_user_info where login_uid = ? and relationship= '0'";
        Cursor cursor = mHelper.rawQuery(sql, args(loginUid));

        EzUser user;
        List<EzUser> friends = new ArrayList<>();
        if (cursor != null) {
            users = friends;
            while (cursor.moveToNext()) {
                user = new EzUser(cursor);
                if (!TextUtils.isEmpty(user.getUid()) && !TextUtils.isEmpty(user.getNickName())) {
                    users.add(user);
                }
            }
            cursor.close();
        }

        return users;
    }

    /**
     * Same author substring search as getChatIdWithUser. The caller must close the cursor.
     */
    public Cursor getGroupChatIdsUserIn(String uid) {
        String sql = "select chat_id from chat_message_history where author LIKE ?";
        return mHelper.rawQuery(sql, args("%" + uid + "%"));
    }

    public List<EzChatInfo> getGroupChatList(String loginUid) {

        List<EzChatInfo> infos = null;

        // 查询群聊会话记录, 按最新消息时间排序
        String sql = "select * from chat_info where login_uid= ?" +
                " and is_group = 1 order by latest_msg_time desc";

        Cursor cursor = mHelper.rawQuery(sql, args(loginUid));
        if (cursor != null) {
            infos = new ArrayList<>();

            while (cursor.moveToNext()) {
                infos.add(new EzChatInfo(cursor));
            }
            cursor.close();
        }

        return infos;
    }

    /**
     * 根据会话id获取对应的图片消息
     *
     * @param chatId
     * @return Cursor
     */

    public Cursor getImageCursorByChatId(String chatId) {

        // Image messages are rows with filetype "0" and a non-empty file column. A null chatId is
        // bound as "".
        String sql = "select * from chat_message_history where chat_id = ?" + " AND " + "filetype=\"0\"" + " AND " +
                "file is not null AND file!=''";
        return mHelper.rawQuery(sql, args(TextUtils.isEmpty(chatId) ? "" : chatId));
    }

    /**
     * 根据主题id找到该主题中的最新一条消息
     *
     * @return
     */
    public String getLastMessageId(String chatId) {
        // Takes the newest row by create_time and returns its msg_id, falling back to temp_id when
        // msg_id is empty. Null comes back for a chat without messages.
        String sql = "select * from chat_message_history where chat_id= ? order by create_time desc";
        Cursor cursor = mHelper.rawQuery(sql, args(chatId));
        String msgIdOrTempId = null;
        if (cursor != null && cursor.moveToNext()) {
            String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
            msgIdOrTempId = cursor.getString(cursor.getColumnIndex("temp_id"));
            if (!TextUtils.isEmpty(msgId)) {
                msgIdOrTempId = msgId;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return msgIdOrTempId;
    }

    /**
     * 根据正式id和临时id查询最新一条消息
     *
     * @param chatId
     * @param tempId
     * @return
     */
    public String getLastMessageId(String chatId, String tempId) {

        // Covers both chat ids for the current login and picks the newest row by _id instead of
        // create_time.
        String sql = "select * from chat_message_history where " +
                "(chat_id= ? or chat_id= ?) and login_uid= ?" +
                " order by _id desc";

        Cursor cursor = mHelper.rawQuery(sql, args(chatId, tempId, EzAuthHelper.getUid()));
        String msgIdOrTempId = null;
        if (cursor != null && cursor.moveToNext()) {
            String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
            msgIdOrTempId = cursor.getString(cursor.getColumnIndex("temp_id"));
            if (!TextUtils.isEmpty(msgId)) {
                cursor.close();
                msgIdOrTempId = msgId;
            }
        }
        return msgIdOrTempId;
    }

    /**
     * 根据主题id来获取所有媒体消息的数量
     *
     * @param chatId
     * @return
     */
    public int getMediaNumber(String chatId) {
        // contain_pic values 1, 2 and 3 count as media. The count comes from Cursor.getCount.
        String sql = "select * from chat_message_history where chat_id= ? and (contain_pic= 1 or contain_pic= 2 or contain_pic= 3)";
        Cursor cursor = mHelper.rawQuery(sql, args(chatId));
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0;
    }

    /**
     * Column mapping for chat_message_history, used by insertMsg and updateMsg.
     */
    public ContentValues getMsgMap(EzChatMessage msg) {
        ContentValues values = new ContentValues();
        values.put("chat_id", msg.getChat_id());
        values.put("login_uid", msg.getLogin_uid());
        values.put("author", msg.getAuthor());
        values.put("msg_id", msg.getMsg_id());
        values.put("create_time", msg.getCreate_time());
        values.put("temp_id", msg.getTemp_id());
        values.put("msg", msg.getMsg());
        values.put("replyTo", msg.getReplyTo());
        values.put("mode", msg.getMode());
        values.put("state", msg.getState());
        values.put("contain_pic", msg.getContain_pic());
        values.put("annotation", msg.getAnnotation());
        values.put("contain_at", msg.getContain_at());
        values.put("notified", msg.getNotified());
        values.put("raw", msg.getRaw());
        return values;
    }

    public List<EzChatMessage> getNotNotifiedAndUnreadMessages(String loginUid) {
        List<EzChatMessage> msgs = null;
        // Selects messages in state 2, the unread state used by getUnreadMessages, whose notified
        // flag has not yet been set to 1 by updateMsgStateToNotified.
        String sql = "select * from chat_message_history where login_uid= ? " +
                "and state = 2 and notified=0";
        Cursor cursor = mHelper.rawQuery(sql, args(loginUid));
        if (cursor != null) {
            msgs = new ArrayList<>();

            while (cursor.moveToNext()) {
                msgs.add(new EzChatMessage(cursor));
            }
            cursor.close();
        }

        return msgs;
    }

    /**
     * Returns the first non-empty author value of the chat, or null if there is none, rather than
     * a collected list of uids.
     */
    public String getParticipatorUidsByChatId(String chatId) {
        String sql = "select author from chat_message_history where chat_id = ?";
        Cursor cursor = mHelper.rawQuery(sql, args(chatId));
        String result = null;
        if (cursor != null) {

            while (cursor.moveToNext()) {
                String uid = cursor.getString(cursor.getColumnIndex("author"));
                if (!TextUtils.isEmpty(uid)) {
                    result = uid;
                    break;
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * 获取用户未读消息总数量
     *
     * @param loginUid 当前登录用户
     * @return 未读消息 (会话的未读之和)
     */
    public int getUnreadMessageNum(String loginUid) {
        // Sums unread_number over all of this login's conversations, the same counter
        // addUnreadNumber increments.
        String sql = "select sum(unread_number) as total from chat_info where login_uid= ?";
        Cursor cursor = mHelper.rawQuery(sql, args(loginUid));
        int result;
        if (cursor != null && cursor.moveToNext()) {
            result = cursor.getInt(cursor.getColumnIndex("total"));
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            result = 0;
        }

        return result;
    }

    /**
     * 获取未读消息
     *
     * @param loginUid
     * @return
     */
    public List<EzChatMessage> getUnreadMessages(String loginUid) {

        List<EzChatMessage> msgs = null;
        // State 2 marks unread messages, unlike 0 (failed) and 1 (sent) written by the update
        // methods.
        String sql = "select * from chat_message_history where login_uid= ? and" +
                " state = 2";
        Cursor cursor = mHelper.rawQuery(sql, args(loginUid));
        if (cursor != null) {
            msgs = new ArrayList<>();

            while (cursor.moveToNext()) {
                msgs.add(new EzChatMessage(cursor));
            }
            cursor.close();
        }

        return msgs;
    }

    /**
     * 根据uid来获取好友信息
     *
     * @param uid
     * @return
     * EzUser
     */
    public EzUser getUserInfo(String uid) {

        // 查找用户信息
        EzUser user = null;
        // Users are looked up by the mute column, which getUserMap fills with the uid. Null is
        // returned when no row matches.
        String sql = "select * from chat_user_info where mute = ?";
        Cursor cursor = mHelper.rawQuery(sql, args(uid));
        if (cursor != null && cursor.moveToNext()) {
            user = new EzUser(cursor);
            cursor.close();
        }

        return user;
    }

    /**
     * The uid is stored under mute and the login is always the current one, regardless of what the
     * EzUser carries.
     */
    public ContentValues getUserMap(EzUser user) {
        ContentValues values = new ContentValues();
        values.put("mute", user.getUid());
        values.put("avatar", user.getPicture());
        values.put("name", user.getName());
        values.put("nick_name", user.getNickName());
        values.put("phone_number", user.getPhoneNumber());
        values.put("login_uid", EzAuthHelper.getUid());
        values.put("raw", user.getData());
        values.put("relationship", user.getRelationShip());
        return values;
    }

    /**
     * @param info 会话信息
     * @return true: 插入成功
     * false: 插入失败
     */
    public boolean insertChatInfo(EzChatInfo info) {

        // Stays false on the update path, so a false return can also mean that an existing row was
        // updated.
        boolean result = false;

        // Existence is checked for the current login, while the inserted row carries
        // info.getLoginUid().
        EzChatInfo localChatInfo = getChatInfo(info.getChatId());

        if (localChatInfo == null) {
            result = mHelper.insert("chat_info", null, getChatInfoMap(info));
        } else {//数据库已经存在这个聊天记录
            updateChatInfo(info);
        }

        return result;
    }

    /**
     * 插入或更新消息
     *
     * @param msg 消息
     * @return true:更新插入成功
     * false: 更新插入失败
     */
    public boolean insertMsg(EzChatMessage msg) {
        // A msg_id already stored for the current login makes this a no-op that returns false,
        // which avoids duplicate rows.
        boolean isUpdateSucess = false;
        if (!isMsgIdExists(msg.getMsg_id())) {
            ContentValues values = getMsgMap(msg);
            long insertResult = mHelper.insertMsg(null, values);

            // latest_msg_time comes from the temp id without its first character. "T12345" becomes
            // 12345, and an empty temp id becomes "T" plus the current time in milliseconds.
            String lastMsgTime = msg.getTemp_id();
            if (TextUtils.isEmpty(lastMsgTime)) {
                lastMsgTime = "T" + System.currentTimeMillis();
            }
            // A dotted temp id cannot be parsed, so create_time with three zeros appended is used
            // instead. A create_time of 42 becomes 42000, that is, multiplied by 1000.
            if (lastMsgTime.contains(".")) {
                String createTime = String.valueOf(msg.getCreate_time());
                createTime = "T" + createTime + "000";
                lastMsgTime = createTime;
            }
            lastMsgTime = lastMsgTime.substring(1);
            long msgTime = Long.parseLong(lastMsgTime);

            ContentValues resetSqlValues = new ContentValues();
            resetSqlValues.put("latest_msg_time", msgTime);
            // The chat's latest_msg_time is updated for every login that has a row with this
            // chat_id, so the chat list re-sorts by it.
            mHelper.update("chat_info", resetSqlValues, "chat_id=?", new String[]{msg.getChat_id()});

            // Success reflects only the message insert, with -1 meaning it failed, not the
            // chat_info update.
            isUpdateSucess = insertResult != -1;
        }
        return isUpdateSucess;
    }

    /**
     * @param user 用户信息
     * @return
     */
    public boolean insertUser(EzUser user) {

        // Updates when a row with this uid already exists in the mute column, otherwise inserts,
        // so callers can use it as an upsert.
        EzUser localUser = getUserInfo(user.getUid());

        if (localUser != null) {
            return updateUserInfo(user);
        } else {
            boolean result = mHelper.insert("chat_user_info", null, getUserMap(user));
            mHelper.close();
            return result;
        }
    }

    public boolean isMsgIdExists(String msgId) {

        // Scoped to the current login, so the same msg_id stored under another account does not
        // count.
        String sql = "select * from chat_message_history where msg_id = ?" + " and " +
                "login_uid = ?";
        Cursor cursor = mHelper.rawQuery(sql, args(msgId, EzAuthHelper.getUid()));
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }

        cursor.close();
        return true;
    }

    public boolean isMsgTimeExists(long time) {
        String sql = "select * from chat_message_history where " + "create_time='" + time + "'";
        // The query binds the time as a string argument and matches create_time across all logins.
        // Only the existence of a first row matters.
        Cursor cursor = mHelper.query("chat_message_history", null, "create_time=?", new String[]{String.valueOf(time)}, null, null, null, null);
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }

    public void isUnReadVerityExist(String chatId, String targetChatId) {
        String sql = "select * from chat_message_history where chat_id= ?";
        Cursor cursor = mHelper.rawQuery(sql, args(chatId));
        EzChatMessage msg;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                msg = new EzChatMessage(cursor);
                String rawData = msg.getMsg();
                if (rawData != null) {
                    try {
                        JSONObject jsObj = new JSONObject(rawData);
                        // The attachment may arrive either as a JSON-encoded string or as a nested
                        // object, and both forms are handled.
                        Object att = jsObj.opt("attachment");
                        JSONObject attachemnt = (att instanceof String && !TextUtils.isEmpty((String) att))
                                ? new JSONObject((String) att) : jsObj.optJSONObject("attachment");
                        if (attachemnt != null) {
                            String mime = attachemnt.optString("mime");
                            // Only attachments with mime "verify" whose data.chatid equals targetChatId
                            // and whose flagl is "0" are deleted. Deletion goes through
                            // EzChatHelper while this cursor is still being read.
                            if (!TextUtils.isEmpty(mime) && mime.equals("verify")) {
                                JSONObject verifyData = attachemnt.optJSONObject("data");
                                String dataChatId = verifyData.optString("chatid");
                                String flag = verifyData.optString("flagl");
                                if (!TextUtils.isEmpty(dataChatId) && dataChatId.equals(targetChatId) && flag.equals("0")) {
                                    EzChatHelper.deleteMessage(msg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * 设置某一会话的免打扰
     *
     * @param cid  话题id
     * @param mute 是否开启免打扰
     */
    public boolean setChatMute(String cid, int mute) {
        // Goes through updateChatInfo(String, ContentValues), which scopes the change to the
        // current login.
        ContentValues values = new ContentValues();
        values.put("mute", mute);
        return updateChatInfo(cid, values);
    }

    /**
     * 更新会话信息
     *
     * @param info
     * @return
     * boolean
     */
    public boolean updateChatInfo(EzChatInfo info) {

        // Updates existing rows for this login, or falls back to insertChatInfo when none exists.
        // The result is true on that insert path whatever the insert returns.
        String chatId = info.getChatId();

        boolean result = true;

        EzChatInfo localChatInfo = getChatInfo(chatId);
        if (localChatInfo == null) { //会话还未保存过
            insertChatInfo(info);
        } else {
            result = mHelper.update("chat_info", getChatInfoMap(info), "chat_id=? and login_uid=?",
                    new String[]{chatId, EzAuthHelper.getUid()});
        }

        return result;
    }

    public boolean updateChatInfo(String cid, ContentValues values) {

        // Shared by the single-field setters below. Each changes only the given columns for this
        // login's row and then closes the helper.
        boolean result = mHelper.update("chat_info", values, "chat_id=? and login_uid=?", new String[]{cid, EzAuthHelper.getUid()});
        mHelper.close();
        return result;
    }

    /**
     * 通过临时id更新会话信息
     *
     * @param info
     * @return
     */
    public boolean updateChatInfoByTempId(EzChatInfo info) {

        String tempId = info.getTempId();

        // Every chat_info row with this temp_id is overwritten, whatever its login, which lets a
        // temporary conversation take the full info once it is known.
        boolean result = mHelper.update("chat_info", getChatInfoMap(info), "temp_id=?", new String[]{tempId});
        mHelper.close();
        return result;
    }

    public boolean updateChatNickname(String cid, String nickName) {
        ContentValues values = new ContentValues();
        values.put("nick_name", nickName);
        return updateChatInfo(cid, values);
    }

    public boolean updateChatRole(String cid, String role) {
        ContentValues values = new ContentValues();
        values.put("role", role);
        return updateChatInfo(cid, values);
    }

    public boolean updateChatState(String cid, int state) {
        ContentValues values = new ContentValues();
        values.put("chat_state", state);
        return updateChatInfo(cid, values);
    }

    /**
     * 更新会话的最新消息时间
     *
     * @param cid
     * @param date 最新消息的时间
     */
    public void updateLastestMsgTime(String cid, long date) {
        ContentValues values = new ContentValues();
        values.put("latest_msg_time", date);
        // Matches chat_id alone, so rows of every login with this chat are updated, as in
        // insertMsg.
        mHelper.update("chat_info", values, "chat_id=?", new String[]{cid});
    }

    /**
     * 通过时间戳更新数据
     *
     * @param msg
     * @return
     */
    public boolean updateMsg(EzChatMessage msg) {

        if (msg != null) {
            ContentValues values = getMsgMap(msg);
            // Messages are keyed by create_time here. A missing create_time field is bound as the
            // string "null".
            return mHelper.update("chat_message_history", values, "create_time = ?", new
                    String[]{"" + msg.getFields().get("create_time")});
        }
        return false;
    }

    public boolean updateMsgAttachment(String msgId, String msg) {
        ContentValues values = new ContentValues();
        values.put("msg", msg);

        return mHelper.update("chat_message_history", values, "msg_id=?", new String[]{msgId});
    }
    /**
     * 修改聊天信息中的chatid
     *
     * @param fromChatId 旧的chatId
     * @param toChatId   新的chatId
     */
    public void updateMsgChatId(String fromChatId, String toChatId) {
        ContentValues values = new ContentValues();
        values.put("chat_id", toChatId);
        // Moves all messages from one chat id to another across all logins, for example from a
        // temporary id to the server-assigned id.
        mHelper.update("chat_message_history", values, "chat_id=?", new String[]{fromChatId});
    }

    /**
     * 通过消息时间更新msgId和状态
     */
    public boolean updateMsgIdByTime(EzChatMessage msg) {
        // msg_id and state are taken from the raw field map and written to the row whose
        // create_time matches.
        ContentValues resetSqlValues = new ContentValues();
        resetSqlValues.put("msg_id", (String) msg.getFields().get("msg_id"));
        resetSqlValues.put("state", (String) msg.getFields().get("state"));
        return mHelper.update("chat_message_history", resetSqlValues, "create_time = ?", new
                String[]{"" + msg.getFields().get("create_time")});
    }

    /**
     * 将某条消息更新为发送失败状态
     *
     * @param tempId 待更新的消息的标识
     * @return true: 更新成功
     * false: 更新失败
     */
    public boolean updateMsgStateToFailed(String tempId) {

        ContentValues cv = new ContentValues();
        // State 0 is what getFailedMessage later selects for resending.
        cv.put("state", 0);
        return mHelper.update("chat_message_history", cv, "temp_id=?", new String[]{"" + tempId});
    }


    /**
     * 将某条消息更新为已提醒
     *
     * @param msgId
     * @return true: 更新成功
     * false: 更新失败
     */
    public boolean updateMsgStateToNotified(String msgId) {
        ContentValues cv = new ContentValues();
        // Setting notified to 1 removes the message from getNotNotifiedAndUnreadMessages.
        cv.put("notified", 1);
        return mHelper.update("chat_message_history", cv, "msg_id=?", new String[]{"" + msgId});
    }

    /**
     * 将某条消息更新为已发送状态
     *
     * @param tempId 待更新的消息的标识
     * @param msgId  最新消息的msgId
     * @return true: 更新成功
     * false: 更新失败
     */
    public boolean updateMsgStateToSuccess(String tempId, long msgTime, String msgId, String msg) {

        // Turns the pending row found by temp_id into a sent message by setting state 1, the
        // server msg_id, the server time and the final body in one update.
        ContentValues cv = new ContentValues();
        cv.put("state", 1);
        cv.put("msg_id", msgId);
        cv.put("create_time", msgTime);
        cv.put("msg", msg);
        return mHelper.update("chat_message_history", cv, "temp_id=?", new String[]{"" + tempId});
    }

    /**
     * @param user 用户信息
     * @return
     */
    public boolean updateUserInfo(EzUser user) {

        String uid = user.getUid();

        // Matches on mute, where getUserMap stores the uid, and rewrites every mapped column
        // including login_uid.
        return mHelper.update("chat_user_info", getUserMap(user), "mute=?", new String[]{uid});
    }
}
