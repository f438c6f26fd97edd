/*
 * Attaches a debounced click listener to btn_payment that forwards to onViewClicked, and unbind
 * detaches it. The activity has no bound fields, so only this one view reference is stored. A
 * second unbind throws because target has already been nulled.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class TaobaoCertificationActivity_ViewBinding extends BaseActivity_ViewBinding {
    private TaobaoCertificationActivity target;

    /**
     * Kept so unbind can clear the payment button's listener.
     */
    private View view2131296435;

    @UiThread
    public TaobaoCertificationActivity_ViewBinding(TaobaoCertificationActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TaobaoCertificationActivity_ViewBinding(final TaobaoCertificationActivity target, View source) {
        super(target, source);
        this.target = target;

        view2131296435 = Utils.findRequiredView(source, R.id.btn_payment, "method 'onViewClicked'");
        view2131296435.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target here is what makes a repeated unbind throw.
        target = null;

        view2131296435.setOnClickListener(null);
        view2131296435 = null;

        super.unbind();
    }
}
