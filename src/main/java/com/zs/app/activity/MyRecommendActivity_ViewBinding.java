/*
 * Binds MyRecommendActivity's single table view field from the activity's view tree and clears it
 * again on unbind. The one-argument constructor searches from the window's decor view.
 * findRequiredViewAsType throws if the id is missing or the view is not an EzTableView. A second
 * unbind throws, because the first one clears the target.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class MyRecommendActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyRecommendActivity target;

  @UiThread
  public MyRecommendActivity_ViewBinding(MyRecommendActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyRecommendActivity_ViewBinding(MyRecommendActivity target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerview_info = Utils.findRequiredViewAsType(source, R.id.recyclerview_info, "field 'recyclerview_info'", EzTableView.class);
  }

  @Override
  public void unbind() {
    MyRecommendActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview_info = null;

    super.unbind();
  }
}
