/*
 * Collects a credit code and an education code from two radio groups, then either turns them into
 * a local estimate or saves them to the server. onCreate wires each group to write its code into a
 * field and, for signed-in accounts, fetches the saved record to fill self_id, both codes and the
 * checked buttons. On confirm, anonymous accounts get a figure in the static testAmount and the
 * screen closes. Signed-in accounts go to create when self_id is empty and to update otherwise,
 * and the screen closes only when the request succeeds.
 */
package com.zs.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.DateUtils;
import com.zs.app.utils.ErrorUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PerfectInfoActivity extends BaseActivity {
    /**
     * Static, so the last estimate outlives this screen and any class can read it. Only the
     * anonymous branch of click writes it, so a signed-in confirm leaves the old value in place.
     */
    public static String testAmount = "";
    @BindView(R.id.rg_xueli)
    RadioGroup rg_xueli;
    @BindView(R.id.rg_credit)
    RadioGroup rg_credit;

    /**
     * Server id of the saved record, set only by the lookup in onCreate; while it is empty, click
     * calls create instead of update.
     */
    String self_id = "";
    /**
     * Education code "0" to "3" and, below, credit code "0" to "2", each coming from its radio
     * group or the restored record; an empty value means nothing is chosen yet and blocks confirm.
     */
    private String field_self_education = "";
    private String field_self_credit = "";

    @OnClick(R.id.bt_confirm)
    public void click(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                // Credit is checked before education, so with neither chosen only the credit
                // prompt shows. A missing choice returns before testAmount or the server is
                // touched.
                if (field_self_credit.isEmpty()) {
                    ToastUtil.show("请选择芝麻信用");
                    return;
                }
                if (field_self_education.isEmpty()) {
                    ToastUtil.show("请选择学历");
                    return;
                }
                // Anonymous accounts get a local estimate only. The rules are tried in order and
                // the first match wins: credit "2" or education "0" gives 20000, credit "0" with
                // education "3" gives 5000, and anything else gives 10000. For example, credit "2"
                // with education "3" hits the first rule and gives 20000, while credit "1" with
                // education "1" falls through to 10000.
                if (EzAuthHelper.isAnonymousAccount()) {
                    if (field_self_credit.equals("2") || field_self_education.equals("0")){
                        testAmount = "20000";
                    }else if(field_self_credit.equals("0") && field_self_education.equals("3")){
                        testAmount = "5000";
                    }else {
                        testAmount = "10000";
                    }
                    Toast.makeText(this,"估算完成",Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    // self_id is still empty if the lookup found nothing or has not returned yet,
                    // so a confirm then creates a new record.
                    if (self_id == null || self_id.isEmpty()) {
                        create();
                    } else {
                        update();
                    }
                }
                break;
        }
    }

    /**
     * Posts a new credit_self_info entity with both codes, the current time and a user entity that
     * carries only the uid. The busy dialog is dismissed on both outcomes. Only success closes the
     * screen, so after a failure the choices stay in place for another confirm.
     */
    public void create() {
        final DiaLogProgressUtils dialog = DiaLogProgressUtils.getDialogProgressUtils();
        dialog.showBusyDialog(this);

        final EZDrupalEntity entity = new EZDrupalEntity();
        entity.setUrl("entity_credit_self_info");
        Map<String, Object> map = new HashMap<>();
        map.put("type", "credit_self_info");
        map.put("field_self_credit", field_self_credit);
        map.put("field_self_education", field_self_education);
        map.put("field_self_date", DateUtils.getCurrentTime());
        EZDrupalEntity user = new EZDrupalEntity();
        user.setId(EzAuthHelper.getUid());
        map.put("field_self_user", user);
        entity.setFields(map);
        entity.createNode(new Callback() {
            @Override
            public void success(Object s, Response response) {
                dialog.dismissBusyDialog();
                ToastUtil.show("完成");
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                dialog.dismissBusyDialog();
                ErrorUtil.init(PerfectInfoActivity.this, error);
                Log.e("", error.toString());
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_info);
        setCustomTitle("完善资料,重新估算");

        // Reads the group's current checked id rather than checkedId. An id that is not listed
        // leaves field_self_credit unchanged; choosing rb_credit_2, for example, stores "1".
        rg_credit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rb_credit_1:
                        field_self_credit = "0";
                        break;
                    case R.id.rb_credit_2:
                        field_self_credit = "1";
                        break;
                    case R.id.rb_credit_3:
                        field_self_credit = "2";
                        break;
                }
            }
        });

        // Same pattern for education: rb_benke, rb_dazhuan, rb_zhigao and rb_qita map to "0" to
        // "3" in that order.
        rg_xueli.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rb_benke:
                        field_self_education = "0";
                        break;
                    case R.id.rb_dazhuan:
                        field_self_education = "1";
                        break;
                    case R.id.rb_zhigao:
                        field_self_education = "2";
                        break;
                    case R.id.rb_qita:
                        field_self_education = "3";
                        break;
                }
            }
        });

        // Only signed-in accounts have a saved record to restore. A failed lookup reports the
        // error and closes the screen, since it cannot tell whether a record exists.
        if(!EzAuthHelper.isAnonymousAccount()){
            ApiUtil.userApi.getCreditSelfInfo(EzAuthHelper.getUid(), EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                @Override
                public void success(String content, Response response) {
                    // A null body, an empty body or one that is exactly "[]" plus a newline means
                    // no saved record. Any other body is parsed, and an array that turns out empty
                    // also returns, which leaves self_id empty.
                    if (content != null && !content.isEmpty() && !content.equals("[]\n")) {
                        try {
                            JSONArray jsonArray = new JSONArray(content);
                            if (jsonArray.length() == 0) {
                                return;
                            }
                            // Only the first record is used, even when the array holds more than
                            // one.
                            JSONObject object = (JSONObject) jsonArray.get(0);

                            // The fields are assigned before any button is checked. Each check
                            // call then fires the listener above, which writes back the same code,
                            // so field and button stay in step. A stored code outside the listed
                            // values checks no button but stays in the field, so confirm passes
                            // the empty check and sends that code back.
                            self_id = (String) object.get("field_self_id");
                            field_self_credit = (String) object.get("field_self_credit");
                            field_self_education = (String) object.get("field_self_education");

                            // 读取学历
                            if (field_self_education.equals("0")) {
                                rg_xueli.check(R.id.rb_benke);
                            } else if (field_self_education.equals("1")) {
                                rg_xueli.check(R.id.rb_dazhuan);
                            } else if (field_self_education.equals("2")) {
                                rg_xueli.check(R.id.rb_zhigao);
                            } else if (field_self_education.equals("3")) {
                                rg_xueli.check(R.id.rb_qita);
                            }

                            // 读取信用分
                            if (field_self_credit.equals("0")) {
                                rg_credit.check(R.id.rb_credit_1);
                            } else if (field_self_credit.equals("1")) {
                                rg_credit.check(R.id.rb_credit_2);
                            } else if (field_self_credit.equals("2")) {
                                rg_credit.check(R.id.rb_credit_3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorUtil.init(PerfectInfoActivity.this, error);
                    Log.e("", error.toString());
                    finish();
                }
            });
        }
    }

    /**
     * Sends the same payload as create, but the id field is named "id" and set to self_id, so
     * updateNode targets the record the lookup found. Success and failure are handled as in
     * create.
     */
    public void update() {
        final DiaLogProgressUtils dialog = DiaLogProgressUtils.getDialogProgressUtils();
        dialog.showBusyDialog(this);

        final EZDrupalEntity entity = new EZDrupalEntity();
        entity.setUrl("entity_credit_self_info");
        entity.setIDName("id");
        entity.setId(self_id);
        Map<String, Object> map = new HashMap<>();
        map.put("type", "credit_self_info");
        map.put("field_self_credit", field_self_credit);
        map.put("field_self_education", field_self_education);
        map.put("field_self_date", DateUtils.getCurrentTime());
        EZDrupalEntity user = new EZDrupalEntity();
        user.setId(EzAuthHelper.getUid());
        map.put("field_self_user", user);
        entity.setFields(map);
        entity.updateNode(new Callback() {
            @Override
            public void success(Object s, Response response) {
                dialog.dismissBusyDialog();
                ToastUtil.show("完成");
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                dialog.dismissBusyDialog();
                ErrorUtil.init(PerfectInfoActivity.this, error);
                Log.e("", error.toString());
            }
        });
    }
}
