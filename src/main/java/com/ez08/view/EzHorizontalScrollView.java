/*
 * Shows a horizontal RecyclerView of cells sized so that at most four square cells span the screen
 * width. The screen width is captured once in the constructor. setContentData derives one
 * LayoutParams object from the item count, and the inner adapter applies that object to every
 * bound cell, giving the last cell a right margin. Each cell view that implements EzCustomView
 * receives its MapItem.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class EzHorizontalScrollView extends FrameLayout implements EzCustomView {
    private String TAG = getClass().getSimpleName();
    private boolean enabled = true;
    private Context context;
    /**
     * width is the screen width in pixels, number is the count of cells across (0 to 4), and
     * item_cell is the cell layout id.
     */
    private int width, number, item_cell;
    private RecyclerView recycler;
    private HorizontalAdapter adapter;
    /**
     * One params object shared by every cell; it stays null until setContentData receives a
     * non-empty list.
     */
    private FrameLayout.LayoutParams params;
    public EzHorizontalScrollView(Context context) {
        this(context, null);
    }
    public EzHorizontalScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.EzHorizontalScrollView);
        // Falls back to item_horzontal when no cell layout attribute is set.
        item_cell = a.getResourceId(R.styleable.EzHorizontalScrollView_item_cell, R.layout.item_horzontal);
        a.recycle();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        LayoutInflater.from(context).inflate(R.layout.layout_horizontal, this);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(layoutManager);
        adapter = new HorizontalAdapter(context, item_cell);
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        width = dm.widthPixels;
    }

    @Override
    public void setContentData(Object object) {
        // Only ArrayList instances are accepted; other list types and all other objects are
        // ignored.
        if (object instanceof ArrayList){
            List<MapItem> items = (List<MapItem>)object;
            if (items.size() >= 4){
                number = 4;
            }else{
                number = items.size();
            }
            // at most four cells fit the screen width; leave room when the list scrolls
            int available;
            // Worked example, assuming the 18 and 6 arguments convert to 54 and 18 pixels and the
            // width is 1080: six items give number 4 and available 1026, so each cell is 1026 / 4
            // - 18 = 238 pixels square, using integer division.
            if (items.size() > number){
                available = width - SystemUtils.convertDpToPixel(context, 18);
            }else
                available = width - SystemUtils.convertDpToPixel(context, 3);
            // An empty list skips the sizing, so params keeps whatever value it had before.
            if (number > 0) {
                params = new FrameLayout.LayoutParams(available / number - SystemUtils.convertDpToPixel(context, 6), available / number - SystemUtils.convertDpToPixel(context, 6));
                params.leftMargin = SystemUtils.convertDpToPixel(context, 6);
                params.topMargin = SystemUtils.convertDpToPixel(context, 6);
                params.bottomMargin = SystemUtils.convertDpToPixel(context, 6);
            }
            adapter.updateItems(items);
        }
    }

    class HorizontalHolder extends RecyclerView.ViewHolder {
        private View itemView;

        public HorizontalHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    class HorizontalAdapter extends BaseRecyclerAdapter<MapItem> {
        private int layout;

        public HorizontalAdapter(Context context, int layout) {
            super(context);
            this.layout = layout;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MapItem item= mItems.get(position);
            // The right margin is set just before each assignment, so only the last position gets
            // the extra six-unit gap.
            if (position == mItems.size() - 1){
                params.rightMargin = SystemUtils.convertDpToPixel(context, 6);
                holder.itemView.setLayoutParams(params);
            }else {
                params.rightMargin = 0;
                holder.itemView.setLayoutParams(params);
            }
            // Cells whose root view does not implement EzCustomView are sized but receive no data.
            if (holder.itemView instanceof EzCustomView)
                ((EzCustomView)holder.itemView).setContentData(item);
        }

        @Override
        public HorizontalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the cell's size comes entirely from the params applied
            // in onBindViewHolder.
            View view =  LayoutInflater.from(mContext).inflate(layout, null);
            return new HorizontalHolder(view);
        }
    }
}
