/*
 * Generated view binding for ChangePlanActivity. It fills the activity's annotated view fields
 * from the layout and routes clicks on the pay button, the term label and the strategy label to
 * submit. unbind undoes this: it nulls the fields and detaches the listeners, and it may run only
 * once.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;
import com.zs.app.view.TableView;

public class ChangePlanActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ChangePlanActivity target;

  /**
   * These views are kept so that unbind can remove their click listeners after the target fields
   * have been nulled.
   */
  private View btPayView;
  private View txtQixianView;
  private View txtCelueView;

  @UiThread
  public ChangePlanActivity_ViewBinding(ChangePlanActivity target) {
    // Uses the window's decor view as the search root, so it must run after setContentView.
    // Otherwise the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePlanActivity_ViewBinding(final ChangePlanActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.charter_money = Utils.findRequiredViewAsType(source, R.id.charter_money, "field 'charter_money'", LinearLayout.class);
    target.txt_price = Utils.findRequiredViewAsType(source, R.id.txt_price, "field 'txt_price'", TextView.class);
    target.txt_fee = Utils.findRequiredViewAsType(source, R.id.txt_fee, "field 'txt_fee'", TextView.class);
    // Each clickable view is found once, then cast into its field and given a listener. The
    // description string names both the field and the method for the error message on a missing
    // view.
    view = Utils.findRequiredView(source, R.id.bt_pay, "field 'bt_pay' and method 'submit'");
    target.bt_pay = Utils.castView(view, R.id.bt_pay, "field 'bt_pay'", Button.class);
    btPayView = view;
    // ButterKnife's debouncing listener ignores further clicks posted in the same frame as one it
    // has already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_qixian, "field 'txt_qixian' and method 'submit'");
    target.txt_qixian = Utils.castView(view, R.id.txt_qixian, "field 'txt_qixian'", TextView.class);
    txtQixianView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_celue, "field 'txt_celue' and method 'submit'");
    target.txt_celue = Utils.castView(view, R.id.txt_celue, "field 'txt_celue'", TextView.class);
    txtCelueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    target.tableView = Utils.findRequiredViewAsType(source, R.id.table, "field 'tableView'", TableView.class);
  }

  @Override
  public void unbind() {
    ChangePlanActivity target = this.target;
    // A second unbind throws, because the target has already been cleared to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.charter_money = null;
    target.txt_price = null;
    target.txt_fee = null;
    target.bt_pay = null;
    target.txt_qixian = null;
    target.txt_celue = null;
    target.tableView = null;

    // Removing the listeners drops the anonymous callbacks that reference the activity.
    btPayView.setOnClickListener(null);
    btPayView = null;
    txtQixianView.setOnClickListener(null);
    txtQixianView = null;
    txtCelueView.setOnClickListener(null);
    txtCelueView = null;

    super.unbind();
  }
}
