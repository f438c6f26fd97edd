/*
 * Hosts a Qz17SegmentFragment in R.id.root, adding it only on first creation so a restored
 * activity keeps the fragment the system recreates.
 */
package com.ez08.module.qz17.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ez08.module.qz17.fragment.Qz17SegmentFragment;

import com.zs.app.R;

/**
 *  圈子界面
 */
public class TestZoneActivity extends AppCompatActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_zone);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root,new Qz17SegmentFragment()).commit();
        }
    }
}
