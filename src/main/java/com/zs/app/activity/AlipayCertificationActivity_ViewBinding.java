/*
 * Binds the single ImageView btn_payment in AlipayCertificationActivity and sends its clicks, with
 * the clicked view, to onViewClicked. The same View object becomes both the field, through
 * castView, and the listener host, so one lookup serves both. unbind clears the field and the
 * listener once and then defers to the base binding; a second call throws IllegalStateException.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class AlipayCertificationActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AlipayCertificationActivity target;

  private View view2131296435;

  @UiThread
  public AlipayCertificationActivity_ViewBinding(AlipayCertificationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlipayCertificationActivity_ViewBinding(final AlipayCertificationActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_payment, "field 'btn_payment' and method 'onViewClicked'");
    // castView throws if btn_payment in the layout is not an ImageView.
    target.btn_payment = Utils.castView(view, R.id.btn_payment, "field 'btn_payment'", ImageView.class);
    view2131296435 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AlipayCertificationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_payment = null;

    view2131296435.setOnClickListener(null);
    view2131296435 = null;

    super.unbind();
  }
}
