/*
 * RecyclerView adapter that inflates one layout for every row and binds each MapItem through
 * EzCustomView.setContentData. Once setPlist has been called, every bound row also receives the
 * plist, and the row view must then be an EzZone. Binding the last position notifies the list-end
 * listener. A long press reports the view and its position to the long-click listener.
 */
package com.ez08.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.MapItem;

/**
 * 适配器
 */
public class ListTemplateAdapter extends BaseRecyclerAdapter<MapItem> {

    int layout;

    MyItemLongClickListener mItemLongClickListener;
    private MapItem plist;

    public ListTemplateAdapter(Context context, int layout) {
        super(context);
        this.layout = layout;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MapItem mapItem = getItem(position);
        BaseInfoHolder holder1 = (BaseInfoHolder) holder;
        ((EzCustomView)holder1.itemView).setContentData(mapItem);

        // Applied after the content, on every bind, as long as a plist is set.
        if (plist!=null) {
            ((EzZone) holder1.itemView).setPlist(plist);
        }

        // Fires again each time the last position is rebound.
        if (position == mItems.size() - 1) {
            if (mListener != null) {
                mListener.onListEnded();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root's layout_ attributes in the XML have no parent to apply to.
        View v= LayoutInflater.from(mContext).inflate(layout,null);
        // The long-click listener is captured here, so setOnItemLongClickListener must be called
        // before holders are created for them to receive it.
        return new BaseInfoHolder(v,mItemLongClickListener);
    }

    public void setPlist(MapItem plist) {
        this.plist = plist;
    }

    protected class BaseInfoHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener{
        View itemView;
        MyItemLongClickListener mLongClickListener;

        public BaseInfoHolder(View view,MyItemLongClickListener clickListener) {
            super(view);
            this.itemView = view;
            this.mLongClickListener = clickListener;
            itemView.setOnLongClickListener(this);
        }

        /**
         * 长点击事件
         */
        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                mLongClickListener.onItemLongClick(v, getPosition());
            }
            // Returning true consumes the long press even with no listener, so no click follows
            // it.
            return true;
        }
    }

    private ListAdapterListener mListener;

    public void setListener(ListAdapterListener mListener) {
        this.mListener = mListener;
    }

    public interface ListAdapterListener {
        void onListEnded();
    }

    //////////////Adapter定义监听器//////////////
    /**
     * 长按监听器接口
     */
    public interface MyItemLongClickListener {
        /**
         * 长按屏幕回调方法
         * @param v 被长按的View
         * @param postion 被长按的位置
         */
        public void onItemLongClick(View v, int postion);
    }

    /**
     * 设置长按监听器
     */
    public void setOnItemLongClickListener(MyItemLongClickListener MyItemLongClickListener) {
        this.mItemLongClickListener = MyItemLongClickListener;
    }

}
