/*
 * Runs an operator verification step where the user types either an SMS code or an image captcha,
 * and the code passed in the intent picks which input shows. initData reads the task state from
 * the intent, starts a countdown on the handler and sets which input row is visible. The retry
 * button and the captcha image both call getAgainVerification, which restarts the countdown and
 * asks the server for a new code; a valid reply replaces returnCode, next_stage and auth_code and
 * redraws the rows. The next-step button sends the typed code with task_id and next_stage.
 * mCurrentTime is shared by the handler ticks and every restart.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VerificationOperatorActivity extends BaseActivity {
    @BindView(R.id.tv_repeatedly)
    TextView tv_repeatedly;
    @BindView(R.id.ll_phone)
    LinearLayout ll_phone;
    @BindView(R.id.ll_img)
    LinearLayout ll_img;
    @BindView(R.id.et_security)
    EditText et_security;
    @BindView(R.id.et_img_security)
    EditText et_img_security;
    @BindView(R.id.btn_again_verification)
    TextView btn_again_verification;
    @BindView(R.id.iv_img_security)
    ImageView iv_img_security;
    /**
     * Selects the input row: 105 shows the SMS row, 101 shows the image captcha row, and any other
     * value leaves both rows as the layout set them.
     */
    private int returnCode;
    /**
     * task_id and next_stage come from the intent and are sent back with every request; a
     * successful retry replaces next_stage.
     */
    private String task_id;
    private String next_stage;
    /**
     * Base64 text of the captcha image, decoded in isShowHideView; when it is empty, the image row
     * is hidden.
     */
    private String auth_code;

    /**
     * The what value for countdown ticks; it is also used to remove pending ticks on restart and
     * on destroy.
     */
    private final int WHAT_VERYCODE_TIMER = 1000;
    /**
     * Seconds left on the retry countdown. Each tick takes one off, and the value goes back to 60
     * only when it reaches zero, not when a restart happens.
     */
    private long mCurrentTime = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_operator);
        setCustomTitle("运营商");
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Falls back to 105, the SMS row, when the intent has no code extra.
        returnCode = intent.getIntExtra("code", 105);
        task_id = intent.getStringExtra("task_id");
        next_stage = intent.getStringExtra("next_stage");
        auth_code = intent.getStringExtra("auth_code");
        // The first tick comes one second later and turns 60 into 59, so the button shows 59秒后重试
        // only after that second has passed.
        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
        // The retry button stays disabled until the handler counts down to zero.
        btn_again_verification.setClickable(false);
        isShowHideView();
    }

    @OnClick({R.id.btn_again_verification, R.id.iv_img_security, R.id.tv_nextStep})
    public void click(View view) {
        switch (view.getId()) {
            // This case has no break, so it falls through: tapping the retry button and tapping
            // the captcha image both request a new code.
            case R.id.btn_again_verification://重试
            case R.id.iv_img_security://刷新验证码
                getAgainVerification();
                break;
            case R.id.tv_nextStep://下一步
                getOperatorVerification();
                break;
        }
    }

    /**
     * 是否显示短信或图片验证码输入布局..
     */
    private void isShowHideView() {
        // A 105 or 101 from a later retry reply is applied here in the same way as the starting
        // intent value.
        if (returnCode == 105) {
            ll_img.setVisibility(View.GONE);
            ll_phone.setVisibility(View.VISIBLE);
        } else if (returnCode == 101) {
            ll_phone.setVisibility(View.GONE);
            ll_img.setVisibility(View.VISIBLE);
        }
        // This check runs after the code check, so 101 with an empty auth_code leaves the SMS row
        // hidden and also hides the image row.
        if (!TextUtils.isEmpty(auth_code)) {
            // The Base64 text is decoded to a Bitmap first, and Glide then loads that Bitmap into
            // the captcha view.
            Glide.with(this).load(ImageToBase64.base64ToBitmap(auth_code)).into(iv_img_security);
        } else {
            ll_img.setVisibility(View.GONE);
        }
    }

    /**
     * 重新获取
     */
    private void getAgainVerification() {
        // The pending tick is removed before a new one is posted, so only one tick chain ever
        // runs; two chains would each subtract a second on every tick. mCurrentTime is not reset
        // here, so a restart partway through keeps counting from the seconds left.
        handler.removeMessages(WHAT_VERYCODE_TIMER);
        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
        btn_again_verification.setClickable(false);
        // The grey background marks the button as disabled; the handler sets the orange colour
        // back when the count reaches zero.
        btn_again_verification.setBackgroundColor(getResources().getColor(R.color.C9C9C9));
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        ApiUtil.noLoginApi.getAgainVerification(task_id
                , EzAuthHelper.getToken()
                , EzAuthHelper.getCookie(), new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        try {
                            JSONObject jo = new JSONObject(s);
                            int code = jo.optInt("code");
                            String message = jo.optString("message");
                            JSONObject data = jo.optJSONObject("data");
                            // Only 105 or 101 changes the screen state; any other code just shows
                            // the server message.
                            if (code == 105 || code == 101) {
                                returnCode = code;

                                // The stored next_stage is what the next submission sends.
                                next_stage = data.optString("next_stage");//获取下一个认证节点
                                auth_code = data.optString("auth_code");//图片验证码

                                isShowHideView();
                            } else {
                                ToastUtil.show(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This sits outside the try, so the busy dialog closes after a good reply
                        // and also after a reply that fails to parse.
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.i("+++++++++++++++++", "failure4: " + error.toString());
                        // Network and HTTP failures go to ErrorUtil, which gets this activity as
                        // its context.
                        ErrorUtil.init(VerificationOperatorActivity.this, error);
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    }

                });
    }

    /**
     * 提交短信或图片验证码
     */
    private void getOperatorVerification() {
        String etSecurity = et_security.getText().toString();
        String etImageSecurity = et_img_security.getText().toString();
        // The request goes ahead when at least one of the two fields has text; only when both are
        // empty does it show the empty-code toast.
        if (!(TextUtils.isEmpty(etSecurity) && TextUtils.isEmpty(etImageSecurity))) {

            // The SMS field wins when both are filled. For example, SMS "1234" and image "ab"
            // gives pwd "1234".
            String pwd = TextUtils.isEmpty(etSecurity) ? etImageSecurity : etSecurity;// 短信验证码 ， 图片验证码

            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);

            // The same typed value is passed in both code positions of the request.
            ApiUtil.noLoginApi.getOperatorVerification(task_id, pwd, pwd, next_stage
                    , EzAuthHelper.getToken()
                    , EzAuthHelper.getCookie(), new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            try {
                                JSONObject jo = new JSONObject(s);
                                int code = jo.optInt("code");
                                String message = jo.optString("message");
                                // Both inputs are cleared for any reply that parses, whether or
                                // not it reports success.
                                et_security.setText("");// 清空短信验证码
                                et_img_security.setText("");//清空图片验证码

                                // Code 137 shows a fixed success toast; any other code shows the
                                // server message. The activity stays open in both cases.
                                if (code == 137) {//已提交成功
                                    ToastUtil.show("任务已提交成功");
                                } else {
                                    ToastUtil.show(message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.i("+++++++++++++++++", "failure3: " + error.toString());
                            ErrorUtil.init(VerificationOperatorActivity.this, error);
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        }

                    });
        } else {
            ToastUtil.show("验证码不能为空");
        }
    }

    /**
     * The handler is built with no Looper argument, so it uses the thread that creates the
     * activity and changes the button views there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_VERYCODE_TIMER:
                    // Worked count: 60 becomes 59, the text reads 59秒后重试 and the next tick is
                    // posted. When the count reaches 0, the button is enabled again, the count
                    // resets to 60 and no further tick is posted, so the chain ends.
                    mCurrentTime = mCurrentTime - 1;
                    if (mCurrentTime <= 0) {
                        btn_again_verification.setText("获取验证码");
                        btn_again_verification.setClickable(true);
                        btn_again_verification.setBackgroundColor(getResources().getColor(R.color.FD7538));
                        mCurrentTime = 60;
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        btn_again_verification.setText(mCurrentTime + "秒后重试");
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending ticks after destroy stops the countdown from changing the button views
        // of a finished activity.
        handler.removeMessages(WHAT_VERYCODE_TIMER);
    }
}
