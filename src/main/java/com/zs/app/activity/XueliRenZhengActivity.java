/*
 * Form screen for an education certification profile. onCreate first asks EzAuthHelper.getPids for
 * the profile id, then loads that profile to fill the school name, id card, start date and radio
 * choice. The radio group and date picker keep field_education_type and the date text in step with
 * the user's picks. Save sends every form value with authentication state "1" as an update of the
 * profile id, then posts MineEvent and finishes. The update uses whatever xueli_pid holds at that
 * moment, and getPids sets it when it answers.
 */
package com.zs.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.drupal.EzDrupalProfile;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.pickertool.TimePickerView;
import com.ez08.view.EzTimePicker;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.entity.MineEvent;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.view.FlowRadioGroup;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
认证-学历
 */
public class XueliRenZhengActivity extends BaseActivity {
    @BindView(R.id.frg_xueli)
    FlowRadioGroup frg_xueli;

    @BindView(R.id.txt_school_name)
    EditText txt_school_name;
    @BindView(R.id.txt_school_date)
    EzTimePicker txt_school_date;

    @BindView(R.id.et_user_id)
    EditText et_user_id;

    /**
     * Both start empty. xueli_pid is set when getPids answers; field_education_type is set by the
     * loaded profile or by the radio listener.
     */
    String xueli_pid = "";
    String field_education_type = "";

    /**
     * Formats to date plus hours and minutes; the only caller keeps just the text before the first
     * space, so only the yyyy-MM-dd part reaches the view.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }
    /**
     * Reads every value straight from the views when called, so an empty input is sent as an empty
     * string.
     */
    private void updateXueli() {
        EzDrupalProfile profile = new EzDrupalProfile();
        profile.setUrl("entity_profile2");
        profile.setIDName("pid");
        profile.setId(xueli_pid);

        Map<String, Object> fields = new HashMap<>();
        fields.put("type", "xueli_certification_profile");
        fields.put("field_education_school_name", txt_school_name.getText().toString());
        // The name field takes the account nickname, not a form input.
        fields.put("field_education_name", EzAuthHelper.getNickName());
        fields.put("field_education_idcard", et_user_id.getText().toString());
        fields.put("field_education_start_time", txt_school_date.getText().toString());
        fields.put("field_education_type", field_education_type);
        // Every save sets the state to "1", whatever the loaded profile held.
        fields.put("field_education_authenti_state", "1");
        profile.setFields(fields);

        profile.updateNode(new Callback() {
            @Override
            public void success(Object result, Response response) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                ToastUtil.show("提交成功");
                EventBus.getDefault().post(new MineEvent());
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(XueliRenZhengActivity.this, error);
                Log.e("", error.toString());
            }
        });
    }


    /**
     * Only bt_save is bound to this method, so the switch has a single case.
     */
    @OnClick(R.id.bt_save)
    public void click(View v) {
        switch (v.getId()) {
            case R.id.bt_save:
                updateXueli();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xueli_renzheng);
        setCustomTitle("学历认证");
        // The profile load is nested: getNode runs only after getPids returns a pid, and its
        // request names the same profile type.
        EzAuthHelper.getPids("xueli_certification_profile", "xueli_pid", new Callback<String>() {
            @Override
            public void success(String pid, Response response) {
                xueli_pid = pid;
                EzDrupalProfile profile = new EzDrupalProfile();
                profile.setUrl("entity_profile2");
                profile.setIDName("pid");
                profile.setId(xueli_pid);
                Map<String, Object> fields = new HashMap<>();
                fields.put("type", "xueli_certification_profile");
                profile.setFields(fields);
                profile.getNode(new Callback() {
                    @Override
                    public void success(Object result, Response response) {
                        // The raw reply string is wrapped in a new profile object. Each field is
                        // copied only when present, so a missing field leaves its view as it was.
                        EzDrupalProfile profile = new EzDrupalProfile((String) result);
                        if (profile.getSingleFieldValue("field_education_school_name") != null)
                            txt_school_name.setText(profile.getSingleFieldValue("field_education_school_name").toString());
                        if (profile.getSingleFieldValue("field_education_idcard") != null)
                            et_user_id.setText(profile.getSingleFieldValue("field_education_idcard").toString());
                        if (profile.getSingleFieldValue("field_education_start_time") != null)
                            txt_school_date.setText(profile.getSingleFieldValue("field_education_start_time").toString().split(" ")[0]);
                        if (profile.getSingleFieldValue("field_education_type") != null) {
                            field_education_type = profile.getSingleFieldValue("field_education_type").toString();
                            // Each of the four radio buttons accepts either a stored digit or a
                            // label; for example, "1" or "本科" checks rb2. Any other value is kept
                            // in field_education_type, but no button is checked.
                            if(field_education_type.equals("0") || field_education_type.equals("大专")) {
                                frg_xueli.check(R.id.rb1);
                            } else if(field_education_type.equals("1") || field_education_type.equals("本科")) {
                                frg_xueli.check(R.id.rb2);
                            }else if(field_education_type.equals("2") || field_education_type.equals("硕士")) {
                                frg_xueli.check(R.id.rb3);
                            }else if(field_education_type.equals("3") || field_education_type.equals("博士")) {
                                frg_xueli.check(R.id.rb4);
                            }
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(XueliRenZhengActivity.this, error);
                        Log.e("", error.toString());
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(XueliRenZhengActivity.this, error);
            }
        });

        // Maps each of the four buttons to the digit that save sends; a check of any other id
        // leaves the value unchanged.
        frg_xueli.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rb1:
                        field_education_type = "0";
                        break;
                    case R.id.rb2:
                        field_education_type = "1";
                        break;
                    case R.id.rb3:
                        field_education_type = "2";
                        break;
                    case R.id.rb4:
                        field_education_type = "3";
                        break;
                }
            }
        });
        txt_school_date.setListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Keeps only the date part of the picked time.
                txt_school_date.setText(getTime(date).split(" ")[0]);
            }
        });
    }
}
