/*
 * Collects five contacts, each a relation picked from a bottom menu plus a typed name and phone,
 * checks them in order and submits them in one creditApply call with the stored identity fields
 * and two addresses. click maps the tapped view's id either to the relation menu for that row or
 * to save. The addresses arrive as intent extras and are joined into a home string and a work
 * string, and the identity fields are read from SharedPreferences. After a successful reply the
 * activity posts an update event, opens the main screen and finishes.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.zs.app.BaseActivity;
import com.zs.app.MainContentActivity;
import com.zs.app.R;
import com.zs.app.bean.AddressFamilyWork;
import com.zs.app.bean.AddressRelation;
import com.zs.app.entity.UpdatePersonInfoEvent;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.BottomMenuDialog;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.utils.ZYValidateUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Last step of the credit application: five contacts (relation, name, phone). Saving sends them
 * with the identity from the credit step and the home and work addresses of the previous step.
 */
public class AccretionLinkmanActivity extends BaseActivity {

    /**
     * Six relation labels, offered in this order by every row's menu.
     */
    private static final String[] RELATIONS = {"父母", "配偶", "子女", "兄弟姐妹", "朋友", "同事"};

    LinearLayout ll_relation_one;
    LinearLayout ll_relation_two;
    LinearLayout ll_relation_three;
    LinearLayout ll_relation_four;
    LinearLayout ll_relation_five;
    TextView relation_one;
    TextView relation_two;
    TextView relation_three;
    TextView relation_four;
    TextView relation_five;
    EditText phone_one;
    EditText phone_two;
    EditText phone_three;
    EditText phone_four;
    EditText phone_five;
    EditText name_one;
    EditText name_two;
    EditText name_three;
    EditText name_four;
    EditText name_five;

    private BottomMenuDialog dialog;
    /**
     * Home area and detail, then work area and detail, taken from the intent; any of them may be
     * null, which join turns into an empty string.
     */
    private String present, earlierDetailed, unit, unit_detailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accretion_linkman);
        setCustomTitle("联系人信息");
        Intent intent = getIntent();
        present = intent.getStringExtra("present");
        earlierDetailed = intent.getStringExtra("earlierDetailed");
        unit = intent.getStringExtra("unit");
        unit_detailed = intent.getStringExtra("unit_detailed");
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.ll_relation_one:
                chooseRelation(relation_one);
                break;
            case R.id.ll_relation_two:
                chooseRelation(relation_two);
                break;
            case R.id.ll_relation_three:
                chooseRelation(relation_three);
                break;
            case R.id.ll_relation_four:
                chooseRelation(relation_four);
                break;
            case R.id.ll_relation_five:
                chooseRelation(relation_five);
                break;
            case R.id.bt_save:
                save();
                break;
        }
    }

    /**
     * Builds a new menu on each call and stores it in the shared dialog field, so the item
     * listeners dismiss whichever menu was opened last.
     */
    private void chooseRelation(final TextView target) {
        BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(this);
        for (final String relation : RELATIONS) {
            builder.addMenu(relation, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen label is written straight into the row's text view, and save
                    // reads it back from there.
                    target.setText(relation);
                    dialog.dismiss();
                }
            });
        }
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Every row needs a relation, a name and an 11-digit mobile number; the first gap stops with
     * a toast.
     */
    private void save() {
        TextView[] relations = {relation_one, relation_two, relation_three, relation_four, relation_five};
        EditText[] names = {name_one, name_two, name_three, name_four, name_five};
        EditText[] phones = {phone_one, phone_two, phone_three, phone_four, phone_five};
        List<AddressRelation> contacts = new ArrayList<>();
        // Rows are checked from the first to the fifth, and within a row the relation, then the
        // name, then the phone; nothing is sent until all five pass.
        for (int i = 0; i < relations.length; i++) {
            String relation = relations[i].getText().toString();
            // Names and phones are trimmed, so spaces alone count as empty; the relation is not
            // trimmed.
            String name = names[i].getText().toString().trim();
            String phone = phones[i].getText().toString().trim();
            if (TextUtils.isEmpty(relation)) {
                // The row number in the toast counts from 1: i = 0 is the first contact.
                ToastUtil.show(this, "请选择第" + (i + 1) + "位联系人的关系");
                return;
            }
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(this, "请填写第" + (i + 1) + "位联系人的姓名");
                return;
            }
            if (!ZYValidateUtil.isCorrectTelPhoneNumber(phone)) {
                ToastUtil.show(this, "请填写第" + (i + 1) + "位联系人正确的手机号码");
                return;
            }
            contacts.add(new AddressRelation(relation, name, phone));
        }
        Gson gson = new Gson();
        // join adds no separator between area and detail, and a null area gives the detail alone;
        // the two addresses become one JSON object for the address parameter.
        String address = gson.toJson(new AddressFamilyWork(join(present, earlierDetailed), join(unit, unit_detailed)));
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(this);
        // Both callbacks dismiss the busy dialog, whichever way the request ends.
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        ApiUtil.userApi.creditApply(helper.getValue("creditName"), helper.getValue("creditCard"),
                helper.getValue("creditBankCard"), gson.toJson(contacts), address,
                EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                    @Override
                    public void success(String result, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        try {
                            JSONObject json = new JSONObject(result);
                            // Success means a code field equal to 200; optString turns a numeric
                            // 200 into the same text, so either form matches.
                            if ("200".equals(json.optString("code"))) {
                                ToastUtil.show(AccretionLinkmanActivity.this, "提交成功");
                                // Subscribers to UpdatePersonInfoEvent are told before this screen
                                // closes.
                                EventBus.getDefault().post(new UpdatePersonInfoEvent());
                                startActivity(new Intent(AccretionLinkmanActivity.this, MainContentActivity.class));
                                finish();
                            } else {
                                // Any other code shows the server's msg text and keeps the form
                                // open.
                                ToastUtil.show(AccretionLinkmanActivity.this, json.optString("msg"));
                            }
                        } catch (Exception e) {
                            // A reply that is not JSON is only logged: the user gets no toast and
                            // stays on the form.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // Network and HTTP errors go to ErrorUtil, with this activity as its
                        // context.
                        ErrorUtil.init(AccretionLinkmanActivity.this, error);
                    }
                });
    }

    private static String join(String area, String detail) {
        // A null part counts as empty, so two nulls give an empty string.
        return (area == null ? "" : area) + (detail == null ? "" : detail);
    }
}
