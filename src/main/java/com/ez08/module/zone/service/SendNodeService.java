/*
 * Started service that uploads a node. onStartCommand unpacks the field map, image attachments,
 * interest terms and URL from the Intent, stores them in fields, and calls sendNode. sendNode
 * passes them to EzZoneHelper.createNode with the images keyed under field_image_quanzi. On
 * success it posts a NodeEvent with action "send"; on failure it shows a message and posts a
 * SendNodeFailure carrying the body text. Because the last request stays in fields, an
 * AgleanSendNode event on EventBus resends that same request while the service exists.
 */
package com.ez08.module.zone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.AgleanSendNode;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendNodeService extends Service {

    private String url;
    private int type;

    private Map<String, Object> mFields;
    private MapItem item;
    private List<EZDrupalAttachment> list;


    /**
     * This variant adds no terms or type extras, so onStartCommand stores a null field_interest
     * entry and type becomes -1. The attachment list must be an ArrayList, because it is cast to
     * one before being stored.
     */
    public static Intent newIntent(String url, Context context, MapItem mFields, List<EZDrupalAttachment> list) {
        Intent intent = new Intent(context, SendNodeService.class);
        intent.putExtra("mFields", mFields);
        intent.putExtra("images", (ArrayList<EZDrupalAttachment>) list);
        intent.putExtra("url", url);
        return intent;
    }

    public static Intent newIntent(String url, Context context, MapItem mFields, List<EZDrupalAttachment> list,
                                   List<EzDrupalTerm> terms, int requestFlag) {
        Intent intent = new Intent(context, SendNodeService.class);
        intent.putExtra("mFields", mFields);
        intent.putExtra("images", (ArrayList<EZDrupalAttachment>) list);
        intent.putExtra("url", url);
        // The terms are cast to ArrayList to be stored as a Serializable extra, so callers must
        // pass an ArrayList.
        intent.putExtra("terms", (ArrayList<EzDrupalTerm>) terms);
        intent.putExtra("type", requestFlag);
        return intent;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs through start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration here pairs with the unregister in onDestroy, which limits onEvent delivery
        // to the service's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Resends using the values kept from the last onStartCommand. Before any command has arrived,
     * url is null and sendNode does nothing.
     */
    public void onEvent(AgleanSendNode sendNode) {
        sendNode();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can restart the service with a null intent. Such an intent carries no
        // request, so nothing is read or sent.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        list = (List<EZDrupalAttachment>) intent.getSerializableExtra("images");
        item = (MapItem) intent.getSerializableExtra("mFields");
        // mFields is the map returned by item. The failure handler later reads field_body back
        // through item.getMap().
        mFields = item.getMap();
        List<EzDrupalTerm> drupalTerms = (List<EzDrupalTerm>) intent.getSerializableExtra("terms");
        // The selected terms go into the same map under field_interest before it is sent.
        mFields.put("field_interest", drupalTerms);
        url = intent.getStringExtra("url");
        // Missing extra yields -1, which is the case for the shorter newIntent.
        type = intent.getIntExtra("type",-1);
        sendNode();
        return super.onStartCommand(intent, flags, startId);
    }

    public void sendNode() {
        if (url != null) {
            Map<String, List<EZDrupalAttachment>> maps = new HashMap<>();
            // Attachments are keyed by the node field they belong to, here the single image field.
            maps.put("field_image_quanzi", list);
            EzZoneHelper.createNode(mFields, maps, url, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    NodeEvent nodeEvent = new NodeEvent();
                    nodeEvent.action = "send";
                    // Listeners learn of a completed send through this event, not through a return
                    // value.
                    EventBus.getDefault().post(nodeEvent);
                }

                @Override
                public void failure(RetrofitError error) {
                    SystemUtils.show_msg(SendNodeService.this, "发送失败" + error.toString());
                    SendNodeFailure failure = new SendNodeFailure();
                    // The body text taken from the request map travels with the failure event, so
                    // listeners receive the text that was not sent.
                    failure.body = item.getMap().get("field_body").toString();
                    EventBus.getDefault().post(failure);

                    Log.e("Error", error.toString());
                }
            });
        }

    }
}
