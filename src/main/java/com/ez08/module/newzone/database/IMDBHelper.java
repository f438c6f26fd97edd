/*
 * Owns the SQLite database file that holds one history table and runs the raw insert, query,
 * update and delete calls against it. A single shared instance is kept in a static field, so all
 * callers work on one open helper. Errors from the SQL call itself are caught and printed, and a
 * neutral value (false, -1 or null) is returned instead of an exception.
 */
package com.ez08.module.newzone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IMDBHelper extends SQLiteOpenHelper {

    private static Context mContext;
    private static final String QZ_DB_NAME = "qz_im";//数据库名
    private static final String QZ_TABLE_NAME = "qz_history";//表名
    private static final int VERSION = 1;//版本号
    private static IMDBHelper mHelper;//单例模式

    public static final String _ID = "_id";
    public static final String NID = "nid";
    public static final String TIME = "time";
    public static final String RECIPIENT_TYPE = "recipient_type";
    public static final String RECIPIENT_ID = "recipient_id";
    public static final String UID = "uid";
    public static final String STATE = "state";
    public static final String JSON = "json";
    public static final String URL = "url";

    /**
     * _id is an autoincrement key, so each insert gets a new id and no id is reused after a
     * deletion.
     */
    private static final String HISTORY_SQL = "CREATE TABLE IF NOT EXISTS " + QZ_TABLE_NAME + "" +
            "(_id integer primary key autoincrement," +
            "nid TEXT," +
            "time INTEGER," +
            "recipient_type TEXT," +
            "recipient_id TEXT," +
            "uid TEXT," +
            "state INTEGER," +
            "json TEXT," +
            "url TEXT)";

    private IMDBHelper(Context context) {
        super(context, QZ_DB_NAME, null, VERSION);
    }


    /**
     * Only the first call's context builds the helper; later calls return the same instance.
     */
    public static IMDBHelper newInstance(Context context) {
        mContext = context;
        if (mHelper == null) {
            mHelper = new IMDBHelper(context);
        }
        return mHelper;
    }

    public boolean delete(String where, String[] args) {
        boolean isSuccess = false;
        // Opening the database sits outside the try, so a failure to open reaches the caller
        // instead of returning false.
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Returns true only when at least one row matched; zero matches and errors both give
            // false.
            isSuccess = db.delete(QZ_TABLE_NAME, where, args) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }


    public long insert(ContentValues values) {
        long row = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            row = db.insert(QZ_TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HISTORY_SQL);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so stored history does not
        // survive an upgrade.
        db.execSQL("drop table if exists " + QZ_TABLE_NAME);
        db.execSQL(HISTORY_SQL);
    }

    public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cursor = db.query(QZ_TABLE_NAME, columns, selection, selectionArgs, null,
                    null, orderBy, limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when the query failed; otherwise the caller owns the cursor and must close
        // it.
        return cursor;
    }

    public boolean update(ContentValues values, String where, String[] args) {
        boolean isSuccess = false;
        SQLiteDatabase db = getWritableDatabase();
        int result = 0;
        try {
            result = db.update(QZ_TABLE_NAME, values, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result > 0) {
            isSuccess = true;
        }
        return isSuccess;
    }

}
