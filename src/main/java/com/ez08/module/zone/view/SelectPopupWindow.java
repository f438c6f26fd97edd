package com.ez08.module.zone.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup at the bottom of the screen showing contentView (e.g. "take photo" / "pick photo").
 * Constructing it shows it over parent; a touch outside closes it.
 */
public class SelectPopupWindow extends PopupWindow {

    public SelectPopupWindow(View parent, Context context, View contentView) {
        super(context);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x50000000));
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
