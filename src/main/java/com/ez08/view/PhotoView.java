/*
 * Draws the image through a matrix built from mBase followed by mSupp: mBase fits the whole
 * drawable centred in the view, and mSupp holds the user's zoom and pan. fit recomputes mBase and
 * resets mSupp whenever the drawable or the view size changes. Pinch and double tap go through
 * zoomBy, and drags go through onScroll. Each of them ends in apply, which concatenates the two
 * matrices into mDraw, pulls the image back inside the view and shows it.
 */
package com.ez08.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted to the view that can be pinched to zoom (1x to 4x), dragged while zoomed and
 * double-tapped to toggle between 1x and 2x.
 */
public class PhotoView extends ImageView {
    /**
     * Upper zoom limit relative to the fitted size; zoomBy keeps mSupp's scale between 1 and this
     * value.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix mBase = new Matrix();
    private final Matrix mSupp = new Matrix();
    /**
     * Scratch matrix rebuilt in every apply from mBase, then mSupp.
     */
    private final Matrix mDraw = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling super directly sets matrix scaling, which setImageMatrix needs in order to take
        // effect.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The detector's distances run from the previous event to this one, so negating
                // them moves the image with the finger; apply then clamps the result.
                mSupp.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1x, with a small margin for float error, a double tap returns to 1x;
                // otherwise it zooms to 2x around the tap point.
                float target = getScale() > 1.01f ? 1f : 2f;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fit();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mScaleDetector.onTouchEvent(event);
        // Both detectors see every event: |= does not short-circuit, so the gesture detector runs
        // even when the scale detector handled the event.
        handled |= mGestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    private float getScale() {
        float[] v = new float[9];
        mSupp.getValues(v);
        // mSupp only ever gets uniform scales and translations, so its X scale entry is the zoom
        // level.
        return v[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float px, float py) {
        float scale = getScale();
        // Example: at scale 3 a factor of 2 would give 6, which is clamped to 4, so mSupp is
        // scaled by 4/3 about the focus point.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        mSupp.postScale(target / scale, target / scale, px, py);
        apply();
    }

    /** Centres the image inside the view, whole, and drops any zoom. */
    private void fit() {
        if (mSupp == null)
            return; // called from ImageView's constructor, before the fields are set
        Drawable d = getDrawable();
        mSupp.reset();
        mBase.reset();
        // With no drawable of known size, or before the view has a size, the identity matrix is
        // shown and mSupp stays reset.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            setImageMatrix(mBase);
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER scales uniformly to fit and centres the image, e.g. a 2000x1000 image in a
        // 1000x1000 view becomes 1000x500, placed 250 down.
        mBase.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        apply();
    }

    /** Keeps the image from being dragged past its edges, then shows it. */
    private void apply() {
        Drawable d = getDrawable();
        mDraw.set(mBase);
        mDraw.postConcat(mSupp);
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDraw.mapRect(r);
            float dx = 0, dy = 0;
            // An image no wider than the view is centred; a wider one is shifted so that no empty
            // strip shows at its left or right edge.
            if (r.width() <= getWidth())
                dx = (getWidth() - r.width()) / 2 - r.left;
            else if (r.left > 0)
                dx = -r.left;
            else if (r.right < getWidth())
                dx = getWidth() - r.right;
            if (r.height() <= getHeight())
                dy = (getHeight() - r.height()) / 2 - r.top;
            else if (r.top > 0)
                dy = -r.top;
            else if (r.bottom < getHeight())
                dy = getHeight() - r.bottom;
            // The correction also goes into mSupp, so the next gesture starts from the clamped
            // position.
            mSupp.postTranslate(dx, dy);
            mDraw.postTranslate(dx, dy);
        }
        setImageMatrix(mDraw);
    }
}
