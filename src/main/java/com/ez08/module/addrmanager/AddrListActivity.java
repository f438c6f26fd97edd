/*
 * Screen that lists the user's shipping addresses and returns the tapped one to its caller.
 * getData fetches the list through EzAddrHelper, parses each JSON object into an AddrRecordM1 and
 * hands the records to AddrListAdapter, toggling an empty-state view. The adapter calls back
 * through the AddrBtn interface after a delete, and onResume reloads so additions or edits made in
 * NewAddrActivity appear on return.
 */
package com.ez08.module.addrmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SharedPreferencesHelper;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddrListActivity extends AppCompatActivity implements View.OnClickListener, AddrListAdapter.AddrBtn {
    List<AddrRecordM1> list;
    AddrListAdapter adapter;
    ListView listView;

    TextView titleText;
    RelativeLayout backBtn;
    Button button;

    private SharedPreferencesHelper helper;
    LinearLayout without_data;

    /**
     * Views and the adapter are wired here once; the data itself is loaded later in onResume.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_addr);

        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText("选择地址");

        backBtn = (RelativeLayout) findViewById(R.id.btn_go_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        button=(Button) findViewById(R.id.load_btn_new);
        button.setOnClickListener(this);

        helper = SharedPreferencesHelper.getInstance(this);
        list = new ArrayList<>();
        // The adapter copies this list, so later changes to list never reach the screen; updates
        // go through adapter.addAll.
        adapter = new AddrListAdapter(this, list);
        listView = (ListView) findViewById(R.id.listview);
        without_data = (LinearLayout) findViewById(R.id.without_data);

        listView.setAdapter(adapter);
        adapter.setAddrOnClickListener(this);
        // A tapped row is put in the result Intent under "addr" with result code 10002 and the
        // screen closes, so the caller must check for that code.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddrRecordM1 item = (AddrRecordM1) adapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("addr", item);
                setResult(10002, data);
                finish();
            }
        });
    }

    /**
     * Reloading on every resume picks up addresses added or edited in NewAddrActivity, which is
     * started without waiting for a result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    /**
     * Called by the adapter only after the server confirms the delete, so the reload shows the
     * list without that record.
     */
    @Override
    public void delete() {
        getData();
    }

    /**
     * Nothing to do here, because the edit screen is started by the adapter and the list reloads
     * in onResume on return.
     */
    @Override
    public void alter() {
    }

    /**
     * The busy dialog opened here is closed on both success and failure.
     */
    public void getData() {
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);

        EzAddrHelper.addrList(new Callback() {
            @Override
            public void failure(RetrofitError retrofitError) {
                ToastUtil.show(AddrListActivity.this, "something wrong");
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }

            @Override
            public void success(Object o, Response response) {
                // Parsing stops at the first malformed element; records read before it are still
                // shown, and optString turns missing keys into empty strings rather than null.
                String s = (String) o;
                List<AddrRecordM1> records = new ArrayList<>();
                try {
                    JSONArray ja = new JSONArray(s);
                    for (int i = 0; i < ja.length(); i++) {
                        AddrRecordM1 rec = new AddrRecordM1();
                        JSONObject jo = ja.getJSONObject(i);
                        rec.nid = jo.optString("nid");
                        rec.field_ai_address = jo.optString("field_ai_address");
                        rec.field_ai_mobile = jo.optString("field_ai_mobile");
                        rec.title = jo.optString("title");
                        rec.field_ai_area = jo.optString("field_ai_area");
                        records.add(rec);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // addAll replaces the adapter's contents, so repeated reloads do not pile up
                // duplicates.
                adapter.addAll(records);
                // An empty response or one that failed to parse shows the without_data view
                // instead of a blank list.
                if (records.size() > 0){
                    without_data.setVisibility(View.GONE);
                }else {
                    without_data.setVisibility(View.VISIBLE);
                }
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
        });
    }

    /**
     * Adding an address opens NewAddrActivity with its title set to "添加地址".
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_back) {
            finish();
        }else if (v.getId()== R.id.load_btn_new){
            Intent intent=new Intent(this,NewAddrActivity.class);
            intent.putExtra("address_title","添加地址");
            startActivity(intent);
        }
    }
}
