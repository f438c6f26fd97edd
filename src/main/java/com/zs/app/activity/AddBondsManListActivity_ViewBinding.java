/*
 * Binds AddBondsManListActivity's recycler view and wires the save button, through ButterKnife
 * lookups layered on the base activity's bindings. A click on bt_save calls onViewClicked. unbind
 * clears the view field and the listener, then the base bindings, and may be called only once.
 */
package com.zs.app.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zs.app.BaseActivity_ViewBinding;
import com.zs.app.R;

public class AddBondsManListActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private AddBondsManListActivity target;

  /**
   * The save button is bound only for its click, not stored on the target, so this reference is
   * the only way unbind can detach the listener.
   */
  private View btSaveView;

  @UiThread
  public AddBondsManListActivity_ViewBinding(AddBondsManListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddBondsManListActivity_ViewBinding(final AddBondsManListActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.x_recyclerview, "field 'mRecyclerView'", XRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.bt_save, "method 'onViewClicked'");
    btSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddBondsManListActivity target = this.target;
    // A repeated unbind throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    btSaveView.setOnClickListener(null);
    btSaveView = null;

    super.unbind();
  }
}
