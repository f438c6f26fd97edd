/*
 * Backs a grid of square thumbnails built from a list of path strings, with an optional add button
 * as the last cell. Callers append with updateItems, replace with updateItemsAndClean, remove by
 * position with removeData and toggle the add cell with setShowAdd; each calls
 * notifyDataSetChanged so the grid redraws. getView sizes every cell to mPicWidth / line and loads
 * a web URL or a local file through Fresco.
 */
package com.ez08.module.zone.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

    private LinkedList<String> mDatas = new LinkedList<String>();
    private LayoutInflater inflater;
    private final Context mContext;
    private final int mPicWidth;
    private boolean ezShowAdd;
    private final int addIcon;
    private final int maxSize;
    private boolean shape;
    /**
     * Number of columns; each cell side is mPicWidth / line in integer division, e.g. 720 / 3 =
     * 240 px.
     */
    private final int line;

    public GridAdapter(Context mContext, int mPicWidth, int maxSize, boolean showAdd, int addIcon, int line) {
        inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.mPicWidth = mPicWidth;
        this.maxSize = maxSize;
        this.ezShowAdd = showAdd;
        this.addIcon = addIcon;
        this.line = line;
    }

    @Override
    public int getCount() {
        return ezShowAdd ? mDatas.size() + 1 : mDatas.size();// 如果显示添加键 + 1
    }

    public int getDataSize() {
        return mDatas.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Cells are made in code as a bare SimpleDraweeView, so the holder's image is the cell
            // itself.
            convertView = new SimpleDraweeView(mContext);
            convertView.setLayoutParams(new AbsListView.LayoutParams(mPicWidth / line, mPicWidth / line));
            holder = new ViewHolder();
            holder.image = (SimpleDraweeView) convertView;
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GenericDraweeHierarchy hierarchy = holder.image.getHierarchy();
        // The progress drawable is set again on every bind and shown while Fresco loads.
        hierarchy.setProgressBarImage(mContext.getResources().getDrawable(R.drawable.bar), ScalingUtils.ScaleType.FOCUS_CROP);
        holder.image.setHierarchy(hierarchy);
        Log.e("position", "" + position);
        // Reset on each bind because a recycled cell may have been hidden as a full add cell.
        holder.image.setVisibility(View.VISIBLE);


        if (position == mDatas.size()) {// 添加按钮的位置
            if (ezShowAdd == true) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), addIcon));
                // With the add cell shown, the grid is full once maxSize paths exist: maxSize 4
                // with 4 paths puts the add cell at position 4, which is hidden.
                if (position == maxSize) {
                    holder.image.setVisibility(View.GONE);
                }
            }

        } else {//添加或者移除新增列表


            // Any path containing "http" is parsed as a URI; every other string is treated as a
            // local file path.
            if (mDatas.get(position).contains("http")) {
                holder.image.setImageURI(Uri.parse(mDatas.get(position)));
            } else {
                holder.image.setImageURI(Uri.fromFile(new File(mDatas.get(position))));
            }

        }
        return convertView;
    }

    public class ViewHolder {
        public SimpleDraweeView image;
    }


    /**
     * Returns the live list, so changes made through it do not call notifyDataSetChanged.
     */
    public LinkedList<String> getmDatas() {
        return mDatas;
    }


    public boolean isShape() {
        return shape;
    }

    /**
     * position must lie within the data; LinkedList.remove throws IndexOutOfBoundsException
     * otherwise.
     */
    public void removeData(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    public void setShape(boolean shape) {
        this.shape = shape;
    }

    public void setShowAdd(boolean show) {
        this.ezShowAdd = show;
        notifyDataSetChanged();
    }

    public void updateItems(List<String> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void updateItemsAndClean(List<String> items) {
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }
}
