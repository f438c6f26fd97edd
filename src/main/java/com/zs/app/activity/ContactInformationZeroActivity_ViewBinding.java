/*
 * Connects ContactInformationZeroActivity's fields to the views in its layout and routes clicks on
 * the two address rows and the save button to its click method. The constructor looks each view up
 * by id, checks its type and assigns it to the activity. The three clickable views are also held
 * in this class. unbind reverses all of this once and throws if it is called again.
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

public class ContactInformationZeroActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Cleared by unbind. A null value here marks the binding as already released.
   */
  private ContactInformationZeroActivity target;

  /**
   * Kept only so that unbind can detach the save button's listener.
   */
  private View view2131296418;

  private View view2131296996;

  private View view2131297014;

  /**
   * Searches from the decor view, so the activity's content view must be set before this
   * constructor runs.
   */
  @UiThread
  public ContactInformationZeroActivity_ViewBinding(ContactInformationZeroActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactInformationZeroActivity_ViewBinding(final ContactInformationZeroActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // A missing id or the wrong widget type throws here with the quoted field and method name, so
    // a mismatched layout fails as soon as binding starts.
    view = Utils.findRequiredView(source, R.id.ll_present_address, "field 'll_present_address' and method 'click'");
    target.ll_present_address = Utils.castView(view, R.id.ll_present_address, "field 'll_present_address'", LinearLayout.class);
    view2131296996 = view;
    // The listener wraps target.click in DebouncingOnClickListener, and all three views share that
    // single handler method.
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
    // The remaining fields take input or display picked addresses and need no click handling.
    target.present_address = Utils.findRequiredViewAsType(source, R.id.present_address, "field 'present_address'", TextView.class);
    target.present_detailed_address = Utils.findRequiredViewAsType(source, R.id.present_detailed_address, "field 'present_detailed_address'", EditText.class);
    target.company_unit = Utils.findRequiredViewAsType(source, R.id.company_unit, "field 'company_unit'", EditText.class);
    target.unit_address = Utils.findRequiredViewAsType(source, R.id.unit_address, "field 'unit_address'", TextView.class);
    target.unit_detailed_address = Utils.findRequiredViewAsType(source, R.id.unit_detailed_address, "field 'unit_detailed_address'", EditText.class);
    target.fix_phone = Utils.findRequiredViewAsType(source, R.id.fix_phone, "field 'fix_phone'", EditText.class);
  }

  @Override
  public void unbind() {
    ContactInformationZeroActivity target = this.target;
    // A second unbind fails here because this.target was set to null by the first call.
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

    // Clearing the listeners stops the views from keeping the released activity reachable through
    // the anonymous classes.
    view2131296996.setOnClickListener(null);
    view2131296996 = null;
    view2131297014.setOnClickListener(null);
    view2131297014 = null;
    view2131296418.setOnClickListener(null);
    view2131296418 = null;

    // The superclass bindings are released after this class's own, mirroring the constructor,
    // which calls super first.
    super.unbind();
  }
}
