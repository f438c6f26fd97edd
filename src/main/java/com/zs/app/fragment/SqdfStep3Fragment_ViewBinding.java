/*
 * Binds SqdfStep3Fragment's view fields by looking up each resource id in the given root view and
 * casting it to the field's type. The table view is also given a click listener that forwards to
 * the fragment's myClick. unbind reverses all of this by nulling every field and detaching that
 * listener, and it may be called only once.
 */
package com.zs.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zs.app.R;
import com.zs.app.view.TableView;

public class SqdfStep3Fragment_ViewBinding implements Unbinder {
    private SqdfStep3Fragment target;

    /**
     * Keeps the table view so unbind can remove its click listener after the fragment fields have
     * been cleared.
     */
    private View view2131297440;

    @UiThread
    public SqdfStep3Fragment_ViewBinding(final SqdfStep3Fragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is absent from the layout. The quoted text names
        // the field in that error.
        target.horizontal_parting_line = Utils.findRequiredView(source, R.id.horizontal_parting_line, "field 'horizontal_parting_line'");
        target.ll_tv_bondmans = Utils.findRequiredViewAsType(source, R.id.ll_tv_bondmans, "field 'll_tv_bondmans'", LinearLayout.class);
        target.txt_initial_payment = Utils.findRequiredViewAsType(source, R.id.txt_initial_payment, "field 'txt_initial_payment'", TextView.class);
        target.rent_concession = Utils.findRequiredViewAsType(source, R.id.rent_concession, "field 'rent_concession'", TextView.class);
        // One lookup serves both the tableView field and the click binding, so the view is cast
        // only after it is found.
        view = Utils.findRequiredView(source, R.id.table, "field 'tableView' and method 'myClick'");
        target.tableView = Utils.castView(view, R.id.table, "field 'tableView'", TableView.class);
        view2131297440 = view;
        // The debouncing listener drops a click that comes before an earlier one has been
        // released, so quick repeated taps reach myClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.myClick(v);
            }
        });
        target.txt_link = Utils.findRequiredViewAsType(source, R.id.txt_link, "field 'txt_link'", TextView.class);
        target.txt1 = Utils.findRequiredViewAsType(source, R.id.txt1, "field 'txt1'", TextView.class);
        target.txt_phone = Utils.findRequiredViewAsType(source, R.id.txt_phone, "field 'txt_phone'", TextView.class);
        target.txt_address = Utils.findRequiredViewAsType(source, R.id.txt_address, "field 'txt_address'", TextView.class);
        target.txt_price = Utils.findRequiredViewAsType(source, R.id.txt_price, "field 'txt_price'", TextView.class);
        target.txt_qixian = Utils.findRequiredViewAsType(source, R.id.txt_qixian, "field 'txt_qixian'", TextView.class);
        target.txt_celue = Utils.findRequiredViewAsType(source, R.id.txt_celue, "field 'txt_celue'", TextView.class);
        target.ll_bondmans = Utils.findRequiredViewAsType(source, R.id.ll_bondmans, "field 'll_bondmans'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SqdfStep3Fragment target = this.target;
        // Calling unbind a second time fails here, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.horizontal_parting_line = null;
        target.ll_tv_bondmans = null;
        target.txt_initial_payment = null;
        target.rent_concession = null;
        target.tableView = null;
        target.txt_link = null;
        target.txt1 = null;
        target.txt_phone = null;
        target.txt_address = null;
        target.txt_price = null;
        target.txt_qixian = null;
        target.txt_celue = null;
        target.ll_bondmans = null;

        // Removing the listener drops the anonymous class's reference to the fragment. Otherwise
        // the table view would keep the fragment reachable.
        view2131297440.setOnClickListener(null);
        view2131297440 = null;
    }
}
