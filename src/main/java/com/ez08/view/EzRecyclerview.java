/*
 * A RecyclerView that lays items out in a four-column grid with one-dp divider lines and fills
 * them through a ListTemplateAdapter. The cell layout comes from the cell_layout attribute or from
 * setDefaultCellLayout, and setContentData passes a list of MapItem rows to the adapter, creating
 * the adapter on the first call.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;

import com.zs.app.R;

import java.util.List;

public class EzRecyclerview extends RecyclerView implements EzCustomView{
    List<MapItem> items;
    ListTemplateAdapter adapter;
    String targetClass;
    int layout;
    String config;
    public EzRecyclerview(Context context) {
        super(context);
    }
    public EzRecyclerview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EzView);
        // layout stays 0 when the cell_layout attribute is absent, and the adapter is then built
        // with layout id 0.
        layout = array.getResourceId(R.styleable.EzView_cell_layout, 0);
        config=array.getNonResourceString(R.styleable.EzView_config);
        array.recycle();
        setLayoutManager(new GridLayoutManager(getContext(),4));
        setHasFixedSize(true);
        //item cache
        setItemViewCacheSize(5);
        DividerLine dividerLine=new DividerLine(RecyclerView.VERTICAL);
        dividerLine.setSize( SystemUtils.convertDpToPixel(getContext(), 1));
        dividerLine.setColor(getResources().getColor(R.color.home_backgroundcolor));
        addItemDecoration(dividerLine);
    }
    public String getConfig(){
        return config;
    }
    @Override
    public void setContentData(Object o) {
        // Throws ClassCastException if o is not a List; the adapter is built only once, so it
        // keeps the layout that was set at the first call.
        items= (List<MapItem>) o;
        if(adapter==null){
            adapter=new ListTemplateAdapter(getContext(),layout);
        }
        setAdapter(adapter);
        adapter.updateItems(items);
    };
    public void setDefaultCellLayout(String name){
        // getIdentifier yields 0 when no layout of that name exists; call this before the first
        // setContentData, because only then is the adapter built from layout.
        layout=getContext().getResources().getIdentifier(name,"layout",getContext().getPackageName());
    }
    public void setTargetClass(String target){
        this.targetClass=target;
    }
}
