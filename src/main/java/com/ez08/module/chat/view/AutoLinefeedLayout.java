/*
 * Lays out children left to right and wraps to a new row when the next child no longer fits the
 * remaining width. onMeasure measures every child first, then, when the height is not fixed, asks
 * getDesiredHeight for the total height of all rows. onLayout repeats the same row arithmetic in
 * layoutHorizontal to place the children. Both passes must wrap identically, or the measured
 * height will not match the laid-out rows.
 */
package com.ez08.module.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoLinefeedLayout extends ViewGroup {

	public AutoLinefeedLayout(Context context) {
		this(context, null);
	}
	public AutoLinefeedLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public AutoLinefeedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Example with 100 px of inner width and children of 60×20, 50×30 and 30×10: 60 fits, leaving
	 * 40; 50 wraps, adding 20; 30 fits on the second row, whose height is 30. The total is 50 plus
	 * vertical padding.
	 */
	private int getDesiredHeight(int suggestedWidth) {
		int paddingWidth = getPaddingLeft() + getPaddingRight();
		int paddingHeight = getPaddingTop() + getPaddingBottom();
		suggestedWidth = suggestedWidth - paddingWidth;
		int height = paddingHeight;
		int currentLineWidth = suggestedWidth;
		int currentLineHeight = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			// GONE children take no space in either pass; INVISIBLE ones still do.
			if (view == null || view.getVisibility() == View.GONE) {
				continue;
			}
			int measuredWidth = view.getMeasuredWidth();
			int measuredHeight = view.getMeasuredHeight();
			// A child wider than a whole row still gets a row of its own; the remaining width goes
			// negative, so the next child wraps.
			if (currentLineWidth < measuredWidth) {
				height += currentLineHeight;
				currentLineWidth = suggestedWidth;
				currentLineHeight = 0;
			}
			currentLineWidth -= measuredWidth;
			currentLineHeight = Math.max(measuredHeight, currentLineHeight);
		}
		// Adds the last row, which is never closed inside the loop.
		height += currentLineHeight;
		return height;
	}
	/**
	 * 子view从左往右分布。
	 */
	private void layoutHorizontal() {
		int currentLineHeight = 0;
		int childCount = getChildCount();
		// Uses the width set by onMeasure, so this must run after measurement; child margins are
		// not part of the arithmetic.
		int maxWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int currentLineWidth = maxWidth;
		int top = getPaddingTop();
		int left = getPaddingLeft();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if (view == null || view.getVisibility() == View.GONE) {
				continue;
			}
			int measuredWidth = view.getMeasuredWidth();
			int measuredHeight = view.getMeasuredHeight();
			// Must match the wrap test in getDesiredHeight so children land inside the measured
			// height.
			if (currentLineWidth < measuredWidth) {
				top += currentLineHeight;
				left = getPaddingLeft();
				currentLineWidth = maxWidth;
				currentLineHeight = 0;
			}
			setChildFrame(view, left, top, measuredWidth, measuredHeight);
			left += measuredWidth;
			currentLineWidth -= measuredWidth;
			currentLineHeight = Math.max(currentLineHeight, measuredHeight);
		}
	}
	private void setChildFrame(View child, int left, int top, int width, int height) {
		child.layout(left, top, left + width, top + height);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutHorizontal();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			// Children must be measured before getDesiredHeight, which reads their measured sizes.
			measureChild(view, widthMeasureSpec, heightMeasureSpec);
		}
		// With a wrap-content style height, the flowed height is forced as an EXACTLY spec; an
		// EXACTLY parent height is kept as given.
		if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int height = getDesiredHeight(widthSize);
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
