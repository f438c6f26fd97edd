/*
 * Links VerificationOperatorActivity's annotated view fields to views under a root view, and sends
 * clicks on three views to the activity's click method; unbind reverses all of this. The
 * one-argument constructor uses the window's decor view as the root. Each required lookup throws
 * with the quoted field or method description when the id is missing or has the wrong type. Clicks
 * go through ButterKnife's DebouncingOnClickListener, which drops quick repeat clicks before they
 * reach click.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class VerificationOperatorActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set to null in unbind; a null value here marks the binding as already cleared.
   */
  private VerificationOperatorActivity target;

  /**
   * The clickable views are kept so that unbind can remove their listeners. tv_nextStep has no
   * field in the activity, so only this class holds a reference to it.
   */
  private View btnAgainVerificationView;

  private View ivImgSecurityView;

  private View tvNextStepView;

  @UiThread
  public VerificationOperatorActivity_ViewBinding(VerificationOperatorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VerificationOperatorActivity_ViewBinding(final VerificationOperatorActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tv_repeatedly = Utils.findRequiredViewAsType(source, R.id.tv_repeatedly, "field 'tv_repeatedly'", TextView.class);
    target.ll_phone = Utils.findRequiredViewAsType(source, R.id.ll_phone, "field 'll_phone'", LinearLayout.class);
    target.ll_img = Utils.findRequiredViewAsType(source, R.id.ll_img, "field 'll_img'", LinearLayout.class);
    target.et_security = Utils.findRequiredViewAsType(source, R.id.et_security, "field 'et_security'", EditText.class);
    target.et_img_security = Utils.findRequiredViewAsType(source, R.id.et_img_security, "field 'et_img_security'", EditText.class);
    // These two views serve as both a field and a click target, so they are found once as plain
    // Views and then cast, which lets the same object get the listener.
    view = Utils.findRequiredView(source, R.id.btn_again_verification, "field 'btn_again_verification' and method 'click'");
    target.btn_again_verification = Utils.castView(view, R.id.btn_again_verification, "field 'btn_again_verification'", TextView.class);
    btnAgainVerificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_img_security, "field 'iv_img_security' and method 'click'");
    target.iv_img_security = Utils.castView(view, R.id.iv_img_security, "field 'iv_img_security'", ImageView.class);
    ivImgSecurityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // tv_nextStep is looked up only to attach the click listener; the activity has no field for
    // it.
    view = Utils.findRequiredView(source, R.id.tv_nextStep, "method 'click'");
    tvNextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VerificationOperatorActivity target = this.target;
    // A second unbind throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_repeatedly = null;
    target.ll_phone = null;
    target.ll_img = null;
    target.et_security = null;
    target.et_img_security = null;
    target.btn_again_verification = null;
    target.iv_img_security = null;

    // The listeners are removed because the anonymous listeners hold the activity, and the views
    // could otherwise keep it reachable.
    btnAgainVerificationView.setOnClickListener(null);
    btnAgainVerificationView = null;
    ivImgSecurityView.setOnClickListener(null);
    ivImgSecurityView = null;
    tvNextStepView.setOnClickListener(null);
    tvNextStepView = null;

    // The parent unbind runs last, after this class has released its own fields.
    super.unbind();
  }
}
