/*
 * A SegmentView with three segments, built through the protected constructor with a count of 3.
 */
package com.ez08.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SegmentView with three segments.
 */
public class SegmentView3 extends SegmentView {

    public SegmentView3(Context context) {
        this(context, null);
    }

    public SegmentView3(Context context, AttributeSet attrs) {
        super(context, attrs, 3);
    }
}
