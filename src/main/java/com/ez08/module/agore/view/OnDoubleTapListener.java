/*
 * Turns raw touch events on a view into two abstract callbacks, a double tap and a confirmed
 * single tap, by feeding every event to a GestureDetector. The view that received the latest event
 * is remembered so that the double-tap callback can report it.
 */
package com.ez08.module.agore.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that tells single taps from double taps.
 */
public abstract class OnDoubleTapListener implements View.OnTouchListener {

    /**
     * Set on each onTouch before the event reaches the detector, so the inner listener can hand it
     * on.
     */
    private View mView;

    private final GestureDetector mGestureDetector;

    public OnDoubleTapListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mView = v;
        return mGestureDetector.onTouchEvent(event);
    }

    public abstract void onDoubleTap(View v, MotionEvent e);

    public abstract void onSingleTapUp();

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes onTouch consume ACTION_DOWN, so the view keeps sending the
            // later events of the gesture to this listener.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            OnDoubleTapListener.this.onDoubleTap(mView, e);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            OnDoubleTapListener.this.onSingleTapUp();
            // Fires only once the double-tap timeout has passed without a second tap, so a double
            // tap never also yields a single tap.
            return false;
        }
    }
}
