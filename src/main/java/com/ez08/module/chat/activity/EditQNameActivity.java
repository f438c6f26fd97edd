/*
 * Edits a group chat's name. The field starts with the current name from the EzChatInfo in the
 * "info" extra, and the submit button checks the text and sends it with updateChatNameToServer. On
 * success the activity finishes with result code 124 and the new name in "data"; on failure it
 * shows a toast and stays open. A busy dialog covers the request until either callback dismisses
 * it.
 */
package com.ez08.module.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SystemUtils;
import com.ez08.view.MyDelEditetext;

import com.zs.app.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditQNameActivity extends AppCompatActivity implements View.OnClickListener {

    private MyDelEditetext edit;
    private RelativeLayout back;
    EzChatInfo info;
    private TextView toolbar_title;

    private DiaLogProgressUtils dialogUtils;


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feed_back_btn) {
            final String contents = edit.getText().toString();
            // Empty text is rejected first. The next branch then always holds, so any non-empty
            // text reaches the length check.
            if (TextUtils.isEmpty(contents)) {
                SystemUtils.show_msg(this, "群名称不能为空!");
            } else if (contents != null && contents.length() != 0) {
                // The limit counts Java chars: a 9-character name is sent, and a 10-character one
                // is rejected before any request.
                if (contents.length() > 9) {
                    SystemUtils.show_msg(this, "最多支持9个字符");
                } else {
                    dialogUtils.showBusyDialog(this);
                    info.updateChatNameToServer(contents, this, new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            dialogUtils.dismissBusyDialog();
                            Intent intent = new Intent();
                            intent.putExtra("data", contents);
                            // EditQNameActivity.this is needed because this code runs inside the
                            // anonymous Callback; the caller receives result code 124.
                            EditQNameActivity.this.setResult(124, intent);
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ToastUtil.show("修改失败，请重试");
                            dialogUtils.dismissBusyDialog();
                        }
                    });
                }
            }
        } else if (v.getId() == R.id.btn_go_back) {
            finish();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        info = getIntent().getParcelableExtra("info");
        Button btn = (Button) findViewById(R.id.feed_back_btn);
        edit = (MyDelEditetext) findViewById(R.id.feed_back_editetext);
        btn.setOnClickListener(this);
        back = (RelativeLayout) findViewById(R.id.btn_go_back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("修改群名称");
        toolbar_title.setVisibility(View.VISIBLE);
        dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();

        edit.setText(info.getChatName());
        // Puts the cursor after the last character so typing appends. This expects getChatName to
        // be non-null.
        edit.setSelection(info.getChatName().length());
        // Posting on the field with a 100 ms delay runs showSoftInput after onCreate has returned
        // rather than during it.
        edit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(edit);
            }
        }, 100);
    }

    /**
     * 显示键盘
     */
    public void showSoftInput(View v){
        // The input method service comes from the view's own context; flag 0 asks for a plain
        // show.
        InputMethodManager inputMethodManager =
                (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(v, 0);
    }
}
