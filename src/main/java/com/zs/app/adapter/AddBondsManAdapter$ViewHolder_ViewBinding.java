/*
 * Binds the views of one bondsman list row into an AddBondsManAdapter.ViewHolder and clears them
 * again. The constructor fills the holder's name and phone labels, its edit and delete containers
 * and its selection icon from the row view. unbind nulls the same five fields and sets target to
 * null, so a second unbind throws.
 */
package com.zs.app.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zs.app.R;

public class AddBondsManAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AddBondsManAdapter.ViewHolder target;

  @UiThread
  public AddBondsManAdapter$ViewHolder_ViewBinding(AddBondsManAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row or the view has another type, so the
    // row layout must contain all five.
    target.txtBondsmanName = Utils.findRequiredViewAsType(source, R.id.txt_bondsman_name, "field 'txtBondsmanName'", TextView.class);
    target.txt_bondman_phone = Utils.findRequiredViewAsType(source, R.id.txt_bondman_phone, "field 'txt_bondman_phone'", TextView.class);
    target.alter = Utils.findRequiredViewAsType(source, R.id.alter, "field 'alter'", LinearLayout.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", LinearLayout.class);
    target.imgIsselected = Utils.findRequiredViewAsType(source, R.id.img_isselected, "field 'imgIsselected'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddBondsManAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtBondsmanName = null;
    target.txt_bondman_phone = null;
    target.alter = null;
    target.delete = null;
    target.imgIsselected = null;
  }
}
