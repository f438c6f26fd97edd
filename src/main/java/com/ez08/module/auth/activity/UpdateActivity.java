/*
 * Lets a signed-in user change their password. onCreate binds the three password fields, the
 * confirm button and the back button to this activity as click listener. onClick checks the input
 * locally before calling updatePass. updatePass shows a busy dialog and sends the change through
 * EzAuthHelper.alterPass. On success it stores the new password's digest in shared preferences and
 * closes the screen; on failure it shows the error text.
 */
package com.ez08.module.auth.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.ez08.view.MyDelEditetext;

import com.zs.app.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateActivity extends AppCompatActivity implements View.OnClickListener{

    RelativeLayout goback;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.update_finish){
            String oldpass = oldPassword.getText().toString().trim();
            String newpassword = passWordEdit.getText().toString().trim();
            String algantPassword = alganPassword.getText().toString().trim();
            String password = EzAuthHelper.getPassword();

            if (TextUtils.isEmpty(oldpass)){
                SystemUtils.show_msg(this,"原密码不能为空!");
                return;
            }
            // The typed old password is hashed with passwordDigest and compared with the digest
            // from EzAuthHelper.getPassword, so a wrong old password is rejected before any
            // network call.
            if (!TextUtils.equals(EzAuthHelper.passwordDigest(oldpass), password)){
                SystemUtils.show_msg(this,"原密码输入错误!");
                return;
            }

            if(TextUtils.isEmpty(newpassword)){
                SystemUtils.show_msg(this,"新密码不能为空!");
                return;
            }
            // Length is counted after trim: "12345" (5 chars) is rejected and "123456" passes.
            if(newpassword.length()<6){
                SystemUtils.show_msg(this,"新密码长度不能少于6位!");
                return;
            }
            // The confirmation must match exactly, so "abc123" against "abc124" stops here with
            // the mismatch message.
            if(!TextUtils.equals(newpassword,algantPassword)){
                SystemUtils.show_msg(this,"两次新密码输入不一致!");
                return;
            }
            // Arguments go new password first, then old, matching updatePass(s, olds).
            updatePass(newpassword, oldpass);
            temp = password;
        }else if( id == R.id.btn_go_back ){
            finish();
        }
    }

//<editor-fold desc="密码修改界面">

    MyDelEditetext oldPassword;
    MyDelEditetext passWordEdit;
    MyDelEditetext alganPassword;

    Button update_finish;

    private DiaLogProgressUtils dialogUtils;
    private SharedPreferencesHelper preferencesHelper;

    RelativeLayout btnGoBack;
    TextView toolbar_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();
        btnGoBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        oldPassword = (MyDelEditetext)findViewById(R.id.old_password);
        passWordEdit = (MyDelEditetext) findViewById(R.id.passWord_edit);
        alganPassword = (MyDelEditetext) findViewById(R.id.algan_password);

        update_finish = (Button) findViewById(R.id.update_finish);
        update_finish.setOnClickListener(this);

        // goback and btnGoBack are looked up from the same id R.id.btn_go_back; only goback gets
        // the visibility change and the listener below.
        goback = (RelativeLayout) findViewById(R.id.btn_go_back);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("修改密码");

        preferencesHelper = SharedPreferencesHelper.getInstance(this);
        goback.setVisibility(View.VISIBLE);
        goback.setOnClickListener(this);
    }

//</editor-fold>

    String temp;
    public void updatePass(final String s, String olds) {

        dialogUtils.showBusyDialog(this);
        // alterPass receives the current uid, the new password and the old one; the busy dialog
        // shown above stays up until one of the two callbacks dismisses it.
        EzAuthHelper.alterPass(EzAuthHelper.getUid(),s, olds, new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                dialogUtils.dismissBusyDialog();
                // After the server accepts the change, the locally kept value under appid +
                // "_password" is replaced with the digest of the new password, and the activity
                // closes.
                preferencesHelper.setValue(EzAuthHelper.appid + "_password", EzAuthHelper.passwordDigest(s));
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                dialogUtils.dismissBusyDialog();
                // The failure text is followed by the Retrofit error message; the screen stays
                // open so the user can retry.
                SystemUtils.show_msg(UpdateActivity.this,"修改失败"+error.getMessage());
            }
        });
    }
}
