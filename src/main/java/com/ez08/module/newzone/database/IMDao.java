/*
 * Maps EzZoneItem objects to and from rows of the history table through the shared IMDBHelper.
 * Like the helper, it is a singleton created on first use. It turns a column name plus a value
 * into a "column=?" selection, so callers pass plain names instead of SQL. Reads close their
 * cursors before returning, and failed queries give empty or null results instead of errors.
 */
package com.ez08.module.newzone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ez08.module.newzone.bean.EzZoneItem;

import java.util.ArrayList;
import java.util.List;

public class IMDao implements IDatabaseHelper {

    private final IMDBHelper mHelper;
    private static IMDao mDao;

    private IMDao(Context context) {

        mHelper = IMDBHelper.newInstance(context);
    }

    public static IMDao newInstance(Context context) {
        if (mDao == null) {
            mDao = new IMDao(context);
        }
        return mDao;
    }


    /**
     * 删除指定列等于给定值的所有记录
     */
    @Override
    public boolean clearDatabase(String selection, String[] selectionArgs) {
        // selection is a single column name, and selectionArgs must hold exactly one value for the
        // placeholder.
        return mHelper.delete(
                selection + "=?", selectionArgs);
    }

    /**
     * 删除指定Item记录
     */
    @Override
    public boolean deleteItem(String where, String[] args) {
        return mHelper.delete(where, args);
    }

    /**
     * 查询指定会话所有消息
     * @param limit 22,5表示(0)22-26,
     *              (注  22为偏移值 5为条数)
     */
    @Override
    public List<EzZoneItem> getQzHistory(String selection,
                                         String[] selectionArgs,
                                         String limit){

        // Rows come newest first by time, so the limit's offset counts back from the latest entry.
        Cursor mCursor = mHelper.query(null, selection + "=?", selectionArgs,
                IMDBHelper.TIME + " DESC", limit);
        List<EzZoneItem> mList = new ArrayList<>();
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                mList.add(new EzZoneItem(mCursor));
            }
            mCursor.close();
        }
        // An empty list means either no match or a failed query; the two cases are not told apart.
        return mList;
    }

    /**
     * 插入一条记录
     */
    @Override
    public long insertItem(EzZoneItem mItem){
        // _id is left out so the database assigns it; the return is the new row id, or -1 on
        // failure.
        ContentValues values = new ContentValues();

        values.put(IMDBHelper.NID, mItem.getNid());
        values.put(IMDBHelper.TIME, mItem.getTime());
        values.put(IMDBHelper.RECIPIENT_TYPE, mItem.getRecipient_type());
        values.put(IMDBHelper.RECIPIENT_ID, mItem.getRecipient_id());
        values.put(IMDBHelper.UID, mItem.getUid());
        values.put(IMDBHelper.STATE,mItem.getState());
        values.put(IMDBHelper.JSON, mItem.getJson());
        values.put(IMDBHelper.URL,mItem.getUrl());
        return mHelper.insert(values);
    }

    /**
     * 查询指定条件的Item
     */
    @Override
    public EzZoneItem queryItem(String selection,
                               String selectionArgs){
        Cursor mCursor = mHelper.query(null, selection+"=?", new String[]{
                selectionArgs}, null, null);

        if (mCursor != null) {
            EzZoneItem mItem = null;
            // Only the first matching row is read; with no order given, SQLite decides which one
            // comes first among several matches.
            if (mCursor.moveToNext()) {
                mItem = new EzZoneItem(mCursor);
            }
            mCursor.close();
            return mItem;
        }
        return null;
    }

    /**
     * 修改指定Item记录
     */
    @Override
    public boolean updateItem(ContentValues mValues, String where, String[] args) {
        return mHelper.update(mValues, where, args);
    }


}
