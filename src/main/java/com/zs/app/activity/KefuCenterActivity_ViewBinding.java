/*
 * Binds the customer-service screen's content container, input panel and greeting text, and routes
 * input-panel clicks to the activity's click method. The panel view is kept so unbind can detach
 * its listener before releasing the base binding.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class KefuCenterActivity_ViewBinding extends BaseActivity_ViewBinding {
  private KefuCenterActivity target;

  private View view2131296986;

  @UiThread
  public KefuCenterActivity_ViewBinding(KefuCenterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KefuCenterActivity_ViewBinding(final KefuCenterActivity target, View source) {
    super(target, source);

    this.target = target;

    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    // A single lookup serves both the panel field and its click binding.
    view2131296986 = Utils.findRequiredView(source, R.id.ll_input_panel, "field 'll_input_panel' and method 'click'");
    target.ll_input_panel = Utils.castView(view2131296986, R.id.ll_input_panel, "field 'll_input_panel'", TextView.class);
    // This debounce is in addition to the activity's own 1500 ms check inside click.
    view2131296986.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // Bound after the listener is attached; the order of lookups does not affect the result.
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
  }

  @Override
  public void unbind() {
    KefuCenterActivity target = this.target;
    // Repeat unbind throws; target is cleared before the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_content = null;
    target.ll_input_panel = null;
    target.username = null;

    // Detaching the listener releases the reference to the activity held by the anonymous
    // listener.
    view2131296986.setOnClickListener(null);
    view2131296986 = null;

    super.unbind();
  }
}
