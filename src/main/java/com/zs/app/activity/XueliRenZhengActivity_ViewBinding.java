/*
 * Butter Knife binding for XueliRenZhengActivity. It finds the school name, id card, radio group
 * and date picker views in the given root and stores them in the activity. Clicks on bt_save go to
 * the activity's click method through a debouncing listener. unbind clears those fields and the
 * listener and can run only once.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ez08.view.EzTimePicker;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;
import com.zs.app.view.FlowRadioGroup;

public class XueliRenZhengActivity_ViewBinding extends BaseActivity_ViewBinding {
  private XueliRenZhengActivity target;

  /**
   * Holds the save view so that unbind can detach its listener.
   */
  private View view2131296418;

  @UiThread
  public XueliRenZhengActivity_ViewBinding(XueliRenZhengActivity target) {
    // Uses the activity's window decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XueliRenZhengActivity_ViewBinding(final XueliRenZhengActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view is of another type.
    target.txt_school_name = Utils.findRequiredViewAsType(source, R.id.txt_school_name, "field 'txt_school_name'", EditText.class);
    target.et_user_id = Utils.findRequiredViewAsType(source, R.id.et_user_id, "field 'et_user_id'", EditText.class);
    target.frg_xueli = Utils.findRequiredViewAsType(source, R.id.frg_xueli, "field 'frg_xueli'", FlowRadioGroup.class);
    target.txt_school_date = Utils.findRequiredViewAsType(source, R.id.txt_school_date, "field 'txt_school_date'", EzTimePicker.class);
    view = Utils.findRequiredView(source, R.id.bt_save, "method 'click'");
    view2131296418 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    XueliRenZhengActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_school_name = null;
    target.et_user_id = null;
    target.frg_xueli = null;
    target.txt_school_date = null;

    view2131296418.setOnClickListener(null);
    view2131296418 = null;

    super.unbind();
  }
}
