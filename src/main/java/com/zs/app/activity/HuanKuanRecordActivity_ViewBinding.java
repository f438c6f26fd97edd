/*
 * Binds the repayment-record screen's single table view, found by the recyclerview_info id and
 * required to be an EzTableView, and clears it again on unbind.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class HuanKuanRecordActivity_ViewBinding extends BaseActivity_ViewBinding {
  private HuanKuanRecordActivity target;

  @UiThread
  public HuanKuanRecordActivity_ViewBinding(HuanKuanRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HuanKuanRecordActivity_ViewBinding(HuanKuanRecordActivity target, View source) {
    super(target, source);

    this.target = target;

    // The field is typed EzTableView, so a layout that uses another view class under this id fails
    // at bind time.
    target.recyclerview_info = Utils.findRequiredViewAsType(source, R.id.recyclerview_info, "field 'recyclerview_info'", EzTableView.class);
  }

  @Override
  public void unbind() {
    HuanKuanRecordActivity target = this.target;
    // A second unbind throws, because target was nulled on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview_info = null;

    super.unbind();
  }
}
