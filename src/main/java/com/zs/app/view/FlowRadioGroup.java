/*
 * RadioGroup that places its visible children left to right and wraps to a new row when the next
 * child would pass the group's width. onMeasure measures each child with a zero spec
 * (UNSPECIFIED), sums their widths to count rows, and sets the height to the row count times the
 * child height. onLayout repeats the same walk to position the children. Row height comes from
 * whichever child is current, so the row maths assumes children of equal height.
 */
package com.zs.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 流式布局的RadioGroup
 *
 */
public class FlowRadioGroup extends RadioGroup {

    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        int curWidth, curHeight, curLeft, curTop, row;

        //获取整体的宽度
        final int width = r - l;
        curLeft = 0;
        //当前所在行（从0开始）
        row = 0;
        //遍利所有子视图
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                curWidth = child.getMeasuredWidth();
                curHeight = child.getMeasuredHeight();
                //如果加入当前组件的宽度超出了整体的宽度，则将视图放入下一行的开始位置
                curLeft += curWidth;
                // curTop is the bottom edge of the row: with height 40, row 1 spans 40 to 80.
                curTop = row * curHeight + curHeight;
                // On overflow the child starts the next row; curLeft becomes its own width, so its
                // left edge is 0.
                if (curLeft > width) {
                    row++;
                    curTop = row * curHeight + curHeight;
                    curLeft = curWidth;
                }
                child.layout(curLeft - curWidth, curTop - curHeight, curLeft, curTop);
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();
        //获得它的父容器为它设置的测量模式和大小
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = 0;
        int curWidth = 0;
        int curHeight = 0;
        int row = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                //测量子视图的宽和高
                child.measure(0,0);
                curWidth += child.getMeasuredWidth();
                curHeight = child.getMeasuredHeight() ;

                //当前行号从0开始，因此要+1
                sizeHeight = row * curHeight + curHeight;

                // Example: width 300 and children 120 wide give 360 at the third child, so row
                // becomes 1 and the width restarts at 120.
                if (curWidth > sizeWidth){
                    curWidth = child.getMeasuredWidth();
                    //加入当前组件后整体宽度超出了则需要 换行，相应的增加高度
                    row++;
                    sizeHeight = row * curHeight + curHeight;
                }
            }
        }
        // The width is always the parent's spec size, whatever its mode.
        setMeasuredDimension(sizeWidth,sizeHeight);
    }
}
