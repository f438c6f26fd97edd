/*
 * Shows the withdrawal history by giving the list view a URL made of EZGlobalProperties.USER_URL
 * plus a fixed API path.
 */
package com.zs.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.BindView;

import com.ez08.tools.EZGlobalProperties;
import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity;
import com.zs.app.R;

// 提现历史
public class WithdrawalHistoryActivity extends BaseActivity {
    @BindView(R.id.recyclerview_info)
    EzTableView recyclerview_info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_history);
        setCustomTitle("提现历史");

        // The path is appended with no separator, so USER_URL must end in a slash for the address
        // to be valid.
        recyclerview_info.setContentData(EZGlobalProperties.USER_URL + "userapi/get_forward_list");
    }
}
