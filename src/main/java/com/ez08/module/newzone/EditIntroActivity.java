/*
 * Lets the signed-in user edit their personal introduction and save it to the server. The commit
 * tap rejects empty input and shows a busy dialog. It then asks EzAuthHelper.getPids for the id of
 * the "personal_space" profile, and only after that builds an EzDrupalProfile holding the new text
 * and sends it with updateNode. On success it posts a PersonProfileEvent, toasts, dismisses the
 * dialog and closes. Either failure toasts and dismisses but keeps the screen open so the user can
 * retry.
 */
package com.ez08.module.newzone;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalProfile;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.zone.model.PersonProfileEvent;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SystemUtils;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @Description 编辑个人简介
 */

public class EditIntroActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edite;
    private Context mContext;
    /**
     * Obtained from a shared getter in onCreate; every network path below ends by dismissing the
     * dialog shown through it.
     */
    private DiaLogProgressUtils dialogUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_intro);

        mContext = this;
        View btn_commit = findViewById(R.id.feed_back_btn);
        edite = (EditText) findViewById(R.id.feed_back_editetext);
        ((TextView) findViewById(R.id.toolbar_title)).setText("个人简介");
        btn_commit.setOnClickListener(this);

        findViewById(R.id.btn_go_back).setOnClickListener(this);
        findViewById(R.id.btn_go_back).setVisibility(View.VISIBLE);

        dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.feed_back_btn) {
            // Read once and made final so the nested callbacks can capture it, so edits typed
            // while the request runs are not sent.
            final String text = edite.getText().toString();

            // TextUtils.isEmpty is true only for null or zero length, so whitespace-only text
            // passes and is saved as typed.
            if (TextUtils.isEmpty(text)) {
                SystemUtils.show_msg(this, "反馈内容不能为空!");
            } else {

                dialogUtils.showBusyDialog(this);
                // Two chained requests: the profile id must arrive before the update can name its
                // target, so the update is built inside this success callback.
                EzAuthHelper.getPids("personal_space", "space_pid", new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        Map<String, Object> fields = new HashMap<String, Object>();
                        // The whole update carries just this one field, keyed by its server field
                        // name.
                        fields.put("field_pps_personal_profile", text);
                        EzDrupalProfile profile = new EzDrupalProfile();
                        profile.setFields(fields);
                        profile.setId(s);
                        profile.setType("personal_space");
                        profile.setUrl("entity_profile2");
                        profile.updateNode(new Callback() {
                            @Override
                            public void success(Object s, Response response) {
                                // Posted before finish so listening screens can refresh the shown
                                // profile once the server has accepted the change.
                                EventBus.getDefault().post(new PersonProfileEvent());
                                ToastUtil.show(EditIntroActivity.this, "修改成功");
                                dialogUtils.dismissBusyDialog();
                                finish();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ToastUtil.show(EditIntroActivity.this, "修改失败");
                                // The activity stays open with the typed text intact, so tapping
                                // commit again retries both requests from the start.
                                dialogUtils.dismissBusyDialog();
                            }
                        });

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ToastUtil.show(EditIntroActivity.this, "修改失败");
                        dialogUtils.dismissBusyDialog();
                    }
                });

            }
        } else if (i == R.id.btn_go_back) {
            finish();
        }
    }
}
