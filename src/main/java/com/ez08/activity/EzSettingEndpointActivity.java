/*
 * Lets the user swap the server base URL at runtime or restore the built-in one. Confirming
 * validates the typed URL, saves it under the "endpoint" preference, adds a trailing slash, and
 * writes it plus a derived image path into global properties. It then re-initializes every API
 * helper from that base. Revert deletes the saved key, reloads both URLs from string resources and
 * runs the same re-initialization. Confirm, revert and back all close the screen.
 */
package com.ez08.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import com.zs.app.R;

public class EzSettingEndpointActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText mInput;
    private SharedPreferencesHelper helper ;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_endpoint);
        initView();
    }


    /**
     * 初始化控件
     */
    private void initView(){
        View mBtnBack = findViewById(R.id.btn_go_back);
        mBtnBack.setOnClickListener(this);
        mBtnBack.setVisibility(View.VISIBLE);

        ((TextView)findViewById(R.id.toolbar_title)).setText("更换endpoint");

        mInput = (EditText)findViewById(R.id.input_edit);
        findViewById(R.id.button).setOnClickListener(this);
        helper = SharedPreferencesHelper.getInstance(this);

        findViewById(R.id.revert).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.button){
            // Trimmed so surrounding spaces neither pass the empty check nor end up in the stored
            // URL.
            String url = mInput.getText().toString().trim();

            if(TextUtils.isEmpty(url)){
                ToastUtil.show(this,"url不能为空!");
                return;
            }else if(!url.contains("http://") && !url.contains("https://")){
                ToastUtil.show(this,"url必须以http://或者https://开头!");
                return;
            }
            // Saved before the slash is appended, so the preference keeps the URL exactly as
            // typed, minus surrounding spaces.
            helper.setValue("endpoint",url);
            if(!url.endsWith("/")){
                url = url + "/";
            }

            /**
             * 设定
             */

            EZGlobalProperties.USER_URL = url;
            EZGlobalProperties.IMAGE_URL = EZGlobalProperties.USER_URL+"sites/default/files/";

            // USER_URL must be assigned first. Auth and chat take "userapi" without a trailing
            // slash, while the Drupal, zone and Qz17 helpers take "userapi/".
            EzAuthHelper.init(this,EZGlobalProperties.USER_URL+"userapi");
            EzDrupalHelper.init(EZGlobalProperties.USER_URL+"userapi/",EZGlobalProperties.USER_URL+"userapi/");
            EzZoneHelper.init(this, EZGlobalProperties.USER_URL + "userapi/");
            EzChatHelper.init(getApplicationContext(), EZGlobalProperties.USER_URL + "userapi");
            Qz17ZoneHelper.init(this, EZGlobalProperties.USER_URL + "userapi/");

            ToastUtil.show(this,"设置成功!");
            finish();
        }else if(id == R.id.btn_go_back){
            finish();
        } else if(id == R.id.revert){

            helper.remove("endpoint");

            // Unlike confirm, IMAGE_URL here comes from its own resource instead of being derived
            // from USER_URL.
            EZGlobalProperties.USER_URL = getResources().getString(R.string.http_url);
            EZGlobalProperties.IMAGE_URL = getResources().getString(R.string.http_img_url);

            /**
             * 设定
             */

            EzAuthHelper.init(this,EZGlobalProperties.USER_URL+"userapi");
            EzDrupalHelper.init(EZGlobalProperties.USER_URL+"userapi/",EZGlobalProperties.USER_URL+"userapi/");
            EzZoneHelper.init(this, EZGlobalProperties.USER_URL + "userapi/");
            EzChatHelper.init(getApplicationContext(), EZGlobalProperties.USER_URL + "userapi");
            Qz17ZoneHelper.init(this, EZGlobalProperties.USER_URL + "userapi/");

            ToastUtil.show(this,"重置成功!");

            finish();
        }
    }
}
