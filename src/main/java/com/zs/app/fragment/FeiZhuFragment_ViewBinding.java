/*
 * Connects FeiZhuFragment's annotated view fields and its click handler to the views of an
 * inflated layout, and undoes this on unbind. The constructor finds each required view by id,
 * casts it into the target's field, and gives the three clickable views a
 * DebouncingOnClickListener that forwards to target.click. Those three views are also stored here
 * so unbind can remove their listeners after the target's fields are nulled.
 */
package com.zs.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baoyz.widget.PullRefreshLayout;
import com.zs.app.R;

public class FeiZhuFragment_ViewBinding implements Unbinder {
  private FeiZhuFragment target;

  /**
   * These three fields keep the clickable views so unbind can detach their listeners. Without
   * that, the listeners would keep holding the fragment.
   */
  private View view2131297304;

  private View view2131296432;

  private View view2131296837;

  @UiThread
  public FeiZhuFragment_ViewBinding(final FeiZhuFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar_left_txt = Utils.findRequiredViewAsType(source, R.id.toolbar_left_txt, "field 'toolbar_left_txt'", TextView.class);
    target.txt_big_num = Utils.findRequiredViewAsType(source, R.id.txt_big_num, "field 'txt_big_num'", TextView.class);
    target.txt_small_num = Utils.findRequiredViewAsType(source, R.id.txt_small_num, "field 'txt_small_num'", TextView.class);
    // This view is both a bound field and a click source, so the lookup's description names both.
    view = Utils.findRequiredView(source, R.id.img_catch_pig, "field 'img_catch_pig' and method 'click'");
    target.img_catch_pig = Utils.castView(view, R.id.img_catch_pig, "field 'img_catch_pig'", ImageView.class);
    view2131296837 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_pig_num, "field 'rl_pig_num' and method 'click'");
    target.rl_pig_num = Utils.castView(view, R.id.rl_pig_num, "field 'rl_pig_num'", LinearLayout.class);
    view2131297304 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.pullRefreshLayout = Utils.findRequiredViewAsType(source, R.id.xrefreshview, "field 'pullRefreshLayout'", PullRefreshLayout.class);
    // btn_go_next only gets the listener here. The fragment's field of that name is not assigned
    // by this class.
    view = Utils.findRequiredView(source, R.id.btn_go_next, "method 'click'");
    view2131296432 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeiZhuFragment target = this.target;
    // A second unbind call throws, because target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_left_txt = null;
    target.txt_big_num = null;
    target.txt_small_num = null;
    target.img_catch_pig = null;
    target.rl_pig_num = null;
    target.pullRefreshLayout = null;

    // Removing each listener drops the last reference from the views back to the fragment.
    view2131296837.setOnClickListener(null);
    view2131296837 = null;
    view2131297304.setOnClickListener(null);
    view2131297304 = null;
    view2131296432.setOnClickListener(null);
    view2131296432 = null;
  }
}
