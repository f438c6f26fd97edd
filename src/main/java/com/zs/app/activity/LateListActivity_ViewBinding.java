/*
 * Binds the late-bill screen's single table, found by the recyclerview_info id and required to be
 * an EzTableView, and clears it on unbind.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class LateListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LateListActivity target;

  @UiThread
  public LateListActivity_ViewBinding(LateListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LateListActivity_ViewBinding(LateListActivity target, View source) {
    super(target, source);

    this.target = target;

    // The layout must contain an EzTableView with this id, or binding throws before onCreate can
    // use it.
    target.recyclerview_info = Utils.findRequiredViewAsType(source, R.id.recyclerview_info, "field 'recyclerview_info'", EzTableView.class);
  }

  @Override
  public void unbind() {
    LateListActivity target = this.target;
    // Unbinding twice throws instead of clearing fields silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview_info = null;

    super.unbind();
  }
}
