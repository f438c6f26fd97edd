/*
 * Lists image buckets, one row per ImageBucket showing its name, its image count and a thumbnail
 * of its first image. The constructor keeps the given list by reference, so the caller's later
 * changes show after notifyDataSetChanged. Thumbnails are decoded by Fresco at a reduced size
 * through showThumb, and each row's selection mark is set to GONE on every bind.
 */
package com.ez08.module.zone.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ez08.module.zone.model.ImageBucket;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import com.zs.app.R;

import java.io.File;
import java.util.List;

public class ImageBucketAdapter extends BaseAdapter {
    final String TAG = getClass().getSimpleName();
    Activity act;
    List<ImageBucket> dataList;

    public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
        this.act = act;
        dataList = list;
    }

    /***
     * 切割后的图片显示在view中
     */
    private void showThumb(Uri source, SimpleDraweeView simpleDraweeView, Context act) {
        // ResizeOptions of 128 by 100 dp, converted to pixels, make Fresco decode a small bitmap
        // instead of the full photo.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(source)
                .setResizeOptions(new ResizeOptions(SystemUtils.convertDpToPixel(act, 128), SystemUtils.convertDpToPixel(act, 100))).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>()).build();
        simpleDraweeView.setController(controller);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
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
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(act, R.layout.item_image_bucket, null);
            holder.iv = (SimpleDraweeView) convertView.findViewById(R.id.image);
            holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Every field is set again on each bind, because recycled rows still hold the previous
        // bucket's values.
        ImageBucket item = dataList.get(position);
        holder.count.setText("" + item.count);
        holder.name.setText(item.bucketName);
        holder.selected.setVisibility(View.GONE);
        String thumbPath;
        String imagePath;
        // The thumbnail comes from the first image's imagePath; a null or empty image list clears
        // the picture and logs the bucket name.
        if (item.imageList != null && item.imageList.size() > 0) {
            thumbPath = item.imageList.get(0).thumbnailPath;
            imagePath = item.imageList.get(0).imagePath;
            // The tag holds the path of the image shown in this row.
            holder.iv.setTag(imagePath);
            Uri photoUri = Uri.fromFile(new File(item.imageList.get(0).imagePath));
            showThumb(photoUri, holder.iv, act);
        } else {
            holder.iv.setImageBitmap(null);
            Log.e(TAG, "no images in bucket " + item.bucketName);
        }
        return convertView;
    }

    class Holder {
        private SimpleDraweeView iv;
        private ImageView selected;
        private TextView name;
        private TextView count;
    }

}
