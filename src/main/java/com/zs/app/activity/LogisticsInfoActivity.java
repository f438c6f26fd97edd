/*
 * Shows the tracking history of one shipment. onCreate reads the "shoppingLink", "orderId" and
 * "waybillId" extras, picks the number to query and a carrier code, shows the busy dialog and runs
 * the tracking query on a new thread. Whatever the outcome, that thread hands its text to the
 * handler in a Bundle under "value". The handler runs on the main thread, closes the dialog and
 * parses the "Traces" array into TracesBean items. It then shows them through MessListAdapter, or
 * shows the no-data text when none were read.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.ez08.tools.DiaLogProgressUtils;
import com.zs.app.BaseActivity;
import com.zs.app.KdniaoTrackQueryAPI;
import com.zs.app.R;
import com.zs.app.adapter.MessListAdapter;
import com.zs.app.entity.MessContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsInfoActivity extends BaseActivity {
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.txt_no_data)
    TextView txt_no_data;

    private  String orderId;
    private  String waybillId;
    private  String id;
    private  String shoppingLink;
    private  String shoppingId;
    private List<MessContent> allContent;




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_info);
        setCustomTitle("物流信息");
        Intent intent =getIntent();
        shoppingLink = intent.getStringExtra("shoppingLink");
        orderId = intent.getStringExtra("orderId");
        waybillId = intent.getStringExtra("waybillId");
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        // The waybill number is used whenever it is non-empty; the order number is used only when
        // the waybill is empty.
        if(!waybillId.isEmpty()){
            id =waybillId;
        }else{
            id =orderId;
        }
        // The carrier code comes from the first host string the link contains, checked in this
        // order. Any other link falls through to "JD", so a link containing "m.suning.com" yields
        // "SNWL".
        if(shoppingLink.contains("m.vmall.com")){
            shoppingId="SF";
        }else if(shoppingLink.contains("m.suning.com")){
            shoppingId="SNWL";
        }else{
            shoppingId ="JD";
        }
        // The query does network work, so it runs off the main thread, and its result reaches the
        // views only through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                KdniaoTrackQueryAPI api = new KdniaoTrackQueryAPI();
                String result;
                try {
                    result = api.getOrderTracesByJson(shoppingId, id);

                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("value", result+"}");
                    message.setData(bundle);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // A failed query posts an empty value, and the busy dialog is dismissed
                    // only in handleMessage.
                    e.printStackTrace();
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("value", "");
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        }).start();
    }



    /**
     * The handler is created without a Looper argument while the activity is being constructed, so
     * it is tied to the main thread and handleMessage may touch views.
     */
    Handler handler = new Handler() {
        // The list is reused across messages and cleared at the start of each one, so a second
        // result does not add to the first.
        private List<MessContent.TracesBean> list = new ArrayList<>();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            list.clear();
            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            Bundle bundle = msg.getData();
            // Every space is removed before parsing, including the spaces inside station text.
            String s = bundle.getString("value").replace(" ", "");
            // An empty value from a failed query throws JSONException here, which leaves the list
            // empty so the no-data text shows. If parsing fails partway, the traces read before
            // the failure are still shown.
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray traces = (JSONArray) jsonObject.get("Traces");
                for (int i = 0; i < traces.length(); i++) {
                    MessContent.TracesBean tracesBean = new MessContent.TracesBean();
                    JSONObject trace = (JSONObject) traces.get(i);
                    tracesBean.setAcceptStation((String) trace.get("AcceptStation"));
                    tracesBean.setAcceptTime((String) trace.get("AcceptTime"));
                    list.add(tracesBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (list.size() > 0) {
                // The list is reversed, so the last entry of the "Traces" array becomes the first
                // row.
                Collections.reverse(list);
                MessListAdapter adapter = new MessListAdapter(LogisticsInfoActivity.this, list);
                listView.setAdapter(adapter);
                txt_no_data.setVisibility(View.GONE);
            } else {
                txt_no_data.setVisibility(View.VISIBLE);
            }
        }
    };
}
