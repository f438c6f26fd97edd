/*
 * Lets the logged-in user bind a phone number to the account in two steps. Tapping the code button
 * with an 11-character number requests a verification code and starts a 60-second countdown,
 * driven by delayed Handler messages, that keeps the button disabled. Tapping Next checks the code
 * field and calls BindHelper.mobileBnding. On success getPersonInfo reloads the profile, caches it
 * in shared preferences, refreshes EzAuthHelper's user and finishes with result code 666. Two text
 * watchers keep Next disabled while either field is empty, and onDestroy drops any pending
 * countdown message.
 */
package com.ez08.module.bind;

import android.content.Context;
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

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.ez08.tools.UtilTools;
import com.ez08.view.MyDelEditetext;

import com.zs.app.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BindMobileActivity extends AppCompatActivity implements View.OnClickListener {
    String mMobile;
    Context mContext;
    MyDelEditetext mPhoneNum;
    MyDelEditetext mDentifyCode;
    TextView lEndify;
    Button lNext;
    private DiaLogProgressUtils dialogUtils;
    /**
     * Milliseconds left in the resend countdown; each timer message takes 1000 off, and it is
     * reset to 60000 when the countdown ends.
     */
    long mCurrentTime = 60000;
    private RelativeLayout back;
    private TextView toolbar_title;

    /**
     * Called only after a successful bind, so its failure message says the change worked and only
     * the profile refresh failed; on failure the screen stays open.
     */
    private void getPersonInfo() {
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                SystemUtils.show_msg(BindMobileActivity.this, "修改成功，更新个人信息失败");
                dialogUtils.dismissBusyDialog();
            }

            @Override
            public void success(String s, Response response) {
                //将用户信息写到本地
                SharedPreferencesHelper.getInstance(BindMobileActivity.this).setValue(EZGlobalProperties.appid + "_user_json", s);
                //更新用户数据
                EzAuthHelper.updateMyInfo();

                dialogUtils.dismissBusyDialog();

                // Result code 666 tells the starting activity that the phone was bound and the
                // local user data refreshed.
                setResult(666);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.identify_click) {
            mMobile = mPhoneNum.getText().toString().trim();

            // Only the length is checked, so any 11-character string is accepted, digits or not;
            // any other length gets a toast and sends no request.
            if (mMobile.length() == 11) {
                dialogUtils.showBusyDialog(this);

                EzAuthHelper.getVCode(mMobile, new Callback<String>() {

                    @Override
                    public void failure(RetrofitError error) {
                        dialogUtils.dismissBusyDialog();
                        String error_msg = error.getMessage();
                        try {
                            // Shows the text after the first colon. If there is no colon, the
                            // index error is caught and logged, and a generic message is shown.
                            SystemUtils.show_msg(BindMobileActivity.this, error_msg.toString().split(":")[1]);
                        } catch (Exception e) {
                            Log.e("", e.toString());
                            SystemUtils.show_msg(BindMobileActivity.this, "获取验证码失败");
                        }
                    }

                    @Override
                    public void success(String s, Response response) {
                        dialogUtils.dismissBusyDialog();
                        ToastUtil.show(mContext, "验证码已经发送，请稍候");
                        String cookie = null;

                        // Scans every header; when several Set-Cookie headers exist the last one
                        // wins, and only the part before its first ';' is kept. With none, cookie
                        // stays null.
                        for (int i = 0; i < response.getHeaders().size(); i++) {
                            if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                                cookie = response.getHeaders().get(i).getValue().split(";")[0];
                                Log.e("set-cookie", cookie);
                            }
                        }

                        // Stored in the activity's cookie field, replacing any value kept from an
                        // earlier code request.
                        BindMobileActivity.this.cookie = cookie;

                        // Starts the countdown: the first tick arrives after one second, and the
                        // handler reschedules itself until the 60 seconds run out.
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        lEndify.setClickable(false);
                        lEndify.setTextColor(getResources().getColor(R.color.lable_item_style));
                    }
                });

            } else {
                Toast.makeText(mContext, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
            }

        }else if(v.getId() == R.id.load_btn_new){
            // The phone number is read again here, so a number edited after the code was sent is
            // the one that gets bound.
            mMobile = mPhoneNum.getText().toString().trim();

            String password = mDentifyCode.getText().toString().trim();
            // Empty input stops here, though the text watchers normally keep Next unclickable in
            // that case.
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(mContext, "请输入密码或验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (UtilTools.isSpecialCharerPassword(password.trim())) {
                Toast.makeText(mContext, "密码或验证码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
                return;
            }
            if (password.getBytes().length > 18) {
                Toast.makeText(mContext, "请输入长度不超过14位的密码", Toast.LENGTH_LONG).show();
                return;
            }

            dialogUtils.showBusyDialog(this);
            BindHelper.mobileBnding(mMobile, password, new Callback<String>() {
                @Override
                public void failure(RetrofitError error) {

                    // Specific messages are chosen only for HTTP 401 responses, by matching the
                    // start of the raw error body against three fixed JSON-array strings. Any
                    // other 401 body falls back to a generic message, and non-401 failures,
                    // including network errors with no response, get none of these.
                    if (error.getResponse() != null && error.getResponse().getStatus() == 401) {

                        System.out.println(error.getBody().toString());
                        if (error.getBody().toString().startsWith("[\"\\u624b\\u673a\\u53f7\\u6216\\u9a8c\\u8bc1\\u7801\\u4e0d\\u6b63\\u786e\"]")) {
                            SystemUtils.show_msg(mContext, "手机号或验证码不正确");
                        } else if (error.getBody().toString().startsWith("[\"\\u7528\\u6237\\u540d/\\u624b\\u673a\\u53f7\\u6216\\u5bc6\\u7801\\u4e0d\\u6b63\\u786e\"]")) {
                            SystemUtils.show_msg(mContext, "用户名/手机号或密码不正确");
                        } else if (error.getBody().toString().startsWith("[\"\\u8be5\\u624b\\u673a\\u53f7\\u5df2\\u4f7f\\u7528\"]")) {
                            SystemUtils.show_msg(mContext, "手机号已注册");
                        } else {
                            SystemUtils.show_msg(mContext, "无效的验证码");
                        }

                    }
                    // Shown after every failure, including right after a specific 401 message.
                    ToastUtil.show(BindMobileActivity.this,"绑定失败");
                    dialogUtils.dismissBusyDialog();

                }

                @Override
                public void success(String s, Response response) {
                    ToastUtil.show(BindMobileActivity.this,"绑定成功");
                    dialogUtils.dismissBusyDialog();
                    // The bind has already succeeded here; the screen closes only once
                    // getPersonInfo's profile request succeeds.
                    getPersonInfo();

                }
            });

        }else if(v.getId() == R.id.btn_go_back){
            finish();
        }
    }

    /**
     * Message code for one countdown tick; it is also the code onDestroy removes from the queue.
     */
    final private int WHAT_VERYCODE_TIMER = 103;// 验证码

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        mContext = this;

        mPhoneNum = (MyDelEditetext) findViewById(R.id.sphone_num);
        mDentifyCode = (MyDelEditetext) findViewById(R.id.identify_code);
        lEndify = (TextView) findViewById(R.id.identify_click);
        lNext = (Button) findViewById(R.id.load_btn_new);

        lEndify.setOnClickListener(this);
        lNext.setOnClickListener(this);
        back = (RelativeLayout) findViewById(R.id.btn_go_back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("绑定手机号");
        toolbar_title.setVisibility(View.VISIBLE);
        dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();

        // Both watchers apply the same rule after each edit: Next is clickable with the red
        // background only when the trimmed phone and code fields are both non-empty.
        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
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

        // Next starts disabled and grey until both fields hold text, because the watchers fire
        // only on edits.
        lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
        lNext.setClickable(false);

        // The keyboard request waits 100 ms so the phone field is attached and laid out before
        // showSoftInput runs.
        mPhoneNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(mPhoneNum);
            }
        }, 100L);
    }

    /**
     * Holds the session cookie from the last successful code request; it is null if that response
     * set none.
     */
    String cookie;

    /**
     * A no-argument Handler binds to the Looper of the thread creating the activity, the main
     * thread, so handleMessage can update views. For example, 60000 becomes 59000 on the first
     * tick and the label shows 59, continuing down to 1. The tick that reaches 0 restores the
     * label, the click and the red colour, then resets the count to 60000 for the next request.
     */
    private Handler handler = new Handler() { // 验证码
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case WHAT_VERYCODE_TIMER:
                    mCurrentTime -= 1000;
                    if (mCurrentTime <= 0) {
                        lEndify.setText("获取验证码");
                        lEndify.setClickable(true);
                        lEndify.setTextColor(getResources().getColor(R.color.red));
                        mCurrentTime = 60000;

                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        int iseconds = (int) (mCurrentTime / 1000);
                        lEndify.setText("" + iseconds + "秒后重发");//重新获取验证码
                    }

                    break;

                default:
                    break;

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending tick so the handler neither touches views of a destroyed activity nor
        // keeps it referenced through the queued message.
        handler.removeMessages(WHAT_VERYCODE_TIMER);
    }

    /**
     * 显示键盘
     */
    public void showSoftInput(View v) {
        // The manager comes from the view's own context; flag 0 asks for the keyboard with no
        // extra show options.
        InputMethodManager inputManager = (InputMethodManager) v
                .getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(v, 0);
    }
}
