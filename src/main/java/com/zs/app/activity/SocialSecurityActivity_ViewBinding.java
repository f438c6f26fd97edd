/*
 * Binds the social security screen's views from a root view into the activity's fields and sends
 * taps on the district row and the next-step view to the activity's click method. All lookups
 * happen at construction and fail with an exception naming the field if a view is missing. unbind
 * clears the fields and both listeners, and it may be called only once.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.R;

public class SocialSecurityActivity_ViewBinding extends com.zs.app.BaseActivity_ViewBinding {
  /**
   * Nulled by unbind; a null here marks the bindings as already released.
   */
  private com.zs.app.activity.SocialSecurityActivity target;

  /**
   * Kept so unbind can detach the click listeners; tv_nextStep has no target field of its own.
   */
  private View llDistrictView;
  private View tvNextStepView;

  @UiThread
  public SocialSecurityActivity_ViewBinding(com.zs.app.activity.SocialSecurityActivity target) {
    // Searches from the window decor view, so the activity's content must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SocialSecurityActivity_ViewBinding(final com.zs.app.activity.SocialSecurityActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_district, "field 'll_district' and method 'click'");
    target.ll_district = Utils.castView(view, R.id.ll_district, "field 'll_district'", LinearLayout.class);
    llDistrictView = view;
    // The debouncing listener ignores repeat taps until the first is handled, so a double tap on
    // the district row opens the picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.tv_district = Utils.findRequiredViewAsType(source, R.id.tv_district, "field 'tv_district'", TextView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", EditText.class);
    target.tab_social_security = Utils.findRequiredViewAsType(source, R.id.tab_social_security, "field 'tab_social_security'", TabLayout.class);
    target.vp_social_security = Utils.findRequiredViewAsType(source, R.id.vp_social_security, "field 'vp_social_security'", ViewPager.class);
    target.ll_sv_text = Utils.findRequiredViewAsType(source, R.id.ll_sv_text, "field 'll_sv_text'", LinearLayout.class);
    target.cb_agreement = Utils.findRequiredViewAsType(source, R.id.cb_agreement, "field 'cb_agreement'", CheckBox.class);
    // Only the listener is bound here; the quoted message text appears in the exception if the id
    // is missing.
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
    com.zs.app.activity.SocialSecurityActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_district = null;
    target.tv_district = null;
    target.frameLayout = null;
    target.et_name = null;
    target.et_password = null;
    target.tab_social_security = null;
    target.vp_social_security = null;
    target.ll_sv_text = null;
    target.cb_agreement = null;

    // Detaching listeners stops these views from calling click on the released activity.
    llDistrictView.setOnClickListener(null);
    llDistrictView = null;
    tvNextStepView.setOnClickListener(null);
    tvNextStepView = null;

    super.unbind();
  }
}
