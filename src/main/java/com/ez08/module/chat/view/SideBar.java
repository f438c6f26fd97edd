/*
 * Draws a column of index letters, each given an equal slice of the view's height, and maps
 * touches to the slice under the finger. setData swaps the letter list and clears the highlight.
 * dispatchTouchEvent turns a touch height into a letter index, highlights it, shows it in the
 * optional dialog and tells the listener; a release or cancel clears all of that. The highlighted
 * index is shared by drawing and touch handling.
 */
package com.ez08.module.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Letter index at the side of a contact list. The letters are spread evenly over the height;
 * touching or dragging over one reports it to the listener and shows it in the dialog TextView.
 */
public class SideBar extends View {

    private List<String> letters = new ArrayList<>();
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted letter; -1 means none.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(List<String> letters) {
        this.letters = letters == null ? new ArrayList<String>() : letters;
        choose = -1;
        invalidate();
    }

    /**
     * The dialog shows the touched letter while the finger is down.
     */
    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = letters.size();
        if (size == 0) {
            return;
        }
        int height = getHeight();
        int width = getWidth();
        // Integer slice per letter: a height of 540 with 27 letters gives 20.
        int singleHeight = height / size;
        // Text fills 80% of the slice but no more than 14sp; a 20 px slice on a screen with
        // scaledDensity 3 gives min(16, 42) = 16.
        float textSize = Math.min(singleHeight * 0.8f, getResources().getDisplayMetrics().scaledDensity * 14);
        for (int i = 0; i < size; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            String letter = letters.get(i);
            float xPos = width / 2 - paint.measureText(letter) / 2;
            // The baseline sits at the bottom of slice i, so letter 0 is drawn at y = 20 for a 20
            // px slice.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letter, xPos, yPos, paint);
            // reset also clears color, typeface and size, which is why all of them are set again
            // at the top of each pass.
            paint.reset();
        }
    }

    /**
     * The letter under the finger is the touch height's share of the letter count. A letter is
     * reported once, when the finger moves onto it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int size = letters.size();
        if (size == 0) {
            return super.dispatchTouchEvent(event);
        }
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // y = 250 on a 540 px bar with 27 letters gives 250 / 540 * 27 = 12.5, so index 12; a
        // touch below the bar gives an index of size or more, which the range check below ignores.
        final int c = (int) (y / getHeight() * size);

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else {
            setBackgroundColor(Color.parseColor("#22000000"));
            if (oldChoose != c && c >= 0 && c < size) {
                if (onTouchingLetterChangedListener != null) {
                    onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(c));
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(letters.get(c));
                    mTextDialog.setVisibility(View.VISIBLE);
                }
                choose = c;
                invalidate();
            }
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
