/*
 * Base screen for the app's activities. Subclasses call setContentView(int), which loads the
 * layout, locks portrait, binds the optional views below through ButterKnife and registers the
 * activity with AppManager; onDestroy removes it again. Touches are intercepted so that tapping
 * outside a focused EditText hides the soft keyboard. It also offers status-bar styling, back
 * navigation through the fragment back stack, and one reusable dialog that sends the user to the
 * main activity when the account is signed in elsewhere.
 */
package com.zs.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.tools.EZGlobalProperties;
import com.zs.app.utils.StatusBarUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public abstract class BaseActivity extends BasePermissionActivity {


    /**
     * Bound only if the layout has toolbar_title; otherwise it stays null, which is why both title
     * setters check it first.
     */
    @Nullable
    @BindView(R.id.toolbar_title)
    TextView customTitle;


    @Nullable
    @BindView(R.id.empty_load)
    public View mEmptyLoad;// 空视图：无数据时显示
    @Nullable
    @BindView(R.id.empty_progressbar)
    public View mEmptyProgressbar;//空视图：无数据时显示：网速很慢
    @Nullable
    @BindView(R.id.empty_text)
    public TextView mEmptyText;//空视图：无数据时显示：无数据描述
    @Nullable
    @BindView(android.R.id.empty)
    public View mEmptyView;//空视图：无数据时显示
    @Nullable
    @BindView(R.id.swipe_refresh)
    public PtrClassicFrameLayout mSwipeRefreshLayout;//下拉刷新的容器


    /**
     * 返回按钮
     */
    @OnClick(R.id.btn_go_back)
    @Optional
    public void btn_go_back() {
        // Closes the activity directly, unlike goBack, which first pops a fragment from the back
        // stack.
        finish();

    }



    /**
     * Optional toolbar views. This class binds them but never reads them; subclasses use them.
     */
    @Nullable
    @BindView(R.id.btn_go_next)
    public RelativeLayout btn_go_next;
    @Nullable
    @BindView(R.id.toolbar_right_txt)
    public TextView toolbar_right_txt;
    @Nullable
    @BindView(R.id.tv_skip)
    public TextView tv_skip;
    @Nullable
    @BindView(R.id.btn_go_next2)
    public RelativeLayout btn_go_next2;
    @Nullable
    @BindView(R.id.tv_right)
    public TextView tv_right;
    @Nullable
    @BindView(R.id.img_next)
    public ImageView img_next;
    @Nullable
    @BindView(R.id.img_back)
    public ImageView img_back;
    @Nullable
    @BindView(R.id.divide_line)
    public View divide_line;

    /**
     * The fragment is added without addToBackStack, so goBack will not pop it. commit() runs the
     * transaction asynchronously, not at once.
     */
    public void addFragment(Fragment fragment, int containerId) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment)
                .commit();
    }

    /**
     * 隐藏软件盘.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked for keyboard hiding. Other actions take the same path
        // Activity.dispatchTouchEvent would use after its down-event hook: the window first, then
        // onTouchEvent.
        final boolean handled;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the focused view's window token. Focus itself
                // stays on the EditText.
                if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            // The touch is still dispatched, so the tapped view receives it after the keyboard is
            // hidden.
            handled = super.dispatchTouchEvent(ev);
        } else handled = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);

        return handled;
    }

    /**
     * statusBar的高度
     *
     * @return 高度
     */
    protected int getDimensionMiss() {
        // Looks up the platform dimension by name in the "android" package. If the lookup yields
        // 0, getDimensionPixelSize throws Resources.NotFoundException.
        Resources res = getResources();
        return res.getDimensionPixelSize(res.getIdentifier("status_bar_height",
                "dimen", "android"));
    }

    public void goBack() {
        // 当前页面父容器中的帧布局管理器
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // With 2 back-stack entries one is popped and the activity stays; with 0 the activity
        // finishes.
        if (backStackEntryCount > 0) {
            fragmentManager.popBackStackImmediate();
        } else {
            finish();
        }
    }

    /**
     * Only hides the view; nothing in this class shows it again.
     */
    protected void hideEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * rectangle. Example: left=40, top=200, width 300, height 80 gives x 40..340 and y 200..280. A
     * touch at (100,250) is inside and returns false; (100,300) returns true. The bounds are
     * strict, so a touch exactly on an edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super so the activity leaves the AppManager list at the end of its
        // teardown.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout must be set before ButterKnife.bind, or the views cannot be found. The
        // setContentView(View) overloads skip all three follow-up steps.
        super.setContentView(layoutResID);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ButterKnife.bind(this);
        AppManager.getAppManager().addActivity(this);
    }


    public void setCustomTitle(String title) {
        if (customTitle != null) {
            customTitle.setText(title);
        }
    }

    public void setCustomTitleColor(int color) {
        if (customTitle != null) {
            customTitle.setTextColor(color);
        }
    }


    /**
     * 状态栏透明，状态栏文字设置成黑色
     */
    public void setStatusTranspBlack() {
        // 在 Android 6.0 及其以上版本设置状态栏文字颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 on, and on MIUI/Flyme from KitKat on, the bar is made transparent and
            // switched to dark text.
            StatusBarUtils.transparencyBar(this);
            StatusBarUtils.StatusBarLightMode(this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (StatusBarUtils.isMIUI() || StatusBarUtils.isFlyme())) {
            //这一句用于小米、魅族
            // 让应用主题内容占用系统状态栏的空间
            StatusBarUtils.transparencyBar(this);
            StatusBarUtils.StatusBarLightMode(this);
        } else {
            // 设置应用窗口在状态栏中的显示位置
            StatusBarUtils.setTranslucentStatus(this, false);
            // In every other case no light mode is requested. The bar gets the status_half_color
            // tint, with false passed to setTranslucentStatus where the light variant passes true.
            StatusBarUtils.setStatusBarColor(this, R.color.status_half_color);
        }
    }



    /**
     * 状态栏透明，状态栏文字保持白色
     */
    public void setStatusTranspLight() {
        // Uses the same branches as setStatusTranspBlack but never calls StatusBarLightMode, so
        // the text color is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 让应用主题内容占用系统状态栏的空间
            StatusBarUtils.transparencyBar(this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (StatusBarUtils.isMIUI() || StatusBarUtils.isFlyme())) {
            //魅族和小米单独判断
            // 让应用主题内容占用系统状态栏的空间
            StatusBarUtils.transparencyBar(this);
        } else {
            // 设置应用窗口在状态栏中的显示位置
            StatusBarUtils.setTranslucentStatus(this, true);
            StatusBarUtils.setStatusBarColor(this, R.color.status_half_color);
        }
    }

    /**
     * Built on the first showOtheraccountLogin call and reused on later calls.
     */
    public AlertDialog accountLoginDialog;
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes the back key whenever its repeat count is 0, so back cannot dismiss the
            // dialog. All other keys go to default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };


    /**
     * 显示对话框，提示当前状态
     */
    public void showOtheraccountLogin() {
        // Lazy creation: on later calls this block is skipped and only the show check runs.
        if (this.accountLoginDialog == null) {
            this.accountLoginDialog = new AlertDialog.Builder(this)
                    .setMessage("您的账号在其他地方登陆，请重新登陆").setTitle("提示")
                    .setOnKeyListener(keylistener)
                    .setPositiveButton("重新登陆", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 在反射机制中，可以用Class类的forName()方法标识一个类
                            // 类的Class对象是在类装载的时候被虚拟机创建的
                            Intent intent = null;
                            try {
                                // The target activity class is resolved by name from
                                // EZGlobalProperties.mainuri at click time.
                                intent = new Intent(BaseActivity.this, Class.forName(EZGlobalProperties.mainuri));
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("needlogin", 0);

                            startActivity(intent);
                        }
                    }).create();
            // Combined with the key listener, the positive button is the only way to leave the
            // dialog.
            this.accountLoginDialog.setCanceledOnTouchOutside(false);//其他位置也不能取消
        }
        // Skips showing when the dialog is already visible or the activity is finishing. Any
        // exception from show() is printed instead of propagated.
        if (!this.accountLoginDialog.isShowing() && !this.isFinishing()) {
            try {
                this.accountLoginDialog.show();
            } catch (Exception exp) {
                exp.printStackTrace();
            }

        }
    }

}
