/*
 * Shows one of three images, chosen by the intent's "title" extra, which also becomes the screen
 * title.
 */
package com.zs.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.zs.app.BaseActivity;
import com.zs.app.R;

public class HomeAdvertisingActivity extends BaseActivity {

    @BindView(R.id.regard_feizu)
    ImageView regard_feizu;
    @BindView(R.id.flow_feizu)
    ImageView flow_feizu;
    @BindView(R.id.sidoubugai)
    ImageView sidoubugai;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_advertising);
        // The extra must be present: getStringExtra returns null when it is absent, and the equals
        // calls below need a non-null value.
        String title = getIntent().getStringExtra("title");
        setCustomTitle(title);
        // Exact string matches pick the first two images; any other title falls through to
        // flow_feizu.
        if (title.equals("关于飞租")){
            regard_feizu.setVisibility(View.VISIBLE);
        }else if (title.equals("关于授信")){
            sidoubugai.setVisibility(View.VISIBLE);
        }else {
            flow_feizu.setVisibility(View.VISIBLE);
        }
    }
}
