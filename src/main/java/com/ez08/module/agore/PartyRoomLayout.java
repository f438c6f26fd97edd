package com.ez08.module.agore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The video room's tiles in a grid of square cells: one column for one member, two for up to
 * four, three for more. Tiles are ordered by uid.
 */
public class PartyRoomLayout extends ViewGroup {

    public PartyRoomLayout(Context context) {
        super(context);
    }

    public PartyRoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the shown tiles with the map's tiles.
     */
    public void refresh(HashMap<Integer, MediaItem> items) {
        removeAllViews();
        List<Integer> uids = new ArrayList<>(items.keySet());
        Collections.sort(uids);
        for (Integer uid : uids) {
            MediaItem item = items.get(uid);
            if (item.getParent() != null) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            addView(item);
        }
        requestLayout();
    }

    private int getColumns() {
        int count = getChildCount();
        if (count <= 1) {
            return 1;
        } else if (count <= 4) {
            return 2;
        }
        return 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int columns = getColumns();
        int cell = width / columns;
        int rows = (getChildCount() + columns - 1) / columns;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(width, resolveSize(rows * cell, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = getColumns();
        int cell = (r - l) / columns;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (i % columns) * cell;
            int top = (i / columns) * cell;
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
