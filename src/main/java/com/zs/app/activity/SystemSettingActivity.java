/*
 * Settings screen. onCreate shows the version text and hides logout for anonymous accounts. One
 * click handler then dispatches each row by view id to another screen, a version check or logout.
 * For anonymous accounts, the password-change and feedback rows open LoginActivity instead. Logout
 * finishes every activity tracked by AppManager before ending the session and opening login.
 */
package com.zs.app.activity;

import com.zs.app.utils.CheckVersionUpdate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.activity.SocketState;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.module.auth.activity.UpdateNewActivity;
import com.ez08.module.zone.activity.FeedBackActivity;
import com.ez08.tools.MapItem;
import com.ez08.tools.UtilTools;
import com.zs.app.AppManager;
import com.zs.app.BaseActivity;
import com.zs.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SystemSettingActivity extends BaseActivity {

    @BindView(R.id.toolbar_left_txt)
    TextView txtLeft;
    @BindView(R.id.toolbar_right_txt)
    TextView txtRight;
    @BindView(R.id.bt_logout)
    Button bt_logout;

    @BindView(R.id.btn_go_back)
    RelativeLayout goback;
    @BindView(R.id.btn_go_next)
    RelativeLayout goNext;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.img_next)
    ImageView imgNext;
    @BindView(R.id.txt_version_code)
    TextView txtVersionCode;

    /**
     * Calls EzAuthHelper.logout, starts LoginActivity, then finishes this screen, so the login
     * screen is launched before this one closes.
     */
    private void logoutload() {

        EzAuthHelper.logout(null);
        startActivity(new Intent(this, LoginActivity.class));
        finish();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
        setCustomTitle("设置");
        // The toolbar keeps only the back button. The right button is INVISIBLE, so it still takes
        // its space, while the left text is GONE.
        goback.setVisibility(View.VISIBLE);
        goNext.setVisibility(View.INVISIBLE);
        imgBack.setVisibility(View.VISIBLE);
        txtLeft.setVisibility(View.GONE);
        txtVersionCode.setText(UtilTools.getVersion(this));
        // The logout button is hidden for anonymous accounts; the same check also gates the
        // password and feedback rows below.
        if (EzAuthHelper.isAnonymousAccount()) {
            bt_logout.setVisibility(View.GONE);
        }
    }

    /**
     * Ten views share this handler, and the switch on the view id picks the action.
     */
    @OnClick({R.id.update_password, R.id.clear_cache, R.id.privacy_policy, R.id.about_app,
            R.id.use_aggrement, R.id.check_version, R.id.feed_back, R.id.bt_logout, R.id.btn_go_back,R.id.socket_status})
    public void update(View v) {
        switch (v.getId()) {
            case R.id.btn_go_back:
                goBack();
                break;
            case R.id.socket_status:
                startActivity(new Intent(this, SocketState.class));
                break;
            case R.id.update_password://修改密码
                // An anonymous user is sent to login instead of the password screen, and the
                // handler returns at once.
                if (EzAuthHelper.isAnonymousAccount()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, UpdateNewActivity.class));
                break;
            case R.id.clear_cache://释放缓存
                Toast.makeText(this, "已释放" + new Random().nextInt(10) + "M缓存", Toast.LENGTH_SHORT).show();
                break;
            case R.id.privacy_policy://隐私政策
                // ArticleDetailActivity receives a MapItem whose map holds only "nid". The privacy
                // row passes "23" and the agreement row below passes "22".
                MapItem cell = new MapItem();
                Map<String, Object>map=new HashMap<>();
                map.put("nid", "23");
                cell.setMap(map);
                Intent privacyIntent = new Intent(this, ArticleDetailActivity.class);
                privacyIntent.putExtra("cell", cell);
                startActivity(privacyIntent);
                break;
            case R.id.about_app://关于
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.use_aggrement://使用协议
                MapItem c = new MapItem();
                Map<String, Object>map2=new HashMap<>();
                map2.put("nid", "22");
                c.setMap(map2);
                Intent agreementIntent = new Intent(this, ArticleDetailActivity.class);
                agreementIntent.putExtra("cell", c);
                startActivity(agreementIntent);
                break;

            case R.id.feed_back:
                // Uses the same anonymous check as the password row before opening feedback.
                if (EzAuthHelper.isAnonymousAccount()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, FeedBackActivity.class));
                break;

            case R.id.check_version:
                new CheckVersionUpdate(this).checkVersion(true, "android");
                break;
            case R.id.bt_logout:
                // Every tracked activity is finished first; logoutload then ends the session,
                // opens login and finishes this screen.
                AppManager.getAppManager().finishAllActivity();
                logoutload();
                break;
        }
    }

}
