/*
 * Shows a given list of MapItem entries in a vertical list with one-unit divider lines, through a
 * GroupListAdapter that uses the cell layout from the XML attributes. It fetches nothing itself;
 * content arrives only through setContentData.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.zs.app.R;

import java.util.List;

public class EzGroupListView extends XRecyclerView implements EzCustomView {
    /**
     * Cell layout resource id taken from the attributes; 0 when none is set.
     */
    int layout;
    String config;
    GroupListAdapter adapter;
    List<MapItem> items;

    public String getConfig() {
        return config;
    }

    public List<MapItem> getItems() {
        return items;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * This constructor skips the attribute reading and the layout-manager and divider setup, so
     * layout stays 0.
     */
    public EzGroupListView(Context context) {
        super(context);
    }

    public EzGroupListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EzView);
        layout = array.getResourceId(R.styleable.EzView_cell_layout, 0);
        config = array.getNonResourceString(R.styleable.EzView_config);
        array.recycle();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(manager);
        setHasFixedSize(true);
        setItemViewCacheSize(5);
        DividerLine divider = new DividerLine(LinearLayoutManager.VERTICAL);
        divider.setSize(SystemUtils.convertDpToPixel(getContext(), 1));
        divider.setColor(getResources().getColor(R.color.home_backgroundcolor));
        addItemDecoration(divider);
    }

    @Override
    public void setContentData(Object data) {
        // Stores the caller's list reference as given, with an unchecked cast. The adapter is
        // created on the first call and reused after that, but it is reattached and refilled on
        // every call.
        items = (List<MapItem>)data;
        if(adapter == null)
            adapter = new GroupListAdapter(getContext(), layout);
        setAdapter(adapter);
        adapter.updateItems(items);
    }
}
