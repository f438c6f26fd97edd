/*
 * RecyclerView adapter that shows MapItem rows in EzGroupViewCell views. Each row is bound through
 * setData, and the optional listener hears when the last row is bound, which can be used to load
 * more.
 */
package com.ez08.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ez08.tools.MapItem;

/**
 * 适配器
 */
public class GroupListAdapter extends BaseRecyclerAdapter<MapItem> {

    int layout;

    public GroupListAdapter(Context context, int layout) {
        super(context);
        this.layout = layout;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MapItem mapItem = getItem(position);
        BaseInfoHolder holder1 = (BaseInfoHolder) holder;
        holder1.itemView.setData(mapItem);

        // Fires every time the last position is bound, so scrolling back to the end fires it
        // again; the listener must tolerate repeats.
        if (position == mItems.size() - 1) {
            if (mListener != null) {
                mListener.onListEnded();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType and the layout field are ignored; every holder wraps a new EzGroupViewCell.
        return new BaseInfoHolder(new EzGroupViewCell(mContext));
    }

    protected class BaseInfoHolder extends RecyclerView.ViewHolder {
        EzGroupViewCell itemView;

        public BaseInfoHolder(EzGroupViewCell view) {
            super(view);
            this.itemView = view;
        }
    }

    private ListAdapterListener mListener;

    public void setListener(ListAdapterListener mListener) {
        this.mListener = mListener;
    }

    public interface ListAdapterListener {
        void onListEnded();
    }
}
