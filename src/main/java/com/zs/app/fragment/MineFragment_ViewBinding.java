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
  private MineFragment target;

  private View view2131296904;

  private View view2131296338;

  private View view2131296413;

  private View view2131296754;

  private View view2131296752;

  private View view2131296757;

  private View view2131296734;

  private View view2131296740;

  private View view2131296735;

  private View view2131296755;

  private View view2131296756;

  private View view2131296753;

  private View view2131296350;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    target.txt_school_name = Utils.findRequiredViewAsType(source, R.id.txt_school_name, "field 'txt_school_name'", TextView.class);
    target.txt_phone = Utils.findRequiredViewAsType(source, R.id.txt_phone, "field 'txt_phone'", TextView.class);
    target.pullRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'pullRefreshLayout'", PullRefreshLayout.class);
    target.tv_unread_num = Utils.findRequiredViewAsType(source, R.id.tv_unread_num, "field 'tv_unread_num'", TextView.class);
    target.txt_dead_line = Utils.findRequiredViewAsType(source, R.id.txt_dead_line, "field 'txt_dead_line'", TextView.class);
    target.txt_fee = Utils.findRequiredViewAsType(source, R.id.txt_fee, "field 'txt_fee'", TextView.class);
    target.txt_unpayedcount = Utils.findRequiredViewAsType(source, R.id.txt_unpayedcount, "field 'txt_unpayedcount'", TextView.class);
    target.txt_amount = Utils.findRequiredViewAsType(source, R.id.txt_amount, "field 'txt_amount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_late, "field 'txt_late' and method 'submit'");
    target.txt_late = Utils.castView(view, R.id.txt_late, "field 'txt_late'", TextView.class);
    view2131296904 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    target.rl_monthbill = Utils.findRequiredViewAsType(source, R.id.rl_monthbill, "field 'rl_monthbill'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_huankuan, "method 'submit'");
    view2131296338 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delivery_address_manager, "method 'submit'");
    view2131296413 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wodeyajin, "method 'submit'");
    view2131296754 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wodedanbao, "method 'submit'");
    view2131296752 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_zulinjilu, "method 'submit'");
    view2131296757 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_huankuanjilu, "method 'submit'");
    view2131296734 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_my_cards, "method 'submit'");
    view2131296740 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_kefu, "method 'submit'");
    view2131296735 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_xueli, "method 'submit'");
    view2131296755 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_zhimaxinyong, "method 'submit'");
    view2131296756 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wodexiaozhu, "method 'submit'");
    view2131296753 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_go_next, "method 'submit'");
    view2131296350 = view;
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

    view2131296904.setOnClickListener(null);
    view2131296904 = null;
    view2131296338.setOnClickListener(null);
    view2131296338 = null;
    view2131296413.setOnClickListener(null);
    view2131296413 = null;
    view2131296754.setOnClickListener(null);
    view2131296754 = null;
    view2131296752.setOnClickListener(null);
    view2131296752 = null;
    view2131296757.setOnClickListener(null);
    view2131296757 = null;
    view2131296734.setOnClickListener(null);
    view2131296734 = null;
    view2131296740.setOnClickListener(null);
    view2131296740 = null;
    view2131296735.setOnClickListener(null);
    view2131296735 = null;
    view2131296755.setOnClickListener(null);
    view2131296755 = null;
    view2131296756.setOnClickListener(null);
    view2131296756 = null;
    view2131296753.setOnClickListener(null);
    view2131296753 = null;
    view2131296350.setOnClickListener(null);
    view2131296350 = null;
  }
}
