/*
 * Screen that collects a name and an id card number. When ZYValidateUtil accepts both, it opens
 * WebViewActivity at a user URL that carries the uid, name and number, then finishes. On creation
 * it gets a profile id through EzAuthHelper.getPids and loads that profile to prefill both fields
 * when their values are present.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.drupal.EzDrupalProfile;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.utils.ZYValidateUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
认证-芝麻征信
 */
public class ZhiMaXiYongActivity extends BaseActivity {
    /**
     * Set from the getPids reply and used as the id of the profile loaded right after.
     */
    String zfb_pid = "";

    @BindView(R.id.et_idcard)
    EditText et_idcard;
    @BindView(R.id.et_name)
    EditText et_name;

    @OnClick(R.id.bt_save)
    public void click(View v) {
        switch (v.getId()) {
            case R.id.bt_save:
                // If either check fails, nothing happens: no message is shown and the screen stays
                // open.
                if (ZYValidateUtil.isLegalName(et_name.getText().toString())&&ZYValidateUtil.isLegalId(et_idcard.getText().toString())){
                    Intent intent = new Intent(this, WebViewActivity.class);
                    // The URL is built by plain concatenation of the base, path, uid, name and
                    // certNo values, and is passed under the "mUrl" extra together with a "title"
                    // extra.
                    intent.putExtra("mUrl", EZGlobalProperties.USER_URL + "zmxy_cert?uid=" + EzAuthHelper.getUid() + "&name=" + et_name.getText().toString() + "&certNo=" + et_idcard.getText().toString());
                    intent.putExtra("title", "芝麻信用认证");
                    startActivity(intent);
                    // Finishing removes this form from the back stack once the web page opens.
                    finish();
                }

                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhima_xinyong);
        setCustomTitle("芝麻信用认证");
        // The key listener reports a phone input type, so the soft keyboard offers a phone pad
        // while TextKeyListener still handles the keys typed.
        et_idcard.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, true) {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        // Same two-step load as the other profile screens: getPids first, then getNode for that
        // id; a failure at either step goes to ErrorUtil.
        EzAuthHelper.getPids("zfb_certification_profile", "zfb_pid", new Callback<String>() {
            @Override
            public void success(String pid, Response response) {
                zfb_pid = pid;
                EzDrupalProfile profile = new EzDrupalProfile();
                profile.setUrl("entity_profile2");
                profile.setIDName("pid");
                profile.setId(zfb_pid);
                Map<String, Object> fields = new HashMap<>();
                fields.put("type", "zfb_certification_profile");
                profile.setFields(fields);
                profile.getNode(new Callback() {
                    @Override
                    public void success(Object result, Response response) {
                        // Each field is written only when the profile has a value, so a missing
                        // value leaves whatever the field already holds.
                        EzDrupalProfile profile = new EzDrupalProfile((String) result);
                        if (profile.getSingleFieldValue("field_zfb_id_card") != null)
                            et_idcard.setText(profile.getSingleFieldValue("field_zfb_id_card").toString());
                        if (profile.getSingleFieldValue("field_zfb_name") != null)
                            et_name.setText(profile.getSingleFieldValue("field_zfb_name").toString());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(ZhiMaXiYongActivity.this, error);
                        Log.e("", error.toString());
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(ZhiMaXiYongActivity.this, error);
            }
        });
    }
}
