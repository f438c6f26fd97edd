/*
 * Connects SqdfStep2Fragment to its layout. The constructor finds each required view in source,
 * casts it and stores it in the fragment's fields. It also attaches debouncing click listeners
 * that send four views to submit, keeping those views in its own fields for unbind. unbind runs
 * once: it nulls every bound field and removes the listeners, and a second call throws
 * IllegalStateException.
 */
package com.zs.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.R;
import com.zs.app.view.ListViewForScrollView;
import com.zs.app.view.TableView;

public class SqdfStep2Fragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null here is how a repeated unbind is detected.
   */
  private SqdfStep2Fragment target;

  private View view2131297627;
  private View view2131297638;
  private View view2131296831;
  private View view2131297688;

  @UiThread
  public SqdfStep2Fragment_ViewBinding(final SqdfStep2Fragment target, View source) {
    this.target = target;

    View view;
    // ButterKnife throws if the id is missing from source; the description string names the field
    // in that error.
    target.charter_money = Utils.findRequiredViewAsType(source, R.id.charter_money, "field 'charter_money'", LinearLayout.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.table, "field 'tableView'", TableView.class);
    target.txt_youhuiguize = Utils.findRequiredViewAsType(source, R.id.txt_youhuiguize, "field 'txt_youhuiguize'", TextView.class);
    // This view is both a field and a click target, so it is looked up once, cast for the field
    // and kept for unbind.
    view = Utils.findRequiredView(source, R.id.txt_qixian, "field 'txt_qixian' and method 'submit'");
    target.txt_qixian = Utils.castView(view, R.id.txt_qixian, "field 'txt_qixian'", TextView.class);
    view2131297688 = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap opens only one menu.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_celue, "field 'txt_celue' and method 'submit'");
    target.txt_celue = Utils.castView(view, R.id.txt_celue, "field 'txt_celue'", TextView.class);
    view2131297627 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    target.txt_price = Utils.findRequiredViewAsType(source, R.id.txt_price, "field 'txt_price'", TextView.class);
    target.txt_max_price = Utils.findRequiredViewAsType(source, R.id.txt_max_price, "field 'txt_max_price'", TextView.class);
    target.lv_bondsman = Utils.findRequiredViewAsType(source, R.id.lv_bondsman, "field 'lv_bondsman'", ListViewForScrollView.class);
    // Bound only for its click, so no fragment field receives this view.
    view = Utils.findRequiredView(source, R.id.img_add_bondsman, "method 'submit'");
    view2131296831 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_danbaorenguize, "method 'submit'");
    view2131297638 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SqdfStep2Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.charter_money = null;
    target.tableView = null;
    target.txt_youhuiguize = null;
    target.txt_qixian = null;
    target.txt_celue = null;
    target.txt_price = null;
    target.txt_max_price = null;
    target.lv_bondsman = null;

    // Removing the listeners stops these views from calling submit on a fragment that has been
    // unbound.
    view2131297627.setOnClickListener(null);
    view2131297627 = null;
    view2131297638.setOnClickListener(null);
    view2131297638 = null;
    view2131296831.setOnClickListener(null);
    view2131296831 = null;
    view2131297688.setOnClickListener(null);
    view2131297688 = null;
  }
}
