/*
 * Binds the views of an AddContactsActivity layout to its fields and sends clicks on two of them
 * to its submit method, using Butter Knife's Utils lookups against a root view. The one-argument
 * constructor uses the window's decor view as that root, so the content view must already be set
 * when it runs. unbind undoes the work once: it nulls the fields, detaches both click listeners
 * and then lets the base binding release its own state.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class AddContactsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AddContactsActivity target;

  /**
   * Kept so unbind can detach the listener from txt_contacts_position; view2131296415 does the
   * same for bt_next.
   */
  private View view2131297634;

  private View view2131296415;

  @UiThread
  public AddContactsActivity_ViewBinding(AddContactsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddContactsActivity_ViewBinding(final AddContactsActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class, so a layout change fails here instead of leaving a null field.
    target.position = Utils.findRequiredViewAsType(source, R.id.position, "field 'position'", RelativeLayout.class);
    target.txt_contacts_name = Utils.findRequiredViewAsType(source, R.id.txt_contacts_name, "field 'txt_contacts_name'", TextView.class);
    target.txt_contacts_mobile = Utils.findRequiredViewAsType(source, R.id.txt_contacts_mobile, "field 'txt_contacts_mobile'", TextView.class);
    target.txt_contacts_address = Utils.findRequiredViewAsType(source, R.id.txt_contacts_address, "field 'txt_contacts_address'", EditText.class);
    // txt_contacts_position is both a field and a click target, so it is found once as a plain
    // View, cast for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.txt_contacts_position, "field 'txt_contacts_position' and method 'submit'");
    target.txt_contacts_position = Utils.castView(view, R.id.txt_contacts_position, "field 'txt_contacts_position'", TextView.class);
    view2131297634 = view;
    // The debouncing listener ignores repeat clicks in quick succession, so rapid taps reach
    // submit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    target.txt_hint = Utils.findRequiredViewAsType(source, R.id.txt_hint, "field 'txt_hint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_next, "method 'submit'");
    view2131296415 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddContactsActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.position = null;
    target.txt_contacts_name = null;
    target.txt_contacts_mobile = null;
    target.txt_contacts_address = null;
    target.txt_contacts_position = null;
    target.txt_hint = null;

    view2131297634.setOnClickListener(null);
    view2131297634 = null;
    view2131296415.setOnClickListener(null);
    view2131296415 = null;

    // The base class releases its bindings only after this class has released its own.
    super.unbind();
  }
}
