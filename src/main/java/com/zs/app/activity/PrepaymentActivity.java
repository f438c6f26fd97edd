/*
 * Shows the repayment screen: onCreate only inflates activity_prepayment and sets the title, with
 * no data loading or click handling.
 */
package com.zs.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zs.app.BaseActivity;
import com.zs.app.R;

//还款
public class PrepaymentActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepayment);
        setCustomTitle("还款");
    }
}
