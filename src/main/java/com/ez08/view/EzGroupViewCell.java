/*
 * Builds one group as a vertical stack from a MapItem: an optional header, then an optional list
 * of data items, then an optional footer, in that order. Header and footer layouts are found by
 * the name under ezLayout, and each must contain an EzViewRootFrame with id ezviewframe, which
 * receives the header or footer map.
 */
package com.ez08.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ez08.tools.MapItem;

import com.zs.app.R;

import java.util.List;

public class EzGroupViewCell extends LinearLayout {
    LayoutInflater inflater;
    public EzGroupViewCell(Context context) {
        super(context);
        init();
    }

    public EzGroupViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    private void init(){
        setOrientation(LinearLayout.VERTICAL);
        inflater = LayoutInflater.from(getContext());
    }

    /**
     * Only adds views and never removes them, so calling it twice stacks a second set under the
     * first. A null group does nothing.
     */
    public void setData(MapItem group){
        if(group != null){
            if(group.getMap().get("ezGroupHeader") != null){
                MapItem item = (MapItem) group.getMap().get("ezGroupHeader");
                // The ezLayout value must be present and must name a layout resource; that
                // resource is inflated without attaching so addView can append it.
                int layout= getContext().getResources().getIdentifier(item.getMap().get("ezLayout").toString(),"layout",getContext().getPackageName());
                View v = inflater.inflate(layout, this, false);
                ((EzViewRootFrame)v.findViewById(R.id.ezviewframe)).setContentData(item);
                addView(v);
            }
            if(group.getMap().get("ezDataArray") != null){
                // The data array is handed to the EzRecyclerview with id ezlistview inside the
                // ezlistview layout.
                List<MapItem> items = (List<MapItem>)group.getMap().get("ezDataArray");
                View v = inflater.inflate(R.layout.ezlistview,this, false);
                ((EzRecyclerview)v.findViewById(R.id.ezlistview)).setContentData(items);
                addView(v);
            }
            if(group.getMap().get("ezGroupFooter") != null){
                MapItem item = (MapItem) group.getMap().get("ezGroupFooter");
                int layout= getContext().getResources().getIdentifier(item.getMap().get("ezLayout").toString(),"layout",getContext().getPackageName());
                View v = inflater.inflate(layout, this, false);
                ((EzViewRootFrame)v.findViewById(R.id.ezviewframe)).setContentData(item);
                addView(v);
            }
        }
    }
}
