/*
 * Binds MyYajinActivity's table view field and routes clicks on the btn_go_next view to its
 * no-argument onViewClicked, undoing both on unbind. The button view is not stored in the
 * activity. Only this class keeps it, so that unbind can remove its listener. The one-argument
 * constructor searches from the window's decor view.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class MyYajinActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyYajinActivity target;

  private View btnGoNextView;

  @UiThread
  public MyYajinActivity_ViewBinding(MyYajinActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyYajinActivity_ViewBinding(final MyYajinActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.recyclerview_info = Utils.findRequiredViewAsType(source, R.id.recyclerview_info, "field 'recyclerview_info'", EzTableView.class);
    // The description names only the method, since this id has no matching field; the lookup still
    // throws if the view is missing.
    view = Utils.findRequiredView(source, R.id.btn_go_next, "method 'onViewClicked'");
    btnGoNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MyYajinActivity target = this.target;
    // A null target means the bindings were already cleared, so a repeated unbind fails loudly
    // instead of touching views it no longer holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview_info = null;

    btnGoNextView.setOnClickListener(null);
    btnGoNextView = null;

    super.unbind();
  }
}
