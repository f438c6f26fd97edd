/*
 * Binds EzZoneItem entries into a RecyclerView by inflating one layout for every row and handing
 * each item to the row view, along with the plist when one has been set. When the last position is
 * bound it tells an optional listener, so the caller can load more items. Binding repeats as rows
 * scroll back into view, so that notice can come more than once for the same end.
 */
package com.ez08.module.newzone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.MapItem;
import com.ez08.view.BaseRecyclerAdapter;
import com.ez08.view.EzCustomView;

public class EzQzTableAdapter extends BaseRecyclerAdapter<EzZoneItem> {

    private MapItem plist;
    int layout;
    private ListAdapterListener mListener;

    public void setPlist(MapItem plist) {
        this.plist = plist;
    }

    public EzQzTableAdapter(Context context, int layout) {
        super(context);
        this.layout = layout;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EzZoneItem entity = getItem(position);
        // The inflated layout root must be both an EzCustomView and an EzZone, or these casts
        // throw ClassCastException.
        BaseInfoHolder aHolder = (BaseInfoHolder) holder;
        ((EzCustomView) aHolder.itemView).setContentData(entity);
        if (plist != null)
            ((EzZone) aHolder.itemView).setPlist(plist);

        /**
         * 滑动到最后一个item,执行加载更多任务
         */
        if (position == mItems.size() - 1) {
            // The listener is optional; with none set, reaching the end does nothing.
            if (mListener != null)
                mListener.onListEnded();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(layout, null);
        return new BaseInfoHolder(view);
    }

    protected class BaseInfoHolder extends RecyclerView.ViewHolder {
        View itemView;

        public BaseInfoHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public void setListener(ListAdapterListener l) {
        this.mListener = l;
    }

    public interface ListAdapterListener {
        void onListEnded();
    }

}
