/*
 * Connects SocialVerificationActivity to its layout. The constructor looks up five views by id and
 * stores them in the activity's fields. It then attaches debounced click listeners to the
 * next-step and resend buttons, and both listeners forward to click(View). unbind reverses this by
 * nulling the activity's fields and detaching both listeners; a second call throws because target
 * is already null.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class SocialVerificationActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Non-null from construction until unbind; its null state marks the bindings as cleared.
     */
    private SocialVerificationActivity target;

    /**
     * Kept only so unbind can remove the listener from the next-step button.
     */
    private View view2131297578;
    /**
     * Kept only so unbind can remove the listener from the resend button.
     */
    private View view2131297563;
    @UiThread
    public SocialVerificationActivity_ViewBinding(SocialVerificationActivity target) {
        // Uses the window's decor view as the lookup root, so the activity's content must already
        // be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SocialVerificationActivity_ViewBinding(final SocialVerificationActivity target, View source) {
        super(target, source);
        this.target = target;

        // Fails if the id is absent or the view has a different type, naming the field in the
        // error.
        target.et_phone_security = Utils.findRequiredViewAsType(source, R.id.et_phone_security, "field 'et_phone_security'", EditText.class);
        target.et_img_security = Utils.findRequiredViewAsType(source, R.id.et_img_security, "field 'et_img_security'", EditText.class);
        target.iv_img_security = Utils.findRequiredViewAsType(source, R.id.iv_img_security, "field 'iv_img_security'", ImageView.class);
        target.ll_phone = Utils.findRequiredViewAsType(source, R.id.ll_phone, "field 'll_phone'", LinearLayout.class);
        target.ll_img = Utils.findRequiredViewAsType(source, R.id.ll_img, "field 'll_img'", LinearLayout.class);
        view2131297578 = Utils.findRequiredView(source, R.id.tv_nextStep, "method 'click'");
        // The debouncing listener drops a repeat click that arrives before its reset, so a fast
        // double tap does not send two requests.
        view2131297578.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
        view2131297563 = Utils.findRequiredView(source, R.id.tv_again_send_verification, "method 'click'");
        view2131297563.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
    }

    @Override
    public void unbind() {
        SocialVerificationActivity target = this.target;
        // A second unbind finds target already null and stops here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.et_phone_security = null;
        target.et_img_security = null;
        target.iv_img_security = null;
        target.ll_phone = null;
        target.ll_img = null;

        // Detaching the listeners releases the captured target, so the views no longer reach the
        // activity.
        view2131297578.setOnClickListener(null);
        view2131297578 = null;
        view2131297563.setOnClickListener(null);
        view2131297563 = null;

        // The parent class's bindings are released last, after this class's own.
        super.unbind();
    }
}
