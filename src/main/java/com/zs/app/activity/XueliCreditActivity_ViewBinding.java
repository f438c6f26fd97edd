/*
 * Butter Knife binding for XueliCreditActivity. The constructor finds the skip text view, the
 * message field and the confirm button in the given root and stores them in the activity's fields.
 * Clicks on the skip, confirm and paste views go to onViewClicked through debouncing listeners.
 * unbind reverses all of this and can run only once.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class XueliCreditActivity_ViewBinding extends BaseActivity_ViewBinding {
  private XueliCreditActivity target;

  /**
   * Each of these three fields keeps one clicked view so that unbind can remove its listener.
   */
  private View view2131297589;

  private View view2131296410;

  private View view2131296895;

  @UiThread
  public XueliCreditActivity_ViewBinding(XueliCreditActivity target) {
    // With no root given, the activity's window decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XueliCreditActivity_ViewBinding(final XueliCreditActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, naming the field and method in the message.
    view = Utils.findRequiredView(source, R.id.tv_skip, "field 'tv_skip' and method 'onViewClicked'");
    target.tv_skip = Utils.castView(view, R.id.tv_skip, "field 'tv_skip'", TextView.class);
    view2131297589 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etMessage = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'etMessage'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_confirm, "field 'btConfirm' and method 'onViewClicked'");
    target.btConfirm = Utils.castView(view, R.id.bt_confirm, "field 'btConfirm'", Button.class);
    view2131296410 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The paste view only gets a listener; no activity field holds it.
    view = Utils.findRequiredView(source, R.id.iv_schoolcopy, "method 'onViewClicked'");
    view2131296895 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    XueliCreditActivity target = this.target;
    // target is nulled just below, so a second unbind fails here instead of clearing the bindings
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_skip = null;
    target.etMessage = null;
    target.btConfirm = null;

    view2131297589.setOnClickListener(null);
    view2131297589 = null;
    view2131296410.setOnClickListener(null);
    view2131296410 = null;
    view2131296895.setOnClickListener(null);
    view2131296895 = null;

    // The parent bindings are released last, after this class's own fields and listeners.
    super.unbind();
  }
}
