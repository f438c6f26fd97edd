/*
 * Drives a phone-number login screen that signs in with a one-time verification code or a
 * password. The user first requests a code; on success the session cookie from the response is
 * kept in a field and a Handler counts the resend button down from 60 seconds. A login tap checks
 * the input locally, shows a blocking spinner and sends the cookie, phone, code and optional
 * invite code to EzAuthHelper.newLogin1. A successful login stores the phone number, opens the
 * next screen and closes the hosting activity. A failed one shows an error, dismisses the spinner
 * and passes the error to the application.
 */
package com.ez08.module.auth.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.EZApplication;
import com.ez08.activity.ControllerHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.module.auth.activity.LoginNewNewFragment;
import com.ez08.module.auth.activity.RegisterActivity2;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.ez08.tools.UtilTools;
import com.ez08.view.MyDelEditetext;
import com.umeng.analytics.MobclickAgent;

import com.zs.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class LoginNewFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned from getActivity() in onCreateView; toasts, dialogs and the login callbacks all use
     * it.
     */
    Context mContext;
    MyDelEditetext mPhoneNum, mInvateCode;
    MyDelEditetext mDentifyCode;
    TextView lEndify;
    Button lNext;
    CheckBox cb_isagree;
    /**
     * The spinner shown during a login request; isShow and dismissBusyDialog both test it for
     * null, so it exists only after the first showBusyDialog.
     */
    ProgressDialog pDialog;
    private SharedPreferencesHelper helper;
    private EZApplication application;
    /**
     * Trimmed phone number read on each click; loginSuccess saves it as the username.
     */
    String mMobile;
    RelativeLayout wx, wb;
    private final int WHAT_VERYCODE_TIMER = 103;
    /**
     * Session cookie captured when a verification code is sent and passed to every login request;
     * it stays null until a code request succeeds.
     */
    String cookie;
    /**
     * Milliseconds left before a new code may be requested. Each timer tick takes off 1000, so the
     * label reads 59, 58 … down to 1, then it is reset to 60000.
     */
    long mCurrentTime = 60*1000l;
    String invateCode = "";
    /**
     * Runs the resend countdown on the thread that creates the fragment. Each WHAT_VERYCODE_TIMER
     * message schedules the next one a second later until time runs out, so one success callback
     * starts a chain of about 60 messages.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_VERYCODE_TIMER:
                    mCurrentTime -= 1000;
                    // At zero the link is re-enabled and the counter is refilled, so the next
                    // countdown again starts from 60 seconds.
                    if (mCurrentTime <= 0) {
                        lEndify.setText("获取验证码");
                        lEndify.setClickable(true);
                        lEndify.setTextColor(getResources().getColor(R.color.red));
                        mCurrentTime = 60*1000l;
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        int sec = (int) (mCurrentTime / 1000);
                        lEndify.setText(sec +  "秒后重发");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Wall-clock time in milliseconds of the last accepted tap on the login button. Starting at 0
     * lets the first tap through the 3-second guard.
     */
    private double DOUBLE_CLICK_TIME = 0;

    /**
     * Returns true only while a busy dialog exists and is on screen. The login button uses it to
     * drop taps while a request is in flight.
     */
    public boolean isShow() {
        if (pDialog != null && pDialog.isShowing())
            return true;
        return false;
    }

    /**
     * Final step of a successful login, reached only when application.loginSuccess returns false.
     * The saved username is what onCreateView later puts back into the phone field.
     */
    private void loginSuccess(String username) {
        MobclickAgent.onProfileSignIn(username);  //统计 登录用户描述
        helper.setValue("username", username);
        // Users whose set-password flag is "0", or whose nickname still starts with the default
        // "用户" prefix, are sent to RegisterActivity2 instead of the main page.
        if (EzAuthHelper.getEZDrupalUser().getSetPassFlag().equals("0") || EzAuthHelper.getEZDrupalUser().getNickName().startsWith("用户")) {
            Intent intent = new Intent(mContext, RegisterActivity2.class);
            startActivity(intent);
        } else {
            //登录成功，去主页，关闭登录页面
            ControllerHelper.startActivity(getContext(), new Intent(), "main_page");
        }
        // The activity is finished in both branches, so Back does not return to the login screen.
        getActivity().finish();
        dismissBusyDialog();

    }

    /**
     * Parses a plist-style XML asset with SAX and EzPlistHandler and returns the resulting
     * MapItem. Returns null if opening, configuring or parsing fails, since each exception is only
     * printed.
     */
    private MapItem pariseConfig(String fileName) {
        MapItem item = null;
        InputStream in = null;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // 从factory获取SAXParser实例
        try {
            SAXParser p = factory.newSAXParser();
            EzPlistHandler ph = new EzPlistHandler();
            in = getActivity().getAssets().open(fileName);
            p.parse(in, ph);
            item = ph.getMapResult();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so an asset opened before a parse error is still
            // released.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return item;
    }

    protected void dismissBusyDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Request a verification code. Only the length is checked, so any 11 characters pass,
        // while 10 or 12 get the error toast.
        if (viewId == R.id.identify_click) {
            mMobile = mPhoneNum.getText().toString().trim();
            //下面对手机号进行相应的验证 最简单的判断是否为11位数字组成
            if (mMobile.length() == 11) {
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "verifycode");
                // Analytics event tagged type=verifycode with value 6; the login buttons send
                // type=next with value 7.
                MobclickAgent.onEventValue(getActivity(), AnalysisPonit.forget, map, 6);
                EzAuthHelper.getVCodeNull(mMobile, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        SystemUtils.show_msg(mContext, "验证码已经发送，请稍候");
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        List<Header> headerList = response.getHeaders();

                        // Keeps only the name=value part of the last Set-Cookie header. For
                        // example, "SESS=abc; path=/" gives "SESS=abc". With no such header the
                        // field is set to null.
                        String cookie = null;
                        for (int m = 0; m < response.getHeaders().size(); m++) {
                            if (headerList.get(m).getName().equals("Set-Cookie")) {
                                cookie = (headerList.get(m).getValue().split(";"))[0];
                                Log.e("set-cookie", cookie);
                            }
                        }
                        LoginNewFragment.this.cookie = cookie;
                        // The countdown starts only after the server accepts the request; a failed
                        // request leaves the link clickable.
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_VERYCODE_TIMER), 1000);
                        lEndify.setClickable(false);
                        lEndify.setTextColor(getResources().getColor(R.color.lable_item_style));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        String erro_msg = error.getMessage();
                        try {
                            // Show only the text after the first ':'. If the message has no ':',
                            // indexing fails and the whole message or a generic one is shown.
                            SystemUtils.show_msg(getActivity(), erro_msg.toString().split(":")[1]);
                        } catch (Exception e) {
                            Log.e("", e.toString());
                            SystemUtils.show_msg(getActivity(), erro_msg != null ? erro_msg : "验证码发送失败，请重试");
                        }
                    }
                });
            } else {
                Toast.makeText(mContext, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == R.id.setpass_next) {
            // 对验证码和密码的判断是否合格和不能为空

            mMobile = mPhoneNum.getText().toString().trim();
            String mPass = mDentifyCode.getText().toString().trim();
            if (TextUtils.isEmpty(mPass)) {
                Toast.makeText(mContext, "请输入密码或验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (UtilTools.isSpecialCharerPassword(mPass.trim())) {
                Toast.makeText(mContext, "密码或验证码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
                return;

            }
            // Length is counted in bytes in the platform default charset, not in characters; with
            // ASCII input a 19-character entry is rejected and an 18-character one passes.
            if (mPass.getBytes().length > 18) {
                Toast.makeText(mContext, "请输入长度不超过14位的密码", Toast.LENGTH_LONG).show();
                return;
            }
            //isAgree
            if (!cb_isagree.isChecked()) {
                Toast.makeText(mContext, "需勾选已知晓并同意《用户服务协议》和《隐私政策》", Toast.LENGTH_LONG).show();
                return;
            }
            // A blank invite code is sent as null rather than as an empty string.
            if (mInvateCode.getText().toString().trim().equals("")) {
                invateCode = null;
            } else {
                invateCode = mInvateCode.getText().toString().trim();
            }
            showBusyDialog();
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "next");
            MobclickAgent.onEventValue(getActivity(), AnalysisPonit.forget, map, 7);
            EzAuthHelper.newLogin1(cookie, mMobile, mPass, invateCode, new Callback<String>() {
                @Override
                public void success(String result, Response response) {
                    // The application's loginSuccess runs first; this fragment's own success path
                    // runs only when that call returns false.
                    if (!application.loginSuccess(mContext, result, response)) {
                        loginSuccess(mMobile);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    String erro_msg = error.getMessage();
                    // Shows only the text after the first ':'. For example, "Error: timeout" shows
                    // " timeout" with its leading space. A message with no ':' is shown whole, and
                    // a null message shows nothing.
                    if (erro_msg != null && erro_msg.split(":").length > 1) {
                        SystemUtils.show_msg(getActivity(), erro_msg.toString().split(":")[1]);
                    } else if (erro_msg != null) {
                        SystemUtils.show_msg(getActivity(), erro_msg);
                    }
                    dismissBusyDialog();
                    application.loginFailure(mContext,error);
                }
            });
        } else if (viewId == R.id.toolbar_title) { //此处用做简单的密码登录入口
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = new LoginNewNewFragment();
            fm.beginTransaction().replace(R.id.container, fragment).commit();
        } else if (viewId == R.id.load_btn_new) {  //点击了下一步 做登录操作
            // Ignores a tap within 3000 ms of the last accepted one, or while the busy dialog is
            // showing. The timestamp is updated before validation, so a tap rejected by validation
            // still starts the 3-second window.
            if ((System.currentTimeMillis() - DOUBLE_CLICK_TIME) <= 3000 || isShow()) {
                return;
            }
            DOUBLE_CLICK_TIME = System.currentTimeMillis();
            mMobile = mPhoneNum.getText().toString().trim();
            String mPass = mDentifyCode.getText().toString().trim();
            if (TextUtils.isEmpty(mPass)) {
                Toast.makeText(mContext, "请输入密码或验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (UtilTools.isSpecialCharerPassword(mPass.trim())) {
                Toast.makeText(mContext, "密码或验证码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
                return;

            }
            if (mPass.getBytes().length > 18) {
                Toast.makeText(mContext, "请输入长度不超过14位的密码", Toast.LENGTH_LONG).show();
                return;
            }
            //isAgree
            if (!cb_isagree.isChecked()) {
                Toast.makeText(mContext, "需勾选已知晓并同意《用户服务协议》和《隐私政策》", Toast.LENGTH_LONG).show();
                return;
            }
            showBusyDialog();
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "next");
            MobclickAgent.onEventValue(getActivity(), AnalysisPonit.forget, map, 7);

            if (mInvateCode.getText().toString().trim().equals("")) {
                invateCode = null;
            } else {
                invateCode = mInvateCode.getText().toString().trim();
            }
            EzAuthHelper.newLogin1(cookie, mMobile, mPass, invateCode, new Callback<String>() {
                @Override
                public void success(String result, Response response) {
                    if (!application.loginSuccess(mContext, result, response)) {
                        loginSuccess(mMobile);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Without a network only a connectivity toast is shown, and
                    // application.loginFailure is not called.
                    if( !NetworkUtils.isNetworkAvaliable(getActivity())) {
                        ToastUtil.show("网络连接失败，请检查网络");
                        dismissBusyDialog();
                    }else {

                        // On HTTP 401 the raw body is compared by prefix with two fixed escaped
                        // strings to choose between two messages; any other 401 body shows the
                        // invalid-code message. Other statuses show nothing here.
                        if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                            System.out.println(error.getBody().toString());
                            if (error.getBody().toString().startsWith("[\"\\u624b\\u673a\\u53f7\\u6216\\u9a8c\\u8bc1\\u7801\\u4e0d\\u6b63\\u786e\"]")) {
                                SystemUtils.show_msg(mContext, "手机号或验证码不正确");
                            } else if (error.getBody().toString().startsWith("[\"\\u7528\\u6237\\u540d/\\u624b\\u673a\\u53f7\\u6216\\u5bc6\\u7801\\u4e0d\\u6b63\\u786e\"]")) {
                                SystemUtils.show_msg(mContext, "用户名/手机号或密码不正确");
                            } else {
                                SystemUtils.show_msg(mContext, "无效的验证码");
                            }
                        }
                        dismissBusyDialog();
                        application.loginFailure(mContext, error);
                    }
                }
            });
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loginnew_step_1, container, false);
        // Shared preferences supply the last saved username, which is put back into the phone
        // field below.
        helper = SharedPreferencesHelper.getInstance(mContext);
        application = (EZApplication) getActivity().getApplication();
        mPhoneNum = (MyDelEditetext) view.findViewById(R.id.sphone_num);
        mDentifyCode = (MyDelEditetext) view.findViewById(R.id.identify_code);
        cb_isagree = (CheckBox) view.findViewById(R.id.cb_isagree);
        lEndify = (TextView) view.findViewById(R.id.identify_click);
        lNext = (Button) view.findViewById(R.id.load_btn_new);
        mInvateCode = (MyDelEditetext) view.findViewById(R.id.invate_code);
        wx = (RelativeLayout) view.findViewById(R.id.wx);   //微信登录入口
        wb = (RelativeLayout) view.findViewById(R.id.wb);
        getResources().getBoolean(R.bool.register_able);

        if (mPhoneNum != null) {
            mPhoneNum.setText(helper.getValue("username"));
        }
        lEndify.setOnClickListener(this);
        lNext.setOnClickListener(this);
        mContext = getActivity();

        // Only a LoginActivity host has its toolbar reconfigured and its title wired to this
        // fragment's onClick.
        if (getActivity() instanceof LoginActivity) {
            ((LoginActivity) getActivity()).toolbar_title.setVisibility(View.VISIBLE);
            ((LoginActivity) getActivity()).toolbar_title.setText("密码登录");
            ((LoginActivity) getActivity()).toolbar_title_left.setVisibility(View.GONE);
            ((LoginActivity) getActivity()).img_back.setBackgroundResource(R.drawable.close_back);
            ((LoginActivity) getActivity()).toolbar_title.setOnClickListener(this);
        }
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        wb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Opens the service agreement. It reads ezDefaultCellAction.targetClass from service.xml,
        // maps that key to a class name through EZGlobalProperties.activityMap and starts that
        // activity with the whole parsed item as the "cell" extra.
        view.findViewById(R.id.txt_user_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapItem cellTem = pariseConfig("service.xml");
                // A parse failure returns null and the tap does nothing; an unknown class name is
                // only printed.
                if (null != cellTem) {
                    String className = ((MapItem) cellTem.getMap().get("ezDefaultCellAction")).getMap().get("targetClass").toString();
                    Intent inte = new Intent();
                    try {
                        inte.setClass(getActivity(), Class.forName(EZGlobalProperties.activityMap.get(className)));
                        inte.putExtra("cell", cellTem);
                        startActivity(inte);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Same lookup as the service agreement, but driven by secret.xml for the privacy policy.
        view.findViewById(R.id.txt_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapItem cellTem = pariseConfig("secret.xml");
                if (null != cellTem) {
                    String className = ((MapItem) cellTem.getMap().get("ezDefaultCellAction")).getMap().get("targetClass").toString();
                    Intent inte = new Intent();
                    try {
                        inte.setClass(getActivity(), Class.forName(EZGlobalProperties.activityMap.get(className)));
                        inte.putExtra("cell", cellTem);
                        startActivity(inte);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so the handler does not update lEndify after the
        // fragment is gone.
        handler.removeMessages(WHAT_VERYCODE_TIMER);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One watcher is shared by both fields. It enables the login button and gives it the
        // active background only while the phone and code are both non-blank after trimming.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(mPhoneNum.getText().toString().trim()) && !TextUtils.isEmpty(mDentifyCode.getText().toString().trim())) {
                    lNext.setBackground(getResources().getDrawable(R.drawable.bg_status_fresh));
                    lNext.setClickable(true);
                } else {
                    lNext.setClickable(false);
                    lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
                }
            }
        };
        mPhoneNum.addTextChangedListener(watcher);
        mDentifyCode.addTextChangedListener(watcher);
        // Runs after onCreateView has set the click listener, which makes the button clickable, so
        // it starts disabled until both fields have text.
        lNext.setBackground(getResources().getDrawable(R.drawable.grays_grand));
        //默认设为不可点击
        lNext.setClickable(false);

        // Posted to the view's queue with a 100 ms delay instead of being called directly, so the
        // keyboard request comes after the view is attached.
        mPhoneNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(mPhoneNum);
            }
        }, 100);
    }


    /**
     * Dismisses any earlier dialog, then builds a new non-cancelable spinner and replaces pDialog,
     * so Back cannot close it. Showing is forced onto the main thread.
     */
    protected void showBusyDialog() {
        dismissBusyDialog();
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("请稍候...");
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            pDialog.show();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.show();
                }
            });
        }
    }
    /**
     * Asks the input method manager to show the keyboard for the given view with no flags.
     */
    public void showSoftInput(View view) {//强制开启系统键盘
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, 0);
    }
}
