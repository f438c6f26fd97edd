/*
 * Butter Knife binding for MyBondsManActivity. It assigns the required EzTableView from the root
 * view and sets it back to null in unbind. The one-argument constructor searches the decor view,
 * and a second unbind throws.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class MyBondsManActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyBondsManActivity target;

  @UiThread
  public MyBondsManActivity_ViewBinding(MyBondsManActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyBondsManActivity_ViewBinding(MyBondsManActivity target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerview_info = Utils.findRequiredViewAsType(source, R.id.recyclerview_info, "field 'recyclerview_info'", EzTableView.class);
  }

  @Override
  public void unbind() {
    MyBondsManActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview_info = null;

    super.unbind();
  }
}
