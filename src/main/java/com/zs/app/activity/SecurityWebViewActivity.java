/*
 * Runs the social-insurance verification step of an application inside a WebView. On creation it
 * shows a notice dialog. It then builds a signed JSON payload from the stored phone number, the
 * user id and the current time, and loads a URL that carries it as passback_params. The WebView
 * client watches each navigation for the callback address; reaching it sets result 200, finishes
 * and opens XueliCreditActivity. The skip link leads to the same screen after a confirmation.
 * Lifecycle overrides pause, resume and tear down the bound WebView.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.MD5;
import com.ez08.tools.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.bean.SecurityBean;
import com.zs.app.utils.DateUtils;

import java.net.URLEncoder;

/**
 * 申请的时候社保认证的界面
 */


public class SecurityWebViewActivity extends BaseActivity {

    /**
     * Filled in initData just before initWebView loads it, so it holds the complete address with
     * the encoded payload.
     */
    private String mUrl = "";//请求的URL
    @BindView(R.id.tv_skip)
    TextView tv_skip;
    @BindView(R.id.pbProgress)
    ProgressBar pbProgress;
    @BindView(R.id.webview)
    WebView webView;
    /**
     * Set in onCreate before initData runs, because initData reads the stored phone number through
     * it.
     */
    private SharedPreferencesHelper helper;
    private String userPhone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_web_view);
        setCustomTitle("社保认证");
        // The skip link is hidden by default in the layout or base screen and shown here; its
        // click goes to onViewClicked.
        tv_skip.setVisibility(View.VISIBLE);
        helper = SharedPreferencesHelper.getInstance(this);
        initData();

    }

    private void initData() {

        initPopout();
        // The phone number stored under "username" goes into the payload as is.
        userPhone = helper.getValue("username");
        long curTime = DateUtils.dateToLong(DateUtils.getCurrentTime());
        // The hash covers the user id together with the same curTime value that is placed in the
        // bean next to it.
        String md5 = MD5.getMd5(EzAuthHelper.getUid() + curTime);
        SecurityBean securityBean = new SecurityBean(userPhone,curTime,md5);
        // The JSON is URL-encoded with the platform default charset by the one-argument
        // URLEncoder.encode, so it travels as a single query value. The cb parameter is the
        // address that shouldOverrideUrlLoading later recognizes.
        String univerjson = new Gson().toJson(securityBean);
        mUrl = "https://open.shujumohe.com/box/she_bao?box_token=YOUR_BOX_TOKEN&passback_params="
                + URLEncoder.encode(univerjson)+ "&cb=https://www.leaseshop.example/";
        initWebView();
    }

    /**
     * 弹窗提示
     */
    private void initPopout() {
        // Any failure while building or showing the dialog is caught and printed, so initData
        // still goes on to load the page.
        try {
            new CircleDialog.Builder(this)
                    .setTitle("提示")
                    .setText("验证社保将有助于您取得授信额度，若无社保您可跳过。")
                    .setTextColor(getResources().getColor(R.color.color_deep_default))
                    .setPositive("知道了", null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWebView() {


        // 使用默认缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // 允许JavaScript自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置是否允许执行JavaScript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置是否支持变焦
        webView.getSettings().setSupportZoom(true);
        // 使用内置的缩放控件
        webView.getSettings().setBuiltInZoomControls(true);
        // Together with overview mode below, pages lay out at their declared width and are then
        // scaled to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        //屏幕自适应网页,
        webView.getSettings().setLoadWithOverviewMode(true);
        // 启动应用缓存
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setSupportMultipleWindows(true);

        webView.loadUrl(mUrl);

        // The verification pages load in this view as they follow one another; a URL containing
        // "leaseshop" ends the flow and is not loaded.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // 回调地址表示认证流程结束
                if (s.contains("leaseshop")) {
                    // Result code 200 is set before finish so that it reaches an activity that
                    // started this one for a result.
                    setResult(200);
                    finish();
                    startActivity(new Intent(getApplication(), XueliCreditActivity.class));
                }

                // Returning true keeps the WebView from loading the callback address; false lets
                // every other URL load in this same view.
                return s.contains("leaseshop");
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                //动态显示loading进度
                if (i == 100) {
                    // At 100 the bar is hidden, and nothing in this class shows it again, so later
                    // page loads run without it.
                    pbProgress.setVisibility(View.GONE);
                } else {
                    pbProgress.setProgress(i);
                }
            }
        });
        // Made visible once setup is done, so progress shows from the first load.
        pbProgress.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached from its parent before destroy, and the field is nulled afterwards
        // so no later call reaches a destroyed view.
        if (webView != null) {
            webView.loadUrl("");
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // resumeTimers restarts JavaScript timers, which Android WebView shares across every
        // WebView in the process.
        webView.resumeTimers();
        // Portrait is forced unless landscape was requested explicitly.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @OnClick(R.id.tv_skip)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_skip:
                // Confirming opens XueliCreditActivity without finishing this activity or setting
                // a result, unlike the callback path; cancelling only closes the dialog.
                new CircleDialog.Builder(this)
                        .setTitle("提示")
                        .setText("确定跳过社保认证吗？")
                        .setTextColor(getResources().getColor(R.color.color_deep_default))
                        .setWidth(0.7f)
                        .setPositive("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(SecurityWebViewActivity.this, XueliCreditActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegative("取消", null)
                        .show();
                break;
        }
    }
}
