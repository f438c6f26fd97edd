/*
 * Shows a screen that inflates the award-history layout and sets its title, with no other
 * behaviour.
 */
package com.zs.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zs.app.BaseActivity;
import com.zs.app.R;

public class AwardHistoryActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_history);
        setCustomTitle("奖励历史");
    }
}
