/*
 * Binds CatchPigActivity's views to its fields and routes clicks on the two clickable views to its
 * click method; unbind undoes all of it. Lookups use required-view helpers, which throw when an id
 * is missing from the layout or has the wrong type.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class CatchPigActivity_ViewBinding extends BaseActivity_ViewBinding {
  private CatchPigActivity target;

  private View text11View;

  private View text8View;

  @UiThread
  public CatchPigActivity_ViewBinding(CatchPigActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CatchPigActivity_ViewBinding(final CatchPigActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.txt_tuijianma = Utils.findRequiredViewAsType(source, R.id.txt_tuijianma, "field 'txt_tuijianma'", TextView.class);
    view = Utils.findRequiredView(source, R.id.text11, "field 'text11' and method 'click'");
    target.text11 = Utils.castView(view, R.id.text11, "field 'text11'", TextView.class);
    text11View = view;
    // The debouncing listener ignores further clicks until a posted re-enable runs on the main
    // thread, so a quick double tap reaches click only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text8, "method 'click'");
    text8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CatchPigActivity target = this.target;
    // A second unbind fails fast here instead of working on references that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_tuijianma = null;
    target.text11 = null;

    text11View.setOnClickListener(null);
    text11View = null;
    text8View.setOnClickListener(null);
    text8View = null;

    super.unbind();
  }
}
