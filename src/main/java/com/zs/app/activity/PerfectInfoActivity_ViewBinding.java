/*
 * Connects a PerfectInfoActivity to its layout: it fills rg_xueli and rg_credit from the view tree
 * and routes clicks on bt_confirm to click, and unbind clears all of these.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class PerfectInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PerfectInfoActivity target;

  private View view2131296410;

  @UiThread
  public PerfectInfoActivity_ViewBinding(PerfectInfoActivity target) {
    // The window's decor view is the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PerfectInfoActivity_ViewBinding(final PerfectInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    target.rg_xueli = Utils.findRequiredViewAsType(source, R.id.rg_xueli, "field 'rg_xueli'", RadioGroup.class);
    target.rg_credit = Utils.findRequiredViewAsType(source, R.id.rg_credit, "field 'rg_credit'", RadioGroup.class);
    view2131296410 = Utils.findRequiredView(source, R.id.bt_confirm, "method 'click'");
    // DebouncingOnClickListener drops a repeat tap that arrives in quick succession before it
    // reaches click.
    this.view2131296410.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PerfectInfoActivity target = this.target;
    // Calling unbind a second time throws. target is nulled first so that the check holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rg_xueli = null;
    target.rg_credit = null;

    view2131296410.setOnClickListener(null);
    view2131296410 = null;

    super.unbind();
  }
}
