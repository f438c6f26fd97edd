package com.ez08.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same margin on every side of each grid cell.
 */
public class GridMarginDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public GridMarginDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
