/*
 * Holds one record of the local history table: the JSON payload, nid, timestamp, recipient, uid,
 * state and url, plus the row's _id. Items are built either from plain values or from the current
 * row of a Cursor. They are Serializable so they can be passed whole, and they compare by time so
 * that sorting puts the newest first.
 */
package com.ez08.module.newzone.bean;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.ez08.module.newzone.database.IMDBHelper;

import java.io.Serializable;

public class EzZoneItem implements Serializable, Comparable {

    private String json;
    private String nid;
    private long time;
    private String recipient_id;
    private String recipient_type;
    private String uid;
    private int state;
    private String url;
    private int _id;

    public EzZoneItem() {
    }

    /**
     * Leaves _id at 0; the database assigns the real key on insert, and insertItem does not write
     * this field.
     */
    public EzZoneItem(String nid, long time, String recipient_id, String recipient_type, String uid, int state, String json, String url) {
        this.nid = nid;
        this.time = time;
        this.recipient_id = recipient_id;
        this.recipient_type = recipient_type;
        this.uid = uid;
        this.state = state;
        this.json = json;
        this.url = url;
    }

    /**
     * Reads the cursor's current row by column name, so the cursor must sit on a row and include
     * every table column, as queries with null columns do.
     */
    public EzZoneItem(Cursor mCursor) {
        setJson(mCursor.getString(mCursor.getColumnIndex(IMDBHelper.JSON)));
        setUid(mCursor.getString(mCursor.getColumnIndex(IMDBHelper.UID)));
        setNid(mCursor.getString(mCursor.getColumnIndex(IMDBHelper.NID)));
        setTime(mCursor.getLong(mCursor.getColumnIndex(IMDBHelper.TIME)));
        setRecipient_type(mCursor.getString(mCursor.getColumnIndex(IMDBHelper.RECIPIENT_TYPE)));
        setRecipient_id(mCursor.getString(mCursor.getColumnIndex(IMDBHelper.RECIPIENT_ID)));
        setState(mCursor.getInt(mCursor.getColumnIndex(IMDBHelper.STATE)));
        setUrl(mCursor.getString(mCursor.getColumnIndex(IMDBHelper.URL)));
        set_id(mCursor.getInt(mCursor.getColumnIndex(IMDBHelper._ID)));
    }


    @Override
    public int compareTo(@NonNull Object another) {
        int ret = 0;
        if (this != another) {
            if (another instanceof EzZoneItem) {
                if (this.time > ((EzZoneItem) another).getTime()) {
                    ret = -1;
                } else if (this.time < ((EzZoneItem) another).getTime()) {
                    ret = 1;
                }
            } else {
                // Any object that is not an EzZoneItem counts as greater, so this item sorts ahead
                // of it.
                ret = -1;
            }
        }
        return ret;
    }

    public String getJson() {
        return json;
    }

    public String getNid() {
        return nid;
    }

    public String getRecipient_id() {
        return recipient_id;
    }

    public String getRecipient_type() {
        return recipient_type;
    }

    public int getState() {
        return state;
    }

    public long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public int get_id() {
        return _id;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public void setRecipient_id(String recipient_id) {
        this.recipient_id = recipient_id;
    }

    public void setRecipient_type(String recipient_type) {
        this.recipient_type = recipient_type;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
