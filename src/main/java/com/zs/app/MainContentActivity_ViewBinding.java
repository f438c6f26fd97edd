/*
 * Binds MainContentActivity's own views after the base binding has set the optional toolbar
 * fields. Here img_help1, main and the tab container are required lookups that throw when missing,
 * and img_help1 clicks go to click(View). unbind clears this class's fields and listener first,
 * then calls the base unbind to clear the inherited ones.
 */
package com.zs.app;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fe.library.TabContainerView;

public class MainContentActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Separate from the base class's private target; both are cleared during unbind.
   */
  private MainContentActivity target;

  private View imgHelpView;

  @UiThread
  public MainContentActivity_ViewBinding(MainContentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainContentActivity_ViewBinding(final MainContentActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when img_help1 is absent, naming the field and
    // method in the message.
    view = Utils.findRequiredView(source, R.id.img_help1, "field 'img_help1' and method 'click'");
    target.img_help1 = Utils.castView(view, R.id.img_help1, "field 'img_help1'", ImageView.class);
    imgHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    target.main = Utils.findRequiredViewAsType(source, R.id.main, "field 'main'", LinearLayout.class);
    target.tab_containerview_main = Utils.findRequiredViewAsType(source, R.id.tab_containerview_main, "field 'tab_containerview_main'", TabContainerView.class);
  }

  @Override
  public void unbind() {
    MainContentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_help1 = null;
    target.main = null;
    target.tab_containerview_main = null;

    // No null check is needed because the required lookup guaranteed a view.
    imgHelpView.setOnClickListener(null);
    imgHelpView = null;

    // Called last so the base bindings are released after this class's own fields.
    super.unbind();
  }
}
