/*
 * Main tabbed screen. Five fragments and two icon arrays are paired by index and given to a
 * TabContainerView adapter. EventBus events drive it: LoginArgument sends the user to login and
 * logs out, and MainEvent switches tabs or shows a full-screen help overlay. The back key first
 * hides that overlay; otherwise a second press within 2 seconds exits. The index field lets the
 * forced-logout toast appear at most once per resume.
 */
package com.zs.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.activity.ControllerHelper;
import com.ez08.model.LoginArgument;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzActionHelper;
import com.fe.library.TabContainerView;
import com.fe.library.adapter.DefaultAdapter;
import com.fe.library.listener.OnTabSelectedListener;
import com.fe.library.widget.AbsTab;
import com.zs.app.entity.MainEvent;
import com.zs.app.fragment.FeiZhuFragment;
import com.zs.app.fragment.HomeFragment;
import com.zs.app.fragment.MineFragment;
import com.zs.app.fragment.ShangChengFragment;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainContentActivity extends BaseActivity {
    /**
     * Set in initView to the same view as tab_containerview_main. onEvent uses this static field,
     * while onNewIntent uses the bound field.
     */
    public static TabContainerView tabContainerView;
    @BindView(R.id.tab_containerview_main)
    TabContainerView tab_containerview_main;
    @BindView(R.id.img_help1)
    ImageView img_help1;
    @BindView(R.id.main)
    LinearLayout main;
    /**
     * The three arrays are parallel: entry i is the fragment, its unselected icon and its selected
     * icon. They must keep the same order and length as R.array.titleArray.
     */
    private Fragment[] fragments; //创建fragment对象
    private int[] iconImageArray; //没选中的图片
    private int[] selectedIconImageArray; //选中的图片

    private void initView() {


        iconImageArray = new int[]{
                R.mipmap.flypigpre, R.mipmap.market, R.mipmap.bilink,  R.mipmap.record,R.mipmap.mypre};
        selectedIconImageArray = new int[]{
                R.mipmap.flypigpre2, R.mipmap.market2, R.mipmap.bilinkpre,  R.mipmap.record2,R.mipmap.mypre2};
        //创建fragment对象时将其放入
        fragments = new Fragment[]{new HomeFragment(), new ShangChengFragment(), new FeiZhuFragment(), new RecordFragment(), new MineFragment()
               };

        //初始化tabContainerView
        tabContainerView = (TabContainerView) findViewById(R.id.tab_containerview_main);
        // The adapter also receives the tab titles and the FD7538 color for the tab bar.
        tabContainerView.setAdapter(new DefaultAdapter(this, fragments, getSupportFragmentManager(),
                getResources().getStringArray(R.array.titleArray), getResources().getColor(R.color.FD7538), iconImageArray, selectedIconImageArray));

        // With five tabs, a limit of 4 keeps every page loaded. From tab 0, pages 1 through 4 are
        // all within range.
        tabContainerView.setOffscreenPageLimit(4);//先加载四个页面，其他页面滑动不重新加载
        // The listener is empty, so tab changes trigger no extra work here.
        tabContainerView.setOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(AbsTab tab) {
            }
        });

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN is set only while the layout is applied and cleared right after.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home_content);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        // initView runs after setContentView because it looks up tab_containerview_main by id.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to fragments[4], whatever its request code; the other tabs get
        // nothing through this path.
        super.onActivityResult(requestCode, resultCode, data);
        // the Mine tab crops its avatar through this activity (request 102)
        fragments[4].onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String str = intent.getStringExtra("index");
        // Only the value "webview" switches to the first tab. A missing or different extra leaves
        // the current tab unchanged.
        if (str != null && !str.isEmpty() && str.equals("webview")) {
            tab_containerview_main.setCurrentItem(0);
        }
    }

    @OnClick(R.id.img_help1)
    public void click(View view) {
        switch (view.getId()) {
            case R.id.img_help1:
                // A tap on the visible help overlay hides it and leaves full screen again.
                if(img_help1.getVisibility()==View.VISIBLE){
                    img_help1.setVisibility(View.GONE);
                    //取消状态栏隐藏
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                break;
            default:
                break;
        }
    }
    /**
     * 连续按返回键退出程序
     */
    private static long back_pressed;
    @Override
    public void onBackPressed() {
        if(img_help1.getVisibility()==View.VISIBLE){
            img_help1.setVisibility(View.GONE);
            //取消状态栏隐藏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
            // The time is updated after both branches, so each press restarts the 2-second window.
            if (back_pressed + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
            }
            back_pressed = System.currentTimeMillis();
        }
    }

    /**
     * Reset to 0 on every onResume, so toLoginActivity shows its toast only for the first
     * LoginArgument after each resume.
     */
    int index = 0; // 生成标记

    @Override
    public void onResume() {
        super.onResume();
        index = 0;
    }

    private void toLoginActivity() {
        Log.i("toLoginActivity", "");
        if (index == 0) {
            // 集中处理Token失效，统一跳转登录
            Toast.makeText(this, "您的帐户已在其他设备登录", Toast.LENGTH_LONG).show();
            index = index + 1;
        }

        // With mustLogin set, all activities are finished and the "auth_login" screen opens.
        // Otherwise the main activity is opened with needlogin 0.
        if (EZGlobalProperties.mustLogin) {
            Intent intent = new Intent();
            AppManager.getAppManager().finishAllActivity();
            ControllerHelper.startActivity(this, intent,
                    "auth_login");
        } else {
            // 尝试登录
            Intent intent = new Intent();

            intent.putExtra("needlogin", 0);
            EzActionHelper.JumpToMainActivity(this, intent);
        }


        // Logout starts after navigation in both branches. Both callbacks are empty, so its
        // outcome is ignored.
        EzAuthHelper.logout(new Callback<String>() {

            @Override
            public void success(String s, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    /**
     * EventBus delivers this handler on the main thread.
     */
    public void onEventMainThread(LoginArgument argument) {
        toLoginActivity();
    }

    /**
     * EventBus delivers onEvent on the posting thread. Status 0 selects tab 3, status 1 shows the
     * help overlay in full screen, status 2 selects tab 2, and any other value does nothing.
     */
    public void onEvent(MainEvent mainEvent) {

        if (mainEvent.status == 0) {
            tabContainerView.setCurrentItem(3);
        } else if (mainEvent.status == 1) {
            img_help1.setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (mainEvent.status == 2) {
            tabContainerView.setCurrentItem(2);
        }


    }
}
