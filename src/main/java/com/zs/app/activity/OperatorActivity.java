/*
 * Collects a phone number, service password, ID number and real name, checks them, and then runs a
 * two-step operator verification through ApiUtil.noLoginApi. Tapping the next-step view calls
 * getOperatorTaskId. That method first requests a task id using the name and ID number; on code 0
 * it sends the task id with the phone number and password in a second request. Depending on the
 * second response, it opens VerificationOperatorActivity, shows a fixed toast, or shows the
 * server's message. A busy dialog is shown before the first request and is dismissed on each way
 * the chain can end.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 运营商认证
 */

public class OperatorActivity extends BaseActivity {

    @BindView(R.id.et_phone_operator)
    EditText et_phone_operator;
    @BindView(R.id.et_password_operator)
    EditText et_password_operator;
    @BindView(R.id.et_identity_operator)
    EditText et_identity_operator;
    @BindView(R.id.et_name_operator)
    EditText et_name_operator;
    @BindView(R.id.cb_agreement)
    CheckBox cb_agreement;

    @OnClick({R.id.tv_nextStep})
    public void click(View view) {
        // The switch holds a single case, so any other id reaching this handler does nothing.
        switch (view.getId()) {
            case R.id.tv_nextStep:
                getOperatorTaskId();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator);

        setCustomTitle("运营商");

    }

    /**
     * 获取运营商task_ID接口
     */
    private void getOperatorTaskId() {
        // The inputs are read into final locals because the nested callbacks use account and
        // password after this method has returned.
        final String account = et_phone_operator.getText().toString();
        final String password = et_password_operator.getText().toString();
        final String identity_code = et_identity_operator.getText().toString();
        final String real_name = et_name_operator.getText().toString();

        // The checks run in field order and stop at the first empty one, so only one toast shows,
        // and the agreement box is checked last. Input made only of spaces counts as filled,
        // because TextUtils.isEmpty tests only for null or zero length.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show("请输入手机号码");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show("请输入服务密码");
        } else if (TextUtils.isEmpty(identity_code)) {
            ToastUtil.show("请输入身份证号码");
        } else if (TextUtils.isEmpty(real_name)) {
            ToastUtil.show("请输入真实姓名");
        } else if (!cb_agreement.isChecked()) {
            ToastUtil.show("请同意《认证服务协议》");
        } else {
            // From here the busy dialog stays up until one of the callback paths below dismisses
            // it.
            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
            // Step one sends only the real name and ID number, plus the login token and cookie;
            // the phone number and password are held back for step two.
            ApiUtil.noLoginApi.getOperatorTaskId(real_name, identity_code, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        final String message = jsonObject.optString("message");
                        // Code 0 moves on to step two without dismissing the dialog, which stays
                        // up across both requests; any other code shows the server message and
                        // ends the chain here.
                        if (code == 0) {
                            // 获取 task_id数据
                            final String task_id = jsonObject.optString("task_id");
                            // Step two reuses task_id from step one and sends the phone number and
                            // service password.
                            ApiUtil.noLoginApi.getOperatorFirstLogin(task_id, account, password, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
                                @Override
                                public void success(String s, Response response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        int code = jsonObject.optInt("code");
                                        String message = jsonObject.optString("message");
                                        JSONObject data = jsonObject.optJSONObject("data");
                                        // Codes 105 and 101 both lead to the verification screen,
                                        // which receives the code itself along with task_id and
                                        // next_stage from the data object.
                                        if (code == 105 || code == 101) {
                                            String next_stage = data.optString("next_stage");
                                            String auth_code = data.optString("auth_code");

                                            Intent intent = new Intent(OperatorActivity.this, VerificationOperatorActivity.class);
                                            intent.putExtra("code", code);
                                            intent.putExtra("task_id", task_id);
                                            intent.putExtra("next_stage", next_stage);
                                            // auth_code is forwarded only when the response gave a
                                            // non-empty value; optString returns an empty string
                                            // for a missing key.
                                            if (!(auth_code.equals("") || auth_code == null))
                                                intent.putExtra("auth_code", auth_code);
                                            startActivity(intent);
                                        } else if (code == 137) {
                                            ToastUtil.show("任务已提交成功");
                                        } else {
                                            ToastUtil.show(message);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Dismissal sits after the try/catch, so it runs for every
                                    // parsed outcome and also after a JSON parse error in step
                                    // two.
                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // A step-two transport failure is logged and handed to
                                    // ErrorUtil.init with this activity, and the dialog is
                                    // dismissed as well.
                                    Log.i("+++++++++++++++++", "failure2: " + error.toString());
                                    ErrorUtil.init(OperatorActivity.this, error);
                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                }
                            });
                        } else {
                            ToastUtil.show(message);
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A step-one body that is not valid JSON ends the chain here, so the
                        // dialog has to be dismissed in this catch too.
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A step-one transport failure ends the chain before any task id exists; it is
                    // reported the same way as in step two.
                    Log.i("+++++++++++++++++", "failure1: " + error.toString());
                    ErrorUtil.init(OperatorActivity.this, error);
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                }
            });
        }

    }
}
