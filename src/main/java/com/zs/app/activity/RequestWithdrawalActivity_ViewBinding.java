/*
 * Connects a RequestWithdrawalActivity to its layout: it fills seven view fields from the view
 * tree and sends clicks on rl_get_account and bt_save to submit. It keeps those two views so
 * unbind can detach their listeners. Every lookup is required, so a missing id or a wrong view
 * type fails during binding rather than later.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;
import com.zs.app.view.bankcardutil.ContentWithSpaceEditText;

public class RequestWithdrawalActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RequestWithdrawalActivity target;

  private View view2131297285;

  private View view2131296418;

  @UiThread
  public RequestWithdrawalActivity_ViewBinding(RequestWithdrawalActivity target) {
    // The window's decor view is the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RequestWithdrawalActivity_ViewBinding(final RequestWithdrawalActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // A view that is both a field and a click source is looked up once, cast to the field's type,
    // and kept so unbind can reach it.
    view = Utils.findRequiredView(source, R.id.rl_get_account, "field 'rl_get_account' and method 'submit'");
    target.rl_get_account = Utils.castView(view, R.id.rl_get_account, "field 'rl_get_account'", ImageView.class);
    view2131297285 = view;
    // Debounced, so a quick repeat tap is dropped before it reaches submit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    target.txt_name = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txt_name'", TextView.class);
    target.et_card_num = Utils.findRequiredViewAsType(source, R.id.et_card_num, "field 'et_card_num'", ContentWithSpaceEditText.class);
    target.et_bank = Utils.findRequiredViewAsType(source, R.id.et_bank, "field 'et_bank'", EditText.class);
    target.txt_balance = Utils.findRequiredViewAsType(source, R.id.txt_balance, "field 'txt_balance'", TextView.class);
    target.txt_tip = Utils.findRequiredViewAsType(source, R.id.txt_tip, "field 'txt_tip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_save, "field 'bt_save' and method 'submit'");
    target.bt_save = Utils.castView(view, R.id.bt_save, "field 'bt_save'", Button.class);
    view2131296418 = view;
    // Same debounced routing for bt_save, so rapid repeat taps on save are dropped before they
    // reach submit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RequestWithdrawalActivity target = this.target;
    // Unbinding twice throws. target is nulled first so that a later call sees the cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_get_account = null;
    target.txt_name = null;
    target.et_card_num = null;
    target.et_bank = null;
    target.txt_balance = null;
    target.txt_tip = null;
    target.bt_save = null;

    // Listeners are removed from the kept views before the views are dropped, so they no longer
    // call back into the activity.
    view2131297285.setOnClickListener(null);
    view2131297285 = null;
    view2131296418.setOnClickListener(null);
    view2131296418 = null;

    super.unbind();
  }
}
