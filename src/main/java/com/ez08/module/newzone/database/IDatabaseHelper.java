package com.ez08.module.newzone.database;

import android.content.ContentValues;

import com.ez08.module.newzone.bean.EzZoneItem;

import java.util.List;

/**
 * Access to the stored zone items (table qz_history).
 */
public interface IDatabaseHelper {

    /**
     * Deletes every row whose column selection equals selectionArgs[0].
     */
    boolean clearDatabase(String selection, String[] selectionArgs);

    boolean deleteItem(String where, String[] args);

    /**
     * Rows whose column selection equals selectionArgs[0], newest first; limit as in SQL ("0,20").
     */
    List<EzZoneItem> getQzHistory(String selection, String[] selectionArgs, String limit);

    long insertItem(EzZoneItem item);

    /**
     * First row whose column selection equals selectionArgs, or null.
     */
    EzZoneItem queryItem(String selection, String selectionArgs);

    boolean updateItem(ContentValues values, String where, String[] args);
}
