package com.ez08.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of T; subclasses make and bind the views.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected List<T> mItems = new ArrayList<T>();

    public BaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public List<T> getList() {
        return mItems;
    }

    /** Replaces the rows (the list given may be the caller's own, reused list). */
    public void updateItems(List<T> items) {
        List<T> copy = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        mItems.clear();
        mItems.addAll(copy);
        notifyDataSetChanged();
    }

    /** Appends the rows after those shown. */
    public void updateItemsNoClear(List<T> items) {
        if (items != null)
            mItems.addAll(new ArrayList<T>(items));
        notifyDataSetChanged();
    }

    /** Appends the rows after those shown. */
    public void addItems(List<T> items) {
        if (items != null)
            mItems.addAll(new ArrayList<T>(items));
        notifyDataSetChanged();
    }

    public void addItem(T item, int position) {
        mItems.add(position, item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        mItems.remove(position);
        notifyDataSetChanged();
    }

    /** Replaces the row at position. */
    public void updateDataSetChanged(T item, int position) {
        mItems.set(position, item);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }
}
