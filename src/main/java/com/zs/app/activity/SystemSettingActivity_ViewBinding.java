/*
 * Connects SystemSettingActivity to its layout. Eight fields are filled from views found under the
 * source root. Ten views get debounced click listeners, and every one of them calls update(View).
 * btn_go_back and bt_logout serve as both a field and a click target, so each is looked up once,
 * cast to its type and then given a listener. unbind nulls the eight fields and detaches the ten
 * listeners, and a repeated call throws.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class SystemSettingActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Non-null from construction until unbind; its null state is what makes a second unbind fail.
     */
    private SystemSettingActivity target;

    /**
     * Each stored view from here down is kept only so unbind can clear its click listener.
     */
    private View view2131296430;
    private View view2131296414;
    private View view2131296509;
    private View view2131297152;
    private View view2131297738;
    private View view2131296305;
    private View view2131297742;
    private View view2131296499;
    private View view2131296675;
    private View view2131297397;

    @UiThread
    public SystemSettingActivity_ViewBinding(SystemSettingActivity target) {
        // Binds against the decor view, so the activity's content must be set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SystemSettingActivity_ViewBinding(final SystemSettingActivity target, View source) {
        super(target, source);
        this.target = target;

        // Reusable reference for the views that are both a field and a click target.
        View view;
        // The description names both roles and appears in the error if the id is missing.
        view = Utils.findRequiredView(source, R.id.btn_go_back, "field 'goback' and method 'update'");
        // castView checks that the found view is a RelativeLayout before assigning it to goback.
        target.goback = Utils.castView(view, R.id.btn_go_back, "field 'goback'", RelativeLayout.class);
        view2131296430 = view;
        // Each listener forwards the clicked view to update, which switches on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.update(p0);
            }
        });
        // Display-only views are found and typed, but get no listener.
        target.goNext = Utils.findRequiredViewAsType(source, R.id.btn_go_next, "field 'goNext'", RelativeLayout.class);
        target.txtRight = Utils.findRequiredViewAsType(source, R.id.toolbar_right_txt, "field 'txtRight'", TextView.class);
        target.txtLeft = Utils.findRequiredViewAsType(source, R.id.toolbar_left_txt, "field 'txtLeft'", TextView.class);
        target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
        target.imgNext = Utils.findRequiredViewAsType(source, R.id.img_next, "field 'imgNext'", ImageView.class);
        // Uses the same lookup-then-cast pattern as btn_go_back, because logout is also both a
        // field and a click target.
        view = Utils.findRequiredView(source, R.id.bt_logout, "field 'bt_logout' and method 'update'");
        target.bt_logout = Utils.castView(view, R.id.bt_logout, "field 'bt_logout'", Button.class);
        view2131296414 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.update(p0);
            }
        });
        target.txtVersionCode = Utils.findRequiredViewAsType(source, R.id.txt_version_code, "field 'txtVersionCode'", TextView.class);
        // Click-only views follow: they get no activity field, only a stored reference for unbind.
        view2131297738 = Utils.findRequiredView(source, R.id.update_password, "method 'update'");
        view2131297738.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.update(p0);
            }
        });
        view2131296509 = Utils.findRequiredView(source, R.id.clear_cache, "method 'update'");
        view2131296509.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.update(p0);
            }
        });
        view2131297152 = Utils.findRequiredView(source, R.id.privacy_policy, "method 'update'");
        view2131297152.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.update(p0);
            }
        });
        view2131296305 = Utils.findRequiredView(source, R.id.about_app, "method 'update'");
        view2131296305.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.update(p0);
            }
        });
        view2131297742 = Utils.findRequiredView(source, R.id.use_aggrement, "method 'update'");
        view2131297742.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.update(p0);
            }
        });
        view2131296499 = Utils.findRequiredView(source, R.id.check_version, "method 'update'");
        view2131296499.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.update(p0);
            }
        });
        view2131296675 = Utils.findRequiredView(source, R.id.feed_back, "method 'update'");
        view2131296675.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.update(p0);
            }
        });
        // This is the tenth listener, matching the ten ids in update's @OnClick list.
        view2131297397 = Utils.findRequiredView(source, R.id.socket_status, "method 'update'");
        view2131297397.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.update(p0);
            }
        });
    }

    @Override
    public void unbind() {
        SystemSettingActivity target = this.target;
        // A repeated unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The eight fields are nulled, so the activity holds no views after unbinding.
        target.goback = null;
        target.goNext = null;
        target.txtRight = null;
        target.txtLeft = null;
        target.imgBack = null;
        target.imgNext = null;
        target.bt_logout = null;
        target.txtVersionCode = null;

        // Listeners are cleared in binding order; each listener captures target, so it must be
        // removed from its view.
        view2131296430.setOnClickListener(null);
        view2131296430 = null;
        view2131296414.setOnClickListener(null);
        view2131296414 = null;
        view2131297738.setOnClickListener(null);
        view2131297738 = null;
        view2131296509.setOnClickListener(null);
        view2131296509 = null;
        view2131297152.setOnClickListener(null);
        view2131297152 = null;
        view2131296305.setOnClickListener(null);
        view2131296305 = null;
        view2131297742.setOnClickListener(null);
        view2131297742 = null;
        view2131296499.setOnClickListener(null);
        view2131296499 = null;
        view2131296675.setOnClickListener(null);
        view2131296675 = null;
        view2131297397.setOnClickListener(null);
        view2131297397 = null;

        // The base class's bindings are released last.
        super.unbind();
    }
}
