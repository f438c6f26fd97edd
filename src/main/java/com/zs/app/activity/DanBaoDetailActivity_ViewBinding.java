/*
 * Binds the guarantee-detail screen's views from a layout root into the activity's fields, wires
 * one click handler, and later undoes both. The constructor looks up each view by id;
 * ButterKnife's required lookups throw if an id is absent or has the wrong type, so a layout
 * change fails here rather than at first use. The superclass binding runs first and is unbound
 * last, so base fields exist before these fields and outlive them.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baoyz.widget.PullRefreshLayout;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;
import com.zs.app.view.TableView;

public class DanBaoDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Kept so unbind can clear the activity's fields; setting it to null marks this binding as
   * released.
   */
  private DanBaoDetailActivity target;

  /**
   * Holds the img_next view, which has no field of its own, so unbind can detach the listener
   * attached in the constructor.
   */
  private View view2131296851;

  @UiThread
  public DanBaoDetailActivity_ViewBinding(DanBaoDetailActivity target) {
    // Uses the window's decor view as the search root, so it must run after setContentView, or
    // every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DanBaoDetailActivity_ViewBinding(final DanBaoDetailActivity target, View source) {
    // The base class binds its own views first; the lookups below assume the same source root.
    super(target, source);

    this.target = target;

    target.tableView = Utils.findRequiredViewAsType(source, R.id.table, "field 'tableView'", TableView.class);
    target.txt_link = Utils.findRequiredViewAsType(source, R.id.txt_link, "field 'txt_link'", TextView.class);
    target.txt_qixian = Utils.findRequiredViewAsType(source, R.id.txt_qixian, "field 'txt_qixian'", TextView.class);
    target.txt_celue = Utils.findRequiredViewAsType(source, R.id.txt_celue, "field 'txt_celue'", TextView.class);
    target.ll_bondmans = Utils.findRequiredViewAsType(source, R.id.ll_bondmans, "field 'll_bondmans'", LinearLayout.class);
    target.bt_confirm = Utils.findRequiredViewAsType(source, R.id.bt_confirm, "field 'bt_confirm'", Button.class);
    target.txt_user_name = Utils.findRequiredViewAsType(source, R.id.txt_user_name, "field 'txt_user_name'", TextView.class);
    target.txt_id = Utils.findRequiredViewAsType(source, R.id.txt_id, "field 'txt_id'", TextView.class);
    target.txt_youhuizuxi = Utils.findRequiredViewAsType(source, R.id.txt_youhuizuxi, "field 'txt_youhuizuxi'", TextView.class);
    target.txt_commodity_price = Utils.findRequiredViewAsType(source, R.id.txt_commodity_price, "field 'txt_commodity_price'", TextView.class);
    target.txt_prepay = Utils.findRequiredViewAsType(source, R.id.txt_prepay, "field 'txt_prepay'", TextView.class);
    // The field name differs from the layout id; the quoted description only labels error
    // messages.
    target.pullRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'pullRefreshLayout'", PullRefreshLayout.class);
    target.llCommodityLink = Utils.findRequiredViewAsType(source, R.id.ll_commodity_link, "field 'llCommodityLink'", LinearLayout.class);
    target.llCommodityName = Utils.findRequiredViewAsType(source, R.id.ll_commodity_name, "field 'llCommodityName'", LinearLayout.class);
    target.txtCommodityName = Utils.findRequiredViewAsType(source, R.id.txt_commodity_name, "field 'txtCommodityName'", TextView.class);
    target.txt_price = Utils.findRequiredViewAsType(source, R.id.txt_price, "field 'txt_price'", TextView.class);
    // Only the click is bound here; DebouncingOnClickListener drops a further click that arrives
    // before the previous one has been handed off.
    view2131296851 = Utils.findRequiredView(source, R.id.img_next, "method 'click'");
    view2131296851.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DanBaoDetailActivity target = this.target;
    // A second unbind throws instead of nulling fields on an activity that may already be rebound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any repeat call hits the check above.
    this.target = null;

    target.tableView = null;
    target.txt_link = null;
    target.txt_qixian = null;
    target.txt_celue = null;
    target.ll_bondmans = null;
    target.bt_confirm = null;
    target.txt_user_name = null;
    target.txt_id = null;
    target.txt_youhuizuxi = null;
    target.txt_commodity_price = null;
    target.txt_prepay = null;
    target.pullRefreshLayout = null;
    target.llCommodityLink = null;
    target.llCommodityName = null;
    target.txtCommodityName = null;
    target.txt_price = null;

    // Detaching the listener releases the anonymous class, which still holds a reference to the
    // activity.
    view2131296851.setOnClickListener(null);
    view2131296851 = null;

    // Base bindings are released last, mirroring the constructor's order.
    super.unbind();
  }
}
