/*
 * Reads three stored values on creation: creditName, creditCard and username. On a button tap, it
 * puts them into an OctopusParam and passes it to OctopusManager.b().a with a callback. When the
 * callback reports code 0 with a non-empty key, the key is posted to the server along with the
 * current token and cookie. A successful post then opens SecurityWebViewActivity, while any other
 * callback result asks the user to authenticate again.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.OnClick;

import cn.fraudmetrix.octopus.aspirit.bean.OctopusParam;
import cn.fraudmetrix.octopus.aspirit.main.OctopusManager;
import cn.fraudmetrix.octopus.aspirit.main.OctopusTaskCallBack;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SharedPreferencesHelper;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TaobaoCertificationActivity extends BaseActivity {
    /**
     * Created in onCreate before initData, which reads the three values from it.
     */
    private SharedPreferencesHelper helper;
    private String creditCard;
    private String creditName;
    private String userPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taobao_certification);
        setCustomTitle("淘宝认证");
        helper = SharedPreferencesHelper.getInstance(this);
        // The fields are filled once here, so later preference changes are not seen until the
        // activity is created again.
        initData();

    }

    /**
     * 支付宝授权认证
     */
    private void getTaobaoVerify() {
        final OctopusParam param = new OctopusParam();
        param.identityCode = creditCard;  //获取身份证号
        param.mobile = userPhone;  //获取手机号
        param.realName = creditName;     //获取姓名
        OctopusManager.b().a(this, "005003", "DS", param, new OctopusTaskCallBack() {
            @Override
            public void onCallBack(int code, String key) {
                Log.i("+++++++++++++", "onCallBack: "+code+"==="+key);
                // Only code 0 with a non-null, non-empty key continues. For example, code 0 with
                // key "" falls through to the retry toast.
                if (code == 0 && key != null && !key.equals("")) {
                    // The busy dialog appears only once the server call is about to start.
                    DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(TaobaoCertificationActivity.this);
                    String tongdun_key = key;
                    ApiUtil.noLoginApi.getAlipayVerify(tongdun_key, EzAuthHelper.getToken(),
                            EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
                                @Override
                                public void success(String o, Response response) {
                                    // The response body is ignored, and any successful result
                                    // opens the web view.
                                    startActivity(new Intent(TaobaoCertificationActivity.this,
                                            SecurityWebViewActivity.class));
                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Log.i("++++++++++++++", "failure: "+ error.toString());
                                    // The dialog is closed before ErrorUtil gets the failure.
                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                    ErrorUtil.init(TaobaoCertificationActivity.this,error);
                                }
                            });
                } else {
                    ToastUtil.show("请重新认证");
                }
            }
        });
    }


    private void initData() {
        creditName = helper.getValue("creditName");
        creditCard = helper.getValue("creditCard");
        userPhone = helper.getValue("username");
    }

    /**
     * This handler has a single button, still dispatched through a switch on the view id.
     */
    @OnClick(R.id.btn_payment)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_payment:
                getTaobaoVerify();
                break;
        }
    }
}
