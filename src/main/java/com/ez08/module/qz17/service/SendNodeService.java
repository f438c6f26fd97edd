/*
 * Posts a feed node from a started Android service. onStartCommand unpacks a MapItem's field map
 * and the target url. sendNode then either creates the node directly, with the images under
 * field_qz_image, or, when the map has a linkUrl, fetches that page on a new thread and adds a
 * Base64 JSON link card built from the page's title and description. Results go out on the default
 * EventBus: a NodeEvent with action "send" on success, or a SendNodeFailure carrying the entry
 * text on failure. An AgleanSendNode event runs sendNode again with the last stored request, but
 * only while the service is registered, between onCreate and onDestroy.
 */
package com.ez08.module.qz17.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.AgleanSendNode;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;

import de.greenrobot.event.EventBus;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendNodeService extends Service {

    /**
     * Field map from the latest start; the link path also writes its attachment keys into this
     * same map.
     */
    private Map<String, Object> mFields;
    private String url;

    /**
     * Kept so that failure callbacks can read field_qz_text from the original map.
     */
    private MapItem item;
    private String attachementUrl;
    private List<EZDrupalAttachment> list;

    /**
     * The context only targets this service class; the item is put under the extra key "mFields",
     * which onStartCommand reads back as a Serializable.
     */
    public static Intent newIntent(String url, Context context, MapItem item) {
        Intent intent = new Intent(context, SendNodeService.class);
        intent.putExtra("mFields", item);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers AgleanSendNode here by method name; the resend uses whatever the last
     * onStartCommand stored and does nothing while url is still null.
     */
    public void onEvent(AgleanSendNode sendNood) {
        sendNode();
    }


    /**
     * Returns null, so the service can only be started and cannot be bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips sending and leaves any earlier request state untouched.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Every start replaces all five fields, so after two starts a resend uses the second
        // request.
        item = (MapItem) intent.getSerializableExtra("mFields");
        mFields = item.getMap();
        url = intent.getStringExtra("url");
        attachementUrl = (String) mFields.get("linkUrl");
        list = (List<EZDrupalAttachment>) mFields.get("images");
        sendNode();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Does nothing until a start has set url; a null or empty linkUrl takes the direct path.
     */
    public void sendNode() {
        if (url != null) {
            if (TextUtils.isEmpty(attachementUrl)) {
                // Images always go under field_qz_image, even when the list is null.
                Map<String, List<EZDrupalAttachment>> map = new HashMap<>();
                map.put("field_qz_image", list);
                EzZoneHelper.createNode(mFields, map, url, new Callback<String>() {
                    @Override
                    public void success(String model, Response response) {
                        NodeEvent event = new NodeEvent();
                        event.action = "send";
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Shows the error through SystemUtils.show_msg, posts the entry text as a
                        // SendNodeFailure, and logs the error.
                        SystemUtils.show_msg(SendNodeService.this, "发送失败" + String.valueOf(error));
                        SendNodeFailure failure = new SendNodeFailure();
                        failure.body = item.getMap().get("field_qz_text").toString();
                        EventBus.getDefault().post(failure);
                        Log.e("Error", String.valueOf(error));
                    }
                });

            } else {
                // This branch hands the work to a worker thread, so sendNode returns before any
                // request is made.
                getUrlData(attachementUrl);
            }
        }
    }

    /**
     * 根据url获取链接内容
     */
    private void getUrlData(final String mUrl) {
        //解析网页内容
        if (!TextUtils.isEmpty(mUrl)) {
            // Local copies of the references, so a later start that replaces the service fields
            // does not change what this thread sends.
            final Map<String, Object> fields = mFields;
            final List<EZDrupalAttachment> images = list;
            final String nodeUrl = url;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(mUrl);

                        // Jsoup.parse(URL, int) both downloads and parses the page; the 5000 ms
                        // limit applies to the connection and to the read.
                        int timeout = 5000;
                        Document doc = Jsoup.parse(url, timeout);
                        if (doc != null) {
                            Elements elts = doc.getElementsByTag("title");
                            // Without a title element the node is sent without the link
                            // attachment, as below.
                            if (elts.size() == 0) {
                                throw new Exception("no title");
                            }
                            String title = elts.get(0).text();
                            // Gives an empty string when the page has no description meta tag.
                            String description = doc.select("meta[name=description]").attr("content");
                            JSONObject attachment = new JSONObject();
                            attachment.put("mime", "ezlink");

                            JSONObject data = new JSONObject();
                            data.put("title", title);
                            // url reads the service field when the thread runs, while linkUrl uses
                            // the captured mUrl; the two match unless another start has replaced
                            // the field meanwhile.
                            data.put("url", attachementUrl);
                            data.put("description", description);
                            data.put("linkUrl", mUrl);
                            attachment.put("data", data);
                            // Base64.DEFAULT wraps the output with line breaks; the bytes come
                            // from the platform default charset.
                            String fileContents = Base64.encodeToString(attachment.toString().getBytes(), Base64.DEFAULT);

                            Map<String, List<EZDrupalAttachment>> map = new HashMap<>();
                            map.put("field_qz_image", images);

                            // Written into the fields map itself, so both keys stay set for any later
                            // send from this service.
                            fields.put("field_qz_attachment", fileContents);
                            // The type is always "ezlink", copied from the mime set above.
                            fields.put("field_qz_attachment_type", attachment.get("mime"));
                            EzZoneHelper.createNode(fields, map, nodeUrl, new Callback<String>() {
                                @Override
                                public void success(String model, Response response) {

                                    NodeEvent event = new NodeEvent();
                                    event.action = "send";

                                    EventBus.getDefault().post(event);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    SystemUtils.show_msg(SendNodeService.this, "发送失败" + String.valueOf(error));
                                    SendNodeFailure failure = new SendNodeFailure();
                                    failure.body = item.getMap().get("field_qz_text").toString();
                                    EventBus.getDefault().post(failure);
                                    Log.e("Error", String.valueOf(error));
                                }
                            });
                        }
                    } catch (Exception e) {
                        Map<String, List<EZDrupalAttachment>> map = new HashMap<>();
                        map.put("field_qz_image", images);
                        EzZoneHelper.createNode(fields, map, nodeUrl, new Callback<String>() {
                            @Override
                            public void success(String model, Response response) {

                                NodeEvent event = new NodeEvent();
                                event.action = "send";

                                EventBus.getDefault().post(event);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                SystemUtils.show_msg(SendNodeService.this, "发送失败" + String.valueOf(error));
                                SendNodeFailure failure = new SendNodeFailure();
                                failure.body = item.getMap().get("field_qz_text").toString();
                                EventBus.getDefault().post(failure);
                                Log.e("Error", String.valueOf(error));
                            }
                        });
                        e.printStackTrace();
                    }

                }


            }).start();
        }
    }

}
