/*
 * Lists the user's guarantors in an EzTableView loaded from the user API by uid. Tapping the
 * toolbar "添加" text opens CreatedBondsmanActivity. The screen stays registered on the default
 * EventBus from onCreate to onDestroy, and each MyBondsManEvent reloads the list from the same
 * URL.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.entity.MyBondsManEvent;

import de.greenrobot.event.EventBus;

public class MyBondsManActivity extends BaseActivity {

    @BindView(R.id.recyclerview_info)
    EzTableView recyclerview_info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybondsman);
        setCustomTitle("担保人");
        toolbar_right_txt.setText("添加");
        btn_go_next.setVisibility(View.VISIBLE);
        toolbar_right_txt.setVisibility(View.VISIBLE);
        img_next.setVisibility(View.GONE);
        // Registration happens unconditionally, once per onCreate, and is paired with unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        recyclerview_info.setContentData(EZGlobalProperties.USER_URL + "userapi/get_bondsman_list?uid=" + EzAuthHelper.getUid());
        toolbar_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyBondsManActivity.this,CreatedBondsmanActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * EventBus calls this for MyBondsManEvent; the reload reads the uid again at call time.
     */
    public void onEvent(MyBondsManEvent event) {

        recyclerview_info.setContentData(EZGlobalProperties.USER_URL + "userapi/get_bondsman_list?uid=" + EzAuthHelper.getUid());
    }
}
