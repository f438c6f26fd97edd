/*
 * Looks up the three images the advertising screen chooses between and assigns them to its fields;
 * no click handlers are involved. Each lookup is required and type-checked, so a missing or
 * mistyped id fails while binding.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class HomeAdvertisingActivity_ViewBinding extends BaseActivity_ViewBinding {
  private HomeAdvertisingActivity target;

  @UiThread
  public HomeAdvertisingActivity_ViewBinding(HomeAdvertisingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeAdvertisingActivity_ViewBinding(HomeAdvertisingActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each image must exist in activity_home_advertising, even though only one of them is made
    // visible.
    target.regard_feizu = Utils.findRequiredViewAsType(source, R.id.regard_feizu, "field 'regard_feizu'", ImageView.class);
    target.flow_feizu = Utils.findRequiredViewAsType(source, R.id.flow_feizu, "field 'flow_feizu'", ImageView.class);
    target.sidoubugai = Utils.findRequiredViewAsType(source, R.id.sidoubugai, "field 'sidoubugai'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomeAdvertisingActivity target = this.target;
    // Calling unbind twice throws rather than clearing fields silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.regard_feizu = null;
    target.flow_feizu = null;
    target.sidoubugai = null;

    // The base class's views are cleared after this class's fields.
    super.unbind();
  }
}
