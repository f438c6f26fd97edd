/*
 * Connects CreatedBondsmanActivity to its layout with ButterKnife. The constructor looks up the
 * two text fields and two radio groups by id and stores them in the activity, and it wires the
 * contacts row and the save button to submit through debouncing click listeners. unbind reverses
 * this and may run only once.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class CreatedBondsmanActivity_ViewBinding extends BaseActivity_ViewBinding {
  private CreatedBondsmanActivity target;

  private View getContactsView;

  private View saveView;

  @UiThread
  public CreatedBondsmanActivity_ViewBinding(CreatedBondsmanActivity target) {
    // Binding against the window's decor view covers the whole content of the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreatedBondsmanActivity_ViewBinding(final CreatedBondsmanActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the view is missing or of another type, and the error names the field
    // or method it was bound for.
    target.et_tele = Utils.findRequiredViewAsType(source, R.id.et_tele, "field 'et_tele'", EditText.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.rg_xueli = Utils.findRequiredViewAsType(source, R.id.rg_xueli, "field 'rg_xueli'", RadioGroup.class);
    target.rg_credit = Utils.findRequiredViewAsType(source, R.id.rg_credit, "field 'rg_credit'", RadioGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rl_getcontacts, "method 'submit'");
    // Kept in fields so unbind can remove the click listener later.
    getContactsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_save, "method 'submit'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CreatedBondsmanActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_tele = null;
    target.et_name = null;
    target.rg_xueli = null;
    target.rg_credit = null;

    // Removing the listeners means the views no longer call back into the activity.
    getContactsView.setOnClickListener(null);
    getContactsView = null;
    saveView.setOnClickListener(null);
    saveView = null;

    super.unbind();
  }
}
