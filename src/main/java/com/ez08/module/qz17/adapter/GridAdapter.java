/*
 * Backs a grid of square image tiles built from a list of strings, with an optional extra "add"
 * tile after the last image. Callers fill, replace or shrink the list through updateItems,
 * updateItemsAndClean or removeData, and each of these calls notifyDataSetChanged so the grid asks
 * again for getCount and getView. getView reuses one SimpleDraweeView per cell and picks the add
 * icon, a network URI or a local file URI for each position. The add tile is hidden once the list
 * holds maxSize images.
 */
package com.ez08.module.qz17.adapter;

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
    private final Context mContext;
    /**
     * Each entry is either a URL or a local file path. getmDatas hands out this same list, so a
     * caller that edits it directly must call notifyDataSetChanged itself.
     */
    private LinkedList<String> mDatas = new LinkedList<>();
    private LayoutInflater inflater;
    private final int mPicWidth;
    private final int maxSize;//最多显示多少张图片
    private boolean ezShowAdd;
    private final int addIcon;
    private final int line; //多少列;
    private boolean shape;

    public GridAdapter(Context context, int picWidth, int maxSize, boolean ezShowAdd, int addIcon, int line) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mPicWidth = picWidth;
        this.maxSize = maxSize;
        this.ezShowAdd = ezShowAdd;
        this.addIcon = addIcon;
        this.line = line;
    }

    @Override
    public int getCount() {
        // The add tile takes the index just past the images. For example, 3 images with ezShowAdd
        // set give 4 positions, and position 3 is the add tile.
        return ezShowAdd ? mDatas.size() + 1 : mDatas.size();
    }

    /**
     * Counts only the images, never the add tile.
     */
    public int getDataSize(){
        return mDatas.size();
    }

    @Override
    public Object getItem(int item) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            SimpleDraweeView iv = new SimpleDraweeView(mContext);
            iv.setLayoutParams(new AbsListView.LayoutParams(mPicWidth / line, mPicWidth / line));
            holder = new ViewHolder();
            holder.image = iv;
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView = iv;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The progress drawable is set again on every bind, so recycled cells get it too.
        GenericDraweeHierarchy hierarchy = holder.image.getHierarchy();
        hierarchy.setProgressBarImage(mContext.getResources().getDrawable(R.drawable.bar), ScalingUtils.ScaleType.FOCUS_CROP);
        holder.image.setHierarchy(hierarchy);
        // Visibility is reset here because a recycled cell may have been hidden as a full add
        // tile.
        holder.image.setVisibility(View.VISIBLE);
        Log.e("position",position+"");
        // This index is reached only when ezShowAdd adds the extra position.
        if (position == mDatas.size()) {//添加最后一张图
            if (ezShowAdd) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), addIcon));
                // When the list is full the add tile is hidden but still counted. For example,
                // with maxSize 9 and 9 images, position 9 is GONE.
                if (position == maxSize){
                    holder.image.setVisibility(View.GONE);
                }
            }
        } else {
            // Any string that contains "http" anywhere is loaded as a URI. Every other string is
            // treated as a file path.
            if(mDatas.get(position).contains("http")){
                holder.image.setImageURI(Uri.parse(mDatas.get(position)));
            } else {
                holder.image.setImageURI(Uri.fromFile(new File(mDatas.get(position))));
            }
        }
        return convertView;
    }



    public LinkedList<String> getmDatas() {
        return mDatas;
    }

    public boolean isShape() {
        return shape;
    }

    /**
     * The position must be below getDataSize(). The add tile's index is out of range for this
     * list.
     */
    public void removeData(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
    }


    public void setShape(boolean shape) {
        this.shape = shape;
    }


    /**
     * 有新的变化的时候调用
     */
    public void setShowAdd(boolean ezShowAdd) {
        this.ezShowAdd = ezShowAdd;
        notifyDataSetChanged();
    }

    /**
     * 刷新数据
     */
    public void updateItems(List<String> items) {
        // Appends to the current images. updateItemsAndClean replaces them instead.
        mDatas.addAll(items);
        notifyDataSetChanged();
    }


    public void updateItemsAndClean(List<String> items) {
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public SimpleDraweeView image;
    }
}
