/*
 * Shows a web page in a WebView with a title bar, a back button and an optional bar holding share
 * and favourite controls. onCreate takes a serialized MapItem from the "ezAction" extra, or builds
 * one from the fields of the "entity" extra, and reads the URL, title, node id, favourite state
 * and share data from its map. The favourite button changes the server state through EzZoneHelper
 * and, on success, updates the button and broadcasts "updateList". The share button opens the
 * Umeng share board and sends a web link built from the fields read in onCreate.
 */
package com.ez08.activity;

import android.content.Intent;
import android.os.Build;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import com.zs.app.R;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EZWebViewActivity extends AppCompatActivity implements View.OnClickListener {

    TextView titleText;
    LinearLayout ll_collection;
    LinearLayout ll_share;
    ImageView iv_collection;
    TextView tv_collection;
    RelativeLayout goback;
    public MapItem mapItem;
    private ProgressBar pbProgress;
    private String nid;
    private String isCollected;//"0"  未收藏    "1" 收藏
    /**
     * Filled in onCreate, where later map keys overwrite earlier ones; they are read only when a
     * platform is chosen on the share board.
     */
    private String shareurl, shareTitle, shareimgId;

    String title;
    private EZDrupalEntity entity;

    private void initCollectionButton() {
        // Only the exact value "1" shows the selected icon and dark red label; any other non-null
        // value shows the plain icon and label.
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

    /**
     * 监听回调结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Umeng share API, which needs it to complete share flows that
        // return through another activity.
        UMShareAPI.get(EZWebViewActivity.this).onActivityResult(requestCode, resultCode, data);

    }

    int i = 1;
    RelativeLayout rl_share_and_collection;
    /**
     * Defaults to a single space and is replaced only when the map has a "content_" entry; it
     * becomes the description of the shared link.
     */
    private String shareContent = " ";

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_share) {
            share(view);
        } else {
            if (id == R.id.ll_collection) {
                //收藏和取消收藏
                if (isCollected.equals("0")) {//未收藏，收藏
                    // The request is asynchronous, so isCollected and the button change only in
                    // these callbacks, after the server replies.
                    EzZoneHelper.parise("shoucang", nid, "flag", new retrofit.Callback<String>() {
                        @Override
                        public void success(String json, Response response) {
                            isCollected = "1";
                            SystemUtils.show_msg(EZWebViewActivity.this, "收藏成功");
                            initCollectionButton();
                            Intent intent = new Intent();
                            intent.setAction("updateList");
                            // Tells any registered receivers that the favourites changed so they
                            // can reload their lists.
                            sendBroadcast(intent);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure the state stays "0" and the button is left unchanged.
                            isCollected = "0";
                            SystemUtils.show_msg(EZWebViewActivity.this, "收藏失败");
                        }
                    });

                } else {
                    // Any value other than "0", including the default "1", sends an unflag
                    // request.
                    EzZoneHelper.parise("shoucang", nid, "unflag", new retrofit.Callback<String>() {
                        @Override
                        public void success(String json, Response response) {
                            isCollected = "0";
                            SystemUtils.show_msg(EZWebViewActivity.this, "取消收藏成功");
                            initCollectionButton();
                            Intent intent = new Intent();
                            intent.setAction("updateList");
                            sendBroadcast(intent);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            isCollected = " 1";
                            SystemUtils.show_msg(EZWebViewActivity.this, "取消收藏失败");
                        }
                    });

                }
            } else if (id == R.id.btn_go_back) {
                finish();
            }
        }
    }

    /**
     * Reports each outcome of a share with a long toast; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(EZWebViewActivity.this, "成功了", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(EZWebViewActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(EZWebViewActivity.this, "取消了", Toast.LENGTH_LONG).show();

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // "ezAction" takes priority; the "entity" extra is used to build the map only when
        // "ezAction" is missing, and in that case it must be present.
        mapItem = (MapItem) getIntent().getSerializableExtra("ezAction");
        entity = (EZDrupalEntity) getIntent().getSerializableExtra("entity");
        pbProgress = (ProgressBar) findViewById(R.id.progressBar);
        if (mapItem == null) {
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
        // mapItem is never null at this point; when an entity was passed, its title field
        // overrides the map's title.
        if (mapItem != null)
            title = (String) mapItem.getMap().get("title");
        if (entity != null)
            title = (String) entity.getFiledValue("title");
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(title);

        rl_share_and_collection.setVisibility(View.VISIBLE);
        ll_share.setOnClickListener(this);
        ll_collection.setOnClickListener(this);

        goback.setVisibility(View.VISIBLE);
        goback.setOnClickListener(this);

        // A "share" entry hides the share and favourite bar unless its value is exactly "share";
        // without the entry the bar stays visible, although the "content_" check below can still
        // hide it.
        if (mapItem.getMap().get("share") != null) {
            if ("share".equals(mapItem.getMap().get("share"))) {
                rl_share_and_collection.setVisibility(View.VISIBLE);
            } else {
                rl_share_and_collection.setVisibility(View.GONE);
            }
        }

        if (mapItem.getMap().get("field_article_url") != null) {
            // url keeps its empty default when the key is missing, and that empty string is what
            // gets loaded.
            url = mapItem.getMap().get("field_article_url").toString();
        }
        //处理收藏按钮
        if (mapItem.getMap().get("isCollected") != null) {
            isCollected = mapItem.getMap().get("isCollected").toString();
        } else {
            // A missing entry counts as already favourited, so the first tap sends an unflag
            // request.
            isCollected = "1";
        }
        Log.e("isCollected", isCollected);

        /*处理传递的nid参数*/
        if (mapItem.getMap().get("nid") != null) {
            // nid stays null when the entry is missing, and it is passed as-is to the favourite
            // requests.
            nid = mapItem.getMap().get("nid").toString();
        }

        // A "content_" entry marks the item as shareable; "title" and "img" must then be present
        // too, since toString is called on them without a check. Without it the bar is hidden.
        if (mapItem.getMap().get("content_") != null) {
            shareTitle = mapItem.getMap().get("title").toString();
            shareContent = mapItem.getMap().get("content_").toString();
            shareimgId = mapItem.getMap().get("img").toString();
            shareurl = url;
        } else {
            rl_share_and_collection.setVisibility(View.GONE);
        }

        // These keys, when present, overwrite the share values set above; for example, shareimgId
        // takes field_article_img over img.
        if (mapItem.getMap().get("field_article_img") != null) {
            shareimgId = mapItem.getMap().get("field_article_img").toString();
        }
        if (mapItem.getMap().get("field_article_url") != null) {
            shareurl = mapItem.getMap().get("field_article_url").toString();
        }
        if (mapItem.getMap().get("title") != null) {
            shareTitle = mapItem.getMap().get("title").toString();
        }

        // Called only after isCollected has been set, because the button state is read from it.
        initCollectionButton();

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        pbProgress.setMax(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets http resources load on https pages; this setting only exists from Lollipop on,
            // hence the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden, and nothing here shows it again, so later loads in
                // this activity run without it.
                if (newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    pbProgress.setProgress(newProgress);
                }
            }
        });

        // Undoes HTML escaping of ampersands, so a query such as a=1&amp;b=2 becomes a=1&b=2
        // before loading.
        String targetUrl = url.replace("&amp;", "&");
        System.out.println(targetUrl);
        webView.loadUrl(targetUrl);

        // Clears the global ad value once the page has been set up.
        EZGlobalProperties.ad = null;
    }

    String url = "";
    WebView webView;

    @Override
    protected void onPause() {
        // Reloads the current page every time the activity pauses, so returning to it shows a
        // fresh load.
        webView.reload();
        super.onPause();
    }

    public void share(View view) {
        // This first ShareAction only shows the board with five platforms; choosing one builds a
        // second ShareAction that sends the link with its title, description and a fixed
        // thumbnail.
        new ShareAction(EZWebViewActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE).setCallback(shareListener).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                Log.e("UM", "iam here");
                UMImage image = new UMImage(EZWebViewActivity.this, "http://m.portal.example/mobile/images/logo.png");
                UMWeb web = new UMWeb(shareurl);
                web.setTitle(shareTitle);//标题
                web.setThumb(image);  //缩略图
                web.setDescription(shareContent);//描述

                new ShareAction(EZWebViewActivity.this).setPlatform(share_media)//传入平台
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();
            }
        }).open();
    }
}
