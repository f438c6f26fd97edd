/*
 * Shows the return-goods request screen: onCreate only inflates activity_return_goods and sets its
 * title, without loading data or handling input.
 */
package com.zs.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zs.app.BaseActivity;
import com.zs.app.R;

public class ReturnGoodsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_goods);
        setCustomTitle("申请退货");
    }
}
