/*
 * Wires the back button and the three setting rows to one click handler, which branches on the
 * clicked view's id. Back finishes the screen. Each row starts its page through ControllerHelper
 * with an empty Intent, so no extras are passed and the page constant alone picks the target.
 */
package com.ez08.module.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.activity.ControllerHelper;

import com.zs.app.R;

/**
 * Settings list of the personal centre: opens the about, privacy and use-contract pages, each
 * found by its page name through ControllerHelper.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.btn_go_back);
        // Shown and given the listener here; without the listener, tapping back would not finish
        // the screen.
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("设置");
        findViewById(R.id.about_app).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
        findViewById(R.id.use_aggrement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The ids are compared one by one; a click on any other view does nothing.
        int id = v.getId();
        if (id == R.id.btn_go_back) {
            finish();
        } else if (id == R.id.about_app) {
            ControllerHelper.startActivity(this, new Intent(), ControllerHelper.ABOUT);
        } else if (id == R.id.privacy_policy) {
            ControllerHelper.startActivity(this, new Intent(), ControllerHelper.PRIVACY);
        } else if (id == R.id.use_aggrement) {
            ControllerHelper.startActivity(this, new Intent(), ControllerHelper.USE_CONTRACT);
        }
    }
}
