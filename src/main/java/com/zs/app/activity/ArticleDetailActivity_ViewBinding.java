/*
 * Binds ArticleDetailActivity's node container, body text and empty-hint text to its fields and
 * makes btn_go_back call goback, which closes the activity. When only the activity is passed,
 * lookups run against its decor view. unbind nulls the three fields, and the activity's node
 * callback checks mNodeGroup for null to skip UI work after unbinding; it then detaches the back
 * listener and hands off to the base class, and a second call throws.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ez08.view.EzViewRootFrame;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class ArticleDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ArticleDetailActivity target;

  private View view2131296430;

  @UiThread
  public ArticleDetailActivity_ViewBinding(ArticleDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ArticleDetailActivity_ViewBinding(final ArticleDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mNodeGroup = Utils.findRequiredViewAsType(source, R.id.node_group, "field 'mNodeGroup'", EzViewRootFrame.class);
    target.txt_artdetail_body = Utils.findRequiredViewAsType(source, R.id.txt_artdetail_body, "field 'txt_artdetail_body'", TextView.class);
    target.txtEmptyHint = Utils.findRequiredViewAsType(source, R.id.txt_empty_hint, "field 'txtEmptyHint'", TextView.class);
    // The back button has no field; the stored view reference is what lets unbind remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_go_back, "method 'goback'");
    view2131296430 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goback();
      }
    });
  }

  @Override
  public void unbind() {
    ArticleDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNodeGroup = null;
    target.txt_artdetail_body = null;
    target.txtEmptyHint = null;

    view2131296430.setOnClickListener(null);
    view2131296430 = null;

    super.unbind();
  }
}
