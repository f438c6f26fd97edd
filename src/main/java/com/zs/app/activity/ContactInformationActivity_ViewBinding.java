/*
 * Binds ContactInformationActivity's views to its fields and sends clicks on three of them to its
 * click method. The constructor finds each view by resource id under a root view, casts it to the
 * expected widget type and stores it on the target. The three clickable views are also kept here
 * so that unbind can detach their listeners. unbind may run once: a second call throws. The
 * superclass binding is set up first and cleared last.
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

public class ContactInformationActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * The bound activity. unbind sets it to null, which is how a repeated unbind is detected.
   */
  private ContactInformationActivity target;

  /**
   * Holds the save button view only so that unbind can remove its click listener.
   */
  private View view2131296418;

  private View view2131296996;

  private View view2131297014;

  /**
   * Uses the window's decor view as the search root, so the whole activity layout is searched. The
   * content view must already be set, or the required lookups fail.
   */
  @UiThread
  public ContactInformationActivity_ViewBinding(ContactInformationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactInformationActivity_ViewBinding(final ContactInformationActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView fails with an error naming the field and method when the id is absent. A
    // layout without one of these views therefore fails at bind time rather than on a later click.
    view = Utils.findRequiredView(source, R.id.ll_present_address, "field 'll_present_address' and method 'click'");
    target.ll_present_address = Utils.castView(view, R.id.ll_present_address, "field 'll_present_address'", LinearLayout.class);
    view2131296996 = view;
    // Each of the three listeners forwards to the same target.click. That method tells the views
    // apart by their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_unit_address, "field 'll_unit_address' and method 'click'");
    target.ll_unit_address = Utils.castView(view, R.id.ll_unit_address, "field 'll_unit_address'", LinearLayout.class);
    view2131297014 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_save, "field 'bt_save' and method 'click'");
    target.bt_save = Utils.castView(view, R.id.bt_save, "field 'bt_save'", ImageView.class);
    view2131296418 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // These views are only looked up and cast; they get no listener.
    target.present_address = Utils.findRequiredViewAsType(source, R.id.present_address, "field 'present_address'", TextView.class);
    target.present_detailed_address = Utils.findRequiredViewAsType(source, R.id.present_detailed_address, "field 'present_detailed_address'", EditText.class);
    target.company_unit = Utils.findRequiredViewAsType(source, R.id.company_unit, "field 'company_unit'", EditText.class);
    target.unit_address = Utils.findRequiredViewAsType(source, R.id.unit_address, "field 'unit_address'", TextView.class);
    target.unit_detailed_address = Utils.findRequiredViewAsType(source, R.id.unit_detailed_address, "field 'unit_detailed_address'", EditText.class);
    target.fix_phone = Utils.findRequiredViewAsType(source, R.id.fix_phone, "field 'fix_phone'", EditText.class);
  }

  @Override
  public void unbind() {
    ContactInformationActivity target = this.target;
    // this.target is cleared on the next line, so any later call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_present_address = null;
    target.ll_unit_address = null;
    target.bt_save = null;
    target.present_address = null;
    target.present_detailed_address = null;
    target.company_unit = null;
    target.unit_address = null;
    target.unit_detailed_address = null;
    target.fix_phone = null;

    // Removing the listeners drops the anonymous listeners' references to the activity they were
    // bound to.
    view2131296996.setOnClickListener(null);
    view2131296996 = null;
    view2131297014.setOnClickListener(null);
    view2131297014 = null;
    view2131296418.setOnClickListener(null);
    view2131296418 = null;

    // The superclass is cleared last, the reverse of the constructor's order.
    super.unbind();
  }
}
