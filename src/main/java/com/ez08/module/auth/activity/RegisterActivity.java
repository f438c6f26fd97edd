/*
 * Hosts the first registration step fragment in R.id.container and lets later steps replace it
 * visually through add2. The toolbar back button finishes the whole activity, and pause and resume
 * are reported to Umeng analytics.
 */
package com.ez08.module.auth.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.fragment.RegisterStep1Fragment;
import com.umeng.analytics.MobclickAgent;

import com.zs.app.R;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout goback;
    TextView toolbar_title;
    /**
     * Kept so add2 can hide the first step; after recreation it is taken from the FragmentManager
     * rather than created anew.
     */
    Fragment step1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login1);
        //  返回按钮
        goback = (RelativeLayout)findViewById(R.id.btn_go_back);
        //  标题
        toolbar_title = (TextView)findViewById(R.id.toolbar_title);
        toolbar_title.setText("注册");
        goback.setVisibility(View.VISIBLE);
        // 注册事件
        goback.setOnClickListener(this);
        // Only a fresh start adds RegisterStep1Fragment; on recreation the FragmentManager has
        // already restored it, and adding again would stack two copies in the container.
        if (savedInstanceState == null) {
            step1 = new RegisterStep1Fragment();
            this.addFragment(step1, R.id.container);
        } else {
            step1 = getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_back) {
            finish();
        }
    }

    /*
     * 将新的fragment添加到指定的id
    */
    public void addFragment(Fragment target, int id){

        FragmentManager fm = getSupportFragmentManager();
        //开始fragment事务
        FragmentTransaction ft = fm.beginTransaction();
        // No back stack entry is added, so system back closes the activity rather than removing
        // this fragment.
        ft.add(id, target);
        ft.commit();
    }

    /*
     * 隐藏step1后将新的fragment添加到指定的id
    */
    public void add2(Fragment target, int id){
        // Hiding step1 and adding the target are separate transactions, so the first step stays
        // attached but invisible beneath the new fragment.
        if (step1!= null){
            getSupportFragmentManager().beginTransaction().hide(step1).commit();
        }
        getSupportFragmentManager().beginTransaction().add(id, target).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session timing relies on onPause and onResume being reported in pairs for each
        // activity.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
