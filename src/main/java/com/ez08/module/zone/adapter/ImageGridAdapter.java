/*
 * Shows one set of photos as a grid where up to maxImages can be selected. Each ImageItem keeps
 * its own isSelected flag, while the running total lives in the static
 * ImageGridActivity.selectTotal, which this adapter raises and lowers. Every change is posted on
 * the EventBus as ImageSelectEvent or ImageDeleteEvent with the path and index, and a tap past the
 * limit posts ImageMaxEvent instead. Tapping the picture opens ImageScanActivity2 with the whole
 * list and the position. addItems and updateItems replace the list, and updateSelectState sets one
 * item's flag from outside.
 */
package com.ez08.module.zone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.module.zone.activity.ImageGridActivity;
import com.ez08.module.zone.model.ImageDeleteEvent;
import com.ez08.module.zone.model.ImageItem;
import com.ez08.module.zone.model.ImageMaxEvent;
import com.ez08.module.zone.model.ImageSelectEvent;
import com.ez08.tools.EZLOG;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片
 */
public class ImageGridAdapter extends BaseAdapter {
    private boolean debug = true;
    private String TAG = getClass().getSimpleName();
    /**
     * Upper bound compared against the shared static selectTotal, not against a count kept here.
     */
    private final int maxImages;
    /**
     * Owned by the adapter; addItems and updateItems clear it and copy the given items in.
     */
    private List<ImageItem> dataList = new ArrayList<ImageItem>();
    Activity act;

    public ImageGridAdapter(Activity act, int maxImages) {
        this.act = act;
        this.maxImages = maxImages;
    }

    /***
     * 切割后的图片显示在view中
     */
    private void showThumb(Uri source, SimpleDraweeView simpleDraweeView, Context act) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(source)
                .setResizeOptions(new ResizeOptions(SystemUtils.convertDpToPixel(act, 128), SystemUtils.convertDpToPixel(act, 100))).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>()).build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Unlike updateItems, an empty list here clears the grid.
     */
    public void addItems(List<ImageItem> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int location) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(act, R.layout.item_image_grid, null);
            holder.iv = (SimpleDraweeView) convertView.findViewById(R.id.image);
            holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
            holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
            holder.rView = convertView.findViewById(R.id.s_group);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Listeners are rebuilt on every bind so they capture this item and position; a recycled
        // view would otherwise act on an earlier item.
        final ImageItem item = dataList.get(position);
        holder.iv.setTag(item.imagePath);
        Uri photoUri = Uri.fromFile(new File(item.imagePath));
        showThumb(photoUri, holder.iv, act);
        holder.rView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EZLOG.e(debug, TAG, "" + item.imageTime);
                // Example: with maxImages 9 and selectTotal 8, tapping an unselected item selects
                // it and the total becomes 9; a later tap on another unselected item takes the
                // branch below and only posts ImageMaxEvent, while a selected item can still be
                // cleared.
                if (ImageGridActivity.selectTotal < maxImages) {
                    if (!item.isSelected) {
                        item.isSelected = true;
                        // The marks are changed directly on this cell instead of through
                        // notifyDataSetChanged, so the grid does not redraw.
                        holder.selected.setImageResource(R.mipmap.pictures_selected);
                        holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
                        ImageGridActivity.selectTotal++;
                        ImageSelectEvent event = new ImageSelectEvent();
                        event.setPath(item.imagePath);
                        event.setIndex(position);
                        EventBus.getDefault().post(event);
                    } else {
                        item.isSelected = false;
                        holder.selected.setImageResource(R.mipmap.picture_unselected);
                        holder.text.setBackgroundColor(Color.TRANSPARENT);
                        ImageGridActivity.selectTotal--;
                        ImageDeleteEvent event = new ImageDeleteEvent();
                        event.setPath(item.imagePath);
                        event.setIndex(position);
                        EventBus.getDefault().post(event);
                    }
                } else if (ImageGridActivity.selectTotal >= maxImages) {
                    if (item.isSelected) {
                        item.isSelected = false;
                        holder.selected.setImageResource(R.mipmap.picture_unselected);
                        holder.text.setBackgroundColor(Color.TRANSPARENT);
                        ImageGridActivity.selectTotal--;
                        ImageDeleteEvent event = new ImageDeleteEvent();
                        event.setPath(item.imagePath);
                        event.setIndex(position);
                        EventBus.getDefault().post(event);
                    } else {
                        ImageMaxEvent event = new ImageMaxEvent();
                        EventBus.getDefault().post(event);
                    }
                }
            }
        });
        // Applies the stored state on every bind, since a recycled cell still shows the marks of
        // its last item.
        if (item.isSelected) {
            holder.selected.setImageResource(R.mipmap.pictures_selected);
            holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
        } else {
            holder.selected.setImageResource(R.mipmap.picture_unselected);
            holder.text.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the viewer with the whole dataList, the tapped position, 3 and maxImages.
                Intent intent = ImageScanActivity2.newIntent(act, dataList, position, 3, maxImages);
                act.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * A null or empty list is ignored and the current items stay.
     */
    public void updateItems(List<ImageItem> list) {
        if (list != null && list.size() != 0) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * index must be within dataList, or ArrayList.get throws; selectTotal is not changed here, so
     * the caller keeps the total in step.
     */
    public void updateSelectState(int index, boolean b) {
        ImageItem item = dataList.get(index);
        item.isSelected = b;
        notifyDataSetChanged();
    }

    class Holder {
        private SimpleDraweeView iv;
        private ImageView selected;
        private TextView text;
        private View rView;
    }

}
