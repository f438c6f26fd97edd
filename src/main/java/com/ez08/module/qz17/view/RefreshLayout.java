/*
 * Relative layout that watches each gesture. Once the gesture has clearly turned horizontal, it
 * pins the vertical coordinate of later move events to where the touch began, so children see a
 * purely sideways drag.
 */
package com.ez08.module.qz17.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RefreshLayout extends RelativeLayout {
	private float x;
	private float y;
	private boolean stopY = false;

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
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every new gesture starts unlocked from its own down point.
			stopY = false;
			x = event.getX();
			y = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!stopY) {
				// The thresholds are 50 pixels. Down at (100,200) and then a move to (160,220)
				// gives dx 60 and dy 20, which sets stopY. A later move at (200,260) is passed on
				// as (200,200). The move that sets stopY is not itself changed.
				if ((Math.abs(event.getX() - x) > 50)
						&& (Math.abs(event.getY() - y) < 50)) {
					stopY = true;
				}
			} else {
				event.setLocation(event.getX(), y);
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
