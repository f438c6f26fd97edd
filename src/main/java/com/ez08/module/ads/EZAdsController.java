/*
 * Shows an in-app ad's detail page in a WebView, then leaves for the app's next screen. onCreate
 * reads the serializable "cell" MapItem, takes ezDataUrl from the target data under its ezAction
 * entry and loads it. Both the toolbar back button and the hardware back key go through
 * moveToMainView, which picks the guide, main or login screen and finishes this activity.
 */
package com.ez08.module.ads;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.module.guidance.GuideActivity;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.tools.SharedPreferencesHelper;

import com.zs.app.R;

/**
 * 站内图文广告详情页面
 */

public class EZAdsController extends AppCompatActivity implements View.OnClickListener {
    WebView webView;
    MapItem mapItem;
    RelativeLayout goback;
    TextView toolbar_title;
    String url = "";
    /**
     * First launch (isFirstIn missing or true) clears the flag and opens GuideActivity; later
     * launches open the class named by EZGlobalProperties.mainuri when a uid exists, or
     * LoginActivity otherwise. finish runs after every branch.
     */
    public void moveToMainView(){
        SharedPreferencesHelper sharedPreferenceTool = SharedPreferencesHelper.getInstance(EZAdsController.this);
        if(sharedPreferenceTool.getBoolean("isFirstIn",true)){
            sharedPreferenceTool.setValue("isFirstIn",false);
            startActivity(new Intent(EZAdsController.this, GuideActivity.class));
        }else{
            if(EzAuthHelper.getUid()!=null){
                try {
                    startActivity(new Intent(EZAdsController.this, Class.forName(EZGlobalProperties.mainuri)));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }else{
                startActivity(new Intent(EZAdsController.this,LoginActivity.class));
            }
        }
        finish();
    }
    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.btn_go_back){
            moveToMainView();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        mapItem = (MapItem) getIntent().getSerializableExtra("cell");
        webView = (WebView)findViewById(R.id.webview);
        goback = (RelativeLayout)findViewById(R.id.btn_go_back);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        goback.setVisibility(View.VISIBLE);
        goback.setOnClickListener(this);
        toolbar_title.setText("详情");
        MapItem actionItem = (MapItem) mapItem.getMap().get("ezAction");
        if(actionItem.getMap().get("ezTargetData")!=null) {
            url = ((MapItem)actionItem.getMap().get("ezTargetData")).getMap().get("ezDataUrl").toString();
        }
        // When both targetData and ezTargetData are present, targetData wins because it is checked
        // second; with neither, url stays empty.
        if (actionItem.getMap().get("targetData")!=null) {
            url = ((MapItem)actionItem.getMap().get("targetData")).getMap().get("ezDataUrl").toString();
        }
        System.out.println(url);
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // Consuming the back key keeps the default finish from running and routes through
            // moveToMainView instead.
            case KeyEvent.KEYCODE_BACK:
                moveToMainView();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
