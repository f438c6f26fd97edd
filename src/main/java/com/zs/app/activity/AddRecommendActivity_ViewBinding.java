/*
 * Connects AddRecommendActivity's two input fields to the views et_tele and et_name, and routes
 * clicks on rl_getcontacts and toolbar_right_txt to its submit, which branches on the clicked
 * view's id. The one-argument constructor searches the window's decor view, so the content view
 * must already be set. unbind may run once: it clears the fields and listeners, then calls the
 * base class.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class AddRecommendActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AddRecommendActivity target;

  private View view2131297286;

  private View view2131297539;

  @UiThread
  public AddRecommendActivity_ViewBinding(AddRecommendActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddRecommendActivity_ViewBinding(final AddRecommendActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.et_tele = Utils.findRequiredViewAsType(source, R.id.et_tele, "field 'et_tele'", EditText.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    // Click-only views get no field; the stored reference exists only so unbind can remove the
    // listener.
    view = Utils.findRequiredView(source, R.id.rl_getcontacts, "method 'submit'");
    view2131297286 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_right_txt, "method 'submit'");
    view2131297539 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddRecommendActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_tele = null;
    target.et_name = null;

    view2131297286.setOnClickListener(null);
    view2131297286 = null;
    view2131297539.setOnClickListener(null);
    view2131297539 = null;

    super.unbind();
  }
}
