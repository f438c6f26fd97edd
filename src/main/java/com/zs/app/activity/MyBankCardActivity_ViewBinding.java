/*
 * Butter Knife binding for MyBankCardActivity. It assigns the table view field and routes clicks
 * on the toolbar text to submit, and unbind undoes both.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class MyBankCardActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyBankCardActivity target;

  private View toolbarRightTxtView;

  @UiThread
  public MyBankCardActivity_ViewBinding(MyBankCardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyBankCardActivity_ViewBinding(final MyBankCardActivity target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerview_info = Utils.findRequiredViewAsType(source, R.id.recyclerview_info, "field 'recyclerview_info'", EzTableView.class);
    View view;
    // The view is required, so binding fails here if the layout has no toolbar_right_txt. The view
    // is kept so that unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.toolbar_right_txt, "method 'submit'");
    toolbarRightTxtView = view;
    // The debouncing listener drops repeat clicks that arrive before the next frame, then passes
    // the clicked view to submit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.submit(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MyBankCardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview_info = null;

    // Removing the listener drops the activity reference held by the anonymous class.
    toolbarRightTxtView.setOnClickListener(null);
    toolbarRightTxtView = null;

    super.unbind();
  }
}
