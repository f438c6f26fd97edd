/*
 * Runs the phone number step of registration. Requesting a code sends the number, keeps the
 * session cookie from the response and starts a 60-second resend countdown driven by a Handler;
 * the next button, enabled only while phone and code fields are both filled, sends that cookie,
 * the number, the code and an optional invite code. When the application-level login handler
 * returns false, the user name is saved and the second registration screen opens.
 */
package com.ez08.module.auth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.EZApplication;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.ez08.view.MyDelEditetext;
import com.umeng.analytics.MobclickAgent;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterActivity1 extends AppCompatActivity implements View.OnClickListener {

    Context mContext;
    //获取验证码需要等待 60秒
    long mCurrentTime = 1000 * 60;
    //等待 通知 更新控件
    private final int WHAT_VERYCODE_TIMER = 103;
    RelativeLayout btnGoBack;
    MyDelEditetext mPhoneNum;
    MyDelEditetext mInvateCode;
    MyDelEditetext mDentifyCode;
    TextView lEndify;
    Button lNext;

    /**
     * mMobile is captured when a code is requested, cookie comes from that response, and
     * invateCode is null when the field is blank.
     */
    String mMobile, cookie, invateCode;


    private EZApplication application;


    private SharedPreferencesHelper helper;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        mContext = this;
        application = (EZApplication) getApplication();
        helper = SharedPreferencesHelper.getInstance(mContext);
        //返回按钮
        btnGoBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        btnGoBack.setOnClickListener(this);
        //手机号
        mPhoneNum = (MyDelEditetext) findViewById(R.id.sphone_num);
        //验证码
        mDentifyCode = (MyDelEditetext) findViewById(R.id.identify_code);
        //邀请码
        mInvateCode = (MyDelEditetext) findViewById(R.id.invate_code);
        //获取验证码
        lEndify = (TextView) findViewById(R.id.identify_click);
        //进入登录２
        lNext = (Button) findViewById(R.id.setpass_next);

        lEndify.setOnClickListener(this);
        lNext.setOnClickListener(this);

        // Both watchers apply the same rule: the next button is clickable and red only while
        // neither the phone nor the code field is blank after trimming.
        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (TextUtils.isEmpty(mPhoneNum.getText().toString().trim()) || TextUtils.isEmpty(mDentifyCode.getText().toString().trim())) {

                    lNext.setClickable(false);
                    lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));

                } else {
                    lNext.setBackground(getResources().getDrawable(R.drawable.red_grand));
                    lNext.setClickable(true);
                }
            }
        });


        mDentifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mPhoneNum.getText().toString().trim()) || TextUtils.isEmpty(mDentifyCode.getText().toString().trim())) {
                    lNext.setClickable(false);
                    lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
                } else {
                    lNext.setBackground(getResources().getDrawable(R.drawable.red_grand));
                    lNext.setClickable(true);
                }
            }
        });
        // Watchers fire only on edits, so the button's initial disabled state must be set here.
        lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
        lNext.setClickable(false);


        mPhoneNum.postDelayed(new Runnable() {
            public void run() {
                showSoftInput(mPhoneNum);
            }
        }, 100);

    }

    public void showSoftInput(View view) {
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    @Override
    public void onClick(View v) {
        int resID = v.getId();
        if (resID == R.id.btn_go_back) {
            finish();
        } else if (resID == R.id.identify_click) {
            //计时器

            mMobile = mPhoneNum.getText().toString().trim();

            // Only the length is checked, so any 11-character trimmed string is sent.
            if (mMobile.length() == 11) {
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
                Map<String, String> mTypeAnalysis = new HashMap<>();
                mTypeAnalysis.put("type", "verifycode");
                // The analytics event value 3 marks a code request; 4 marks the next step below.
                MobclickAgent.onEventValue(mContext, AnalysisPonit.register, mTypeAnalysis, 3);

                EzAuthHelper.getVCodeNull(mMobile, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {

                        SystemUtils.show_msg(mContext, "验证码已经发送，请稍候 ");
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();

                        String newCookie = null;
                        //获取固定的cookies

                        for (int i = 0; i < response.getHeaders().size(); i++) {
                            if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                                newCookie = response.getHeaders().get(i).getValue().split(";")[0];
                            }
                        }


                        if (newCookie != null) {
                            cookie = newCookie;
                        }

                        // The first countdown tick comes one second later; the link stays disabled
                        // until the Handler counts back to zero.
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        lEndify.setClickable(false);
                        lEndify.setTextColor(getResources().getColor(R.color.lable_item_style));

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        String message = error.getMessage();
                        // Shows the text after the first colon, e.g. "400 Bad Request: bad phone"
                        // shows " bad phone". A message with no colon throws at index 1 and a null
                        // message throws on toString; both land in the catch, which shows the
                        // whole message or the default text.
                        try {
                            SystemUtils.show_msg(mContext, message.toString().split(":")[1]);
                        } catch (Exception ex) {
                            Log.e("", ex.toString());
                            SystemUtils.show_msg(mContext, message != null ? message : "验证码发送失败，请重试");
                        }
                    }
                });
            } else {
                Toast.makeText(mContext, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
            }

        } else if (resID == R.id.setpass_next) {
            final String sms = mDentifyCode.getText().toString().trim();
            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
            Map<String, String> mTypeAnalysis = new HashMap<>();
            mTypeAnalysis.put("type", "next");
            MobclickAgent.onEventValue(mContext, AnalysisPonit.register, mTypeAnalysis, 4);

            if (sms.equals("")) {
                SystemUtils.show_msg(mContext, "验证码不能为空");
            }
            //邀请码可以为空
            if (mInvateCode.getText().toString().trim().equals("")) {
                invateCode = null;
            } else {
                invateCode = mInvateCode.getText().toString().trim();
            }

            // The number sent is the one captured at code request, not the field's current text,
            // and the cookie ties this call to that earlier request.
            EzAuthHelper.newLogin1(cookie, mMobile, sms, invateCode, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    // Only a false result from the application's handler continues to the local
                    // success path.
                    if (!application.loginSuccess(mContext, s, response)) {
                        loginSuccess(mMobile);
                    }

                }

                @Override
                public void failure(RetrofitError error) {

                    String message = error.getMessage();
                    // Shows the part after the first colon when present, otherwise the whole
                    // message; a null message shows nothing before the shared failure handling
                    // runs.
                    if (message != null && message.split(":").length > 1) {
                        SystemUtils.show_msg(mContext, message.toString().split(":")[1]);
                    } else if (message != null) {
                        SystemUtils.show_msg(mContext, message);
                    }
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    application.loginFailure(mContext, error);
                }
            });

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued ticks stops the countdown from touching views after the activity is
        // destroyed.
        handler.removeMessages(WHAT_VERYCODE_TIMER);
    }


    /**
     * Each tick subtracts 1000 ms from 60000 and reschedules itself while time remains, so the
     * first tick shows "59" and the sixtieth reaches zero, restores the label, re-enables the link
     * and resets the time for the next request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_VERYCODE_TIMER:
                    mCurrentTime = mCurrentTime - 1000;

                    if (mCurrentTime <= 0) {
                        lEndify.setText("获取验证码");
                        lEndify.setClickable(true);

                        lEndify.setTextColor(getResources().getColor(R.color.red));
                        mCurrentTime = 1000 * 60;

                    } else {

                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        int mSencond = (int) (mCurrentTime / 1000);
                        lEndify.setText(mSencond + "秒后重发");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Records the sign-in with Umeng, stores the number as "username" in shared preferences and
     * opens RegisterActivity2; this activity stays on the back stack.
     */
    private void loginSuccess(String username) {
        MobclickAgent.onProfileSignIn(username);
        helper.setValue("username", username);
        Intent intent = new Intent(mContext, RegisterActivity2.class);
        startActivity(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session timing relies on onPause and onResume being reported in pairs for each
        // activity.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
