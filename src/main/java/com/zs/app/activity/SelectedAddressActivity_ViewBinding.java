/*
 * Looks up the address screen's views in a given root view, stores them into the activity's
 * fields, and routes clicks on the two address rows and the save button to the activity's click
 * method. Construction does every lookup at once and fails at once if any required view is absent.
 * unbind later clears the same fields and listeners, and it may run only once per instance.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.R;

public class SelectedAddressActivity_ViewBinding extends com.zs.app.BaseActivity_ViewBinding {
  /**
   * Held only until unbind, which nulls it and uses that null to reject a second unbind.
   */
  private com.zs.app.activity.SelectedAddressActivity target;

  /**
   * The three clickable views are kept here so unbind can detach their listeners; no target field
   * holds the save button, so this is its only reference.
   */
  private View llContractAddressView;
  private View llConsigneeAddressView;
  private View btSaveView;

  @UiThread
  public SelectedAddressActivity_ViewBinding(com.zs.app.activity.SelectedAddressActivity target) {
    // Uses the activity's window decor view as the search root, so the layout must already be set
    // on the window when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectedAddressActivity_ViewBinding(final com.zs.app.activity.SelectedAddressActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException naming the quoted field when the id is
    // missing, and a view of the wrong type fails the cast the same way.
    target.contract_person = Utils.findRequiredViewAsType(source, R.id.contract_person, "field 'contract_person'", TextView.class);
    target.person_phone = Utils.findRequiredViewAsType(source, R.id.person_phone, "field 'person_phone'", TextView.class);
    target.consignee_person = Utils.findRequiredViewAsType(source, R.id.consignee_person, "field 'consignee_person'", TextView.class);
    target.consignee_phone = Utils.findRequiredViewAsType(source, R.id.consignee_phone, "field 'consignee_phone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_contract_address, "field 'll_contract_address' and method 'click'");
    target.ll_contract_address = Utils.castView(view, R.id.ll_contract_address, "field 'll_contract_address'", LinearLayout.class);
    llContractAddressView = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so a
    // double tap calls click only once; all three listeners share the target's single click
    // method, which receives the tapped view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_consignee_address, "field 'll_consignee_address' and method 'click'");
    target.ll_consignee_address = Utils.castView(view, R.id.ll_consignee_address, "field 'll_consignee_address'", LinearLayout.class);
    llConsigneeAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.contract_address = Utils.findRequiredViewAsType(source, R.id.contract_address, "field 'contract_address'", TextView.class);
    target.contract_detail_address = Utils.findRequiredViewAsType(source, R.id.contract_detail_address, "field 'contract_detail_address'", TextView.class);
    target.consignee_address = Utils.findRequiredViewAsType(source, R.id.consignee_address, "field 'consignee_address'", TextView.class);
    target.consignee_detail_address = Utils.findRequiredViewAsType(source, R.id.consignee_detail_address, "field 'consignee_detail_address'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_save, "method 'click'");
    btSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    com.zs.app.activity.SelectedAddressActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contract_person = null;
    target.person_phone = null;
    target.consignee_person = null;
    target.consignee_phone = null;
    target.ll_contract_address = null;
    target.ll_consignee_address = null;
    target.contract_address = null;
    target.contract_detail_address = null;
    target.consignee_address = null;
    target.consignee_detail_address = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the released activity.
    llContractAddressView.setOnClickListener(null);
    llContractAddressView = null;
    llConsigneeAddressView.setOnClickListener(null);
    llConsigneeAddressView = null;
    btSaveView.setOnClickListener(null);
    btSaveView = null;

    // The parent's bindings are released last, after this class's own.
    super.unbind();
  }
}
