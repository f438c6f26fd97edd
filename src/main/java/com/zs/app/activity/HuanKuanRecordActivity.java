/*
 * Screen for the repayment-record list, whose single table is given the endpoint that supplies its
 * rows.
 */
package com.zs.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.BindView;

import com.ez08.tools.EZGlobalProperties;
import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity;
import com.zs.app.R;

public class HuanKuanRecordActivity extends BaseActivity {

    @BindView(R.id.recyclerview_info)
    EzTableView recyclerview_info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huankuan_record);
        setCustomTitle("还款记录");

        // Passes the table a URL string built on EZGlobalProperties.USER_URL rather than parsed
        // rows, unlike LateListActivity, which fetches and parses itself.
        recyclerview_info.setContentData(EZGlobalProperties.USER_URL + "userapi/get_ez_pay_list");
    }
}
