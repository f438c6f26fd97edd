/*
 * Shows either a remote URL or an HTML string in a Tencent smtt WebView. It closes with result 200
 * when the page reaches some return URLs or fires a JavaScript alert, and posts EventBus events so
 * other screens can refresh. onCreate reads the intent extras, inflates the layout and calls
 * initWebView, which sets up the WebView, installs both clients and copies the login cookie from
 * EzAuthHelper into the cookie store before loading. The type and agreement extras decide which
 * events follow a signing and whether Back closes the screen. InJavaScriptLocalObj is exposed to
 * pages as java_obj.
 */
package com.zs.app.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.entity.HeTongEvent;
import com.zs.app.entity.MineEvent;
import com.zs.app.entity.MyDanbaoEvent;
import com.zs.app.entity.OrderEvent;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.pbProgress)
    ProgressBar pbProgress;
    /**
     * HTML that is shown only when mUrl is null or empty.
     */
    private String data;
    private String title;
    private String mUrl;
    private String mHtmlText;
    /**
     * A type of main makes a signing return post OrderEvent and HeTongEvent; any other type posts
     * MyDanbaoEvent. When type or agreement is not null, Back and the back button do not close the
     * screen.
     */
    private String type;
    private String agreement;
    @BindView(R.id.btn_go_back)
    RelativeLayout btn_go_back;


    /**
     * Runs before setContentView, so title is ready when setCustomTitle is called.
     */
    private void getIntentData() {
        if (getIntent() != null) {
            mUrl = getIntent().getStringExtra("mUrl");
            data = getIntent().getStringExtra("data");
            title = getIntent().getStringExtra("title");
            type = getIntent().getStringExtra("type");
            agreement = getIntent().getStringExtra("agreement");
        }
    }


    private void initWebView() {

        // JavaScript, DOM storage and multiple windows are turned on so the pages opened here can
        // run scripts and open windows.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        // 与js交互
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        // Cookies are handled in two places: the initial load always sets the login cookie for
        // mUrl, while later navigations set it only for known hosts.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only whether a cookie exists is logged, never its value.
                String cookie = CookieManager.getInstance().getCookie(url);
                // 不输出cookie内容，只记录是否存在
                Log.e("webview", "Cookies = " + (cookie != null ? "[hidden]" : "null"));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When the URL is not empty and there is no hit-test result, the URL is loaded
                // straight into this view, and the cookie reset below is skipped.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                    view.loadUrl(url);
                    return true;
                }
                String cookie = EzAuthHelper.getCookie();
                try {
                    CookieSyncManager.createInstance(WebViewActivity.this);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    // Every cookie is cleared before the login cookie is set again, so the only
                    // cookie left is the one from EzAuthHelper.
                    cookieManager.removeSessionCookie();
                    cookieManager.removeAllCookie();
                    String cookie1 = cookie + "";
                    // For a host that is not listed, all cookies are still cleared here, but none
                    // is set again.
                    if (isSessionHost(url)) {
                        cookieManager.setCookie(url, cookie1);
                    }

                    CookieSyncManager.getInstance().sync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning the parent result lets the WebView go on with its normal handling of
                // the URL.
                return super.shouldOverrideUrlLoading(view, url);

            }
        });
        // 带进度的WebChromeClient
        webView.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, final JsResult jsResult) {
                System.out.println("onJsAlert");
                EventBus.getDefault().post(new MineEvent());
                EventBus.getDefault().post(new HeTongEvent());
                EventBus.getDefault().post(new MyDanbaoEvent());

                jsResult.cancel();
                setResult(200);
                finish();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the progress bar is hidden and the URL is checked against three markers
                // in turn; only the first match acts, and a URL matching none leaves the screen
                // open.
                if (newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);//加载完网页进度条消失
                    String url = webView.getUrl();
                    // The screen closes first and then posts events chosen by type: main posts
                    // OrderEvent and HeTongEvent, and anything else, including null, posts
                    // MyDanbaoEvent.
                    if (url.contains("sign/return")) {//签章完成
                        setResult(200);
                        finish();
                        if (type != null && type.equals("main")) {
                            EventBus.getDefault().post(new OrderEvent());
                            EventBus.getDefault().post(new HeTongEvent());
                        } else {
                            EventBus.getDefault().post(new MyDanbaoEvent());
                        }
                    } else if (url.contains("zqht_return_bcxy")) {//补充协议
                        setResult(200);
                        finish();
                        EventBus.getDefault().post(new OrderEvent());
                    } else if (url.contains("zmxy_cert")) {//授信认证
                        setResult(200);
                        finish();
                        EventBus.getDefault().post(new MineEvent());
                        Toast.makeText(WebViewActivity.this, "授信成功", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    // Below 100 the bar only moves forward; it is hidden only when progress
                    // reaches 100.
                    pbProgress.setProgress(newProgress);
                }

            }
        });

      // On the first load the login cookie is set for mUrl without the host check used for later
      // navigations.
      if (mUrl != null && !mUrl.isEmpty()) {
            // webview加cookie
            String cookie = EzAuthHelper.getCookie();
            try {
                CookieSyncManager.createInstance(this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
                String cookie1 = cookie + "";
                cookieManager.setCookie(mUrl, cookie1);

                CookieSyncManager.getInstance().sync();
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView.loadUrl(mUrl);
        } else {
            // A null base URL means the HTML string has no origin to resolve relative links
            // against.
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }
        // The bar is shown after loading starts and is hidden in onProgressChanged when progress
        // reaches 100.
        pbProgress.setVisibility(View.VISIBLE);
    }

    /**
     * A URL counts as a session host when its host matches the host of mUrl or of
     * EZGlobalProperties.USER_URL, ignoring case; for example Api matches api. A URL with no host
     * returns false.
     */
    private boolean isSessionHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        if (mUrl != null && host.equalsIgnoreCase(Uri.parse(mUrl).getHost())) {
            return true;
        }
        return EZGlobalProperties.USER_URL != null
                && host.equalsIgnoreCase(Uri.parse(EZGlobalProperties.USER_URL).getHost());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_web_view);
        btn_go_back.setOnClickListener(this);
        setCustomTitle(title);
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Loading an empty URL stops the current page, and detaching the view from its parent
            // comes before destroy. Setting the field to null makes this block run only once.
            webView.loadUrl("");//停止加载
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. It finishes the screen only when type and agreement are
        // both null; otherwise it shows a toast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (type == null && agreement == null) {
                finish();
            } else {
                Toast.makeText(WebViewActivity.this, "合同签署中，请勿连续操作", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView together with the activity stops page activity while the screen is
        // not visible.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        // Any orientation other than landscape is forced to portrait each time the screen resumes.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go_back:
                // Uses the same rule as the hardware back key, so both ways out are blocked while
                // type or agreement is set.
                if (type == null && agreement == null) {
                    finish();
                } else {
                    Toast.makeText(WebViewActivity.this, "合同签署中，请勿连续操作", Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }

    /**
     * Pages call this object through the java_obj name; it works on the page source that the page
     * passes in.
     */
    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getSource(String html) {
            String showSourceCode = html;
            //通过正则表达式，从html源码中抓取<p>标签内的内容
            Pattern pattern = Pattern.compile("<p.*?>(.*?)</p>");
            Matcher matcher = pattern.matcher(html);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                sb.append(matcher.group(1));
            }
            mHtmlText = sb.toString();
            Log.e("mHtmlText", sb.toString());
            // The whole source is checked, and fail is tested first, so a page that contains both
            // words shows fail and stays open.
            if (showSourceCode.contains("fail")) {
                Toast.makeText(WebViewActivity.this, "fail", Toast.LENGTH_SHORT).show();
            } else if (showSourceCode.contains("success")) {
                Toast.makeText(WebViewActivity.this, "success", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
