/*
 * Hosts the news list screen. It shows a back button that finishes the activity, titles the
 * toolbar, and places a NewsListFragment in the root container.
 */
package com.ez08.module.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zs.app.R;

/**
 * @Description 新闻列表页面
 */

public class NewsListActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_news);

        findViewById(R.id.btn_go_back).setOnClickListener(this);
        findViewById(R.id.btn_go_back).setVisibility(View.VISIBLE);


        ((TextView) findViewById(R.id.toolbar_title)).setText("新闻列表");


        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores the existing one and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            NewsListFragment fragment = new NewsListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.root, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
