/*
 * Binds the operator form's four text inputs and agreement checkbox onto an OperatorActivity and
 * routes taps on the next-step view to its click method. unbind undoes all of this. The superclass
 * binds its own views first and is unbound last.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class OperatorActivity_ViewBinding extends BaseActivity_ViewBinding {
  private OperatorActivity target;

  /**
   * Kept only so unbind can detach the listener, since the activity has no field for the next-step
   * view.
   */
  private View view7f09052a;

  @UiThread
  public OperatorActivity_ViewBinding(OperatorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OperatorActivity_ViewBinding(final OperatorActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each required lookup throws, naming the field, if the id is absent from the layout or the
    // view has another type.
    target.et_phone_operator = Utils.findRequiredViewAsType(source, R.id.et_phone_operator, "field 'et_phone_operator'", EditText.class);
    target.et_password_operator = Utils.findRequiredViewAsType(source, R.id.et_password_operator, "field 'et_password_operator'", EditText.class);
    target.et_identity_operator = Utils.findRequiredViewAsType(source, R.id.et_identity_operator, "field 'et_identity_operator'", EditText.class);
    target.et_name_operator = Utils.findRequiredViewAsType(source, R.id.et_name_operator, "field 'et_name_operator'", EditText.class);
    target.cb_agreement = Utils.findRequiredViewAsType(source, R.id.cb_agreement, "field 'cb_agreement'", CheckBox.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_nextStep, "method 'click'");
    view7f09052a = view;
    // The debouncing listener filters rapid repeat taps before passing the tapped view to
    // target.click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OperatorActivity target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_phone_operator = null;
    target.et_password_operator = null;
    target.et_identity_operator = null;
    target.et_name_operator = null;
    target.cb_agreement = null;

    view7f09052a.setOnClickListener(null);
    view7f09052a = null;

    super.unbind();
  }
}
