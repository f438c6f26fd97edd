/*
 * Runs a login screen: the typed username and password are checked locally, a busy dialog is shown
 * and the login request is sent. On success the desktop data is synced with the server before the
 * main page opens and the host activity finishes. The views, mContext and the preferences helper
 * are set in onCreateView and onViewCreated, and onClick relies on them. The username stored under
 * "username" in shared preferences fills the name field and is rewritten after each successful
 * login. The forget-password and register links open other activities, and every click records an
 * analytics event.
 */
package com.ez08.module.auth.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.EZApplication;
import com.ez08.activity.ControllerHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.ForgetActivity;
import com.ez08.module.auth.activity.RegisterActivity;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DeskTopUtils;
import com.ez08.tools.NetworkUtils;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.ez08.tools.UtilTools;
import com.ez08.view.MyDelEditetext;
import com.umeng.analytics.MobclickAgent;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginFragment extends Fragment implements View.OnClickListener {
    MyDelEditetext mName;
    MyDelEditetext mPassword;
    /**
     * Holds the latest busy dialog. showBusyDialog replaces it, and dismissBusyDialog closes it
     * but keeps the reference.
     */
    ProgressDialog pDialog;
    Context mContext;
    Button load_btn;
    TextView forget_pass;
    TextView regist_btn;
    private EZApplication application;
    private SharedPreferencesHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login,container,false);
        // The host activity is kept as the context, and onViewCreated and the click handlers use
        // it.
        mContext = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        application = (EZApplication) getActivity().getApplication();
        helper = SharedPreferencesHelper.getInstance(mContext);
        mName = (MyDelEditetext) view.findViewById(R.id.userName_edit);
        mPassword = (MyDelEditetext)view.findViewById(R.id.passWord_edit);
        regist_btn = (TextView)view.findViewById(R.id.regist_btn);
        if (mName != null) {
            mName.setText(helper.getValue("username"));
        }
        forget_pass = (TextView)view.findViewById(R.id.forget_pass);
        load_btn  = (Button) view.findViewById(R.id.load_btn);
        forget_pass.setOnClickListener(this);
        load_btn.setOnClickListener(this);
        regist_btn.setOnClickListener(this);

        mName.setNoPadding();
        mPassword.setNoPadding();
        // The keyboard request runs on the main thread 100 ms after this method returns, not right
        // away.
        mName.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(mName);
            }
        }, 100);

        // When a saved username was filled in, focus moves to the password field. With an empty
        // name, focus stays where the layout puts it.
        if (!mName.getText().toString().equals("")) {
            mPassword.setFocusable(true);
            mPassword.setFocusableInTouchMode(true);
            mPassword.requestFocus();
            mPassword.requestFocusFromTouch();
        }

        // The last two characters of the label are highlighted as the link part
        String fast_login = getString(R.string.login_register);
        SpannableString spanableinfo = new SpannableString(fast_login);
        // The label needs at least two characters, since both spans split at length - 2. For
        // example, a 6-character label gets its first 4 characters in one color and the last 2 in
        // the other.
        spanableinfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lable_item_style)), 0, fast_login.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableinfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grand_blue)), fast_login.length() - 2, fast_login.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regist_btn.setText(spanableinfo);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.load_btn) {
            // Both inputs are trimmed, and the trimmed name is what gets sent, saved and reported
            // to analytics.
            final String lName = mName.getText().toString().trim();
            String password = mPassword.getText().toString().trim();
            // The checks run in order, and the first one that fails shows a toast and stops the
            // click.
            if (TextUtils.isEmpty(lName)) {
                Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(password)) {
                Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }

            if (UtilTools.isSpecialCharerPassword(password.trim())) {
                Toast.makeText(mContext, "密码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
                return;
            }

            // The length is counted in bytes of the platform default charset, so a multi-byte
            // character counts more than once. For example, "abc123" is 6 bytes and passes both
            // bounds, while 19 bytes is rejected here.
            if (password.getBytes().length > 18) {
                Toast.makeText(mContext, "请输入长度不超过14位的密码", Toast.LENGTH_LONG).show();
                return;
            }
            if (password.getBytes().length < 6) {
                Toast.makeText(mContext, "请输入长度不少于6位的密码", Toast.LENGTH_LONG).show();
                return;
            }

            // The network check comes after input validation, and both happen before the dialog,
            // so a rejected attempt never shows it.
            if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
                ToastUtil.show(mContext, "登陆失败，请检查网络");
                return;
            }

            showBusyDialog();

            Map map = new HashMap<String, String>();
            map.put("type", "login");
            // The same analytics event is used for all three buttons, with value 0 for login, 1
            // for forget and 2 for register.
            MobclickAgent.onEventValue(getActivity(), AnalysisPonit.login, map, 0);

            EzAuthHelper.login(lName, password, new Callback<String>() {
                @Override
                public void success(String result, Response response) {
                    // The application's result decides whether the desktop sync runs. When it
                    // returns false, login still finishes through loginSuccess, but without
                    // syncing.
                    if (application.loginSuccess(mContext, result, response)) {

                        EzAuthHelper.getDestop(new Callback<String>() {
                            @Override
                            public void success(String s, Response response2) {
                                // The desktop data from the server is stored locally. Whether
                                // storing succeeds or fails, login finishes the same way.
                                DeskTopUtils.putLocalData(getActivity(), s, new Callback<String>() {
                                    @Override
                                    public void success(String s, Response response) {
                                        android.util.Log.e("LoginFragment", "desktop 替换成功");
                                        loginSuccess(lName);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        android.util.Log.e("LoginFragment", "desktop 替换失败");
                                        loginSuccess(lName);
                                    }
                                });
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Only a 404 leads on to uploading the local desktop; on any other
                                // error login completes without syncing the desktop.
                                if(error != null  && error.getResponse() != null &&  error.getResponse().getStatus() == 404) {
                                    // When the server has no desktop data, the local data is
                                    // uploaded instead. The result is only logged, and login
                                    // finishes either way.
                                    DeskTopUtils.updateLocalData(getActivity(), new Callback<String>() {
                                        @Override
                                        public void success(String s, Response response) {
                                            android.util.Log.e("LoginFragment", "desktop 上传成功");
                                            loginSuccess(lName);
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            android.util.Log.e("LoginFragment", "desktop 上传失败");
                                            loginSuccess(lName);
                                        }
                                    });
                                } else {
                                    loginSuccess(lName);
                                }

                            }
                        });
                    } else {
                        loginSuccess(lName);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The part of the message after the first colon is shown. For example, "x: bad
                    // password" shows " bad password". A null message or one without a colon
                    // throws, and the exception is only logged, so no message appears.
                    String mes = error.getMessage();
                    try {
                        SystemUtils.show_msg(getActivity(), mes.toString().split(":")[1]);
                    } catch (Exception e) {
                        Log.e("", e.toString());
                    }
                    // loginSuccess is not reached on this path, so the dialog is closed here
                    // before the application handles the failure.
                    dismissBusyDialog();

                    application.loginFailure(mContext, error);
                }
            });
        } else if(i == R.id.forget_pass){
            Map map = new HashMap<String,String>();
            map.put("type", "forget");
            MobclickAgent.onEventValue(getActivity(), AnalysisPonit.login, map, 1);

            // The fragment and its activity stay in place under the new screen.
            startActivity(new Intent(getActivity(),ForgetActivity.class));

        }else if(i == R.id.regist_btn){
            Map map = new HashMap<String,String>();
            map.put("type", "regist");
            MobclickAgent.onEventValue(getActivity(), AnalysisPonit.login, map, 2);

            // As with the forget link, the login screen stays underneath.
            startActivity(new Intent(getActivity(),RegisterActivity.class));
            Log.e("LoginActivity","ToRegister");
        }
    }

    private void loginSuccess(String userName){
        // Every successful path ends here. The dialog closes, the sign-in is recorded, and the
        // name is saved so the next visit fills it in.
        dismissBusyDialog();
        MobclickAgent.onProfileSignIn(userName);
        helper.setValue("username", userName);
        // The main page is opened through ControllerHelper, and finishing the host activity keeps
        // back navigation from returning to login.
        ControllerHelper.startActivity(getContext(), new Intent(), "main_page");
        getActivity().finish();
    }

    protected void dismissBusyDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    protected void showBusyDialog() {
        // Each call dismisses any earlier dialog, then creates a new one and replaces the reference.
        dismissBusyDialog();
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("请稍候...");
        // Because the dialog is cancelable, the user can close it with back, but the request and
        // its callbacks keep running.
        pDialog.setCancelable(true);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // On the main thread the dialog is shown directly. From any other thread the show is
        // posted through the activity's runOnUiThread.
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

    public void showSoftInput(View view) {
        // The keyboard is requested with flags 0, so only the default behavior applies, and the
        // view is expected to already hold focus.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }
}
