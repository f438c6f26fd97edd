/*
 * Binds the back button and the order table onto an OrderListActivity after the superclass binds
 * its own views. unbind clears both fields before unbinding the superclass. No click listeners are
 * set, so unbind only nulls fields.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class OrderListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private OrderListActivity target;

  @UiThread
  public OrderListActivity_ViewBinding(OrderListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderListActivity_ViewBinding(OrderListActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws, naming the field, if the layout lacks this id or the view has another type.
    target.img_back = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'img_back'", ImageView.class);
    target.recyclerview_info = Utils.findRequiredViewAsType(source, R.id.recyclerview_info, "field 'recyclerview_info'", EzTableView.class);
  }

  @Override
  public void unbind() {
    OrderListActivity target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_back = null;
    target.recyclerview_info = null;

    super.unbind();
  }
}
