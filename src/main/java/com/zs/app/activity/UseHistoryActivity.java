/*
 * Sets its layout and a bonus-usage-history title; it loads no data and handles no clicks.
 */
package com.zs.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zs.app.BaseActivity;
import com.zs.app.R;

/**
 * 奖金使用历史
 */

public class UseHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_history);
        setCustomTitle("奖金使用历史");
    }
}
