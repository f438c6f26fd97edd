/*
 * Hosts the password-change flow and does not edit passwords itself. onCreate sets the toolbar
 * title and back button. It then places one of two fragments in R.id.container based on the
 * signed-in user's set-pass flag. onResume and onPause report the screen to MobclickAgent
 * analytics.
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

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.fragment.UpdatePassFragment1;
import com.ez08.module.auth.fragment.UpdatePassFragment2;
import com.umeng.analytics.MobclickAgent;

import com.zs.app.R;

public class UpdateNewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Uses add rather than replace and no back stack, so each call puts one more fragment into the
     * container and Back finishes the activity.
     */
    public void addFragment(Fragment fragment, int layout) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(layout, fragment).commit();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if( id == R.id.btn_go_back ){
            finish();
        }
    }

    RelativeLayout goback;
    TextView toolbar_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        goback = (RelativeLayout) findViewById(R.id.btn_go_back);
        goback.setOnClickListener(this);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("修改密码");
        goback.setVisibility(View.VISIBLE);

        // 根据用户的设置密码标记来决定要加载哪一个片段
        if (savedInstanceState == null) {
            // A flag equal to "0" loads UpdatePassFragment2 and any other value loads
            // UpdatePassFragment1. equals is called on the flag, so getSetPassFlag must not return
            // null here.
            if(EzAuthHelper.getEZDrupalUser().getSetPassFlag().equals("0")){
                addFragment(  new UpdatePassFragment2(), R.id.container);

            } else{
                addFragment(  new UpdatePassFragment1(), R.id.container);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so each visible period of this screen is
        // reported as one session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
