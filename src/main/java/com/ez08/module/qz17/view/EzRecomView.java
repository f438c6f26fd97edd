/*
 * Grid view whose content arrives through the EzCustomView hook; setContentData needs a MapItem,
 * since any other type fails the cast.
 */
package com.ez08.module.qz17.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

public class EzRecomView extends GridView implements EzCustomView {

    public EzRecomView(Context context) {
        this(context, null);
    }

    public EzRecomView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EzRecomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setContentData(Object data) {
        // A null argument passes the cast and then throws NullPointerException at getMap.
        MapItem itemData = (MapItem) data;
        itemData.getMap();
    }

    public void setData() {

    }
}
