/*
 * Validates the form, then runs up to three server calls in a chain: nickname update, password
 * set, profile fetch. Each success callback starts the next step, and any failure closes the busy
 * dialog and stops the chain. The needName and needPass flags decide both which fields show and
 * which steps run. They are cleared as each step succeeds, so a second submit after a later
 * failure skips what was already saved.
 */
package com.ez08.module.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ez08.activity.ControllerHelper;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.auth.EzAuthHelper;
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

/**
 * Step after a first login: an account whose nickname is still the default ("用户…") sets a
 * nickname, and one without a password (set-pass flag "0") sets a password. Only the fields the
 * account still needs are shown. When both are saved the profile is refetched and cached, and the
 * main page opens.
 */
public class RegisterActivity2 extends AppCompatActivity implements View.OnClickListener {

    MyDelEditetext mName;
    MyDelEditetext mPassword;
    MyDelEditetext mAgeanPassword;
    Button lSubmit;
    private boolean needName;
    private boolean needPass;
    private DiaLogProgressUtils dialogUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("完善信息");
        mName = (MyDelEditetext) findViewById(R.id.et_full_name);
        mPassword = (MyDelEditetext) findViewById(R.id.et_password);
        mAgeanPassword = (MyDelEditetext) findViewById(R.id.et_agean_password);
        lSubmit = (Button) findViewById(R.id.txt_submit);
        lSubmit.setOnClickListener(this);
        dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();

        EzDrupalUser user = EzAuthHelper.getEZDrupalUser();
        // Without a user record no password is asked for, though the nickname is, since needName
        // is true whenever the user is null.
        needPass = user != null && "0".equals(user.getSetPassFlag());
        needName = user == null || user.getNickName() == null || user.getNickName().startsWith("用户");
        mName.setVisibility(needName ? View.VISIBLE : View.GONE);
        mPassword.setVisibility(needPass ? View.VISIBLE : View.GONE);
        mAgeanPassword.setVisibility(needPass ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_submit) {
            submit();
        }
    }

    /**
     * Same rules as the nickname screen (1 to 9 characters) and the first-password screen (6 to 18
     * bytes, no Chinese, typed twice alike).
     */
    private void submit() {
        // Hidden fields are still read; their text is ignored when the matching flag is false.
        final String name = mName.getText().toString().trim();
        final String password = mPassword.getText().toString().trim();
        String agean = mAgeanPassword.getText().toString().trim();
        if (needName) {
            if (TextUtils.isEmpty(name)) {
                SystemUtils.show_msg(this, "昵称不能为空!");
                return;
            }
            if (name.length() > 9) {
                SystemUtils.show_msg(this, "最多支持9个字符");
                return;
            }
        }
        if (needPass) {
            if (TextUtils.isEmpty(password)) {
                SystemUtils.show_msg(this, "请输入密码");
                return;
            }
            if (UtilTools.isSpecialCharerPassword(password)) {
                SystemUtils.show_msg(this, "密码不包括中文,请重新输入!");
                return;
            }
            // getBytes uses the default charset (UTF-8 on Android), so a non-ASCII character
            // counts as several bytes; "abc123" is 6 bytes and just passes the lower bound below.
            if (password.getBytes().length > 18) {
                SystemUtils.show_msg(this, "请输入长度不超过18位的密码");
                return;
            }
            if (password.getBytes().length < 6) {
                SystemUtils.show_msg(this, "请输入长度不少于6位的密码");
                return;
            }
            // Both values were trimmed, so passwords that differ only in leading or trailing
            // spaces count as equal.
            if (!TextUtils.equals(password, agean)) {
                SystemUtils.show_msg(this, "两次输入密码不一致!");
                return;
            }
        }
        // The dialog stays up across the whole chain and is closed only in getPersonInfo's success
        // or in showFailure.
        dialogUtils.showBusyDialog(this);
        if (needName) {
            EzAuthHelper.updateNickName(EzAuthHelper.getUid(), name, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // Cleared at once so a retry after a later failure does not send the nickname
                    // again.
                    needName = false;
                    // Passes the password captured at submit time rather than re-reading the
                    // field.
                    savePassword(password);
                }

                @Override
                public void failure(RetrofitError error) {
                    showFailure(error);
                }
            });
        } else {
            savePassword(password);
        }
    }

    private void savePassword(String password) {
        // This is also the end of the chain when only a nickname was needed.
        if (!needPass) {
            getPersonInfo();
            return;
        }
        EzAuthHelper.modifyPass(null, password, "0", new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                needPass = false;
                getPersonInfo();
            }

            @Override
            public void failure(RetrofitError error) {
                showFailure(error);
            }
        });
    }

    /**
     * Caches the refetched profile under the app's user key, then opens the main page.
     */
    private void getPersonInfo() {
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // The raw response body is stored unparsed; with appid "x" the key would be
                // "x_user_json".
                SharedPreferencesHelper.getInstance(RegisterActivity2.this)
                        .setValue(EZGlobalProperties.appid + "_user_json", s);
                EzAuthHelper.updateMyInfo();
                dialogUtils.dismissBusyDialog();
                // finish removes this step from the back stack once the main page is started.
                ControllerHelper.startActivity(RegisterActivity2.this, new Intent(), "main_page");
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                showFailure(error);
            }
        });
    }

    private void showFailure(RetrofitError error) {
        dialogUtils.dismissBusyDialog();
        // A null response means no HTTP answer arrived, so it is reported as a network problem;
        // any HTTP error status gets the generic message.
        if (error.getResponse() == null) {
            SystemUtils.show_msg(this, "网络状况差，请重试");
        } else {
            SystemUtils.show_msg(this, "提交失败");
        }
    }
}
