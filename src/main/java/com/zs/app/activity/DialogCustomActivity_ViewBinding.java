/*
 * Binds the prompt's message text and both buttons to the activity's fields and routes each
 * button's clicks to the activity's click method. Each button is looked up once and that one view
 * serves both as the field and as the listener host. Unbind reverses this: it clears the fields,
 * detaches both listeners, then releases the base binding.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class DialogCustomActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DialogCustomActivity target;

  private View view2131296427;

  private View view2131296428;

  @UiThread
  public DialogCustomActivity_ViewBinding(DialogCustomActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogCustomActivity_ViewBinding(final DialogCustomActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tv_message = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tv_message'", TextView.class);
    // One required lookup serves both the field and the click binding; castView then checks that
    // the view is a TextView.
    view2131296427 = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel' and method 'click'");
    target.btn_cancel = Utils.castView(view2131296427, R.id.btn_cancel, "field 'btn_cancel'", TextView.class);
    view2131296427.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The enter button goes to the same click method; the activity tells the two apart with
    // view.getId().
    view2131296428 = Utils.findRequiredView(source, R.id.btn_enter, "field 'btn_enter' and method 'click'");
    target.btn_enter = Utils.castView(view2131296428, R.id.btn_enter, "field 'btn_enter'", TextView.class);
    view2131296428.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DialogCustomActivity target = this.target;
    // Throws on a second unbind instead of touching fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_message = null;
    target.btn_cancel = null;
    target.btn_enter = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    view2131296427.setOnClickListener(null);
    view2131296427 = null;
    view2131296428.setOnClickListener(null);
    view2131296428 = null;

    super.unbind();
  }
}
