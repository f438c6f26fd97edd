/*
 * Lets the user rate a customer-service agent with one of three grades and a required comment,
 * then stores the rating as a Drupal node. Callers build the launch intent with the static
 * getIntent, and onCreate reads the target uid and name back from it. A single click listener
 * handles both grade choice and submission. The chosen grade is held in rank until submit sends it
 * with the comment, target uid and a generated title. On success the screen closes; on failure it
 * stays open so the user can try again.
 */
package com.ez08.module.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalNode;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.SystemUtils;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RateActivity extends AppCompatActivity {
    private LinearLayout lRate1, lRate2, lRate3;
    private ImageView rate1, rate2, rate3;
    private EditText etContent;
    private TextView txtSubmit, txtTitle;
    private View back;
    /**
     * Defaults to the first grade, so submitting without tapping a grade row sends "好评".
     */
    private String rank = "好评";
    private static final String TARGET_UID = "targetUid";
    private static final String TARGET_NAME = "targetName";
    private String mTargetUid;
    private String mTargetName;

    /**
     * Static helper, separate from Activity.getIntent() used by processIntent; both sides share
     * the TARGET_UID and TARGET_NAME keys.
     */
    public static Intent getIntent(Context context, String targetUid, String targetName) {
        Intent intent = new Intent(context, RateActivity.class);
        intent.putExtra(TARGET_UID, targetUid);
        intent.putExtra(TARGET_NAME, targetName);

        return intent;
    }

    private void processIntent() {
        Intent intent = getIntent();
        mTargetUid = intent.getStringExtra(TARGET_UID);
        mTargetName = intent.getStringExtra(TARGET_NAME);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_rate);
        this.lRate1 = this.findViewById(R.id.kefu_rate1);
        this.lRate2 = this.findViewById(R.id.kefu_rate2);
        this.lRate3 = this.findViewById(R.id.kefu_rate3);
        this.rate1 = this.findViewById(R.id.kefu_dot1);
        this.rate2 = this.findViewById(R.id.kefu_dot2);
        this.rate3 = this.findViewById(R.id.kefu_dot3);
        this.etContent = this.findViewById(R.id.et_content);
        this.txtSubmit = this.findViewById(R.id.txt_submit);
        this.txtTitle = this.findViewById(R.id.toolbar_title);
        this.back = this.findViewById(R.id.btn_go_back);

        this.txtTitle.setText("评价客服");
        this.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateActivity.this.finish();
            }
        });
        lRate1.setOnClickListener(mListener);
        lRate2.setOnClickListener(mListener);
        lRate3.setOnClickListener(mListener);
        txtSubmit.setOnClickListener(mListener);

        // Runs at the end of onCreate, before any click can reach mListener, so submit sees the
        // extras, or null when the caller passed none.
        processIntent();
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each grade row lights its own dot with dot_p, clears the other two with dot_n and
            // sets rank; for example, tapping the second row gives rank "中评".
            if (v.getId() == R.id.kefu_rate1) {
                RateActivity.this.rate1.setImageResource(R.drawable.dot_p);
                RateActivity.this.rate2.setImageResource(R.drawable.dot_n);
                RateActivity.this.rate3.setImageResource(R.drawable.dot_n);
                rank = "好评";
            } else if (v.getId() == R.id.kefu_rate2) {
                RateActivity.this.rate2.setImageResource(R.drawable.dot_p);
                RateActivity.this.rate1.setImageResource(R.drawable.dot_n);
                RateActivity.this.rate3.setImageResource(R.drawable.dot_n);
                rank = "中评";
            } else if (v.getId() == R.id.kefu_rate3) {
                RateActivity.this.rate3.setImageResource(R.drawable.dot_p);
                RateActivity.this.rate2.setImageResource(R.drawable.dot_n);
                RateActivity.this.rate1.setImageResource(R.drawable.dot_n);
                rank = "差评";
            } else if (v.getId() == R.id.txt_submit) {
                String content = RateActivity.this.etContent.getText().toString();
                // An empty comment stops submission with a toast, so nothing is sent with only a
                // grade.
                if (TextUtils.isEmpty(content)) {
                    SystemUtils.show_msg(RateActivity.this, "请输入评价");
                    return;
                }
                // Title is the current nickname, then "对客服", then the target name, then "的评价";
                // nickname N and target T give "N对客服T的评价".
                submit(mTargetUid, rank, content, EzAuthHelper.getNickName() + "对客服" + mTargetName + "的评价");
            }
        }
    };

    /**
     * Builds a node of type "user_evaluation". Each custom field is wrapped in a one-element list,
     * while type and title stay plain strings.
     */
    private void submit(String uid, String rank, String detail, String title) {
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("type", "user_evaluation");
        maps.put("title", title);
        List<String> valueDetail = new ArrayList<>();
        valueDetail.add(detail);
        maps.put("field_user_eval_detail", valueDetail);
        List<String> valueUid = new ArrayList<>();
        valueUid.add(uid);
        maps.put("field_user_eval_uid", valueUid);
        List<String> valueRank = new ArrayList<>();
        valueRank.add(rank);
        maps.put("field_user_eval_rank", valueRank);
        EZDrupalNode node = new EZDrupalNode();
        node.setUrl("entity_node");
        node.setFields(maps);
        // Answers arrive through the retrofit Callback. Success shows a toast and finishes the
        // activity, while failure only shows a retry message.
        node.createNode(new Callback() {
            @Override
            public void success(Object o, Response response) {
                Log.e("ggg", o.toString());
                SystemUtils.show_msg(RateActivity.this, "评价完成");
                RateActivity.this.finish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("err", String.valueOf(error.getLocalizedMessage()));
                SystemUtils.show_msg(RateActivity.this, "评价失败,请重试");
            }
        });
    }
}
