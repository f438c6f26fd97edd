/*
 * Collects a free-text feedback message and submits it as a new node through
 * EzZoneHelper.createNode. The confirm button checks the text, shows a busy dialog, and builds a
 * map with a fixed title, the text wrapped as a one-element body list, and type "feedback".
 * Success shows a thank-you message and closes the screen. Failure shows an error and keeps the
 * screen and the typed text so the user can send again.
 */
package com.ez08.module.zone.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SystemUtils;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 意见反馈
 */
public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private EditText edite;
    private DiaLogProgressUtils dialogUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        this.mContext = this;
        View button = findViewById(R.id.feed_back_btn);
        edite = (EditText) findViewById(R.id.feed_back_editetext);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("意见反馈");
        button.setOnClickListener(this);
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        findViewById(R.id.btn_go_back).setVisibility(View.VISIBLE);
        dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();

    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.feed_back_btn) {
            String feed_back_content = edite.getText().toString();
            // isEmpty rejects only null or zero-length text, so whitespace-only text is still
            // sent.
            if (TextUtils.isEmpty(feed_back_content)) {
                SystemUtils.show_msg(this, "反馈内容不能为空!");
            } else {
                dialogUtils.showBusyDialog(this);
                Map<String, Object> map = new HashMap<String, Object>();
                List<String> list = new ArrayList<>();
                // body is sent as a list holding the single message string.
                list.add(feed_back_content);
                map.put("title", "意见反馈");
                map.put("body", list);
                map.put("type", "feedback");
                // Null and "entity_node" are passed as the second and third arguments; their
                // handling lies inside createNode.
                EzZoneHelper.createNode(map, null, "entity_node", new Callback<String>() {
                    @Override
                    public void failure(RetrofitError error) {
                        SystemUtils.show_msg(FeedBackActivity.this, "反馈失败!");

                        // Failure dismisses the dialog but does not finish, leaving the typed text
                        // in place.
                        dialogUtils.dismissBusyDialog();
                    }

                    @Override
                    public void success(String s, Response response) {
                        SystemUtils.show_msg(FeedBackActivity.this, "您的反馈我们已收到,谢谢您的支持!");

                        dialogUtils.dismissBusyDialog();
                        FeedBackActivity.this.finish();
                    }
                });
            }

        } else if (i == R.id.btn_go_back) {
            finish();
        }
    }
}
