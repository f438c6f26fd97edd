/*
 * Hosts a WebView that loads a URL given at creation, optionally with extra request headers, and
 * shows a progress bar until loading reaches 100. The factory methods set the url and header
 * fields, and onCreateView reads them when it builds the view. JavaScript and pop-up windows are
 * enabled, and on Lollipop and later mixed http and https content is allowed.
 */
package com.ez08.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zs.app.R;

import java.util.Map;

public class WebViewFragment extends Fragment implements View.OnClickListener {
    WebView webView;
    /**
     * Starts as empty text.
     */
    String url = "";
    /**
     * When null, the page loads with no extra headers.
     */
    Map<String, String> header;
    private ProgressBar pbProgress;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment f = new WebViewFragment();
        f.url = url;
        return f;
    }

    public static WebViewFragment newInstance(String url, Map<String, String> header) {
        WebViewFragment f = new WebViewFragment();
        f.url = url;
        f.header = header;
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_webview, null);

        //加载进度条
        pbProgress = (ProgressBar) v.findViewById(R.id.progressBar);
        webView = (WebView) v.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        // Progress runs from 0 to 100, the range WebChromeClient reports.
        pbProgress.setMax(100);
        //允许http和https的混合内容
        //setMixedContentMode(0)允许加载任何类型的Content
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                //判断进度条是否到达100，到达后就隐藏掉
                if(newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    //否则更新进度
                    pbProgress.setProgress(newProgress);
                }
            }

        });

        // Unescapes HTML ampersands, for example "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        String _url = url.replace("&amp;", "&");
        System.out.println(_url);
        // The two loadUrl forms differ only in whether the header map is sent with the request.
        if (header == null) {
            webView.loadUrl(_url);
        } else {
            webView.loadUrl(_url, header);
        }

        return v;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPause() {
        // Each pause reloads the current page.
        webView.reload();

        super.onPause();
    }

    /**
     * 刷新整个页面
     */
    public void refresh() {
        // Reloads the current page in place; webView is only set once onCreateView has run.
        webView.reload();
    }
}
