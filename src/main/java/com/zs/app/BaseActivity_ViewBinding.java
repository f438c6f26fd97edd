/*
 * Connects BaseActivity's view fields to views under a given root and routes btn_go_back clicks to
 * btn_go_back(). Every lookup here is optional: a missing id leaves the field null and attaches no
 * listener. unbind reverses the work by nulling each field and detaching the click listener, and
 * it may run only once.
 */
package com.zs.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class BaseActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the bindings as already released.
   */
  private BaseActivity target;

  /**
   * Kept so unbind can detach the listener from the same view it was set on.
   */
  private View btnGoBackView;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    // Uses the window's decor view as the root, so ids anywhere in the activity's window are
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(final BaseActivity target, View source) {
    this.target = target;

    View view;
    // findOptionalViewAsType returns null for a missing id instead of throwing.
    target.customTitle = Utils.findOptionalViewAsType(source, R.id.toolbar_title, "field 'customTitle'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findOptionalViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefreshLayout'", PtrClassicFrameLayout.class);
    // Plain View fields need no cast, so findViewById is used directly and also yields null when
    // the id is absent.
    target.mEmptyView = source.findViewById(android.R.id.empty);
    target.mEmptyText = Utils.findOptionalViewAsType(source, R.id.empty_text, "field 'mEmptyText'", TextView.class);
    target.mEmptyLoad = source.findViewById(R.id.empty_load);
    target.mEmptyProgressbar = source.findViewById(R.id.empty_progressbar);
    target.btn_go_next = Utils.findOptionalViewAsType(source, R.id.btn_go_next, "field 'btn_go_next'", RelativeLayout.class);
    target.toolbar_right_txt = Utils.findOptionalViewAsType(source, R.id.toolbar_right_txt, "field 'toolbar_right_txt'", TextView.class);
    target.tv_skip = Utils.findOptionalViewAsType(source, R.id.tv_skip, "field 'tv_skip'", TextView.class);
    target.btn_go_next2 = Utils.findOptionalViewAsType(source, R.id.btn_go_next2, "field 'btn_go_next2'", RelativeLayout.class);
    target.tv_right = Utils.findOptionalViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
    target.img_next = Utils.findOptionalViewAsType(source, R.id.img_next, "field 'img_next'", ImageView.class);
    target.img_back = Utils.findOptionalViewAsType(source, R.id.img_back, "field 'img_back'", ImageView.class);
    target.divide_line = source.findViewById(R.id.divide_line);
    view = source.findViewById(R.id.btn_go_back);
    if (view != null) {
      btnGoBackView = view;
      // ButterKnife's debouncing listener drops rapid repeat clicks before forwarding to
      // btn_go_back.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.btn_go_back();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitle = null;
    target.mSwipeRefreshLayout = null;
    target.mEmptyView = null;
    target.mEmptyText = null;
    target.mEmptyLoad = null;
    target.mEmptyProgressbar = null;
    target.btn_go_next = null;
    target.toolbar_right_txt = null;
    target.tv_skip = null;
    target.btn_go_next2 = null;
    target.tv_right = null;
    target.img_next = null;
    target.img_back = null;
    target.divide_line = null;

    // The back button is optional, so a listener may never have been attached.
    if (btnGoBackView != null) {
      btnGoBackView.setOnClickListener(null);
      btnGoBackView = null;
    }
  }
}
