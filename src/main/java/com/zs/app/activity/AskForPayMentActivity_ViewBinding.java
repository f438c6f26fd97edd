/*
 * Connects the form activity to its layout: each view field is looked up by id from the source
 * view, and eight views get click listeners that all call myClick. unbind reverses this by nulling
 * every field, removing each stored listener and then letting the base binding release its own
 * fields. A missing view makes the constructor throw during the lookup. Each listener is a
 * DebouncingOnClickListener, which drops further clicks until the main thread's next message runs.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class AskForPayMentActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind. unbind uses it as the already-cleared guard.
   */
  private AskForPayMentActivity target;

  /**
   * The clickable views are kept only so unbind can detach their listeners.
   */
  private View txtBackView;

  private View txtNextView;

  private View imgHelpView;

  private View imgBackView;

  private View imgAddBondsmanView;

  private View imgAddBondsman2View;

  private View imgCloseView;

  private View btnGoNextView;

  @UiThread
  public AskForPayMentActivity_ViewBinding(AskForPayMentActivity target) {
    // Without an explicit source view, lookups search the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AskForPayMentActivity_ViewBinding(final AskForPayMentActivity target, View source) {
    // The base binding fills the inherited fields before this class fills its own.
    super(target, source);

    this.target = target;

    View view;
    target.message_right = Utils.findRequiredView(source, R.id.message_right, "field 'message_right'");
    target.payment_left = Utils.findRequiredView(source, R.id.payment_left, "field 'payment_left'");
    target.payment_right = Utils.findRequiredView(source, R.id.payment_right, "field 'payment_right'");
    target.audit_left = Utils.findRequiredView(source, R.id.audit_left, "field 'audit_left'");
    target.txt_step1 = Utils.findRequiredViewAsType(source, R.id.txt_step1, "field 'txt_step1'", TextView.class);
    target.txt_step2 = Utils.findRequiredViewAsType(source, R.id.txt_step2, "field 'txt_step2'", TextView.class);
    target.txt_step3 = Utils.findRequiredViewAsType(source, R.id.txt_step3, "field 'txt_step3'", TextView.class);
    target.txt_step4 = Utils.findRequiredViewAsType(source, R.id.txt_step4, "field 'txt_step4'", TextView.class);
    target.txt_step_circle1 = Utils.findRequiredViewAsType(source, R.id.txt_step_circle1, "field 'txt_step_circle1'", TextView.class);
    target.txt_step_circle2 = Utils.findRequiredViewAsType(source, R.id.txt_step_circle2, "field 'txt_step_circle2'", TextView.class);
    target.txt_step_circle3 = Utils.findRequiredViewAsType(source, R.id.txt_step_circle3, "field 'txt_step_circle3'", TextView.class);
    target.txt_step_circle4 = Utils.findRequiredViewAsType(source, R.id.txt_step_circle4, "field 'txt_step_circle4'", TextView.class);
    // Views with both a field and a click handler are found once, cast to the field's type, stored
    // for unbind and then given the listener.
    view = Utils.findRequiredView(source, R.id.txt_back, "field 'txt_back' and method 'myClick'");
    target.txt_back = Utils.castView(view, R.id.txt_back, "field 'txt_back'", TextView.class);
    txtBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.myClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_next, "field 'txt_next' and method 'myClick'");
    target.txt_next = Utils.castView(view, R.id.txt_next, "field 'txt_next'", TextView.class);
    txtNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.myClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_help, "field 'img_help' and method 'myClick'");
    target.img_help = Utils.castView(view, R.id.img_help, "field 'img_help'", ImageView.class);
    imgHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.myClick(clicked);
      }
    });
    target.rl_mask = Utils.findRequiredViewAsType(source, R.id.rl_mask, "field 'rl_mask'", RelativeLayout.class);
    target.ll_1 = Utils.findRequiredViewAsType(source, R.id.ll_1, "field 'll_1'", LinearLayout.class);
    target.ll_line = Utils.findRequiredViewAsType(source, R.id.ll_line, "field 'll_line'", LinearLayout.class);
    target.ll_title = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'll_title'", LinearLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.txt_tips = Utils.findRequiredViewAsType(source, R.id.txt_tips, "field 'txt_tips'", TextView.class);
    // img_back and the views after it have a click handler but no field, so they are only stored
    // and listened to.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'myClick'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.myClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_add_bondsman, "method 'myClick'");
    imgAddBondsmanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.myClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_add_bondsman2, "method 'myClick'");
    imgAddBondsman2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.myClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_close, "method 'myClick'");
    imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.myClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
    btnGoNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.myClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AskForPayMentActivity target = this.target;
    // A second unbind throws IllegalStateException, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding its views after unbinding.
    target.message_right = null;
    target.payment_left = null;
    target.payment_right = null;
    target.audit_left = null;
    target.txt_step1 = null;
    target.txt_step2 = null;
    target.txt_step3 = null;
    target.txt_step4 = null;
    target.txt_step_circle1 = null;
    target.txt_step_circle2 = null;
    target.txt_step_circle3 = null;
    target.txt_step_circle4 = null;
    target.txt_back = null;
    target.txt_next = null;
    target.img_help = null;
    target.rl_mask = null;
    target.ll_1 = null;
    target.ll_line = null;
    target.ll_title = null;
    target.container = null;
    target.txt_tips = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the activity.
    txtBackView.setOnClickListener(null);
    txtBackView = null;
    txtNextView.setOnClickListener(null);
    txtNextView = null;
    imgHelpView.setOnClickListener(null);
    imgHelpView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgAddBondsmanView.setOnClickListener(null);
    imgAddBondsmanView = null;
    imgAddBondsman2View.setOnClickListener(null);
    imgAddBondsman2View = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    btnGoNextView.setOnClickListener(null);
    btnGoNextView = null;

    // The base binding is released last, after this class's own fields.
    super.unbind();
  }
}
