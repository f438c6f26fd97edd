/*
 * Lets horizontal swipes inside this layout go through without vertical drift. Once a move passes
 * more than 50 px sideways while staying within 50 px vertically, every later move event of that
 * gesture is given back its starting y before it is dispatched to children.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RefreshLayout extends RelativeLayout {
    private boolean stopY = false;
    private float x;
    private float y;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture clears the lock and records its start point.
                stopY = false;
                x = ev.getX();
                y = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a horizontal swipe is detected, lock the vertical position
                if (!stopY)
                    stopY = Math.abs(ev.getX() - x) > 50 && Math.abs(ev.getY() - y) < 50;
                else
                    ev.setLocation(ev.getX(), y);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
