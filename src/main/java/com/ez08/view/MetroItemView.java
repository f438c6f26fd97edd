/*
 * Lays out one child view per adapter item in a fixed grid, and rebuilds every child whenever the
 * adapter reports a change through the registered observer. onMeasure works out the cell size from
 * the offered width and height, and onLayout places child i at column i % colCount and row i /
 * colCount. Every touch is intercepted and handled here: the gesture detector turns taps and long
 * presses into item clicks, and a long press also starts a drag whose state (mDragIndex, mDragX,
 * mDragY) is shared by the detector callback, onTouchEvent and getChildDrawingOrder. The view
 * never reorders its own children after a drop; it only reports the move.
 */
package com.ez08.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Tiles from an adapter in a grid of colCount columns; rowCount rows fill the view's height
 * (further rows continue below). A tap reports an item click; a long press reports an item long
 * click and picks the tile up, and dropping it on another tile reports
 * onRearrange(from, to).
 */
public class MetroItemView extends AdapterView<BaseAdapter> {

    /**
     * Receives the dragged tile's position and the position of the tile it was dropped on; both
     * come from indexAt, and they always differ.
     */
    public interface OnRearrangeListener {
        void onRearrange(int oldIndex, int newIndex);
    }

    private BaseAdapter mAdapter;
    /**
     * The setters keep both counts at 1 or more, so the divisions in onMeasure, onLayout and
     * indexAt never divide by zero.
     */
    private int mRowCount = 1;
    private int mColCount = 1;
    /**
     * Pixel gap used around and between cells, so n columns use n + 1 gaps.
     */
    private int mGap;
    /**
     * Cell size from the last onMeasure; indexAt reads it to map touches and returns -1 while
     * either value is 0.
     */
    private int mCellWidth;
    private int mCellHeight;
    private OnRearrangeListener mRearrangeListener;
    /**
     * Position of the tile being dragged, or -1 when no drag is under way; onLongPress sets it and
     * ACTION_UP or ACTION_CANCEL clears it.
     */
    private int mDragIndex = -1;
    /**
     * Where the long press landed; during a drag the tile is translated by the finger's offset
     * from this point.
     */
    private float mDragX, mDragY;
    private final GestureDetector mDetector;

    /**
     * Any change or invalidation throws away every child and builds them all again from the
     * adapter.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public MetroItemView(Context context) {
        this(context, null);
    }

    public MetroItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes onTouchEvent return true for ACTION_DOWN, so the view keeps
                // receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The child index equals the adapter position, because rebuild adds one child per
                // item in order.
                int index = indexAt(e.getX(), e.getY());
                if (index >= 0)
                    performItemClick(getChildAt(index), index, mAdapter.getItemId(index));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = indexAt(e.getX(), e.getY());
                if (index < 0)
                    return;
                OnItemLongClickListener l = getOnItemLongClickListener();
                if (l != null)
                    l.onItemLongClick(MetroItemView.this, getChildAt(index), index, mAdapter.getItemId(index));
                // From here onTouchEvent handles moves and the release itself instead of passing
                // them to the detector; the dimmed alpha marks the lifted tile.
                mDragIndex = index;
                mDragX = e.getX();
                mDragY = e.getY();
                getChildAt(index).setAlpha(0.6f);
                invalidate();
            }
        });
        mDetector.setIsLongpressEnabled(true);
        // This must be enabled for getChildDrawingOrder to be called, and that method is what
        // draws the dragged tile on top.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setRowCount(int rowCount) {
        mRowCount = Math.max(1, rowCount);
        requestLayout();
    }

    public void setColCount(int colCount) {
        mColCount = Math.max(1, colCount);
        requestLayout();
    }

    public void setGridGap(int gap) {
        mGap = gap;
        requestLayout();
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        mRearrangeListener = listener;
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(mObserver);
        rebuild();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void rebuild() {
        // Children are created fresh, with a null convertView, on every rebuild; none are reused.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++)
                addViewInLayout(mAdapter.getView(i, null, this), i, generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: width 1000, gap 10 and 3 columns give (1000 - 40) / 3 = 320 per cell.
        mCellWidth = Math.max(0, (width - mGap * (mColCount + 1)) / mColCount);
        // With no usable height the cells are square; otherwise rowCount rows fill the height,
        // e.g. height 700, gap 10 and 2 rows give (700 - 30) / 2 = 335.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0)
            mCellHeight = mCellWidth;
        else
            mCellHeight = Math.max(0, (height - mGap * (mRowCount + 1)) / mRowCount);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY));
        }
        // Rows round up: 7 children in 3 columns need 3 rows, so with 320 cells and a gap of 10
        // the needed height is 10 + 3 * 330 = 1000.
        int rows = (getChildCount() + mColCount - 1) / mColCount;
        int needed = mGap + rows * (mCellHeight + mGap);
        // An exact height is kept, AT_MOST takes the smaller of needed and offered, and
        // UNSPECIFIED takes what the rows need.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(needed, height) : needed;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int index = i;
            // Example: child 4 in 3 columns sits at column 1, row 1, so left = gap + 1 *
            // (cellWidth + gap).
            int left = mGap + (index % mColCount) * (mCellWidth + mGap);
            int top = mGap + (index / mColCount) * (mCellHeight + mGap);
            child.layout(left, top, left + mCellWidth, top + mCellHeight);
        }
    }

    /** The position of the cell under (x, y), -1 for none. */
    private int indexAt(float x, float y) {
        if (mCellWidth <= 0 || mCellHeight <= 0 || mAdapter == null)
            return -1;
        // The gap to the right of or below a cell maps to that cell, e.g. gap 10 and cell 320 put
        // x = 335 at (325) / 330 = column 0; points before the first gap truncate to 0 too, which
        // the next check rejects.
        int col = (int) ((x - mGap) / (mCellWidth + mGap));
        int row = (int) ((y - mGap) / (mCellHeight + mGap));
        if (x < mGap || y < mGap || col >= mColCount)
            return -1;
        int index = row * mColCount + col;
        // Rows below the last item give -1 here.
        return index < mAdapter.getCount() ? index : -1;
    }

    /** The dragged tile is drawn last, over the others. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Without a drag, children draw in their own order.
        if (mDragIndex < 0 || mDragIndex >= childCount)
            return i;
        // Example: 5 children with tile 1 dragged draw in the order 0, 2, 3, 4, 1.
        if (i == childCount - 1)
            return mDragIndex;
        return i < mDragIndex ? i : i + 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch goes to this view's onTouchEvent, so children never get touches; item clicks
        // come through performItemClick instead.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During a drag only moves, releases and cancels are handled here; other actions still
        // reach the detector.
        if (mDragIndex >= 0) {
            View tile = getChildAt(mDragIndex);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (tile != null) {
                        tile.setTranslationX(event.getX() - mDragX);
                        tile.setTranslationY(event.getY() - mDragY);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int from = mDragIndex;
                    // A cancel never counts as a drop, and a release outside every tile also gives
                    // -1.
                    int to = event.getActionMasked() == MotionEvent.ACTION_UP ? indexAt(event.getX(), event.getY()) : -1;
                    // Cleared before the listener is called, so any rebuild or redraw it causes
                    // sees no drag in progress.
                    mDragIndex = -1;
                    if (tile != null) {
                        tile.setTranslationX(0);
                        tile.setTranslationY(0);
                        tile.setAlpha(1f);
                    }
                    // The tile's translation and alpha are already reset; the listener is told
                    // only when the tile lands on a different tile, otherwise a new layout is
                    // requested.
                    if (to >= 0 && to != from && mRearrangeListener != null)
                        mRearrangeListener.onRearrange(from, to);
                    else
                        requestLayout();
                    return true;
            }
        }
        return mDetector.onTouchEvent(event);
    }
}
