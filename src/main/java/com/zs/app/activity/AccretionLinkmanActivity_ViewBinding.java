/*
 * Binds AccretionLinkmanActivity to its layout. The layout has five clickable relation rows, a
 * relation label plus a phone field and a name field for each row, and a save button. Every click,
 * from the rows and from save alike, goes to the activity's single click method, which has to tell
 * them apart by view id. unbind clears each field and listener so the activity no longer holds
 * views, and it must be called only once.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class AccretionLinkmanActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AccretionLinkmanActivity target;

  /**
   * Each row and the save button keep a reference here only so unbind can take its listener off
   * again.
   */
  private View ll_relation_oneView;

  private View ll_relation_twoView;

  private View ll_relation_threeView;

  private View ll_relation_fourView;

  private View ll_relation_fiveView;

  private View bt_saveView;

  @UiThread
  public AccretionLinkmanActivity_ViewBinding(AccretionLinkmanActivity target) {
    // Uses the window's decor view as the root, so it only works once setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccretionLinkmanActivity_ViewBinding(final AccretionLinkmanActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The row is looked up once and then cast, because the same view is both stored in a field and
    // given a listener. A missing id, or a view that is not a LinearLayout, throws with the quoted
    // description.
    view = Utils.findRequiredView(source, R.id.ll_relation_one, "field 'll_relation_one' and method 'click'");
    target.ll_relation_one = Utils.castView(view, R.id.ll_relation_one, "field 'll_relation_one'", LinearLayout.class);
    ll_relation_oneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // Rows two to five repeat the same lookup, cast, store and listener steps with their own ids.
    view = Utils.findRequiredView(source, R.id.ll_relation_two, "field 'll_relation_two' and method 'click'");
    target.ll_relation_two = Utils.castView(view, R.id.ll_relation_two, "field 'll_relation_two'", LinearLayout.class);
    ll_relation_twoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_relation_three, "field 'll_relation_three' and method 'click'");
    target.ll_relation_three = Utils.castView(view, R.id.ll_relation_three, "field 'll_relation_three'", LinearLayout.class);
    ll_relation_threeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_relation_four, "field 'll_relation_four' and method 'click'");
    target.ll_relation_four = Utils.castView(view, R.id.ll_relation_four, "field 'll_relation_four'", LinearLayout.class);
    ll_relation_fourView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_relation_five, "field 'll_relation_five' and method 'click'");
    target.ll_relation_five = Utils.castView(view, R.id.ll_relation_five, "field 'll_relation_five'", LinearLayout.class);
    ll_relation_fiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // Labels and text fields get no listener, so they are only stored on the activity and need no
    // View reference here.
    target.relation_one = Utils.findRequiredViewAsType(source, R.id.relation_one, "field 'relation_one'", TextView.class);
    target.relation_two = Utils.findRequiredViewAsType(source, R.id.relation_two, "field 'relation_two'", TextView.class);
    target.relation_three = Utils.findRequiredViewAsType(source, R.id.relation_three, "field 'relation_three'", TextView.class);
    target.relation_four = Utils.findRequiredViewAsType(source, R.id.relation_four, "field 'relation_four'", TextView.class);
    target.relation_five = Utils.findRequiredViewAsType(source, R.id.relation_five, "field 'relation_five'", TextView.class);
    target.phone_one = Utils.findRequiredViewAsType(source, R.id.phone_one, "field 'phone_one'", EditText.class);
    target.phone_two = Utils.findRequiredViewAsType(source, R.id.phone_two, "field 'phone_two'", EditText.class);
    target.phone_three = Utils.findRequiredViewAsType(source, R.id.phone_three, "field 'phone_three'", EditText.class);
    target.phone_four = Utils.findRequiredViewAsType(source, R.id.phone_four, "field 'phone_four'", EditText.class);
    target.phone_five = Utils.findRequiredViewAsType(source, R.id.phone_five, "field 'phone_five'", EditText.class);
    target.name_one = Utils.findRequiredViewAsType(source, R.id.name_one, "field 'name_one'", EditText.class);
    target.name_two = Utils.findRequiredViewAsType(source, R.id.name_two, "field 'name_two'", EditText.class);
    target.name_three = Utils.findRequiredViewAsType(source, R.id.name_three, "field 'name_three'", EditText.class);
    target.name_four = Utils.findRequiredViewAsType(source, R.id.name_four, "field 'name_four'", EditText.class);
    target.name_five = Utils.findRequiredViewAsType(source, R.id.name_five, "field 'name_five'", EditText.class);
    // The save button is bound only as a click source, so the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.bt_save, "method 'click'");
    bt_saveView = view;
    // The debouncing listener ignores clicks until its posted reset runs, so a quick double tap on
    // save calls click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AccretionLinkmanActivity target = this.target;
    // A null target means unbind already ran, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the activity from holding views of a layout that has been unbound.
    target.ll_relation_one = null;
    target.ll_relation_two = null;
    target.ll_relation_three = null;
    target.ll_relation_four = null;
    target.ll_relation_five = null;
    target.relation_one = null;
    target.relation_two = null;
    target.relation_three = null;
    target.relation_four = null;
    target.relation_five = null;
    target.phone_one = null;
    target.phone_two = null;
    target.phone_three = null;
    target.phone_four = null;
    target.phone_five = null;
    target.name_one = null;
    target.name_two = null;
    target.name_three = null;
    target.name_four = null;
    target.name_five = null;

    // Each listener captures target, so removing it stops the views from keeping the activity
    // reachable.
    ll_relation_oneView.setOnClickListener(null);
    ll_relation_oneView = null;
    ll_relation_twoView.setOnClickListener(null);
    ll_relation_twoView = null;
    ll_relation_threeView.setOnClickListener(null);
    ll_relation_threeView = null;
    ll_relation_fourView.setOnClickListener(null);
    ll_relation_fourView = null;
    ll_relation_fiveView.setOnClickListener(null);
    ll_relation_fiveView = null;
    bt_saveView.setOnClickListener(null);
    bt_saveView = null;

    // The parent's own bindings are released last, after this class's fields and listeners.
    super.unbind();
  }
}
