/*
 * Butter Knife binding for MyDanBaoActivity. It assigns the two tables and the segmented control
 * from the root view; each one is required, so a missing id makes binding fail at once. unbind
 * sets all three fields to null and throws if it is called again after the target was cleared.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class MyDanBaoActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyDanBaoActivity target;

  @UiThread
  public MyDanBaoActivity_ViewBinding(MyDanBaoActivity target) {
    // The one-argument form searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyDanBaoActivity_ViewBinding(MyDanBaoActivity target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerview_info = Utils.findRequiredViewAsType(source, R.id.recyclerview_info, "field 'recyclerview_info'", EzTableView.class);
    target.recyclerview_info2 = Utils.findRequiredViewAsType(source, R.id.recyclerview_info2, "field 'recyclerview_info2'", EzTableView.class);
    target.segmented = Utils.findRequiredViewAsType(source, R.id.segmented, "field 'segmented'", SegmentedGroup.class);
  }

  @Override
  public void unbind() {
    MyDanBaoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview_info = null;
    target.recyclerview_info2 = null;
    target.segmented = null;

    super.unbind();
  }
}
