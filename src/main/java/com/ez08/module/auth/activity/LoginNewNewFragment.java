/*
 * Password login form with name and password fields, a login button, and links to password reset
 * and registration. onCreateView restyles the LoginActivity toolbar. onViewCreated wires the
 * views, fills in the last stored user name from SharedPreferencesHelper and focuses whichever
 * field needs input. onClick validates the input and calls EzAuthHelper.newLogin. On success the
 * application's loginSuccess runs first, and only when it returns false does this fragment store
 * the name and route the user. On failure the server message is shown and the error goes to the
 * application.
 */
package com.ez08.module.auth.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.AnalysisPonit;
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

public class LoginNewNewFragment extends Fragment implements View.OnClickListener {
    MyDelEditetext mName;
    MyDelEditetext mPassword;
    Button load_btn;
    TextView reset;
    TextView regist_btn;
    /**
     * Set in onCreateView before onViewCreated uses it for the preferences helper and the dialog.
     */
    Context mContext;
    ProgressDialog pDialog;
    private EZApplication application;
    private SharedPreferencesHelper helper;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_new_new, container, false);
        mContext = getActivity();

        // The casts are guarded so the fragment also works in another host; in LoginActivity it
        // shows the left title, hides the centre title and swaps the back icon.
        if(getActivity() instanceof LoginActivity)
        {
            ((LoginActivity) getActivity()).toolbar_title_left.setVisibility(View.VISIBLE);
            ((LoginActivity) getActivity()).toolbar_title_left.setText("验证码登录");
            ((LoginActivity) getActivity()).toolbar_title.setVisibility(View.GONE);
            ((LoginActivity) getActivity()).img_back.setBackgroundResource(R.drawable.back);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        application = (EZApplication) (getActivity().getApplication());
        helper = SharedPreferencesHelper.getInstance(mContext);
        mName = (MyDelEditetext) view.findViewById(R.id.userName_edit_new);
        mPassword = (MyDelEditetext) view.findViewById(R.id.passWord_edit_new);
        regist_btn = (TextView) view.findViewById(R.id.regist_btn_new);
        reset = (TextView) view.findViewById(R.id.code_load_btn_new);

        reset.setOnClickListener(this);


        if (mName != null) {
            // Reads the same "username" key that loginSuccess writes, so the field shows the last
            // name that logged in successfully here.
            mName.setText(helper.getValue("username"));
        }

        load_btn = (Button) view.findViewById(R.id.load_btn_new);
        // The register_able resource switches registration on or off; INVISIBLE keeps the link's
        // space in the layout.
        if(this.getResources().getBoolean(R.bool.register_able)){
            regist_btn.setVisibility(View.VISIBLE);
        }else{
            regist_btn.setVisibility(View.INVISIBLE);
        }
        load_btn.setOnClickListener(this);
        regist_btn.setOnClickListener(this);

        mName.setNoPadding();
        mPassword.setNoPadding();

        //延时弹出输入法
        mName.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(mName);
            }
        },100);

        // A name filled in from preferences sends focus to the password field; an empty name field
        // gets focus itself.
        if (!mName.getText().toString().equals("")) {
            mPassword.setFocusable(true);
            mPassword.setFocusableInTouchMode(true);
            mPassword.requestFocus();
            mPassword.requestFocusFromTouch();

        } else {
            mName.setFocusable(true);
            mName.setFocusableInTouchMode(true);
            mName.requestFocus();
            mName.requestFocusFromTouch();
        }
        // Colours all but the last two characters with lable_item_style and the last two with
        // grand_blue; for a 6-character string the spans are 0–4 and 4–6.
        String str = getString(R.string.login_register);
        SpannableString spannableString = new SpannableString(str);

        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lable_item_style)),
                0, str.length() - 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grand_blue)),
                str.length() - 2, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onClick(View v) {
        int mId = v.getId();
        if (mId == R.id.load_btn_new) {
            final String lName = mName.getText().toString().trim();
            String lPassword = mPassword.getText().toString().trim();

            // The checks stop at the first rule that fails, so only one toast appears. Order:
            // empty name, empty password, isSpecialCharerPassword, more than 18 bytes, fewer than
            // 6 bytes, then no network.
            if (TextUtils.isEmpty(lName)) {
                Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(lPassword)) {
                Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
            } else if(UtilTools.isSpecialCharerPassword(lPassword.trim())) {
                Toast.makeText(mContext,"密码不包括中文,请重新输入!",Toast.LENGTH_LONG).show();
            }else if (lPassword.getBytes().length > 18) {
                Toast.makeText(mContext, "请输入长度不超过14位的密码", Toast.LENGTH_LONG).show();
            } else if (lPassword.getBytes().length < 6) {
                Toast.makeText(mContext, "请输入长度不少于6位的密码", Toast.LENGTH_LONG).show();
            } else if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
                ToastUtil.show(mContext, "登陆失败，请检查网络");
            } else {
                // The dialog appears only once every check has passed, so each callback path has
                // to deal with it.
                showBusyDialog();
                //umeng
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "login");
                // The event value is 0 for login; the register branch sends 2 under the same event
                // id.
                MobclickAgent.onEventValue(getActivity(), AnalysisPonit.login, map, 0);
                // lName is final so the success callback can pass it on to loginSuccess.
                EzAuthHelper.newLogin("",lName, lPassword, new Callback<String>() {
                    @Override
                    public void failure(RetrofitError error) {
                        String message = error.getMessage();
                        // A message containing a colon shows only the piece after the first colon,
                        // so "401:Wrong:x" shows "Wrong". A message without a colon is shown
                        // whole, and a null message shows nothing.
                        if(message != null && message.split(":").length > 1){
                            SystemUtils.show_msg(getActivity(),message.toString().split(":")[1]);
                        }else if(message != null){
                            SystemUtils.show_msg(getActivity(),message);
                        }
                        dismissBusyDialog();
                        application.loginFailure(mContext, error);
                    }

                    @Override
                    public void success(String res, Response response) {
                        // When the application returns true, this fragment does nothing more,
                        // including not dismissing the busy dialog.
                        boolean handledByApp = application.loginSuccess(mContext, res, response);
                        if (!handledByApp) {
                            loginSuccess(lName);
                        }
                    }
                });
            }
        } else if (mId == R.id.code_load_btn_new) {
            // The reset link opens ForgetActivity; this fragment stays in place underneath.
            startActivity(new Intent(getActivity(), ForgetActivity.class));
        } else if (mId == R.id.regist_btn_new) {
            //umeng
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "regist");
            MobclickAgent.onEventValue(getActivity(), AnalysisPonit.login, map, 2);

            startActivity(new Intent(getActivity(), RegisterActivity.class));
            Log.e("LoginActivity", "ToRegister");
        }
    }

    /**
     * The userName argument is the typed user name. It is stored for prefill next time. Users with
     * set-pass flag "0", or a nickname starting with "用户", go to RegisterActivity2; everyone else
     * goes to "main_page". The host activity is finished either way.
     */
    private void loginSuccess(String userName) {
        dismissBusyDialog();
        // Ties the Umeng profile to the typed user name.
        MobclickAgent.onProfileSignIn(userName);

        helper.setValue("username", userName);
        // getEZDrupalUser is assumed to be populated by the successful login before this point.
        if (EzAuthHelper.getEZDrupalUser().getSetPassFlag().equals("0") || EzAuthHelper.getEZDrupalUser().getNickName().startsWith("用户"))
        {
            startActivity(new Intent(mContext, RegisterActivity2.class));
        }else {
            Intent intent=new Intent();
            ControllerHelper.startActivity(getContext(),intent,"main_page");
        }
        getActivity().finish();
    }
    /**
     * Does nothing when no dialog has been created yet.
     */
    protected void dismissBusyDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    // 显示繁忙对话框
    protected void showBusyDialog() {
        // Any earlier dialog is dismissed before a new one replaces the field.
        dismissBusyDialog();
        // Built on mContext, the host activity, so it must not run before onCreateView.
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("请稍候...");
        pDialog.setCancelable(true);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            pDialog.show();
        } else {
            // Off the main thread the dialog is shown through the host activity, which therefore
            // has to be attached.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    pDialog.show();
                }
            });
        }
    }

    //显示输入法
    public void showSoftInput(View view) {
        // Flag 0 asks for the keyboard without SHOW_IMPLICIT or SHOW_FORCED.
        InputMethodManager im = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(view, 0);
    }
}
