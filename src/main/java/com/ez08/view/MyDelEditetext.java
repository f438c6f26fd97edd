/*
 * Puts a clear icon in the right compound-drawable slot of an EditText while the field has focus
 * and holds text, and empties the field when the icon is tapped. Text changes and focus changes
 * both call updateClearIcon, which leaves the other three compound drawables as they are.
 */
package com.ez08.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its end, shown while it has focus and text; a tap on the icon
 * empties the field.
 */
public class MyDelEditetext extends EditText {
    private Drawable mClear;

    public MyDelEditetext(Context context) {
        super(context);
        init();
    }

    public MyDelEditetext(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyDelEditetext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The icon is 1.2 times the text size, e.g. 20 px text gives a 24 px square;
        // setCompoundDrawables needs these bounds set beforehand.
        mClear = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        if (mClear != null) {
            int size = (int) (getTextSize() * 1.2f);
            mClear.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state, so a field created with text but no focus shows no icon.
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        Drawable[] d = getCompoundDrawables();
        boolean show = mClear != null && hasFocus() && length() > 0;
        // Index 2 is the right slot; the left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(d[0], d[1], show ? mClear : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The hit area runs from the icon's left edge, placed inside the right padding, to the
            // view's right edge, so the padding counts as part of the icon; e.g. width 400,
            // padding 10 and icon 24 give 366 to 400.
            int start = getWidth() - getPaddingRight() - right.getBounds().width();
            if (event.getX() >= start && event.getX() <= getWidth()) {
                // Clearing the text triggers onTextChanged, which hides the icon again; the
                // release is consumed, so no other touch handling runs.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** Drops the field's padding so the text starts at its edge. */
    public void setNoPadding() {
        setPadding(0, 0, 0, 0);
    }
}
