/*
 * Changes the signed-in user's password with an SMS verification code. The code button requests a
 * code for the phone number stored on the current user. It then starts a 60-second countdown,
 * driven by a Handler that reposts itself every second and is cleared in onDestroy. The submit
 * button checks that both new passwords match and sends them with the code to modifyPass. On
 * success it stores fresh profile JSON and finishes the host activity. Both requests show and
 * dismiss the shared busy dialog.
 */
package com.ez08.module.auth.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class UpdatePassFragment1 extends Fragment implements View.OnClickListener {


    /**
     * Holds the name=value part of the last Set-Cookie header from the code request.
     */
    String cookie;

    /**
     * Bound to the sphone_num view; it and mNewPassword2 (sphone_num2) hold the new password and
     * its confirmation.
     */
    MyDelEditetext mNewPassword;

    MyDelEditetext mNewPassword2;



    /**
     * Bound to the identify_code view and read as the verification code in onClick.
     */
    MyDelEditetext mPassword;
    TextView mIdentifyClick;
    Button lSubmit;
    Context mContext;
    /**
     * Countdown time left in milliseconds; reset to 60000 when it reaches zero.
     */
    long mCurrentTime = 60 * 1000;
    private final int WHAT_VERYCODE_TIMER = 0x67;

    String mMobile;

    /**
     * Each tick subtracts 1000 ms. The first tick, one second after sending, leaves 59000 and
     * shows "59秒后重发". The tick that reaches 0 restores the clickable "获取验证码" button, so a run
     * takes 60 ticks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_VERYCODE_TIMER:
                    mCurrentTime -= 1000;
                    if (mCurrentTime > 0) {
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        int time = (int) (mCurrentTime / 1000);
                        mIdentifyClick.setText(time + "秒后重发");
                        mIdentifyClick.setBackgroundResource(R.drawable.bg_update_pwd_default);
                    } else {
                        mIdentifyClick.setText("获取验证码");
                        mIdentifyClick.setClickable(true);
                        mIdentifyClick.setBackgroundResource(R.drawable.bg_update_pwd);
                        mCurrentTime = 60 * 1000;
                    }
                    break;
            }
        }
    };


    /**
     * Fetches the current uid's profile; a failure is silently ignored.
     */
    private void getPersonInfo() {
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // The raw profile JSON is stored under appid + "_user_json" before updateMyInfo is called.
                SharedPreferencesHelper.getInstance(getActivity()).setValue(EzAuthHelper.appid + "_user_json", s);
                EzAuthHelper.updateMyInfo();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setpass_next) {
            String verifyCode = mPassword.getText().toString().trim();
            String password = mNewPassword.getText().toString().trim();
            String passwordConform = mNewPassword2.getText().toString().trim();
            // Only equality is checked here, so empty or short passwords go to the server.
            if (!password.equals(passwordConform)) {
                Toast.makeText(mContext, "两次输入的密码不同，请检查", Toast.LENGTH_SHORT).show();
                return;
            }

            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
            final Map<String, String> map = new HashMap<String, String>();
            map.put("type", "next");
            MobclickAgent.onEventValue(getActivity(), AnalysisPonit.forget, map, 7);
            // The code, the new password and the fixed value "1" are passed as they are.
            EzAuthHelper.modifyPass(verifyCode, password, "1", new Callback<String>() {
                @Override
                public void success(String s, Response response) {

                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    SystemUtils.show_msg(getActivity(), "修改成功");
                    getPersonInfo();
                    // The host is finished right after the profile request starts, so that request
                    // completes after this screen closes.
                    getActivity().finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    // no response at all means the request never reached the server
                    if (error.getResponse() == null || error.getResponse().getStatus() == 588) {
                        SystemUtils.show_msg(mContext, "网络状况差，请重试");
                    } else {
                        SystemUtils.show_msg(mContext, "密码错误或验证码无效");
                    }

                }
            });


        } else if (id == R.id.identify_click) {
            // The number comes from the stored user, not from an input field, and only its length
            // of 11 is checked.
            mMobile = EzAuthHelper.getEZDrupalUser().getPhoneNum();
            if (mMobile.length() == 11) {

                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
                final Map<String, String> map = new HashMap<String, String>();
                map.put("type", "verifycode");
                MobclickAgent.onEventValue(getActivity(), AnalysisPonit.forget, map, 6);
                EzAuthHelper.getVCode(mMobile, new Callback<String>() {
                    @Override
                    public void success(String result, Response response) {
                        SystemUtils.show_msg(mContext, "验证码已经发送，请稍候");
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        String cookies = null;
                        // If several Set-Cookie headers exist, the last one wins. split(";")[0]
                        // keeps "SESS=abc" from "SESS=abc; path=/".
                        for (int i = 0; i < response.getHeaders().size(); i++) {
                            if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                                cookies = response.getHeaders().get(i).getValue().split(";")[0];
                                Log.e("set-cookie", cookies);
                            }
                        }
                        cookie = cookies;
                        // The first countdown tick comes after one second, and the button stays
                        // unclickable until the countdown ends.
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        mIdentifyClick.setClickable(false);
                        mIdentifyClick.setBackgroundResource(R.drawable.bg_update_pwd_default);

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        String message = error.getMessage();
                        try {
                            // Tries the text after the first colon. If that throws, it shows the
                            // whole message, or a default text when the message is null.
                            SystemUtils.show_msg(getActivity(), message.toString().split(":")[1]);
                        } catch (Exception e) {
                            Log.e("", e.toString());
                            SystemUtils.show_msg(getActivity(), message != null ? message : "验证码发送失败，请重试");
                        }

                    }
                });
            } else {
                Toast.makeText(mContext, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_updatenew_step_1, container, false);
        mPassword = (MyDelEditetext) rootview.findViewById(R.id.identify_code);
        mNewPassword = (MyDelEditetext) rootview.findViewById(R.id.sphone_num);
        mNewPassword2 = (MyDelEditetext) rootview.findViewById(R.id.sphone_num2);
        mIdentifyClick = (TextView) rootview.findViewById(R.id.identify_click);
        lSubmit = (Button) rootview.findViewById(R.id.setpass_next);
        mIdentifyClick.setOnClickListener(this);
        lSubmit.setOnClickListener(this);
        mContext = getActivity();
        return rootview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending ticks so the handler stops updating the views once the fragment is
        // destroyed.
        handler.removeMessages(WHAT_VERYCODE_TIMER);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The 100 ms delay lets the view finish attaching before the keyboard is requested for the
        // first new-password field.
        mNewPassword.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(mNewPassword);
            }
        }, 100);
    }

    /**
     * Asks the input method manager to show the keyboard for the given view, with no flags.
     */
    public void showSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
    }

}
