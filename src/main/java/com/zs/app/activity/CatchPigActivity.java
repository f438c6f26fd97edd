/*
 * Shows the user's invite code and lets them share an invite link or copy the code. onCreate hides
 * the copy view for anonymous accounts; for other accounts it fills in the code and gets the
 * clipboard service. click handles the two bound views. The share view builds a link from the user
 * id, asks for storage read permission, and opens a share board; the platform picked there
 * receives a web card. The copy view puts the shown code on the clipboard. shareListener reports
 * each share outcome, and onActivityResult passes results on to the share SDK.
 */
package com.zs.app.activity;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zs.app.BaseActivity;
import com.zs.app.R;

import io.reactivex.functions.Consumer;

public class CatchPigActivity extends BaseActivity {

    @BindView(R.id.txt_tuijianma)
    TextView txt_tuijianma;
    /**
     * Set only in onCreate for signed-in accounts. The copy view that uses it is hidden for
     * anonymous accounts, so the copy path runs only once this is set.
     */
    private ClipboardManager clipboardManager;
    /**
     * Rebuilt on each share click, then read later inside the share board callback when a platform
     * is tapped.
     */
    private String shareurl;
    @BindView(R.id.text11)
    TextView text11;

    @OnClick({R.id.text8,R.id.text11})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.text8:
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                if (EzAuthHelper.isAnonymousAccount()) {

                    // Anonymous accounts share the fixed id 1, giving USER_URL + "s/1".
                    shareurl = EZGlobalProperties.USER_URL + "s/" + 1;
                }else{
                    shareurl = EZGlobalProperties.USER_URL + "s/" + EzAuthHelper.getUid();
                }
                // requestEach emits one Permission per requested name, so accept runs once here
                // for the single storage permission.
                new RxPermissions(this).requestEach(permissions).subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            // The board itself shares nothing. Its click callback below builds the
                            // content and starts a second ShareAction for the chosen platform.
                            ShareAction shareAction = new ShareAction(CatchPigActivity.this)
                                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                                    .setCallback(shareListener).setShareboardclickCallback(new ShareBoardlistener() {
                                        @Override
                                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                            UMImage image = new UMImage(CatchPigActivity.this, R.mipmap.actionbar);
                                            Log.e("UM", "iam here");
                                            UMWeb web = new UMWeb(shareurl);
                                            web.setTitle("示例应用");
                                            web.setThumb(image);
                                            web.setDescription("一种全新的分期购物方式!\n每月只付200多，iPhoneX带回家!");
                                            // Shares straight to the tapped platform and reuses
                                            // shareListener, so the outcome toasts still appear.
                                            new ShareAction(CatchPigActivity.this).setPlatform(share_media).withMedia(web).setCallback(shareListener).share();
                                        }
                                    });

                            shareAction.open();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            Log.d("", permission.name + " is denied. More info should be provided.");
                        } else {
                            // Denied permission with ask never again
                            Log.d("", permission.name + " is denied.");
                        }
                    }
                });
                break;
            case R.id.text11:
                // Copies whatever the code view currently shows, which is the value composed in
                // onCreate.
                clipboardManager.setText(txt_tuijianma.getText());
                Toast.makeText(this,"拷贝成功",Toast.LENGTH_SHORT).show();
                break;
        }
    }
    /**
     * Initialised with the instance, so it exists before any click can reach the share code.
     * onStart does nothing; the other three callbacks each show a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(CatchPigActivity.this,"成功了",Toast.LENGTH_LONG).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(CatchPigActivity.this,"失败"+t.getMessage(),Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(CatchPigActivity.this,"取消了",Toast.LENGTH_LONG).show();

        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the share SDK so it can finish platform flows that return to
        // this activity and then call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catch_pig);
        setCustomTitle("分享邀请码");
        if (EzAuthHelper.isAnonymousAccount()){
            text11.setVisibility(View.GONE);
        }else {
            text11.setVisibility(View.VISIBLE);
            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            String phoneNum = EzAuthHelper.MyInfo.getPhoneNum();
            // The code is the uid followed by the last two phone digits; for example, uid 123 and
            // a phone ending in 34 give 12334. The phone must be non-null and at least two
            // characters long.
            txt_tuijianma.setText(EzAuthHelper.getUid() + phoneNum.substring(phoneNum.length() - 2, phoneNum.length()));
        }
    }
}
