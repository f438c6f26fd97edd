/*
 * Collects a name and an ID card number, checks them in order, and opens a web view whose URL
 * carries the current user's uid and both values; this screen then closes itself. The toolbar back
 * button only finishes the activity, and the keyboard is raised on the name field just after the
 * layout is built.
 */
package com.ez08.module.auth.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.activity.EZZhiMaWebViewActivity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.MyDelEditetext;

import com.zs.app.R;

public class NameAndIdCardActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout back;
    private TextView toolbar_title;
    private MyDelEditetext nameEdit, idCardEdit;
    private DiaLogProgressUtils dialogUtils;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_idcard);
        Button nextButton = (Button) findViewById(R.id.load_btn_new);
        nameEdit = (MyDelEditetext) findViewById(R.id.name);
        idCardEdit = (MyDelEditetext) findViewById(R.id.idcard);

        nextButton.setOnClickListener(this);
        //  返回按钮
        back = (RelativeLayout) findViewById(R.id.btn_go_back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        //  标题
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("芝麻认证");
        toolbar_title.setVisibility(View.VISIBLE);






        // The 100 ms delay gives the name field time to be attached and laid out before the soft
        // keyboard is requested for it.
        nameEdit.postDelayed(new Runnable() {
            public void run() {
                showSoftInput(nameEdit);
            }
        }, 100);

    }

    @Override
    public void onClick(View v) {

        // Checks run in order: empty name, name longer than 9 characters, then empty ID number.
        // Each failure shows a message and stops before navigation, so a 10-character name shows
        // the limit message and the ID field is never read.
        if (v.getId() == R.id.load_btn_new) {
            String nameCurrent = nameEdit.getText().toString();
            if (TextUtils.isEmpty(nameCurrent)) {
                SystemUtils.show_msg(this, "名称不能为空!");
            } else {
                if (nameCurrent == null || nameCurrent.length() == 0) {
                    return;
                }

                if (nameCurrent.length() > 9) {
                    SystemUtils.show_msg(this, "最多支持9个字符");
                    return;
                }

                String idCardCurrent = idCardEdit.getText().toString();

                if (TextUtils.isEmpty(idCardCurrent)) {
                    SystemUtils.show_msg(this, "身份证不能为空");
                } else {

                    MapItem mapItem = new MapItem();
                    // Name and ID number go through Uri.encode so spaces, ampersands or non-ASCII
                    // text cannot break the query string; for example "A B" becomes "A%20B". The
                    // uid is appended as is.
                    mapItem.getMap().put("field_article_url", com.ez08.tools.EZGlobalProperties.USER_URL + "zmxy/zmop/zmxy.php" + "?uid=" + EzAuthHelper.getEZDrupalUser().getUid() + "&name=" + Uri.encode(nameCurrent) + "&certNo=" + Uri.encode(idCardCurrent));
                    mapItem.getMap().put("title", "芝麻认证");
                    Intent intent = new Intent(this, EZZhiMaWebViewActivity.class);
                    // The target activity receives the URL and title inside this MapItem under the
                    // "ezAction" extra.
                    intent.putExtra("ezAction", mapItem);
                    startActivity(intent);
                    // Finishing here means leaving the web view does not return to this form.
                    this.finish();
                }

            }

        } else if (v.getId() == R.id.btn_go_back) {
            finish();
        }

    }

    public void showSoftInput(View view) {
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }
}
