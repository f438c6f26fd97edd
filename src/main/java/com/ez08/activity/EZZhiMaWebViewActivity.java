/*
 * Shows an article web page built from a MapItem in the "ezAction" extra or, when that is absent,
 * from the fields of an EZDrupalEntity in "entity". onCreate sets the title, the share/collect bar
 * and the collection state. It then loads field_article_url in a WebView with JavaScript, DOM
 * storage and a progress bar. The collect toggle sends a flag or unflag request, then redraws and
 * broadcasts "updateList" on success. Leaving the screen by the back control, system back or any
 * JavaScript alert goes through doFinish, which refetches and caches the user's personal data
 * before finishing.
 */
package com.ez08.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.umeng.socialize.UMShareAPI;

import com.zs.app.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EZZhiMaWebViewActivity extends AppCompatActivity implements View.OnClickListener {
    WebView webView;
    LinearLayout ll_collection;
    RelativeLayout rl_share_and_collection;
    RelativeLayout goback;

    TextView tv_collection;
    ImageView iv_collection;
    LinearLayout ll_share;
    public MapItem mapItem;
    private String shareTitle;
    private String shareContent = " ";
    private String shareimgId;
    private String shareurl;
    private String isCollected;//字段isCollected取值0未收藏，1已收藏。字段没有取值则显示已收藏
    private String nid;
    TextView titleText;
    String title;
    String url = "";
    /**
     * Used as the map source when ezAction is missing; its title also overrides the map's when
     * both extras exist.
     */
    private EZDrupalEntity entity;
    /**
     * Filled from onProgressChanged and hidden once a load reaches 100.
     */
    private ProgressBar pbProgress;

    /**
     * Only the exact string "1" gives the selected icon, label and dark red colour; every other
     * value gives the plain style. It runs after onCreate sets the state and after each successful
     * toggle.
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
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_share) {
            // 分享按钮在此不做处理
        } else if (id == R.id.ll_collection) {
            // Only the exact string "0" sends a collect request; any other value sends unflag.
            if (isCollected.equals("0")) {//已取消收藏
                //收藏
                EzZoneHelper.parise("shoucang", nid, "flag", new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        isCollected = "1";
                        SystemUtils.show_msg(EZZhiMaWebViewActivity.this, "收藏成功");
                        initCollectionButton();
                        Intent intent = new Intent();
                        // Sent only on success, as an implicit broadcast with the "updateList"
                        // action and no extras.
                        intent.setAction("updateList");
                        sendBroadcast(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        isCollected = "0";
                        SystemUtils.show_msg(EZZhiMaWebViewActivity.this, "收藏失败");
                    }
                });

            } else {//已收藏
                // Unflag for the same nid; success sets the state to "0", redraws and broadcasts
                // like the collect path.
                EzZoneHelper.parise("shoucang", nid, "unflag", new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        isCollected = "0";
                        SystemUtils.show_msg(EZZhiMaWebViewActivity.this, "取消收藏成功");
                        initCollectionButton();
                        Intent intent = new Intent();
                        intent.setAction("updateList");
                        sendBroadcast(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        isCollected = " 1";
                        SystemUtils.show_msg(EZZhiMaWebViewActivity.this, "取消收藏失败");
                    }
                });
            }
        } else if (id == R.id.btn_go_back) {
            // The back control does not finish directly; doFinish finishes only after the
            // personal-data request returns.
            doFinish();
        }
    }


    /**
     * The activity stays open behind a busy dialog until getPersonInfo's callback finishes it, on
     * success and on failure alike.
     */
    public void doFinish() {
        getPersonInfo();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mapItem = (MapItem) getIntent().getSerializableExtra("ezAction");
        entity  = (EZDrupalEntity) getIntent().getSerializableExtra("entity");

        pbProgress = (ProgressBar)findViewById(R.id.progressBar);

        // With no ezAction, the entity's field map is wrapped in a new MapItem so the rest of
        // onCreate reads one map either way. If both extras are missing, entity.getFields throws.
        if(mapItem == null){
            mapItem = new MapItem();
            mapItem.setMap(entity.getFields());
        }

        webView = (WebView) findViewById(R.id.webview);
        rl_share_and_collection = (RelativeLayout) findViewById(R.id.rl_share_and_collection);
        ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        tv_collection = (TextView) findViewById(R.id.tv_collection);
        goback = (RelativeLayout) findViewById(R.id.btn_go_back);


        if(mapItem != null){
            title = (String) mapItem.getMap().get("title");
        }
        // Checked second, so the entity's title wins over the map's when both extras exist.
        if(entity != null){
            title = (String) entity.getFiledValue("title");
        }

        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(title);



        // Shown by default; the share flag or the content_ check can hide it below.
        rl_share_and_collection.setVisibility(View.VISIBLE);
        ll_share.setOnClickListener(this);
        ll_collection.setOnClickListener(this);
        goback.setVisibility(View.VISIBLE);
        goback.setOnClickListener(this);


        // Only the literal "share" keeps the bar when the flag is present; any other value hides
        // it.
        if (mapItem.getMap().get("share") != null) {
            if ("share".equals(mapItem.getMap().get("share"))) {
                rl_share_and_collection.setVisibility(View.VISIBLE);
            } else {
                rl_share_and_collection.setVisibility(View.GONE);
            }
        }

        url = mapItem.getMap().get("field_article_url").toString();


        // A missing isCollected defaults to "1", so the button starts in the collected style.
        if (mapItem.getMap().get("isCollected") != null) {
            isCollected = mapItem.getMap().get("isCollected").toString();
        } else {
            isCollected = "1";
        }
        Log.e("isCollected", isCollected);
        if (mapItem.getMap().get("nid") != null) {
            nid = mapItem.getMap().get("nid").toString();
        }
        // Without content_ the bar is hidden. With it, title and img must also exist because
        // toString is called on them.
        if (mapItem.getMap().get("content_") != null) {
            shareTitle = mapItem.getMap().get("title").toString();
            shareContent = mapItem.getMap().get("content_").toString();
            shareimgId = mapItem.getMap().get("img").toString();
            shareurl = url;
        } else {
            rl_share_and_collection.setVisibility(View.GONE);
        }

        // These article fields then override the image, URL and title share values whether or not
        // content_ was present. They do not make a hidden bar visible again.
        if(mapItem.getMap().get("field_article_img") != null){
            shareimgId = mapItem.getMap().get("field_article_img").toString();
        }
        if(mapItem.getMap().get("field_article_url") != null){
            shareurl = mapItem.getMap().get("field_article_url").toString();
        }
        if(mapItem.getMap().get("title") != null){
            shareTitle = mapItem.getMap().get("title").toString();
        }


        // Runs after isCollected is set above.
        initCollectionButton();


        //获得WebSettings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        // Lets loaded pages use the DOM localStorage and sessionStorage APIs.
        webSettings.setDomStorageEnabled(true);

        // setMixedContentMode exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许http和https混合使用
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Replaced a few lines below by the client with SSL handling, since a WebView keeps only
        // the last client set.
        webView.setWebViewClient(new WebViewClient());

        // Matches the 0 to 100 scale that onProgressChanged reports.
        pbProgress.setMax(100);

        //为WebView设置一个WebChromeClient，提供进度变化信息onProgressChanged
        webView.setWebChromeClient(new WebChromeClient() {
            //拦截JS的警告框
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Any JavaScript alert is treated as a request to leave: no dialog appears and
                // doFinish runs.
                System.out.println("onJsAlert");
                doFinish();
                // Returning true stops the WebView from showing its own alert dialog.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden rather than filled. Nothing shows it again, so later
                // loads, such as the reload in onPause, run without a visible bar.
                if (newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    pbProgress.setProgress(newProgress);
                }
            }
        });

        //为WebView设置一个WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });
        // Escaped ampersands are restored before loading, e.g. "a=1&amp;b=2" becomes "a=1&b=2".
        String urls = url.replace("&amp;", "&");
        System.out.println(urls);
        webView.loadUrl(urls);
        // Clears the global pending action that EzMainActivity otherwise runs on creation.
        EZGlobalProperties.ad = null;
    }


    @Override
    protected void onPause() {
        webView.reload();
        super.onPause();
    }

    /**
     * Shows a busy dialog and requests personal data for the current uid. On success it stores the
     * raw response under appid + "_user_json" in shared preferences and calls updateMyInfo. Both
     * outcomes dismiss the dialog and then finish.
     */
    private void getPersonInfo() {
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // The cache write and updateMyInfo happen before finish, so they complete while
                // this activity is still alive.
                SharedPreferencesHelper.getInstance(EZZhiMaWebViewActivity.this).setValue(EZGlobalProperties.appid + "_user_json", s);
                EzAuthHelper.updateMyInfo();
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // System back also goes through doFinish rather than the default finish, so the busy
        // dialog shows and finishing waits for the request.
        doFinish();
    }

    int i = 1;

    public void share(View view) {
    }
}
