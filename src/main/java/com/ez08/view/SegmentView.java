/*
 * Builds COUNT equal-width TextViews in a horizontal row and selects the first. Each tap selects
 * the tapped segment and then calls the listener with its position. The three-segment subclass
 * only passes a different count to the protected constructor.
 */
package com.ez08.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two (or, as SegmentView3, three) side-by-side segments; one is selected at a time and a tap selects it and tells the
 * listener which one.
 */
public class SegmentView extends LinearLayout {
    /**
     * Segment count, fixed at construction; every loop and bounds check uses it.
     */
    private final int COUNT;

    public interface onSegmentViewClickListener {
        void onSegmentViewClick(View v, int position);
    }

    private final TextView[] mSegments;
    private onSegmentViewClickListener mListener;

    public SegmentView(Context context) {
        this(context, null);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        // The public constructors build two segments.
        this(context, attrs, 2);
    }

    protected SegmentView(Context context, AttributeSet attrs, int count) {
        super(context, attrs);
        COUNT = count;
        mSegments = new TextView[count];
        setOrientation(HORIZONTAL);
        for (int i = 0; i < COUNT; i++) {
            // A final copy of the loop index, for the click listener.
            final int position = i;
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            // These padding values are pixels, not density-independent units.
            tv.setPadding(24, 8, 24, 8);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSegmentSelect(position);
                    if (mListener != null)
                        mListener.onSegmentViewClick(v, position);
                }
            });
            mSegments[i] = tv;
            // A width of 0 with weight 1 gives every segment an equal share of the row's width.
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The first segment starts out selected.
        setSegmentSelect(0);
    }

    public void setSegmentText(String text, int position) {
        // Positions outside 0 to COUNT - 1 are ignored.
        if (position >= 0 && position < COUNT)
            mSegments[position].setText(text);
    }

    /** Highlights the segment at position (white on blue), the others blue on white. */
    public void setSegmentSelect(int position) {
        for (int i = 0; i < COUNT; i++) {
            // A position outside the range leaves every segment unselected.
            boolean selected = i == position;
            mSegments[i].setSelected(selected);
            mSegments[i].setTextColor(selected ? Color.WHITE : Color.parseColor("#2196F3"));
            mSegments[i].setBackgroundColor(selected ? Color.parseColor("#2196F3") : Color.WHITE);
        }
    }

    public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
        mListener = listener;
    }
}
