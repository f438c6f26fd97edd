/*
 * Sends a node to the server and keeps the matching local database row's state in step with the
 * request. sendNode marks the row with state 1 before the request. The callback then writes state
 * 2 with the returned nid on success, or state 0 on failure. Each outcome is posted on the default
 * EventBus with the row's _id so listeners can refresh. Rows are found by their _id column through
 * the shared IMDao.
 */
package com.ez08.module.newzone.bean;

import android.content.ContentValues;
import android.content.Context;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.newzone.database.IMDBHelper;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.SendNodeFailure;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzQzItemSender {
    private final IMDao dao;
    private final Context context;
    /**
     * One entity is kept for the sender's whole life, so each sendNode call sets url and fields on
     * the same object.
     */
    EZDrupalEntity entity;

    public EzQzItemSender(Context context) {
        this.dao = IMDao.newInstance(context);
        this.entity = new EZDrupalEntity();
        this.context = context;
    }

    /**
     * Throws JSONException when the reply is not a JSON object. A reply with no "nid" stores an
     * empty string, because optString returns "" for missing keys.
     */
    private boolean updateDatabaseData(String json, long _id) throws JSONException {
        JSONObject jObj = new JSONObject(json);
        ContentValues values = new ContentValues();
        values.put(IMDBHelper.NID, jObj.optString("nid"));
        values.put(IMDBHelper.STATE, 2);

        return dao.updateItem(values, "_id=?", new String[]{_id + ""});
    }

    private boolean updateDatabaseDataFailed(long _id) {

        ContentValues values = new ContentValues();
        values.put(IMDBHelper.STATE, 0);
        return dao.updateItem(values, "_id=?", new String[]{_id + ""});
    }

    private boolean updateDatabaseDataSending(long _id) {
        ContentValues values = new ContentValues();
        values.put(IMDBHelper.STATE, 1);
        return dao.updateItem(values, "_id=?", new String[]{_id + ""});
    }

    /**
     * Attachments may be null; otherwise every entry attaches its file list under its field name
     * before the request goes out.
     */
    public void sendNode(String url, Map<String, Object> myFields, Map<String, List<EZDrupalAttachment>> mAttachments, final long _id) {
        entity.setUrl(url);
        entity.setFields(myFields);


            if (mAttachments != null) {
                Set<Map.Entry<String, List<EZDrupalAttachment>>> set = mAttachments.entrySet();
                for (Map.Entry<String, List<EZDrupalAttachment>> entry : set) {
                    String fieldName = entry.getKey();
                    List<EZDrupalAttachment> value = entry.getValue();
                    entity.attachFiles(fieldName, value);
                }
            }
        // NodeEvent is posted only when a row was actually changed, so an _id that matches no row
        // gives no refresh.
        if (updateDatabaseDataSending(_id)) {
            EventBus.getDefault().post(new NodeEvent());
        }

        entity.createNode(new Callback() {

            @Override
            public void failure(RetrofitError e) {
                SendNodeFailure event = new SendNodeFailure();
                updateDatabaseDataFailed(_id);
                event._id = _id;
                EventBus.getDefault().post(event);
            }

            @Override
            public void success(Object result, Response response) {
                SendNodeSuccessEvent event = new SendNodeSuccessEvent();
                event.json = (String) result;
                // If the result is not valid JSON, the row is set to STATE 0 and a failure event
                // is passed on with _id instead.
                try {
                    updateDatabaseData((String) result, _id);
                } catch (JSONException e) {
                    e.printStackTrace();
                    updateDatabaseDataFailed(_id);
                    SendNodeFailure failure = new SendNodeFailure();
                    failure._id = _id;
                    EventBus.getDefault().post(failure);
                    return;
                }
                event._id = _id;
                EventBus.getDefault().post(event);

            }
        });

    }
}
