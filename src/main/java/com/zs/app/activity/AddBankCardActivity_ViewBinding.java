/*
 * Binds AddBankCardActivity's views by id through ButterKnife's Utils lookups, on top of the base
 * activity's bindings. Clicks on the submit button are routed to target.submit. Every lookup is
 * required, so construction must run after the activity's layout is set. unbind undoes all of this
 * and may be called only once.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ez08.view.MyDelEditetext;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;
import com.zs.app.view.bankcardutil.ContentWithSpaceEditText;

public class AddBankCardActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Held until unbind; once it is null, the binding counts as cleared.
   */
  private AddBankCardActivity target;

  /**
   * Kept separately so unbind can still detach the click listener after the target's field has
   * been nulled.
   */
  private View loadBtnNewView;

  @UiThread
  public AddBankCardActivity_ViewBinding(AddBankCardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddBankCardActivity_ViewBinding(final AddBankCardActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.load_btn_new, "field 'load_btn_new' and method 'submit'");
    target.load_btn_new = Utils.castView(view, R.id.load_btn_new, "field 'load_btn_new'", Button.class);
    loadBtnNewView = view;
    // A debounced listener, so a rapid double tap does not call submit twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit(v);
      }
    });
    target.et_bank_num = Utils.findRequiredViewAsType(source, R.id.txt_bank_num, "field 'et_bank_num'", ContentWithSpaceEditText.class);
    target.txt_bank_name = Utils.findRequiredViewAsType(source, R.id.txt_bank_name, "field 'txt_bank_name'", TextView.class);
    target.et_bank_opening = Utils.findRequiredViewAsType(source, R.id.txt_bank_opening, "field 'et_bank_opening'", MyDelEditetext.class);
  }

  @Override
  public void unbind() {
    AddBankCardActivity target = this.target;
    // A second unbind fails fast instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.load_btn_new = null;
    target.et_bank_num = null;
    target.txt_bank_name = null;
    target.et_bank_opening = null;

    loadBtnNewView.setOnClickListener(null);
    loadBtnNewView = null;

    // The base bindings are released last, after this class's own fields.
    super.unbind();
  }
}
