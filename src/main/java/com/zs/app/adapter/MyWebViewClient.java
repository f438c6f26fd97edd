/*
 * Decides which links a WebView keeps loading itself and which it hands to other apps through a
 * view intent. shouldOverrideUrlLoading returns false for pages the WebView should load. Other
 * links go through handleOtherwise to startActivity, which launches them from the WebViewActivity
 * given at construction.
 */
package com.zs.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zs.app.activity.WebViewActivity;

public class MyWebViewClient  extends WebViewClient {
    private IWebPageView mIWebPageView;
    private WebViewActivity mActivity;


    public MyWebViewClient(IWebPageView mIWebPageView) {
        this.mIWebPageView = mIWebPageView;
        // The page view passed in must be a WebViewActivity, or this cast throws.
        mActivity = (WebViewActivity) mIWebPageView;
    }



    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean methodReturn = false;
        if (TextUtils.isEmpty(url)==true){
            return false;
        }
        // For example, an https page loads in place, while an https link containing .apk and a
        // tel: link are both handed out and reported as consumed.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            if (url.contains(".apk")) {
                methodReturn =true;
                handleOtherwise(mActivity, url);
            }
            return methodReturn;
        }
        handleOtherwise(mActivity, url);
        return true;
    }

    // Opens the url in an external app, except for payment app schemes
    private void handleOtherwise(Activity activity, String url) {
        if (!url.contains("alipays")
                && !url.contains("weixin://wap/pay")
                && !url.contains("openapp.jdmobile")) {
            startActivity(url);
        }
    }




    private void startActivity(String url) {
        // Failures such as no app being able to open the link are only logged.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
