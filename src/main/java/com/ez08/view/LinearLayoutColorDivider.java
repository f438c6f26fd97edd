/*
 * Item decoration that reserves a gap of mSize pixels between RecyclerView items and paints it
 * with one solid color. getItemOffsets makes the space: to the right of each item in horizontal
 * lists, above each item but the first in vertical lists. onDraw fills the gap after each visible
 * child but the last. Any orientation value other than LinearLayoutManager.HORIZONTAL is treated
 * as vertical.
 */
package com.ez08.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

//线性布局代码实现
public class LinearLayoutColorDivider extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mOrientation;
    /**
     * Thickness in pixels, used both for the reserved offset and for the painted bar.
     */
    private final int mSize;

    public LinearLayoutColorDivider(Resources resources, @ColorRes int id, int size, int orientation) {
        mDivider = new ColorDrawable(resources.getColor(id));
        mSize = size;
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            // Every item, the last included, gets mSize pixels of space on its right.
            outRect.set(0, 0, mSize, 0);
        } else {
            // Vertical lists reserve nothing for position 0, and mSize above every other item.
            if (parent.getChildAdapterPosition(view) == 0){
                outRect.set(0,0,0,0);
            }else {
                outRect.set(0, mSize, 0, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();

            int childCount = parent.getChildCount();
            // getChildCount counts laid-out children, not adapter items, so 5 visible children get
            // 4 bars.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The bar starts past the child's right margin and runs the padded height of the
                // list.
                int left = child.getRight() + params.rightMargin;
                int right = left + mSize;
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        } else {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The bar sits below each child in the space reserved above the next child.
                // Example: child bottom 300, margin 0, mSize 2 paints rows 300 to 302.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mSize;
                mDivider.setBounds(left, top, right, bottom);

                mDivider.draw(c);
            }
        }
    }
}
