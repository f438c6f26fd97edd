/*
 * Connects an SqdfStep1Fragment to its form. The constructor finds fourteen required views under
 * source and stores them in the fragment's fields. It also installs debouncing click listeners
 * that call target.submit on three views, keeping those views in private fields. unbind clears the
 * fragment's fields and detaches the three listeners; it may run only once, because a second call
 * throws.
 */
package com.zs.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.R;

/**
 * Binds the first application step's form and routes the market, copy and address clicks to
 * submit.
 */
public class SqdfStep1Fragment_ViewBinding implements Unbinder {
  /**
   * Set once in the constructor; null after unbind, which is how a repeated unbind is caught.
   */
  private SqdfStep1Fragment target;

  /**
   * These three hold the click sources for unbind; only the first, for rl_address, is also a
   * fragment field.
   */
  private View view2131296731;

  private View view2131296544;

  private View view2131296546;

  @UiThread
  public SqdfStep1Fragment_ViewBinding(final SqdfStep1Fragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if its id is absent under source, so the layout must contain every view
    // listed here.
    target.et_link = Utils.findRequiredViewAsType(source, R.id.et_link, "field 'et_link'", EditText.class);
    target.et_price = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'et_price'", EditText.class);
    // The three currency symbols are bound in the order one, three, two; the order of the lookups
    // has no effect on the result.
    target.currency_symbol_one = Utils.findRequiredViewAsType(source, R.id.currency_symbol_one, "field 'currency_symbol_one'", TextView.class);
    target.currency_symbol_three = Utils.findRequiredViewAsType(source, R.id.currency_symbol_three, "field 'currency_symbol_three'", TextView.class);
    target.currency_symbol_two = Utils.findRequiredViewAsType(source, R.id.currency_symbol_two, "field 'currency_symbol_two'", TextView.class);
    target.et_initial_payment = Utils.findRequiredViewAsType(source, R.id.et_initial_payment, "field 'et_initial_payment'", EditText.class);
    // castView checks rl_address against LinearLayout and throws if the layout declares another
    // type.
    view = Utils.findRequiredView(source, R.id.rl_address, "field 'rl_address' and method 'submit'");
    target.rl_address = Utils.castView(view, R.id.rl_address, "field 'rl_address'", LinearLayout.class);
    view2131296731 = view;
    // All three listeners share the library's debounce gate, so when two targets are tapped in
    // quick succession only the first tap is delivered.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    target.txt_address_dizhi = Utils.findRequiredViewAsType(source, R.id.txt_address_dizhi, "field 'txt_address_dizhi'", TextView.class);
    target.txt_address_name = Utils.findRequiredViewAsType(source, R.id.txt_address_name, "field 'txt_address_name'", TextView.class);
    target.txt_address_phone = Utils.findRequiredViewAsType(source, R.id.txt_address_phone, "field 'txt_address_phone'", TextView.class);
    target.iv_right_arrows = Utils.findRequiredViewAsType(source, R.id.iv_right_arrows, "field 'iv_right_arrows'", ImageView.class);
    target.txt_hiring_costs = Utils.findRequiredViewAsType(source, R.id.txt_hiring_costs, "field 'txt_hiring_costs'", TextView.class);
    target.jump_credit = Utils.findRequiredViewAsType(source, R.id.jump_credit, "field 'jump_credit'", TextView.class);
    target.txt_price_hint = Utils.findRequiredViewAsType(source, R.id.txt_price_hint, "field 'txt_price_hint'", TextView.class);
    // iv_choosemarket and iv_copybutton are click-only, so the fragment can reach them only
    // through the view passed to submit.
    view = Utils.findRequiredView(source, R.id.iv_choosemarket, "method 'submit'");
    view2131296544 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_copybutton, "method 'submit'");
    view2131296546 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SqdfStep1Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_link = null;
    target.et_price = null;
    target.currency_symbol_one = null;
    target.currency_symbol_three = null;
    target.currency_symbol_two = null;
    target.et_initial_payment = null;
    target.rl_address = null;
    target.txt_address_dizhi = null;
    target.txt_address_name = null;
    target.txt_address_phone = null;
    target.iv_right_arrows = null;
    target.txt_hiring_costs = null;
    target.jump_credit = null;
    target.txt_price_hint = null;

    // Listeners are detached before the references are dropped, so the views stop holding the
    // fragment through the captured target.
    view2131296731.setOnClickListener(null);
    view2131296731 = null;
    view2131296544.setOnClickListener(null);
    view2131296544 = null;
    view2131296546.setOnClickListener(null);
    view2131296546 = null;
  }
}
