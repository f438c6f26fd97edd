package com.ez08.module.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ez08.module.auth.EzAuthHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat database: chats (chat_info), their messages (chat_message_history), known users
 * (chat_user_info), and the Drupal entity cache of EzEntityDAO (entity_cache_name). Reads and
 * writes swallow SQL errors: a failed read gives a null cursor, a failed write false or -1.
 */
public class IMDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "chat_im";//数据库名
    private static final int VERSION = 1;//版本号
    private static IMDBHelper mHelper;//单例模式

    private static final String TABLE_CHAT_INFO = "chat_info";
    private static final String TABLE_MESSAGE = "chat_message_history";
    private static final String TABLE_USER = "chat_user_info";
    private static final String TABLE_ENTITY_CACHE = "entity_cache_name";

    /**
     * members is a comma list of uids. mute is 0 or 1, chat_state 0 to 3.
     */
    private static final String CHAT_INFO_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_INFO +
            "(_id integer primary key autoincrement," +
            "chat_id TEXT," +
            "login_uid TEXT," +
            "is_group INTEGER," +
            "mute INTEGER," +
            "unread_number INTEGER DEFAULT 0," +
            "chat_state INTEGER," +
            "avatar TEXT," +
            "chat_name TEXT," +
            "members TEXT," +
            "create_time INTEGER," +
            "creator TEXT," +
            "temp_id TEXT," +
            "raw TEXT," +
            "latest_msg_time INTEGER," +
            "background_image TEXT," +
            "chat_user_url TEXT," +
            "role TEXT," +
            "valid TEXT," +
            "nick_name TEXT)";

    /**
     * mode 0 own, 1 other, 2 notify, 3 time row; state 0 failed, 1 sent, 2 unread, 4 sending;
     * contain_pic 0 none, 1 image, 2 link, 4 location, 5 voice. msg is the Base64 body.
     */
    private static final String MESSAGE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE +
            "(_id integer primary key autoincrement," +
            "chat_id TEXT," +
            "login_uid TEXT," +
            "author TEXT," +
            "msg_id TEXT," +
            "create_time INTEGER," +
            "temp_id TEXT," +
            "msg TEXT," +
            "replyTo TEXT," +
            "raw TEXT," +
            "mode INTEGER," +
            "state INTEGER," +
            "contain_pic INTEGER DEFAULT 0," +
            "annotation INTEGER DEFAULT 0," +
            "contain_at INTEGER DEFAULT 0," +
            "notified INTEGER DEFAULT 0)";

    /**
     * The user's uid is kept in the mute column, as IMDao and EntityDao write it. relationship
     * "0" marks a followed user.
     */
    private static final String USER_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_USER +
            "(_id integer primary key autoincrement," +
            "mute TEXT," +
            "avatar TEXT," +
            "name TEXT," +
            "nick_name TEXT," +
            "phone_number TEXT," +
            "login_uid TEXT," +
            "raw TEXT," +
            "relationship TEXT)";

    /**
     * severtime is the save time in milliseconds, 0 once the entry is marked stale.
     */
    private static final String ENTITY_CACHE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_ENTITY_CACHE +
            "(_id integer primary key autoincrement," +
            "type TEXT," +
            "bundle TEXT," +
            "entity_id TEXT," +
            "entity_id_name TEXT," +
            "severtime TEXT," +
            "url TEXT," +
            "json TEXT)";

    private IMDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Only the first call's context builds the helper; later calls return the same helper.
     */
    public static synchronized IMDBHelper getInstance(Context context) {
        if (mHelper == null) {
            mHelper = new IMDBHelper(context.getApplicationContext());
        }
        return mHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CHAT_INFO_SQL);
        db.execSQL(MESSAGE_SQL);
        db.execSQL(USER_SQL);
        db.execSQL(ENTITY_CACHE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump drops the tables and recreates them empty.
        db.execSQL("drop table if exists " + TABLE_CHAT_INFO);
        db.execSQL("drop table if exists " + TABLE_MESSAGE);
        db.execSQL("drop table if exists " + TABLE_USER);
        db.execSQL("drop table if exists " + TABLE_ENTITY_CACHE);
        onCreate(db);
    }

    /**
     * Deleting zero rows also returns false.
     */
    public boolean delete(String table, String where, String[] args) {
        boolean isSuccess = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            isSuccess = db.delete(table, where, args) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public boolean insert(String table, String nullColumnHack, ContentValues values) {
        return insertRow(table, nullColumnHack, values) != -1;
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public int insert(String table, ContentValues values) {
        return (int) insertRow(table, null, values);
    }

    /**
     * Inserts one message into chat_message_history and returns its row id, or -1 on failure.
     */
    public long insertMsg(String nullColumnHack, ContentValues values) {
        return insertRow(TABLE_MESSAGE, nullColumnHack, values);
    }

    private long insertRow(String table, String nullColumnHack, ContentValues values) {
        long row = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            row = db.insert(table, nullColumnHack, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    public boolean update(String table, ContentValues values, String where, String[] args) {
        int result = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            result = db.update(table, values, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result > 0;
    }

    /**
     * The caller owns the returned cursor. A failing query (for example a null argument) gives
     * null.
     */
    public Cursor rawQuery(String sql, String[] args) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Private chats of the current login whose members list holds every given uid, with the
     * columns chat_id and members. The caller compares the member sets exactly.
     */
    public Cursor getChatIdWithUsers(String[] uids) {
        StringBuilder sql = new StringBuilder("select chat_id, members from " + TABLE_CHAT_INFO
                + " where login_uid = ? and is_group = 0");
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(EzAuthHelper.getUid()));
        if (uids != null) {
            for (String uid : uids) {
                // members may or may not end with a comma, so both ends are padded.
                sql.append(" and (',' || members || ',') like ?");
                args.add("%," + uid + ",%");
            }
        }
        return rawQuery(sql.toString(), args.toArray(new String[args.size()]));
    }
}
