/*
 * Connects a MineFragment to its view. The constructor finds each required view under source and
 * stores ten of them in the fragment's fields. It installs a debouncing click listener that calls
 * target.submit on thirteen views, keeping each of those views in a private field. unbind runs
 * once: it clears the fragment's fields, detaches every listener and drops the views, and a second
 * call throws. The constructor must run on the main thread before the fragment reads any bound
 * field.
 */
package com.zs.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baoyz.widget.PullRefreshLayout;
import com.zs.app.R;

/**
 * Binds the "Mine" tab's month-bill views and routes its thirteen click targets to submit.
 */
public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a repeated call.
   */
  private MineFragment target;

  /**
   * The thirteen view fields below keep the click sources so unbind can detach their listeners.
   * Most have no matching field on the fragment, so these are the only references to them.
   */
  private View view2131296916;

  private View view2131296339;

  private View view2131296418;

  private View view2131296762;

  private View view2131296760;

  private View view2131296765;

  private View view2131296742;

  private View view2131296748;

  private View view2131296743;

  private View view2131296763;

  private View view2131296764;

  private View view2131296761;

  private View view2131296352;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    target.txt_school_name = Utils.findRequiredViewAsType(source, R.id.txt_school_name, "field 'txt_school_name'", TextView.class);
    target.txt_phone = Utils.findRequiredViewAsType(source, R.id.txt_phone, "field 'txt_phone'", TextView.class);
    // The field name differs from the layout id: the view with id swipeRefreshLayout is stored in
    // pullRefreshLayout.
    target.pullRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'pullRefreshLayout'", PullRefreshLayout.class);
    target.tv_unread_num = Utils.findRequiredViewAsType(source, R.id.tv_unread_num, "field 'tv_unread_num'", TextView.class);
    target.txt_dead_line = Utils.findRequiredViewAsType(source, R.id.txt_dead_line, "field 'txt_dead_line'", TextView.class);
    target.txt_fee = Utils.findRequiredViewAsType(source, R.id.txt_fee, "field 'txt_fee'", TextView.class);
    target.txt_unpayedcount = Utils.findRequiredViewAsType(source, R.id.txt_unpayedcount, "field 'txt_unpayedcount'", TextView.class);
    target.txt_amount = Utils.findRequiredViewAsType(source, R.id.txt_amount, "field 'txt_amount'", TextView.class);
    // txt_late is both a bound field and a click source, so it appears in both the field-clearing
    // part and the listener-clearing part of unbind.
    view = Utils.findRequiredView(source, R.id.txt_late, "field 'txt_late' and method 'submit'");
    target.txt_late = Utils.castView(view, R.id.txt_late, "field 'txt_late'", TextView.class);
    view2131296916 = view;
    // Every listener passes the clicked view to the same submit, and that view is the only
    // argument submit gets to tell the thirteen targets apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    target.rl_monthbill = Utils.findRequiredViewAsType(source, R.id.rl_monthbill, "field 'rl_monthbill'", RelativeLayout.class);
    // bt_huankuan and the views after it are click-only: each is found by id and given a listener,
    // but none is stored on the fragment.
    view = Utils.findRequiredView(source, R.id.bt_huankuan, "method 'submit'");
    view2131296339 = view;
    // The debouncing listeners share one gate, so a tap on one target briefly ignores a tap on any
    // other target, not just repeats on the same view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delivery_address_manager, "method 'submit'");
    view2131296418 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wodeyajin, "method 'submit'");
    view2131296762 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wodedanbao, "method 'submit'");
    view2131296760 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_zulinjilu, "method 'submit'");
    view2131296765 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_huankuanjilu, "method 'submit'");
    view2131296742 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_my_cards, "method 'submit'");
    view2131296748 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_kefu, "method 'submit'");
    view2131296743 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_xueli, "method 'submit'");
    view2131296763 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_zhimaxinyong, "method 'submit'");
    view2131296764 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wodexiaozhu, "method 'submit'");
    view2131296761 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    // btn_go_next is the last target. Adding another target takes a new private field, a listener
    // here and both clearing lines in unbind.
    view = Utils.findRequiredView(source, R.id.btn_go_next, "method 'submit'");
    view2131296352 = view;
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
    MineFragment target = this.target;
    // Throwing makes a double unbind visible instead of failing later on the already cleared view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_school_name = null;
    target.txt_phone = null;
    target.pullRefreshLayout = null;
    target.tv_unread_num = null;
    target.txt_dead_line = null;
    target.txt_fee = null;
    target.txt_unpayedcount = null;
    target.txt_amount = null;
    target.txt_late = null;
    target.rl_monthbill = null;

    // Each listener is removed before its reference is dropped; the anonymous listeners capture
    // target, so leaving them set would keep the fragment reachable from the views.
    view2131296916.setOnClickListener(null);
    view2131296916 = null;
    view2131296339.setOnClickListener(null);
    view2131296339 = null;
    view2131296418.setOnClickListener(null);
    view2131296418 = null;
    view2131296762.setOnClickListener(null);
    view2131296762 = null;
    view2131296760.setOnClickListener(null);
    view2131296760 = null;
    view2131296765.setOnClickListener(null);
    view2131296765 = null;
    view2131296742.setOnClickListener(null);
    view2131296742 = null;
    view2131296748.setOnClickListener(null);
    view2131296748 = null;
    view2131296743.setOnClickListener(null);
    view2131296743 = null;
    view2131296763.setOnClickListener(null);
    view2131296763 = null;
    view2131296764.setOnClickListener(null);
    view2131296764 = null;
    view2131296761.setOnClickListener(null);
    view2131296761 = null;
    view2131296352.setOnClickListener(null);
    view2131296352 = null;
  }
}
