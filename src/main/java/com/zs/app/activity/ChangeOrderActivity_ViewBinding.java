/*
 * Connects ChangeOrderActivity's layout to its fields and sends clicks on the confirm, explain and
 * paste views to its submit method, which tells them apart by view id. The constructor finds each
 * view under the source root with required-view helpers, which throw when an id is missing or has
 * the wrong type. It keeps the three clickable views so unbind can detach their listeners. unbind
 * clears the target's view fields and those listeners, then lets the base binding clear its own.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class ChangeOrderActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ChangeOrderActivity target;

  private View txtExplainView;

  private View btConfirmView;

  private View txtPasteView;

  @UiThread
  public ChangeOrderActivity_ViewBinding(ChangeOrderActivity target) {
    // Binds against the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeOrderActivity_ViewBinding(final ChangeOrderActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.currency_symbol_one = Utils.findRequiredViewAsType(source, R.id.currency_symbol_one, "field 'currency_symbol_one'", TextView.class);
    target.currency_symbol_two = Utils.findRequiredViewAsType(source, R.id.currency_symbol_two, "field 'currency_symbol_two'", TextView.class);
    target.currency_symbol_three = Utils.findRequiredViewAsType(source, R.id.currency_symbol_three, "field 'currency_symbol_three'", TextView.class);
    // txt_explain is both a bound field and a click source, so it is found once, cast, and kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.txt_explain, "field 'txt_explain' and method 'submit'");
    target.txt_explain = Utils.castView(view, R.id.txt_explain, "field 'txt_explain'", TextView.class);
    txtExplainView = view;
    // Debouncing drops further clicks until a posted re-enable runs on the main thread, so a
    // double tap on confirm starts only one order update.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    target.et_link = Utils.findRequiredViewAsType(source, R.id.et_link, "field 'et_link'", EditText.class);
    target.et_price = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'et_price'", EditText.class);
    target.txt_price_hint = Utils.findRequiredViewAsType(source, R.id.txt_price_hint, "field 'txt_price_hint'", TextView.class);
    target.et_initial_payment = Utils.findRequiredViewAsType(source, R.id.et_initial_payment, "field 'et_initial_payment'", EditText.class);
    target.txt_hiring_costs = Utils.findRequiredViewAsType(source, R.id.txt_hiring_costs, "field 'txt_hiring_costs'", TextView.class);
    // Confirm and paste have no field in the activity; only the binding keeps them, so it can
    // clear their listeners later.
    view = Utils.findRequiredView(source, R.id.bt_confirm, "method 'submit'");
    btConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_paste, "method 'submit'");
    txtPasteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChangeOrderActivity target = this.target;
    // Calling unbind twice fails here instead of reaching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currency_symbol_one = null;
    target.currency_symbol_two = null;
    target.currency_symbol_three = null;
    target.txt_explain = null;
    target.et_link = null;
    target.et_price = null;
    target.txt_price_hint = null;
    target.et_initial_payment = null;
    target.txt_hiring_costs = null;

    txtExplainView.setOnClickListener(null);
    txtExplainView = null;
    btConfirmView.setOnClickListener(null);
    btConfirmView = null;
    txtPasteView.setOnClickListener(null);
    txtPasteView = null;

    // Base fields are released last, after this class's own state.
    super.unbind();
  }
}
