package com.ez08.module.agore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * A square frame that holds one enlarged video; its height follows its width.
 */
public class SquareSurfaceView extends FrameLayout {

    public SquareSurfaceView(Context context) {
        super(context);
    }

    public SquareSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * Takes out the video it holds, so the video can go back to its tile.
     */
    public void removeSufaceView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof SurfaceView) {
                removeViewAt(i);
            }
        }
    }
}
