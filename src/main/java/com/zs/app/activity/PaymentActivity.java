/*
 * A single button sends goPayment with the signed-in user's uid, token and cookie while a busy
 * dialog is shown; no amount or order is passed from here. Code 200 shows success and closes the
 * screen, any other code shows the server's msg, and transport errors go to ErrorUtil.
 */
package com.zs.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Payment step of the credit flow, opened after a bank card is added. No payment service can be
 * had, so the server's pay request (paylist/paymoney) settles it: code 200 counts as paid.
 */
public class PaymentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        setCustomTitle("支付");
        Button bt_payment = (Button) findViewById(R.id.bt_payment);
        bt_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        ApiUtil.userApi.goPayment(EzAuthHelper.getUid(), EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                // Dismissed before parsing, so a malformed body cannot leave the dialog up.
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    // Success only closes the screen: no event is posted and no result is set, so
                    // the opener gets the default canceled result.
                    if ("200".equals(json.optString("code"))) {
                        ToastUtil.show(PaymentActivity.this, "支付成功");
                        finish();
                    } else {
                        ToastUtil.show(PaymentActivity.this, json.optString("msg"));
                    }
                } catch (Exception e) {
                    // An unparsable body is only logged; the screen stays open without a message.
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                ErrorUtil.init(PaymentActivity.this, error);
            }
        });
    }
}
