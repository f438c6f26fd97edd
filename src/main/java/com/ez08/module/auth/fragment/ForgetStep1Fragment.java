/*
 * Runs the first step of a password reset: the user enters a phone number, requests an SMS
 * verification code, waits through a 60-second resend countdown, and has the code checked before
 * step two opens. Tapping the code label with an 11-character number calls
 * EzAuthHelper.getVCodeNull, stores the response's session cookie in EZGlobalProperties.cookie,
 * then starts a Handler countdown that keeps the label disabled. Tapping the host ForgetActivity's
 * toolbar title sends mMobile and the typed code to EzAuthHelper.checkVCode. On success it adds
 * ForgetStep2Fragment, hides this form and relabels the toolbar. mMobile changes only when the
 * code label is tapped, so the check uses the number from the last code request, not the field's
 * current text.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.ForgetActivity;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SystemUtils;
import com.ez08.view.MyDelEditetext;
import com.umeng.analytics.MobclickAgent;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgetStep1Fragment extends Fragment implements View.OnClickListener {

    /**
     * Remaining countdown in milliseconds. It starts at 60000, loses 1000 per timer tick, and goes
     * back to 60000 when it reaches zero so the next request counts down in full.
     */
    long mCurrentTime = 60*1000;

    ProgressDialog mProgressDialog;
    MyDelEditetext mPhoneNum;
    MyDelEditetext mDentifyCode;
    TextView lEndify;
    Button lNext;
    Context mContext;
    RelativeLayout regist_main;

    public ForgetStep1Fragment() {

    }

    @Override
    public void onClick(View v) {
        // Only two views are handled here: the code label (request a code) and the activity's
        // toolbar title (check the code and go on).
        int viewId = v.getId();
        if (viewId == R.id.identify_click) {
            // Stored before the length check, so even a rejected number replaces the one the later
            // code check will use.
            mMobile = mPhoneNum.getText().toString().trim();
            // Only the trimmed length is tested, not which characters were typed.
            if(mMobile.length()==11){

                // Both callbacks below dismiss this busy dialog, on success and on failure.
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
                Map<String, String> map = new HashMap<>();
                map.put("type", "verifycode");

                // Analytics event for this screen, tagged with its type and the value 6; the next
                // step logs 7 and the password step logs 8.
                MobclickAgent.onEventValue(getActivity(), AnalysisPonit.forget, map, 6);

                EzAuthHelper.getVCodeNull(mMobile, new retrofit.Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        SystemUtils.show_msg(mContext,"验证码已经发送，请稍候");
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();

                        String cookie = null;
                        // If several Set-Cookie headers come back, the last one wins. Only the
                        // part before the first ';' is kept, so "SID=abc; Path=/" becomes
                        // "SID=abc".
                        for (int i = 0 ; i < response.getHeaders().size(); i++) {
                            if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                                cookie = response.getHeaders().get(i).getValue().split(";")[0];
                            }
                        }
                        // With no Set-Cookie header, cookie stays null and the global cookie is
                        // cleared.
                        EZGlobalProperties.cookie = cookie;

                        // A screen already left starts no countdown.
                        if (!isAdded())
                            return;
                        // The first tick comes one second later, and each tick then schedules the
                        // next. Making the label unclickable keeps a second countdown from
                        // starting while this one runs.
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        lEndify.setClickable(false);
                        lEndify.setTextColor(getResources().getColor(R.color.lable_item_style));

                    }

                    @Override
                    public void failure(RetrofitError error) {

                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // Can be null, which the catch below covers.
                        String errormsg = error.getMessage();
                        try {

                            // Shows the text after the first ':' of the error message. A message
                            // with no ':' or a null message throws, and the catch shows the whole
                            // message or a generic one.
                            SystemUtils.show_msg(getActivity(),errormsg.toString().split(":")[1]);

                        } catch (Exception e) {
                            Log.e("",e.toString());
                            SystemUtils.show_msg(getActivity(), errormsg != null ? errormsg : "验证码发送失败，请重试");

                        }

                    }
                });



            }else{
                Toast.makeText(mContext,"请输入正确的11位手机号码",Toast.LENGTH_SHORT).show();
            }

        }else if(viewId==R.id.toolbar_title){
            // Final so the success callback can pass the same code to step two.
            final String vcode = mDentifyCode.getText().toString().trim();

            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
            Map<String, String> map = new HashMap<>();
            map.put("type", "next");
            MobclickAgent.onEventValue(getActivity(), AnalysisPonit.forget, map, 7);

            // Sends the number from the last code request together with the code as typed now,
            // which may be empty.
            EzAuthHelper.checkVCode(mMobile, vcode, new retrofit.Callback<String>() {
                @Override
                public void success(String s, Response response) {

                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    SystemUtils.show_msg(mContext,"下一步");

                    ((ForgetActivity)getActivity()).addFragment(ForgetStep2Fragment.getInstance(mMobile,vcode), R.id.container);
                    regist_main.setVisibility(View.GONE);
                    ((ForgetActivity)getActivity()).toolbar_title.setText("完成");
                    ((ForgetActivity)getActivity()).toolbar_title_left.setText("手机验证");

                }

                @Override
                public void failure(RetrofitError error) {

                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    // Only a 401 response produces a message. Network errors and other statuses
                    // just close the dialog.
                    if (error.getResponse() != null && error.getResponse().getStatus()==401) {
                        SystemUtils.show_msg(mContext,"无效的验证码");
                    }

                }
            });

        }


    }

    private final int WHAT_VERYCODE_TIMER = 103;
    String mMobile;
    /**
     * Drives the resend countdown. A no-argument Handler is bound to the Looper of the thread that
     * constructs the fragment, and every view change happens in handleMessage.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_VERYCODE_TIMER:
                    // Trace: after the request the ticks show 59, 58, … 1 seconds. On the 60th
                    // tick the time reaches 0, and the label gets its text, red colour and
                    // clickability back.
                    mCurrentTime -= 1000;
                    if (mCurrentTime <= 0) {
                        lEndify.setText("获取验证码");
                        lEndify.setClickable(true);
                        lEndify.setTextColor(getResources().getColor(R.color.red));
                        mCurrentTime = 60 * 1000;
                    } else {
                        //每秒执行一次 定时
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        // Whole seconds are left after integer division, because the time always
                        // moves in steps of 1000.
                        int mSecondTime = (int) (mCurrentTime / 1000);
                        lEndify.setText(mSecondTime + "秒后重发");
                    }
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_forget_step_1, container, false);

        regist_main = (RelativeLayout) view.findViewById(R.id.regist_main);

        // Sets up the toolbar title as this step's "next" button and the left title as the way
        // back.
        if(getActivity() instanceof ForgetActivity){
            ((ForgetActivity) getActivity()).toolbar_title.setVisibility(View.VISIBLE);
            ((ForgetActivity) getActivity()).toolbar_title.setText("下一步");
            ((ForgetActivity) getActivity()).toolbar_title_left.setVisibility(View.VISIBLE);
            ((ForgetActivity) getActivity()).toolbar_title_left.setText("密码登录");
            ((ForgetActivity) getActivity()).img_back.setBackgroundResource(R.drawable.back);


        }
        ((ForgetActivity) getActivity()).toolbar_title.setOnClickListener(this);
        mPhoneNum = (MyDelEditetext) view.findViewById(R.id.sphone_num);
        mDentifyCode = (MyDelEditetext) view.findViewById(R.id.identify_code);
        lEndify = (TextView) view.findViewById(R.id.identify_click);
        lNext = (Button) view.findViewById(R.id.setpass_next);

        lEndify.setOnClickListener(this);
        lNext.setOnClickListener(this);

        // Callbacks use this activity context for messages and dialogs.
        mContext = getActivity();

        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped so no countdown message reaches the views after the fragment
        // is destroyed.
        handler.removeMessages(WHAT_VERYCODE_TIMER);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both watchers apply the same rule: the next button is clickable and red only
                // while both fields hold non-blank text.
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(mPhoneNum.getText().toString().trim()) || TextUtils.isEmpty(mDentifyCode.getText().toString().trim())) {
                    lNext.setClickable(false);
                    lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
                } else {
                    lNext.setBackground(getResources().getDrawable(R.drawable.red_grand));
                    lNext.setClickable(true);
                }
            }
        });

        // The starting state is set here because the watchers run only when the text changes.
        lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
        lNext.setClickable(false);

        // The keyboard request waits 100 ms, until after the view has been attached and laid out.
        mPhoneNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(mPhoneNum);
            }
        }, 100);
    }


    /**
     * 显示软键盘
     * @param view  当前焦点
     */
    public void showSoftInput(View view) {
        InputMethodManager inputManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // A flags value of 0 is a plain request to show the keyboard for this view.
        inputManager.showSoftInput(view, 0);
    }


}
