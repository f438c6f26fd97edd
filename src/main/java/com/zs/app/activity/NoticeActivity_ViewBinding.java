/*
 * Binds NoticeActivity's title and body text views from the activity's view tree and clears both
 * fields on unbind. The one-argument constructor searches from the window's decor view. Each
 * lookup throws with its field description if the id is missing or the view is not a TextView. The
 * first unbind nulls the target, so any later call throws.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class NoticeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private NoticeActivity target;

  @UiThread
  public NoticeActivity_ViewBinding(NoticeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoticeActivity_ViewBinding(NoticeActivity target, View source) {
    super(target, source);

    this.target = target;

    target.txtArtdetailTitle = Utils.findRequiredViewAsType(source, R.id.txt_artdetail_title, "field 'txtArtdetailTitle'", TextView.class);
    target.txtArtdetailBody = Utils.findRequiredViewAsType(source, R.id.txt_artdetail_body, "field 'txtArtdetailBody'", TextView.class);
  }

  @Override
  public void unbind() {
    NoticeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtArtdetailTitle = null;
    target.txtArtdetailBody = null;

    super.unbind();
  }
}
