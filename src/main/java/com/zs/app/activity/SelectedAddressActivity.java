/*
 * Collects the contract and consignee contact details for an application and saves the consignee
 * as a new address. The name and phone come from preferences, and the address strings arrive as
 * intent extras; a bottom menu offers these, and a province-to-street picker is available for a
 * new consignee area. Saving runs a fixed chain of callbacks: validate, create the address node,
 * fetch the address list, make its first entry the user's default, reload the profile, then open
 * AccretionLinkmanActivity. A busy dialog shown before the first request is dismissed on every
 * failure and at the end of the chain.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;
import chihane.jdaddressselector.BottomDialog;
import chihane.jdaddressselector.OnAddressSelectedListener;

import com.ez08.drupal.EZDrupalNode;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzNodeManager;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.addrmanager.AddrRecordM1;
import com.ez08.module.addrmanager.EzAddrHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.utils.BottomMenuDialog;
import com.zs.app.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 设置地址
 */


public class SelectedAddressActivity extends BaseActivity {

    @BindView(R.id.person_phone)
    TextView person_phone;
    @BindView(R.id.contract_person)
    TextView contract_person;
    @BindView(R.id.consignee_person)
    TextView consignee_person;
    @BindView(R.id.consignee_phone)
    TextView consignee_phone;
    @BindView(R.id.consignee_address)
    TextView consignee_address;
    @BindView(R.id.consignee_detail_address)
    EditText consignee_detail_address;
    @BindView(R.id.contract_address)
    TextView contract_address;
    @BindView(R.id.contract_detail_address)
    TextView contract_detail_address;
    @BindView(R.id.ll_contract_address)
    LinearLayout ll_contract_address;
    @BindView(R.id.ll_consignee_address)
    LinearLayout ll_consignee_address;

    /**
     * The menu currently opened by getAddress; its item handlers dismiss it through this field.
     */
    private BottomMenuDialog dialog;
    private SharedPreferencesHelper helper;
    /**
     * Address strings and the company name from the intent extras of the same names; getAddress
     * offers them, and getPersonInfo forwards them.
     */
    private String present, earlierDetailed, unit, unit_detailed, company;
    /**
     * phone is an intent extra forwarded unchanged. The four address fields are copied from the
     * views in goNextStep, so getPersonInfo forwards the values as they were when saving.
     */
    private String phone, contractAddress, contractDetailAddress, consigneeAddress, consigneeDetailAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_address);
        setCustomTitle("选定地址");
        helper = SharedPreferencesHelper.getInstance(this);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        company = intent.getStringExtra("company");
        phone = intent.getStringExtra("phone");
        present = intent.getStringExtra("present");
        earlierDetailed = intent.getStringExtra("earlierDetailed");
        unit = intent.getStringExtra("unit");
        unit_detailed = intent.getStringExtra("unit_detailed");
        // The stored applicant name and phone fill both the contract and the consignee person and
        // phone fields.
        String name = helper.getValue("creditName");
        String username = helper.getValue("username");
        // The checks compare the bound view objects, not their text, with "" and null, so they
        // pass once the views are bound and the fields are always filled.
        if (!contract_person.equals("") && contract_person != null &&
                !person_phone.equals("") && person_phone != null &&
                !consignee_person.equals("") && consignee_person != null &&
                !consignee_phone.equals("") && consignee_phone != null) {
            //显示名称和手机号
            contract_person.setText(name);
            person_phone.setText(username);
            consignee_person.setText(name);
            consignee_phone.setText(username);
        }

    }


    /**
     * One handler serves three views: save starts the submission chain, and each address row opens
     * the menu for its own section.
     */
    @OnClick({R.id.bt_save, R.id.ll_consignee_address, R.id.ll_contract_address})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.bt_save:
                goNextStep();
                break;
            case R.id.ll_contract_address:
                getAddress(true);
                break;
            case R.id.ll_consignee_address:
                getAddress(false);
                break;
        }
    }

    /**
     * 获得地址信息
     */
    private void getAddress(final boolean forContract) {
        BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(this);
        // Each stored address appears only when both its area and detail strings are non-empty.
        // With neither present and forContract true, the menu has no entries.
        if (present != null && !present.equals("") && earlierDetailed != null && !earlierDetailed.equals("")) {
            builder.addMenu("现住址", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // forContract true fills the contract fields, false fills the consignee fields.
                    if (forContract) {
                        contract_address.setText(present);
                        contract_detail_address.setText(earlierDetailed);
                    } else {
                        consignee_address.setText(present);
                        consignee_detail_address.setText(earlierDetailed);
                    }
                }
            });
        }
        if (unit != null && !unit.equals("") && unit_detailed != null && !unit_detailed.equals("")) {
            builder.addMenu("单位地址", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (forContract) {
                        contract_address.setText(unit);
                        contract_detail_address.setText(unit_detailed);
                    } else {
                        consignee_address.setText(unit);
                        consignee_detail_address.setText(unit_detailed);
                    }
                }
            });
        }
        // Only the consignee section can enter a new area; the contract section is limited to the
        // two stored addresses.
        if (!forContract) {
            builder.addMenu("新建地址", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The picker fills only the area text; the consignee detail field is an
                    // EditText the user completes by hand.
                    getGangedAddress();
                }
            });
        }
        // Assigned before show so that the item handlers can dismiss the menu through the field.
        dialog = builder.create();
        dialog.show();
    }

    private void getGangedAddress() {
        // This local picker shadows the menu field, so dismissing it leaves the field untouched.
        final BottomDialog dialog = new BottomDialog(this);
        dialog.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(Province province, City city, County county, Street street) {
                // The level names are joined with no separator, and missing levels are skipped;
                // for example, province "A", city "B", county "C" and no street give "ABC".
                String addressName = "";
                if (province != null && province.name != null)
                    addressName += province.name;
                if (city != null && city.name != null) {
                    addressName += city.name;
                }
                if (county != null && county.name != null)
                    addressName += county.name;
                if (street != null && street.name != null)
                    addressName += street.name;
                consignee_address.setText(addressName);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 获取个人信息
     */

    private void getPersonInfo() {
        // This is the last link of the save chain. On success the fresh profile JSON is cached
        // under the app id plus "_user_json" before updateMyInfo runs. The next screen then opens
        // with every collected value.
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(SelectedAddressActivity.this, error);
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }

            @Override
            public void success(String userJson, Response response) {
                SharedPreferencesHelper.getInstance(SelectedAddressActivity.this)
                        .setValue(EZGlobalProperties.appid + "_user_json", userJson);

                EzAuthHelper.updateMyInfo();
                Intent intent = new Intent(SelectedAddressActivity.this, AccretionLinkmanActivity.class);
                intent.putExtra("present", present);
                intent.putExtra("earlierDetailed", earlierDetailed);
                intent.putExtra("contractAddress", contractAddress);
                intent.putExtra("contractDetailAddress", contractDetailAddress);
                intent.putExtra("consigneeAddress", consigneeAddress);
                intent.putExtra("consigneeDetailAddress", consigneeDetailAddress);
                intent.putExtra("company", company);
                intent.putExtra("unit", unit);
                intent.putExtra("unit_detailed", unit_detailed);
                intent.putExtra("phone", phone);
                startActivity(intent);
                // The busy dialog opened in goNextStep is closed here or in one of the failure
                // branches.
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
        });
    }


    private void goNextStep() {
        // All eight values are read from the views at the moment of saving; the four address
        // values are kept in fields for getPersonInfo.
        String contractPerson = contract_person.getText().toString();
        String contractPhone = person_phone.getText().toString();
        String consigneePerson = consignee_person.getText().toString();
        String consigneePhone = consignee_phone.getText().toString();
        contractAddress = contract_address.getText().toString();
        contractDetailAddress = contract_detail_address.getText().toString();
        consigneeAddress = consignee_address.getText().toString();
        consigneeDetailAddress = consignee_detail_address.getText().toString();
        //判断各项是否有为空的
        if (contractPerson.equals("") || contractPerson == null) {
            ToastUtil.show("请填写合同联系人");
            return;
        } else if (contractPhone.equals("") || contractPhone == null) {
            ToastUtil.show("请填写合同手机号");
            return;
        } else if (contractAddress.equals("") || contractAddress == null) {
            ToastUtil.show("请填写合同联系地址");
            return;
        } else if (contractDetailAddress.equals("") || contractDetailAddress == null) {
            ToastUtil.show("请填写合同联系地址的详细地址");
            return;
        } else if (consigneePerson.equals("") || consigneePerson == null) {
            ToastUtil.show("请填写收货人");
            return;
        } else if (consigneePhone.equals("") || consigneePhone == null) {
            ToastUtil.show("请填写收货人手机号");
            return;
        } else if (consigneeAddress.equals("") || consigneeAddress == null) {
            ToastUtil.show("请填写收货地址");
            return;
        } else if (consigneeDetailAddress.equals("") || consigneeDetailAddress == null) {
            ToastUtil.show("请填写收货地址的详细地址");
            return;
        }
        // Only the consignee values become the new address node; the contract values are forwarded
        // later but not saved here.
        EZDrupalNode node = new EZDrupalNode();
        Map<String, Object> mapNode = new HashMap<String, Object>();
        mapNode.put("title", consigneePerson);
        mapNode.put("field_ai_mobile", consigneePhone);
        mapNode.put("field_ai_area", consigneeAddress);
        mapNode.put("field_ai_address", consigneeDetailAddress);
        mapNode.put("type", "address_info");
        node.setFields(mapNode);
        // Shown before the first request and kept up across the whole callback chain.
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        // Success moves on to getData. Failure reports the error, prints the server's reason when
        // a response exists, and ends the chain.
        EzNodeManager.createNodeInfo("entity_node", node, null, new Callback<EZDrupalNode>() {
            @Override
            public void success(EZDrupalNode ezDrupalNode, Response response) {
                getData();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(SelectedAddressActivity.this, error);
                if (error.getResponse() != null) {
                    System.out.println(error.getResponse().getReason());
                }
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
        });

    }

    public void getData() {
        // The list arrives as a raw JSON array string, so the untyped result is cast to String
        // before parsing.
        EzAddrHelper.addrList(new Callback() {

                    @Override
                    public void success(Object result, Response response) {
                        String jsonString = (String) result;
                        List<AddrRecordM1> addrList = new ArrayList<>();
                        try {
                            JSONArray node = new JSONArray(jsonString);
                            AddrRecordM1 item = new AddrRecordM1();
                            // The first entry of the returned list becomes the default address. An
                            // empty array throws JSONException here, which ends the chain with a message.
                            JSONObject json = node.getJSONObject(0);
                            item.nid = json.optString("nid");
                            item.field_ai_address = json.optString("field_ai_address");
                            item.field_ai_mobile = json.optString("field_ai_mobile");
                            item.title = json.optString("title");
                            item.field_ai_area = json.optString("field_ai_area");
                            setDefault(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.show(SelectedAddressActivity.this, "something wrong");
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ToastUtil.show(SelectedAddressActivity.this, "something wrong");
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    }
                }


        );
    }

    /**
     * 设置地址默认
     */
    private void setDefault(AddrRecordM1 item) {
        // Sets field_address on the current user (by uid) to the chosen node id; only success
        // continues to getPersonInfo.
        EzDrupalUser user = new EzDrupalUser();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("field_address", item.nid);
        user.setFields(map);
        user.setId(EzAuthHelper.getUid());
        EzUserManager.updateUserInfo(null, user, null, new Callback() {

            @Override
            public void success(Object result, Response response) {
                getPersonInfo();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(SelectedAddressActivity.this, error);
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
        });
    }

}
