/*
 * Makes a GridView measure its full content height, so every row is shown inside a scrolling
 * parent.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/*
 *功能：gridview在scrollview中无法全部显示的处理
*/
public class ScrollGridView extends GridView {

	public ScrollGridView(Context context) {
		super(context);
	}
	
	public ScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The mode sits in the two top bits of a MeasureSpec, so the size is shifted right by 2 to
		// fit; AT_MOST then lets the grid take the height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
