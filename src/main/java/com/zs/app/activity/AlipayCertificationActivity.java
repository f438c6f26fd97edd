/*
 * Shows the certification screen under a fixed title and, when the payment button is clicked,
 * opens ZhiMaXiYongActivity and closes itself.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zs.app.BaseActivity;
import com.zs.app.R;

/**
 * Alipay (Zhima credit) certification: its one button opens the Zhima credit form.
 */
public class AlipayCertificationActivity extends BaseActivity {

    ImageView btn_payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_certification);
        setCustomTitle("支付宝认证");
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_payment:
                startActivity(new Intent(this, ZhiMaXiYongActivity.class));
                // finish() after starting the form removes this screen from the back stack, so
                // leaving the form goes to the screen below rather than back here.
                finish();
                break;
        }
    }
}
