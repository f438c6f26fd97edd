/*
 * Reads the order id, pay type and total from the starting intent, shows the total, and on a
 * button press sends one pay request while a busy dialog is shown. A monthpay type goes to
 * getMonthPayinfo with the formatted total as the amount; every other type goes to getOrderPayinfo
 * with the type itself. A reply with code 200 posts OrderEvent and MineEvent so their listeners
 * can reload, then returns RESULT_OK to the caller and closes. Any other code shows the server's
 * msg.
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
import com.zs.app.entity.MineEvent;
import com.zs.app.entity.OrderEvent;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.utils.Util;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Pays an amount of an order. Extras: orderId, paytype (order_lgjk, order_init_pay, chang_plan,
 * order_prepayment, or monthpay for a month bill) and totalprice. No payment service can be had,
 * so the server's pay request itself settles it: a reply with code 200 counts as paid.
 */
public class PayActivity extends BaseActivity {

    private String orderId;
    private String paytype;
    private double totalprice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setCustomTitle("支付");
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        paytype = intent.getStringExtra("paytype");
        // A missing extra gives 0, so the screen shows the formatted zero and a monthpay request
        // would send that as its amount.
        totalprice = intent.getDoubleExtra("totalprice", 0);
        ((TextView) findViewById(R.id.txt_pay_amount)).setText(Util.decimalFormat(totalprice) + " 元");
        Button bt_pay = (Button) findViewById(R.id.bt_pay);
        bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        // Each callback branch dismisses this dialog before doing anything else, so a reply that
        // fails to parse still closes it.
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        Callback<String> callback = new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    // optString returns "" for a missing code, which falls to the else branch. A
                    // body that is not JSON throws and is only printed, which leaves the screen
                    // open with no message.
                    if ("200".equals(json.optString("code"))) {
                        ToastUtil.show(PayActivity.this, "支付成功");
                        EventBus.getDefault().post(new OrderEvent());
                        EventBus.getDefault().post(new MineEvent());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.show(PayActivity.this, json.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                // Transport and HTTP errors go to ErrorUtil; the screen stays open so the user can
                // press pay again.
                ErrorUtil.init(PayActivity.this, error);
            }
        };
        if ("monthpay".equals(paytype)) {
            ApiUtil.userApi.getMonthPayinfo("zfb", Util.decimalFormat(totalprice), "0", orderId,
                    EzAuthHelper.getToken(), EzAuthHelper.getCookie(), callback);
        } else {
            ApiUtil.userApi.getOrderPayinfo("zfb", paytype, "0", orderId,
                    EzAuthHelper.getToken(), EzAuthHelper.getCookie(), callback);
        }
    }
}
