/*
 * Opens a screen that shows the activity_my_pig layout under a fixed title and does nothing else.
 */
package com.zs.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zs.app.BaseActivity;
import com.zs.app.R;

/**
 *  我的小猪
 */
public class MyPigActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pig);
        setCustomTitle("我的小猪");




    }

}
