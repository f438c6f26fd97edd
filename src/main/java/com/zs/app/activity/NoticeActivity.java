/*
 * Shows a notice passed in by the caller. The "title" extra goes into the title view through
 * setText. The "body" extra is rendered into the body view through RichText instead of being set
 * as plain text. Both values are read only from the launching intent.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.BindView;

import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zzhoujay.richtext.RichText;

public class NoticeActivity extends BaseActivity {
    @BindView(R.id.txt_artdetail_title)
    TextView txtArtdetailTitle;
    @BindView(R.id.txt_artdetail_body)
    TextView txtArtdetailBody;

    private  String title;
    private String  body;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        setCustomTitle("公告");

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        body = intent.getStringExtra("body");

        txtArtdetailTitle.setText(title);

        RichText.from(body).into(txtArtdetailBody);

    }

}
