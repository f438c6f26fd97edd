/*
 * Links WithdrawalHistoryActivity's single list field to its view under a root view, using the
 * decor view when no root is given, and sets it to null in unbind.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class WithdrawalHistoryActivity_ViewBinding extends BaseActivity_ViewBinding {
  private WithdrawalHistoryActivity target;

  @UiThread
  public WithdrawalHistoryActivity_ViewBinding(WithdrawalHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WithdrawalHistoryActivity_ViewBinding(WithdrawalHistoryActivity target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerview_info = Utils.findRequiredViewAsType(source, R.id.recyclerview_info, "field 'recyclerview_info'", EzTableView.class);
  }

  @Override
  public void unbind() {
    WithdrawalHistoryActivity target = this.target;
    // Calling unbind again after the target has been cleared throws an IllegalStateException
    // instead of failing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview_info = null;

    super.unbind();
  }
}
