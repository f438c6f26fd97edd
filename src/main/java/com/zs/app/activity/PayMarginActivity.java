/*
 * Shows the deposit amount passed in as text. On a button press it sends a pay request for the
 * order with the fixed type order_cash_pledge while a busy dialog is shown. A code 200 reply posts
 * OrderEvent so its listeners can reload, then closes the screen. Any other code shows the
 * server's msg and leaves the screen open.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.entity.OrderEvent;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Pays an order's deposit (extras orderid, price). No payment service can be had, so the server's
 * pay request (type order_cash_pledge) settles it: a reply with code 200 counts as paid.
 */
public class PayMarginActivity extends BaseActivity {

    /**
     * Null if the starting intent lacked the extra; it is sent to the server unchanged.
     */
    private String orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_margin);
        setCustomTitle("交纳保证金");
        Intent intent = getIntent();
        orderid = intent.getStringExtra("orderid");
        String price = intent.getStringExtra("price");
        ((TextView) findViewById(R.id.txt_margin_price)).setText((price == null ? "" : price) + " 元");
        Button bt_pay = (Button) findViewById(R.id.bt_pay);
        bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        // Unlike PayActivity, this sets no result for the caller and posts no MineEvent.
        ApiUtil.userApi.getOrderPayinfo("zfb", "order_cash_pledge", "0", orderid,
                EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                    @Override
                    public void success(String result, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        try {
                            JSONObject json = new JSONObject(result);
                            if ("200".equals(json.optString("code"))) {
                                ToastUtil.show(PayMarginActivity.this, "保证金交纳成功");
                                EventBus.getDefault().post(new OrderEvent());
                                finish();
                            } else {
                                ToastUtil.show(PayMarginActivity.this, json.optString("msg"));
                            }
                        } catch (Exception e) {
                            // A body that is not JSON lands here: the dialog is already closed,
                            // but the user sees no message.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // Network or HTTP failures are reported through ErrorUtil with this screen
                        // as the context.
                        ErrorUtil.init(PayMarginActivity.this, error);
                    }
                });
    }
}
