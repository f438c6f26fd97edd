/*
 * Links WebViewActivity's back button, progress bar and WebView fields to views under a root view
 * and sets them to null in unbind. No click listeners are attached here, because the activity sets
 * the back button listener itself. The one-argument constructor uses the window's decor view as
 * the root.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class WebViewActivity_ViewBinding extends BaseActivity_ViewBinding {
  private WebViewActivity target;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    super(target, source);

    this.target = target;

    target.btn_go_back = Utils.findRequiredViewAsType(source, R.id.btn_go_back, "field 'btn_go_back'", RelativeLayout.class);
    target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pbProgress, "field 'pbProgress'", ProgressBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    // A second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_go_back = null;
    target.pbProgress = null;
    target.webView = null;

    super.unbind();
  }
}
