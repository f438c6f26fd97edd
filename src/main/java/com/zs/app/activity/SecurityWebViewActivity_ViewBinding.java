/*
 * Connects SecurityWebViewActivity's annotated fields and skip-click handler to views found in a
 * source view, and undoes this on unbind. The one-argument constructor uses the window decor view
 * as the source. Each view id is required, and lookups happen after the base binding. unbind works
 * once; a second call throws.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class SecurityWebViewActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SecurityWebViewActivity target;

  /**
   * Kept apart from the target so that unbind can still detach the listener after the target's
   * fields are nulled.
   */
  private View tvSkipView;

  @UiThread
  public SecurityWebViewActivity_ViewBinding(SecurityWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SecurityWebViewActivity_ViewBinding(final SecurityWebViewActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_skip, "field 'tv_skip' and method 'onViewClicked'");
    target.tv_skip = Utils.castView(view, R.id.tv_skip, "field 'tv_skip'", TextView.class);
    tvSkipView = view;
    // The debouncing listener drops rapid repeat taps before calling onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pbProgress, "field 'pbProgress'", ProgressBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    SecurityWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_skip = null;
    target.pbProgress = null;
    target.webView = null;

    tvSkipView.setOnClickListener(null);
    tvSkipView = null;

    super.unbind();
  }
}
