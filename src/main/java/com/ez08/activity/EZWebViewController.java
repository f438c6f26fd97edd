/*
 * Shows a web page described by a serialized MapItem from the "cell" intent extra, with a title
 * bar and a collect toggle. onCreate reads the title, share flag, target URL, collection state and
 * node id from the item's map, sets up the toolbar, then loads the URL in a JavaScript-enabled
 * WebView. Tapping the collect area sends a flag or unflag request for the node. On success the
 * callback flips isCollected, redraws the button through initCollectionButton and broadcasts an
 * "updateList" action. The back control finishes the activity.
 */
package com.ez08.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.umeng.socialize.UMShareAPI;

import com.zs.app.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EZWebViewController extends AppCompatActivity implements View.OnClickListener {
    WebView webView;
    LinearLayout ll_collection;
    RelativeLayout rl_share_and_collection;
    RelativeLayout goback;
    TextView toolbar_title;
    TextView tv_collection;
    ImageView iv_collection;
    LinearLayout ll_share;
    /**
     * Read from the "cell" extra in onCreate and dereferenced there without a null check, so
     * starting this screen requires that extra.
     */
    public MapItem mapItem;
    private String shareTitle;
    private String shareContent;
    private String shareimgId;
    private String shareurl;
    /**
     * Must be set before initCollectionButton first runs, which onCreate guarantees; any value
     * other than "1" draws the uncollected look, and any value other than "0" makes a tap send
     * unflag.
     */
    private String isCollected;//字段isCollected取值0未收藏，1已收藏。字段没有取值则显示已收藏
    private String nid;
    /**
     * Starts empty so the replace and loadUrl at the end of onCreate still get a string when
     * neither target map supplies a URL.
     */
    String url = "";

    /**
     * Only the exact string "1" gives the selected icon, label and dark red colour; every other
     * value, including "0", gives the plain style. It runs once after onCreate sets the state and
     * again after each successful toggle.
     */
    private void initCollectionButton() {
        if (isCollected.equals("1")) {
            iv_collection.setImageResource(R.drawable.iv_collection_selected);
            tv_collection.setText("已收藏");
            tv_collection.setTextColor(getResources().getColor(R.color.dark_red));
        } else {
            iv_collection.setImageResource(R.drawable.iv_collection);
            tv_collection.setText("收藏");
            tv_collection.setTextColor(getResources().getColor(R.color.lable_item_style));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to the Umeng share API after the default handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_share) {
            // 分享按钮在此不做处理
        } else if (id == R.id.ll_collection) {
            // Only the exact string "0" takes the collect path; "1" and any other value send
            // unflag instead.
            if (isCollected.equals("0")) {//已取消收藏
                //收藏
                EzZoneHelper.parise("shoucang", nid, "flag", new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        isCollected = "1";
                        SystemUtils.show_msg(EZWebViewController.this, "收藏成功");
                        initCollectionButton();
                        Intent intent = new Intent();
                        // Sent only after a successful change, as an implicit broadcast with the
                        // "updateList" action and no extras.
                        intent.setAction("updateList");
                        sendBroadcast(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        isCollected = "0";
                        SystemUtils.show_msg(EZWebViewController.this, "收藏失败");
                    }
                });

            } else {//已收藏
                // Same request with "unflag" for the same nid; success sets the state to "0",
                // redraws and broadcasts like the collect path.
                EzZoneHelper.parise("shoucang", nid, "unflag", new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        isCollected = "0";
                        SystemUtils.show_msg(EZWebViewController.this, "取消收藏成功");
                        initCollectionButton();
                        Intent intent = new Intent();
                        intent.setAction("updateList");
                        sendBroadcast(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        isCollected = " 1";
                        SystemUtils.show_msg(EZWebViewController.this, "取消收藏失败");
                    }
                });
            }
        } else if (id == R.id.btn_go_back) {
            finish();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mapItem = (MapItem) getIntent().getSerializableExtra("cell");
        webView = (WebView) findViewById(R.id.webview);
        rl_share_and_collection = (RelativeLayout) findViewById(R.id.rl_share_and_collection);
        ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        tv_collection = (TextView) findViewById(R.id.tv_collection);
        goback = (RelativeLayout) findViewById(R.id.btn_go_back);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        // Visible by default; the share flag and the content_ check further down can hide it
        // again.
        rl_share_and_collection.setVisibility(View.VISIBLE);
        ll_share.setOnClickListener(this);
        ll_collection.setOnClickListener(this);
        goback.setVisibility(View.VISIBLE);
        goback.setOnClickListener(this);
        toolbar_title.setText("详情");


        // A present title replaces the default toolbar text.
        if (mapItem.getMap().get("title") != null) {
            Log.e("title", mapItem.getMap().get("title").toString());
            toolbar_title.setText(mapItem.getMap().get("title").toString());
        }

        // The share flag only acts when present: the literal "share" keeps the bar, and any other
        // value hides it. When the flag is absent the bar stays visible unless the content_ check
        // hides it.
        if (mapItem.getMap().get("share") != null) {
            if ("share".equals(mapItem.getMap().get("share"))) {
                rl_share_and_collection.setVisibility(View.VISIBLE);
            } else {
                rl_share_and_collection.setVisibility(View.GONE);
            }
        }

        // ezAction must be present and must be a MapItem, otherwise the next line throws.
        MapItem actionMap = (MapItem) mapItem.getMap().get("ezAction");
        if (actionMap.getMap().get("ezTargetData") != null) {
            url = ((MapItem) actionMap.getMap().get("ezTargetData")).getMap().get("ezDataUrl").toString();
            if (url != null && !url.startsWith("http")) {
                url = "http://" + url;
            }
        }
        // Checked after ezTargetData, so when both maps exist this URL wins.
        if (actionMap.getMap().get("targetData") != null) {
            url = ((MapItem) actionMap.getMap().get("targetData")).getMap().get("ezDataUrl").toString();
            if (url != null && !url.startsWith("http")) {
                url = "http://" + url;
            }
        }
        // A missing isCollected defaults to "1", so the button starts in the collected style.
        if (mapItem.getMap().get("isCollected") != null) {
            isCollected = mapItem.getMap().get("isCollected").toString();
        } else {
            isCollected = "1";
        }
        Log.e("isCollected",isCollected);
        if (mapItem.getMap().get("nid") != null) {
            nid = mapItem.getMap().get("nid").toString();
        }
        // Share fields are read only when content_ exists, and title and img must then also be
        // present because toString is called on them. Without content_ the bar is hidden, whatever
        // the share flag said.
        if (mapItem.getMap().get("content_") != null) {
            shareTitle = mapItem.getMap().get("title").toString();
            shareContent = mapItem.getMap().get("content_").toString();
            shareimgId = mapItem.getMap().get("img").toString();
            shareurl = url;
        } else {
            rl_share_and_collection.setVisibility(View.GONE);
        }

        // Runs after isCollected is set a few lines above.
        initCollectionButton();


        //获得WebView 的设置
        WebSettings webSettings = webView.getSettings();
         /*
         * 设置支持js脚本
          */
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // HTML-escaped ampersands are turned back into plain ones before loading, e.g.
        // "a=1&amp;b=2" becomes "a=1&b=2".
        String urls = url.replace("&amp;", "&");
        System.out.println(urls);
        webView.loadUrl(urls);
        // Clears the global pending action, the same field EzMainActivity runs and clears when it
        // is created.
        EZGlobalProperties.ad = null;
    }

    @Override
    protected void onPause() {

        webView.reload();
        super.onPause();

    }

    /**
     * The share text of activity_webview, which EZWebViewActivity shares with this screen; sharing
     * is not handled here.
     */
    public void share(View view) {
    }
}
