/*
 * Runs a second verification step for a server-side task. The launching Intent supplies task_id,
 * next_stage, a result code and an optional Base64 image. initData copies these into fields, and
 * isShowHideView turns them into either the phone-code row or the image-code row. The next-step
 * button posts the typed code together with task_id and next_stage. The resend button asks for a
 * fresh challenge, which can overwrite returnCode, next_stage and auth_code and then reruns the
 * visibility logic. Each request shows the shared busy dialog, and each callback path dismisses
 * it.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.utils.ImageToBase64;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SocialVerificationActivity extends BaseActivity {

    @BindView(R.id.et_phone_security)
    EditText et_phone_security;
    @BindView(R.id.et_img_security)
    EditText et_img_security;
    @BindView(R.id.iv_img_security)
    ImageView iv_img_security;
    @BindView(R.id.ll_phone)
    LinearLayout ll_phone;
    @BindView(R.id.ll_img)
    LinearLayout ll_img;
    /**
     * Read once from the Intent and sent unchanged with both the resend request and the submit
     * request.
     */
    private String task_id;
    /**
     * Sent back with the submitted code; it is replaced when a resend response carries code 105 or
     * 101.
     */
    private String next_stage;
    /**
     * Base64 image text; when it is null or empty, the image row is hidden whatever returnCode is.
     */
    private String auth_code;
    /**
     * Chooses the visible input row: 105 shows the phone row, 101 shows the image row, and any
     * other value leaves both rows as the layout set them. It defaults to 105 when the Intent has
     * no "code" extra.
     */
    private int returnCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_verification);
        setCustomTitle("社保认证");
        // Runs after the layout is set, because initData ends by changing the visibility of rows
        // from that layout.
        initData();
    }


    /**
     * 获取再次验证
     */
    private void getResetSecurity() {
        // Asks the server for a new challenge for task_id. Only a parsed code of 105 or 101
        // updates the state and refreshes the rows, while the server message is toasted for every
        // parsed response.
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        ApiUtil.noLoginApi.getResetSecurity(task_id, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    JSONObject object = jsonObject.optJSONObject("data");
                    if (code == 105 || code == 101) {
                        returnCode = code;
                        next_stage = object.optString("next_stage");
                        auth_code = object.optString("auth_code");
                        isShowHideView();
                    }
                    ToastUtil.show(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch, so a malformed body still closes the busy dialog.
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("++++++++++++", "failure: "+ error.toString());
                // Request failures are passed to ErrorUtil with this activity as the context, and
                // the dialog is then closed.
                ErrorUtil.init(SocialVerificationActivity.this,error);
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        returnCode = intent.getIntExtra("code", 105);
        task_id = intent.getStringExtra("task_id");
        next_stage = intent.getStringExtra("next_stage");
        auth_code = intent.getStringExtra("auth_code");
        isShowHideView();
    }

    private void isShowHideView() {
        // Example: an Intent with no "code" extra gives returnCode 105, so ll_img is hidden and
        // ll_phone is shown.
        if (returnCode == 105) {
            ll_img.setVisibility(View.GONE);
            ll_phone.setVisibility(View.VISIBLE);
        } else if (returnCode == 101) {
            ll_phone.setVisibility(View.GONE);
            ll_img.setVisibility(View.VISIBLE);
        }
        // This check runs after the code check, so an empty auth_code hides ll_img even when
        // returnCode is 101, which leaves neither row visible.
        if (!TextUtils.isEmpty(auth_code)) {
            // Decodes the Base64 text into a Bitmap and lets Glide place it in the image view.
            Glide.with(this).load(ImageToBase64.base64ToBitmap(auth_code))
                    .into(iv_img_security);
        }else {
            ll_img.setVisibility(View.GONE);
        }
    }

    /**
     * 第二步,提交请求
     */
    private void socialSecurityLoginTwo() {
        String phoneCode = et_phone_security.getText().toString();
        String imgCode = et_img_security.getText().toString();
        // When both fields are empty, the method shows a toast and returns before any request is
        // made.
        if (TextUtils.isEmpty(phoneCode) && TextUtils.isEmpty(imgCode)) {
            ToastUtil.show("验证码不能为空");
            return;
        }
        // The call takes both codes, so whichever field has text fills the other, and the phone
        // code wins when both are filled. Example: phone "" and image "ab12" sends "ab12" in both
        // parameters.
        if (TextUtils.isEmpty(phoneCode)){
            phoneCode = imgCode;
        }else {
            imgCode = phoneCode;
        }
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        ApiUtil.noLoginApi.goSocialSecurityLoginTwo(task_id, phoneCode, imgCode, next_stage,
                EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            // Code 137 gets a fixed success toast; any other code shows the
                            // server's message.
                            if (code==137){
                                ToastUtil.show("任务已提交成功");
                            }else {
                                ToastUtil.show(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable body leaves the outcome unknown, so the user is told
                            // to check again later.
                            ToastUtil.show("提交结果未知,请稍后查询");
                        }
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.i("++++++++++++", "failure: "+ error.toString());
                        ErrorUtil.init(SocialVerificationActivity.this,error);
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    }
                });
    }

    /**
     * Both buttons share one handler, which dispatches on the clicked view's id.
     */
    @OnClick({R.id.tv_nextStep, R.id.tv_again_send_verification})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_nextStep:
                socialSecurityLoginTwo();
                break;

            case R.id.tv_again_send_verification:
                getResetSecurity();
                break;

        }
    }
}
