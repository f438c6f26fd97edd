/*
 * Wires a CreditExtensionActivity to its layout. The constructor looks up each required view and
 * stores it in the activity's field; for the clickable ones it also keeps a private reference and
 * installs a debouncing listener that forwards to target.click. unbind reverses this: it nulls the
 * activity's fields, detaches each listener and then defers to the base binding. Construct once
 * and unbind once, because a second unbind throws.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

/**
 * Binds the credit form and routes bt_save, txt_user_policy and the three ID-card images to
 * click. The images are named by number in the annotation; their ids are pinned to those numbers.
 */
public class CreditExtensionActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private CreditExtensionActivity target;

  /**
   * Each of these five keeps a clicked view so unbind can remove its listener; txt_user_policy has
   * no activity field, so this is its only handle.
   */
  private View view2131296344;

  private View view2131296708;

  private View view2131296707;

  private View view2131296388;

  private View view2131296967;

  @UiThread
  public CreditExtensionActivity_ViewBinding(CreditExtensionActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // activity content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreditExtensionActivity_ViewBinding(final CreditExtensionActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.cb_isagree = Utils.findRequiredViewAsType(source, R.id.cb_isagree, "field 'cb_isagree'", CheckBox.class);
    // findRequiredView throws if the id is absent, quoting the field and method in its message;
    // castView then checks the view's type.
    view = Utils.findRequiredView(source, R.id.bt_save, "field 'bt_save' and method 'click'");
    target.bt_save = Utils.castView(view, R.id.bt_save, "field 'bt_save'", ImageView.class);
    view2131296344 = view;
    // The debouncing listener ignores further clicks until the main thread has run again, so a
    // rapid double tap on save reaches click only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_idcard = Utils.findRequiredViewAsType(source, R.id.et_idcard, "field 'et_idcard'", EditText.class);
    target.et_bank_card = Utils.findRequiredViewAsType(source, R.id.et_bank_card, "field 'et_bank_card'", EditText.class);
    view = Utils.findRequiredView(source, R.id.fontandbeak, "field 'fontandbeak' and method 'click'");
    target.fontandbeak = Utils.castView(view, R.id.fontandbeak, "field 'fontandbeak'", ImageView.class);
    view2131296708 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.font, "field 'font' and method 'click'");
    target.font = Utils.castView(view, R.id.font, "field 'font'", ImageView.class);
    view2131296707 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.beak, "field 'beak' and method 'click'");
    target.beak = Utils.castView(view, R.id.beak, "field 'beak'", ImageView.class);
    view2131296388 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // txt_user_policy is only a click target; the activity gets no field for it, so unbind has
    // nothing of it to null.
    view = Utils.findRequiredView(source, R.id.txt_user_policy, "method 'click'");
    view2131296967 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CreditExtensionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cb_isagree = null;
    target.bt_save = null;
    target.et_name = null;
    target.et_idcard = null;
    target.et_bank_card = null;
    target.fontandbeak = null;
    target.font = null;
    target.beak = null;

    // Each listener is cleared before its reference is dropped, because the anonymous listeners
    // capture target and would keep the activity reachable from the views.
    view2131296344.setOnClickListener(null);
    view2131296344 = null;
    view2131296708.setOnClickListener(null);
    view2131296708 = null;
    view2131296707.setOnClickListener(null);
    view2131296707 = null;
    view2131296388.setOnClickListener(null);
    view2131296388 = null;
    view2131296967.setOnClickListener(null);
    view2131296967 = null;

    // The base binding is unbound last, after this class has released its own views.
    super.unbind();
  }
}
