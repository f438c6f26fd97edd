package com.ez08.module.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import app.res.AppResources;

/**
 * @Description 新闻列表页面
 */

public class NewsListActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.Layout.activity_list_news);

        findViewById(AppResources.Id.btn_go_back).setOnClickListener(this);
        findViewById(AppResources.Id.btn_go_back).setVisibility(View.VISIBLE);


        ((TextView) findViewById(AppResources.Id.toolbar_title)).setText("新闻列表");


        // The list itself comes entirely from the fragment; this activity only supplies the
        // toolbar and the root container.
        NewsListFragment fragment = new NewsListFragment();
        getSupportFragmentManager().beginTransaction().add(AppResources.Id.root, fragment).commit();
    }

    /**
     * Only the back button is registered with this listener, so any click finishes the activity
     * without checking the view id.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
