/*
 * Wires the text inputs and save button of ZhiMaXiYongActivity to views in its layout, on top of
 * the bindings the base class makes. The constructor looks up two inputs and routes save-button
 * clicks to the activity's click method. unbind reverses this and may run only once.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class ZhiMaXiYongActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ZhiMaXiYongActivity target;

  private View view2131296418;

  @UiThread
  public ZhiMaXiYongActivity_ViewBinding(ZhiMaXiYongActivity target) {
    // Uses the window's decor view as the root, so every id is searched in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ZhiMaXiYongActivity_ViewBinding(final ZhiMaXiYongActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.et_idcard = Utils.findRequiredViewAsType(source, R.id.et_idcard, "field 'et_idcard'", EditText.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_save, "method 'click'");
    view2131296418 = view;
    // The debouncing listener drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  public void unbind() {
    ZhiMaXiYongActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_idcard = null;
    target.et_name = null;

    view2131296418.setOnClickListener(null);
    view2131296418 = null;

    super.unbind();
  }
}
