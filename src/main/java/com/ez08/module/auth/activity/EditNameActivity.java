/*
 * Lets the user edit their nickname and saves it on the server. A tap on either the toolbar's 完成
 * view or the form button checks the text, shows a busy dialog and calls
 * EzAuthHelper.updateNickName. On success it fetches the full user record with getPersonInfo,
 * stores that JSON in shared preferences, refreshes EzAuthHelper's cached info and closes. Either
 * failure dismisses the dialog and shows a message, leaving the screen open so the user can retry.
 */
package com.ez08.module.auth.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.ez08.view.MyDelEditetext;

import com.zs.app.R;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditNameActivity extends AppCompatActivity implements
      View.OnClickListener {
   private RelativeLayout back;
   private TextView toolbar_title;
   private MyDelEditetext edit;
   private DiaLogProgressUtils dialogUtils;

   /**
    * Called only after the nickname update has succeeded, which is why its failure message reports
    * the change as done but the local refresh as failed.
    */
   private void getPersonInfo() {
      EzAuthHelper.getPersonalData(EzAuthHelper.getUid(),
            new retrofit.Callback<String>() {
               @Override public void failure(RetrofitError error) {
                  SystemUtils.show_msg(EditNameActivity.this, "修改成功，更新个人信息失败");
                  dialogUtils.dismissBusyDialog();
               }

               @Override public void success(String s, Response response) {
                  // Stores the raw response string, unchanged, under the appid followed by
                  // "_user_json".
                  SharedPreferencesHelper.getInstance(EditNameActivity.this)
                        .setValue(EZGlobalProperties.appid + "_user_json", s);
                  EzAuthHelper.updateMyInfo();
                  dialogUtils.dismissBusyDialog();
                  finish();
               }
            });
   }

   @Override public void onClick(View v) {
      // Both the toolbar's confirm view and the form button lead to the same save path.
      if (v.getId() == R.id.btn_new_chat
            || v.getId() == R.id.feed_back_btn) {
         String text = edit.getText().toString();
         if (TextUtils.isEmpty(text)) {
            SystemUtils.show_msg(this, "昵称不能为空!");
            return;
         } else {
            if (text == null || text.length() == 0) {
               return;
            }
            // Length is counted in Java chars, so nine Chinese characters pass, while a ten-letter
            // name such as "abcdefghij" is rejected.
            if (text.length() > 9) {
               SystemUtils.show_msg(this, "最多支持9个字符");
               return;
            }
            // The dialog is dismissed on every path that follows: the update failure here, and
            // both outcomes of getPersonInfo.
            dialogUtils.showBusyDialog(this);
            EzAuthHelper.updateNickName(EzAuthHelper.getUid(), text,
                  new retrofit.Callback<String>() {
                     @Override public void failure(RetrofitError error) {
                        dialogUtils.dismissBusyDialog();
                        SystemUtils.show_msg(EditNameActivity.this, "修改失败");
                     }

                     @Override
                     public void success(String s, Response response) {
                        getPersonInfo();
                     }
                  });
         }
      } else if (v.getId() == R.id.btn_go_back) {
         finish();
      }
   }

   @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_edit_name);
      Button btn = (Button) findViewById(R.id.feed_back_btn);
      edit = (MyDelEditetext) findViewById(R.id.feed_back_editetext);

      btn.setOnClickListener(this);

      back = (RelativeLayout) findViewById(R.id.btn_go_back);
      back.setOnClickListener(this);
      back.setVisibility(View.VISIBLE);
      toolbar_title = (TextView) findViewById(R.id.toolbar_title);
      toolbar_title.setText("修改昵称");
      toolbar_title.setVisibility(View.VISIBLE);
      dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();
      edit.setText(EzAuthHelper.getNickName());
      // Puts the cursor after the prefilled nickname.
      edit.setSelection(EzAuthHelper.getNickName().length());
      View ok = findViewById(R.id.btn_new_chat);
      ok.setVisibility(View.VISIBLE);
      TextView ok_text = (TextView) findViewById(R.id.txt_right);
      ok_text.setText("完成");
      ok_text.setVisibility(View.VISIBLE);
      ok_text.setTextColor(getResources().getColor(R.color.color_white));
      // Hides the add icon, leaving only the 完成 text in the toolbar's right slot.
      findViewById(R.id.img_add).setVisibility(View.GONE);
      ok.setOnClickListener(this);

      // Delayed by 100 ms so the keyboard is requested after the window has been laid out; a
      // request made directly in onCreate typically has no effect.
      edit.postDelayed(new Runnable() {
         @Override public void run() {
            showSoftInput(edit);
         }
      }, 100);
   }

   public void showSoftInput(View view) {
      ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
            .showSoftInput(view, 0);
   }
}
