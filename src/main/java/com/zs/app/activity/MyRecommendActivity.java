/*
 * Shows the logged-in user's recommendation list. onCreate builds a request address from the
 * shared user base URL, the recommend-list path and the user's id from EzAuthHelper. It then hands
 * that address to the EzTableView through setContentData.
 */
package com.zs.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.BindView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity;
import com.zs.app.R;

public class MyRecommendActivity extends BaseActivity {
    @BindView(R.id.recyclerview_info)
    EzTableView recyclerview_info;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiy_my_recommend);
        setCustomTitle("我的推荐");

        String url = EZGlobalProperties.USER_URL + "userapi/get_recommend_list?uid=" + EzAuthHelper.getUid();
        recyclerview_info.setContentData(url);


    }
}
