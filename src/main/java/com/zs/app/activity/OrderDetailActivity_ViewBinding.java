/*
 * Attaches the order-detail views (texts, layouts, a table, an image and a pull-to-refresh layout)
 * to an OrderDetailActivity, wires five views to its single click method, and reverses all of it
 * in unbind. The lookups run against the root passed to the two-argument constructor. The
 * one-argument form passes the window's decor view instead. The superclass binds first and unbinds
 * last. All five listeners call the same click(View), so the activity must tell the taps apart by
 * the view it receives, for example by its id.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baoyz.widget.PullRefreshLayout;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;
import com.zs.app.view.TableView;

public class OrderDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private OrderDetailActivity target;

  /**
   * Each of the five retained views is a click target, held only so unbind can remove its
   * listener.
   */
  private View view7f09009a;

  private View view7f0905b9;

  private View view7f090097;

  private View view7f090253;

  private View view7f090254;

  @UiThread
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target) {
    // The decor view is the root of the activity's whole window, so every id must exist somewhere
    // in it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderDetailActivity_ViewBinding(final OrderDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    // A missing id or a wrong view type throws an exception naming the field, so the layout must
    // contain every view bound here.
    target.ll_txt_hint = Utils.findRequiredViewAsType(source, R.id.ll_txt_hint, "field 'll_txt_hint'", LinearLayout.class);
    target.ll_wuliu = Utils.findRequiredViewAsType(source, R.id.ll_wuliu, "field 'll_wuliu'", LinearLayout.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.table, "field 'tableView'", TableView.class);
    target.txt_link = Utils.findRequiredViewAsType(source, R.id.txt_link, "field 'txt_link'", TextView.class);
    target.txt_commodity_price = Utils.findRequiredViewAsType(source, R.id.txt_commodity_price, "field 'txt_commodity_price'", TextView.class);
    target.txt1 = Utils.findRequiredViewAsType(source, R.id.txt1, "field 'txt1'", TextView.class);
    target.txt_phone = Utils.findRequiredViewAsType(source, R.id.txt_phone, "field 'txt_phone'", TextView.class);
    target.txt_address = Utils.findRequiredViewAsType(source, R.id.txt_address, "field 'txt_address'", TextView.class);
    target.txt_price = Utils.findRequiredViewAsType(source, R.id.txt_price, "field 'txt_price'", TextView.class);
    target.txt_qixian = Utils.findRequiredViewAsType(source, R.id.txt_qixian, "field 'txt_qixian'", TextView.class);
    target.txt_celue = Utils.findRequiredViewAsType(source, R.id.txt_celue, "field 'txt_celue'", TextView.class);
    target.txt_order_status = Utils.findRequiredViewAsType(source, R.id.txt_order_status, "field 'txt_order_status'", TextView.class);
    target.txt_order_status_des = Utils.findRequiredViewAsType(source, R.id.txt_order_status_des, "field 'txt_order_status_des'", TextView.class);
    target.img_status = Utils.findRequiredViewAsType(source, R.id.img_status, "field 'img_status'", ImageView.class);
    target.txt_youhuizuxi = Utils.findRequiredViewAsType(source, R.id.txt_youhuizuxi, "field 'txt_youhuizuxi'", TextView.class);
    target.ll_bondmans = Utils.findRequiredViewAsType(source, R.id.ll_bondmans, "field 'll_bondmans'", LinearLayout.class);
    View view;
    // One lookup serves both roles: findRequiredView fetches the view, and castView checks that it
    // is a Button before it is stored on the activity.
    view = Utils.findRequiredView(source, R.id.bt_confirm, "field 'bt_confirm' and method 'click'");
    target.bt_confirm = Utils.castView(view, R.id.bt_confirm, "field 'bt_confirm'", Button.class);
    view7f09009a = view;
    // The debouncing listener filters rapid repeat taps, so a quick double tap on confirm is not
    // delivered twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_to_wuliu, "field 'txt_to_wuliu' and method 'click'");
    target.txt_to_wuliu = Utils.castView(view, R.id.txt_to_wuliu, "field 'txt_to_wuliu'", TextView.class);
    view7f0905b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.txt_hint = Utils.findRequiredViewAsType(source, R.id.txt_hint, "field 'txt_hint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_add_bondsman, "field 'bt_add_bondsman' and method 'click'");
    // This view is stored as a TextView, so the layout element must be a TextView or a subclass of
    // it.
    target.bt_add_bondsman = Utils.castView(view, R.id.bt_add_bondsman, "field 'bt_add_bondsman'", TextView.class);
    view7f090097 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.txt_youhui_title = Utils.findRequiredViewAsType(source, R.id.txt_youhui_title, "field 'txt_youhui_title'", TextView.class);
    target.txt_id = Utils.findRequiredViewAsType(source, R.id.txt_id, "field 'txt_id'", TextView.class);
    target.txt_prepay = Utils.findRequiredViewAsType(source, R.id.txt_prepay, "field 'txt_prepay'", TextView.class);
    target.txt_date = Utils.findRequiredViewAsType(source, R.id.txt_date, "field 'txt_date'", TextView.class);
    target.llCommodityLink = Utils.findRequiredViewAsType(source, R.id.ll_commodity_link, "field 'llCommodityLink'", LinearLayout.class);
    target.llCommodityName = Utils.findRequiredViewAsType(source, R.id.ll_commodity_name, "field 'llCommodityName'", LinearLayout.class);
    target.txtCommodityName = Utils.findRequiredViewAsType(source, R.id.txt_commodity_name, "field 'txtCommodityName'", TextView.class);
    target.pullRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'pullRefreshLayout'", PullRefreshLayout.class);
    // img_next has no field (ll_wuliu is bound above); the view reference is kept only so unbind can remove
    // the listener.
    view = Utils.findRequiredView(source, R.id.img_next, "method 'click'");
    view7f090253 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // ll_wuliu was already stored as a field above. This second lookup of the same id returns that
    // view so a listener can be attached and retained.
    view = Utils.findRequiredView(source, R.id.ll_wuliu, "field 'll_wuliu' and method 'click'");
    view7f090254 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OrderDetailActivity target = this.target;
    // Calling unbind twice fails here, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these fields are nulled, the activity no longer references its views.
    target.ll_txt_hint = null;
    target.ll_wuliu = null;
    target.tableView = null;
    target.txt_link = null;
    target.txt_commodity_price = null;
    target.txt1 = null;
    target.txt_phone = null;
    target.txt_address = null;
    target.txt_price = null;
    target.txt_qixian = null;
    target.txt_celue = null;
    target.txt_order_status = null;
    target.txt_order_status_des = null;
    target.img_status = null;
    target.txt_youhuizuxi = null;
    target.ll_bondmans = null;
    target.bt_confirm = null;
    target.txt_to_wuliu = null;
    target.txt_hint = null;
    target.bt_add_bondsman = null;
    target.txt_youhui_title = null;
    target.txt_id = null;
    target.txt_prepay = null;
    target.txt_date = null;
    target.llCommodityLink = null;
    target.llCommodityName = null;
    target.txtCommodityName = null;
    target.pullRefreshLayout = null;

    // Every listener captured target, so clearing them removes the views' references back to the
    // activity.
    view7f09009a.setOnClickListener(null);
    view7f09009a = null;
    view7f0905b9.setOnClickListener(null);
    view7f0905b9 = null;
    view7f090097.setOnClickListener(null);
    view7f090097 = null;
    view7f090253.setOnClickListener(null);
    view7f090253 = null;
    view7f090254.setOnClickListener(null);
    view7f090254 = null;

    // Runs after this class's cleanup, the reverse of the constructor, where super ran first.
    super.unbind();
  }
}
