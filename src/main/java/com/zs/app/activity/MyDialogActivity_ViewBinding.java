/*
 * Connects MyDialogActivity's three views to its fields and routes all three views' clicks into
 * its single onViewClicked, then undoes this on unbind. The one-argument constructor uses the
 * window's decor view as the root to search, and the two-argument constructor does the lookups.
 * The saved View references exist only so that unbind can detach the listeners. unbind clears the
 * target first, so a second call throws.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class MyDialogActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyDialogActivity target;

  private View txtContentView;
  private View btCancelView;
  private View btConfirmView;

  @UiThread
  public MyDialogActivity_ViewBinding(MyDialogActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyDialogActivity_ViewBinding(final MyDialogActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws with this description if the layout lacks the id; castView checks
    // the view's type before it is stored in the activity field.
    view = Utils.findRequiredView(source, R.id.txt_content, "field 'txtContent' and method 'onViewClicked'");
    target.txtContent = Utils.castView(view, R.id.txt_content, "field 'txtContent'", TextView.class);
    txtContentView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap cannot start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_cancel, "field 'btCancel' and method 'onViewClicked'");
    target.btCancel = Utils.castView(view, R.id.bt_cancel, "field 'btCancel'", Button.class);
    btCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_confirm, "field 'btConfirm' and method 'onViewClicked'");
    target.btConfirm = Utils.castView(view, R.id.bt_confirm, "field 'btConfirm'", Button.class);
    btConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MyDialogActivity target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtContent = null;
    target.btCancel = null;
    target.btConfirm = null;

    txtContentView.setOnClickListener(null);
    txtContentView = null;
    btCancelView.setOnClickListener(null);
    btCancelView = null;
    btConfirmView.setOnClickListener(null);
    btConfirmView = null;

    super.unbind();
  }
}
