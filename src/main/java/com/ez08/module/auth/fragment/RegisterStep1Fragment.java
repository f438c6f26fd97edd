/*
 * First registration step: collects a mobile number, an SMS verification code and an invitation
 * code. Sending a code stores the session cookie from the reply in EZGlobalProperties.cookie. It
 * also starts a one-second Handler countdown that keeps the send label disabled for 60 seconds.
 * Next stays disabled until both the phone and code fields are non-empty. Tapping Next asks the
 * server to check the code and, on a "true" result, hands number, code and invitation code to
 * RegisterStep2Fragment inside RegisterActivity.
 */
package com.ez08.module.auth.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.RegisterActivity;
import com.ez08.module.auth.model.Result;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SystemUtils;
import com.ez08.view.MyDelEditetext;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterStep1Fragment extends Fragment implements View.OnClickListener {
    MyDelEditetext mPhoneNum;
    MyDelEditetext mDentifyCode;
    MyDelEditetext mInvateCode;
    TextView lEndify;
    Button lNext;
    /**
     * Remaining countdown in milliseconds: starts at 60000, drops 1000 per tick and is reset to
     * 60000 when it reaches zero.
     */
    long mCurrentTime = 60 * 1000;
    private final int WHAT_VERYCODE_TIMER = 103;
    ProgressDialog mProgressDialog;
    /**
     * Set only by the send-code action, so the later code check uses the number from the most
     * recent send rather than the field's current text.
     */
    String mMobile;
    /**
     * Assigned in onCreateView and used for dialogs and messages.
     */
    Context mContext;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.identify_click) {
            mMobile = mPhoneNum.getText().toString().trim();
            // Only the length of the trimmed text is checked.
            if (mMobile.length() == 11) {
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
                Map<String, String> map = new HashMap<>();
                map.put("type", "verifycode");
                // Analytics event tagged type "verifycode" with value 3.
                MobclickAgent.onEventValue(getActivity(), AnalysisPonit.register, map, 3);
                EzAuthHelper.getVCodeByRegister(mMobile, new Callback<String>() {

                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        String s = error.getMessage();
                        try {
                            // Shows the text after the first colon of the error message. A null
                            // message or one without a colon falls into the catch, which shows
                            // the whole message or a generic one.
                            SystemUtils.show_msg(getActivity(), s.toString().split(":")[1]);
                        } catch (Exception e) {
                            Log.e("", e.toString());
                            SystemUtils.show_msg(getActivity(), s != null ? s : "验证码发送失败，请重试");
                        }
                    }

                    @Override
                    public void success(String s, Response response) {
                        SystemUtils.show_msg(mContext, "验证码已经发送，请稍候 ");
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        //保存返回的cookie，并开启定时器
                        String mSetcookie = null;
                        // Scans every header; if several are named Set-Cookie, the last one wins.
                        // Only the part before the first ";" is kept, e.g. "SESS=abc; path=/"
                        // gives "SESS=abc".
                        for (int j = 0; j < response.getHeaders().size(); j++) {
                            if (response.getHeaders().get(j).getName().equals("Set-Cookie")) {
                                mSetcookie = response.getHeaders().get(j).getValue().split(";")[0];
                                Log.e("set-cookie", mSetcookie);
                            }
                        }
                        if (mSetcookie != null) {
                            EZGlobalProperties.cookie = mSetcookie;
                        }
                        // A screen already left starts no countdown.
                        if (!isAdded())
                            return;
                        // The first tick fires after one second; until the countdown ends, the
                        // send label cannot be clicked and is shown in the grey label colour.
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        lEndify.setClickable(false);
                        lEndify.setTextColor(getResources().getColor(R.color.lable_item_style));
                    }
                });
            } else {
                Toast.makeText(mContext, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.setpass_next) {
            final String mVerycode = mDentifyCode.getText().toString().trim();
            final String invate_code = mInvateCode.getText().toString().trim();
            // The busy dialog is shown before the check and is closed by both callbacks.
            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
            Map<String, String> map = new HashMap<>();
            map.put("type", "next");
            // Analytics event tagged type "next" with value 4.
            MobclickAgent.onEventValue(getActivity(), AnalysisPonit.register, map, 4);

            //第一步通过之后跳转到第二步
            if (mVerycode.equals("")) {
                SystemUtils.show_msg(mContext, "验证码不能为空");
            }
            // Sends mMobile, so the send-code action must have run first for a number to be
            // present.
            EzAuthHelper.check2Code(mMobile, mVerycode, invate_code, new Callback<String>() {

                @Override
                public void success(String s, Response response) {
                    Gson gson = new Gson();
                    // The reply is parsed into Result, and its getResult string is compared with
                    // "true".
                    Result register = gson.fromJson(s, Result.class);
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();

                    // Only a result of "true" moves on to step 2, and only while this screen is
                    // shown. Any other value just closes the busy dialog.
                    if (register.getResult().equals("true") && isAdded()) {
                        SystemUtils.show_msg(mContext, "下一步");
                        RegisterStep2Fragment set_password = RegisterStep2Fragment.getInstance(mMobile, mVerycode, invate_code);
                        ((RegisterActivity) getActivity()).add2(set_password, R.id.container);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    // Messages appear only for a 401 with a body; other failures just close the
                    // dialog. A body starting with the fixed escaped prefix gets the
                    // invitation-code message, and any other 401 body gets the invalid-code
                    // message.
                    if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401
                            && error.getBody() != null) {
                        if (error.getBody().toString().startsWith("[\"\\u9080\\u8bf7")) {
                            SystemUtils.show_msg(mContext, "邀请码不正确");

                        } else {
                            SystemUtils.show_msg(mContext, "无效的验证码");
                        }
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_register_step_1, container, false);
        mPhoneNum = inflate.findViewById(R.id.sphone_num);
        mDentifyCode = inflate.findViewById(R.id.identify_code);
        mInvateCode = inflate.findViewById(R.id.invate_code);
        lEndify = inflate.findViewById(R.id.identify_click);
        lNext = inflate.findViewById(R.id.setpass_next);
        lEndify.setOnClickListener(this);
        lNext.setOnClickListener(this);
        mContext = getActivity();
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the countdown no longer reposts itself and touches the label
        // once the fragment is gone.
        handler.removeMessages(WHAT_VERYCODE_TIMER);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //对输入框监听
        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mPhoneNum.getText().toString().trim()) ||
                        TextUtils.isEmpty(mDentifyCode.getText().toString().trim())) {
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
                if (TextUtils.isEmpty(mPhoneNum.getText().toString().trim()) ||
                        TextUtils.isEmpty(mDentifyCode.getText().toString().trim())) {
                    lNext.setClickable(false);
                    lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
                } else {
                    lNext.setBackground(getResources().getDrawable(R.drawable.red_grand));
                    lNext.setClickable(true);
                }
            }
        });
        // Next starts disabled and grey because both fields begin empty.
        lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
        lNext.setClickable(false);
        // The keyboard request is delayed 100 ms after the view is created, so the phone field is
        // in place before input is shown for it.
        mPhoneNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(mPhoneNum);
            }
        }, 100);
    }

    public void showSoftInput(View view) {
        InputMethodManager inputManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, 0);
    }

    /**
     * Drives the resend countdown; each tick posts the next one a second later until the time runs
     * out.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_VERYCODE_TIMER://设置几秒钟之后重新发送验证码
                    // Trace: 60000 becomes 59000 on the first tick and the label reads "59秒后重发".
                    // After 60 ticks the value reaches 0, so the label is restored, made clickable
                    // and red, and the time is reset to 60000.
                    mCurrentTime = mCurrentTime - 1000;
                    if (mCurrentTime <= 0) {
                        lEndify.setText("获取验证码");
                        lEndify.setClickable(true);
                        lEndify.setTextColor(getResources().getColor(R.color.red));
                        mCurrentTime = 60 * 1000;
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        int i = (int) (mCurrentTime / 1000);
                        lEndify.setText(i + "秒后重发");
                    }
                    break;
            }
        }
    };
}
