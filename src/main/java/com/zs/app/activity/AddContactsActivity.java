/*
 * Collects the mailing address for an order's contact or guarantor before a contract is signed.
 * onCreate fills the name and phone from the logged-in user and prefills area and address from the
 * intent. When either is empty it falls back to the user's default address-book entry, then asks
 * the server for a contract address that overwrites the fields on code 200. On "next", updateOrder
 * validates both fields and saves them with editGuInfo. It then fetches contract data with
 * getContractInfo and opens WebViewActivity to sign, taking the guarantee or main lease path by
 * the "type" extra. Several fields are static, so their values outlive a single screen instance.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.module.addrmanager.AddrRecordM1;
import com.ez08.module.addrmanager.EzAddrHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.utils.AntiShake;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddContactsActivity extends BaseActivity {

    @BindView(R.id.txt_contacts_name)
    TextView txt_contacts_name;
    @BindView(R.id.txt_contacts_mobile)
    TextView txt_contacts_mobile;
    @BindView(R.id.position)
    RelativeLayout position;
    @BindView(R.id.txt_contacts_position)
    TextView txt_contacts_position;
    @BindView(R.id.txt_contacts_address)
    EditText txt_contacts_address;
    @BindView(R.id.txt_hint)
    TextView txt_hint;
    /**
     * Time of the last accepted submit, in milliseconds. It is static, so the 1500 ms guard in
     * updateOrder applies across instances of this screen.
     */
    private static double DOUBLE_CLICK_TIME = 0;
    /**
     * Shared static fields. onCreate overwrites them from the intent, and getDefaultAdd and
     * updateOrder later overwrite area and address.
     */
    public static String name, phone, postcode, area, address, orderid, field_guarantee_id;
    /**
     * type "danbao" selects the guarantee flow; any other value, including null, selects the main
     * lease flow. district holds the area text read at submit.
     */
    public String type, data, district;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_add_contacts);
        setCustomTitle("添加联系人地址");
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        data = intent.getStringExtra("data");
        name = intent.getStringExtra("field_order_contacts_name");
        phone = intent.getStringExtra("field_order_contacts_phone");
        area = intent.getStringExtra("field_order_contacts_province");
        address = intent.getStringExtra("field_order_contacts_address");
        orderid = intent.getStringExtra("orderid");
        field_guarantee_id = intent.getStringExtra("field_guarantee_id");

        // Name and phone come from the logged-in user, not from the contact extras read above.
        txt_contacts_name.setText(EzAuthHelper.getNickName());
        txt_contacts_mobile.setText(EzAuthHelper.MyInfo.getPhoneNum());
        txt_contacts_position.setText(area);
        txt_contacts_address.setText(address);
        // The hint wording differs for the guarantee flow; both versions ask for a long-term,
        // fixed, valid mailing address.
        if (type != null && type.equals("danbao")) {
            txt_hint.setText("请填写您的长期、固定、有效的通讯地址！");
        } else {
            txt_hint.setText("该地址是您接收星禾发送的法律文件等的通讯地址，请填写您的长期、固定、有效的通讯地址！");
        }
        // A null or empty area or address triggers the address-book lookup; otherwise the intent
        // values stay.
        if (area == null || address == null || area.isEmpty() || address.isEmpty()) {
            getDefaultAdd();
        } else {
            txt_contacts_position.setText(area);
            txt_contacts_address.setText(address);
        }

        // Runs whichever branch was taken above. Both lookups are asynchronous, so the response
        // that arrives later decides the displayed text.
        getAddressOrderNumber();
    }

    private void getAddressOrderNumber() {

        // Only a top-level code of 200 is applied; any other code, or a parse error, leaves the
        // fields as they are.
        ApiUtil.noLoginApi.getAddressOrderNumber("1", EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(AddContactsActivity.this, error);
            }

            @Override
            public void success(String s, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt gives 0 when "code" is missing, which also fails the 200 check.
                    int code = jsonObject.optInt("code");
                    JSONObject msg = jsonObject.optJSONObject("msg");
                    if (code == 200) {
                        String contractaddress = msg.optString("contractaddress");
                        String contractaddress_more = msg.optString("contractaddress_more");
                        txt_contacts_position.setText(contractaddress);
                        txt_contacts_address.setText(contractaddress_more);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void getDefaultAdd() {
        // ID of the user's default address-book entry; nothing is fetched when it is empty.
        final String editId = EzAuthHelper.getEZDrupalUser().getAddress();
        if (!TextUtils.isEmpty(editId)) {
            EzAddrHelper.addrList(new Callback() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    ErrorUtil.init(AddContactsActivity.this, retrofitError);
                    Log.e("", retrofitError.toString());
                }

                @Override
                public void success(Object o, Response response) {
                    // The untyped callback delivers the body as Object, which is cast to the JSON
                    // string.
                    String msg = (String) o;
                    List<AddrRecordM1> addrList = new ArrayList<>();
                    try {

                        // A JSON error stops parsing, but the entries parsed before it are still
                        // searched below.
                        JSONArray jsonarr = new JSONArray(msg);
                        for (int i = 0; i < jsonarr.length(); i++) {
                            AddrRecordM1 arm = new AddrRecordM1();
                            JSONObject jsonObject = jsonarr.getJSONObject(i);
                            arm.nid = jsonObject.optString("nid");
                            arm.field_ai_address = jsonObject.optString("field_ai_address");
                            arm.field_ai_mobile = jsonObject.optString("field_ai_mobile");
                            arm.title = jsonObject.optString("title");
                            arm.field_ai_area = jsonObject.optString("field_ai_area");
                            addrList.add(arm);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    for (int i = 0; i < addrList.size(); i++) {
                        // The first entry whose nid matches the default ID wins. Its area and
                        // address have square brackets stripped, so "[X]" becomes "X", and the
                        // result is written to both the static fields and the views.
                        if (addrList.get(i).nid.equals(editId)) {
                            area = (addrList.get(i).field_ai_area.toString().replace("[", "")).replace("]", "");
                            address = addrList.get(i).field_ai_address.toString().replace("[", "").replace("]", "");
                            txt_contacts_position.setText(area);
                            txt_contacts_address.setText(address);
                            break;
                        }
                    }
                }
            });
        }
    }

    @OnClick({R.id.position, R.id.bt_next})
    public void submit(final View v) {
        // AntiShake rejects repeated clicks on the same view id. The position row passes this
        // check but has no case in the switch, so it does nothing here.
        if (AntiShake.check(v.getId())) {    //判断是否多次点击
            return;
        }

        switch (v.getId()) {
            case R.id.bt_next:
                updateOrder();//下一步
                break;
        }
    }


    /**
     * Validates the fields, saves them, then opens signing. getContractInfo is sent only after
     * editGuInfo succeeds. The busy dialog stays up until the chain ends in a failure, a nonzero
     * code, a JSON error or the web view starting.
     */
    private void updateOrder() {
        district = txt_contacts_position.getText().toString();
        if (district.isEmpty()) {
            Toast.makeText(this, "所在地址不能为空哦~", Toast.LENGTH_SHORT).show();
            return;
        }
        address = txt_contacts_address.getText().toString();
        if (address.isEmpty()) {
            Toast.makeText(this, "详细地址不能为空哦~", Toast.LENGTH_SHORT).show();
            return;
        }

        // Second guard: a submit within 1500 ms of the last accepted one is ignored silently, even
        // after validation has passed.
        if ((System.currentTimeMillis() - DOUBLE_CLICK_TIME) > 1500) {
            DOUBLE_CLICK_TIME = System.currentTimeMillis();
            // The busy dialog is shown only when it is not already visible, so overlapping submits
            // do not stack dialogs.
            if (!DiaLogProgressUtils.getDialogProgressUtils().isShow()) {
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(AddContactsActivity.this);
            }
            if (type != null && type.equals("danbao")) {
                // The guarantee flow passes "0" with field_guarantee_id, while the main flow
                // passes "1" with orderid; both send district, address and "10000".
                ApiUtil.userApi.editGuInfo("0", field_guarantee_id, district, address, "10000", EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        ErrorUtil.init(AddContactsActivity.this, error);
                    }

                    @Override
                    public void success(String s, Response response) {
                        // Contract kind "guarantee" is looked up by orderid, not by the guarantee
                        // id used for the save.
                        ApiUtil.userApi.getContractInfo("guarantee", orderid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                            private String contractData;

                            @Override
                            public void failure(RetrofitError error) {
                                ErrorUtil.init(AddContactsActivity.this, error);
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            }

                            @Override
                            public void success(String s, Response response) {

                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // Success here is code 0, unlike the 200 checked in
                                    // getAddressOrderNumber. The casts require "code" to be an int
                                    // and "msg" and "data" to be strings.
                                    int code = (int) jsonObject.get("code");

                                    if (code != 0) {
                                        String msg = (String) jsonObject.get("msg");
                                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                        ToastUtil.show(msg);
                                        return;
                                    } else {
                                        contractData = (String) jsonObject.get("data");
                                    }
                                } catch (JSONException e) {
                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                    e.printStackTrace();
                                    return;
                                }
                                // The signing page starts with request code 10001, and this screen
                                // finishes right after.
                                Intent intent = new Intent(AddContactsActivity.this, WebViewActivity.class);
                                intent.putExtra("title", "签署担保合同");
                                intent.putExtra("data", contractData);
                                startActivityForResult(intent, 10001);

                                finish();
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                finish();
                            }
                        });
                    }
                });
            } else {
                ApiUtil.userApi.editGuInfo("1", orderid, district, address, "10000", EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        ErrorUtil.init(AddContactsActivity.this, error);
                    }

                    @Override
                    public void success(String s, Response response) {
                        // The main flow requests contract kind "main" and also tags the web view
                        // with type "main", which the guarantee flow does not send.
                        ApiUtil.userApi.getContractInfo("main", orderid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                            private String data;

                            @Override
                            public void failure(RetrofitError error) {
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                ErrorUtil.init(AddContactsActivity.this, error);
                            }

                            @Override
                            public void success(String s, Response response) {

                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    int code = (int) jsonObject.get("code");

                                    if (code != 0) {
                                        String msg = (String) jsonObject.get("msg");
                                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                        ToastUtil.show(msg);

                                        return;
                                    } else {
                                        data = (String) jsonObject.get("data");
                                    }
                                } catch (JSONException e) {
                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                    e.printStackTrace();
                                    return;
                                }
                                Intent intent = new Intent(AddContactsActivity.this, WebViewActivity.class);
                                intent.putExtra("title", "签署租赁合同");
                                intent.putExtra("data", data);
                                intent.putExtra("type", "main");
                                startActivityForResult(intent, 10001);
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                finish();
                            }
                        });
                    }
                });
            }

        }
    }
}
