/*
 * Grid adapter that shows local image files from a list of ImageItem. getView reuses cells through
 * a Holder kept in the view's tag. Each cell loads its file path into a SimpleDraweeView through
 * Fresco, using a request resized to thumbnail size. The selection marker is hidden for every
 * cell.
 */
package com.ez08.module.auth.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ez08.module.zone.model.ImageItem;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import com.zs.app.R;

import java.io.File;
import java.util.List;

/**
 * 功能:图片
 */
public class ImageGridAdapter1 extends BaseAdapter{
    private final int maxImages;
    private final int number;
    List<ImageItem> dataList;
    /**
     * Filled once in the constructor with each item's imagePath; later changes to dataList do not
     * reach this array.
     */
    private final String[] images;
    private int selectTotal=0;

    Activity act;
    public ImageGridAdapter1(Activity act, List<ImageItem> dataList, int maxImages, int number) {
        this.act = act;
        this.maxImages = maxImages;
        this.number = number;
        this.dataList=dataList;
        // dataList.size() is read here, so the list must not be null when the adapter is built;
        // getCount's null check only covers a later null.
        images = new String[dataList.size()];
        for (int i = 0; i < dataList.size(); i++)
        {
            images[i] = dataList.get(i).imagePath;
        }
    }


    private void showThumb(Uri uri, SimpleDraweeView draweeView, Context mContext)
    {
        // ResizeOptions asks Fresco to decode the file at about 128x100 dp converted to pixels by
        // SystemUtils.convertDpToPixel, instead of full size.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(SystemUtils.convertDpToPixel(mContext,128),SystemUtils.convertDpToPixel(mContext,100)))
                .build();

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();


        PipelineDraweeControllerBuilder b = builder.setImageRequest(request);
        // Handing over the view's current controller lets Fresco reuse it when a recycled cell
        // gets a different image.
        b.setOldController(draweeView.getController());
        // A plain BaseControllerListener overrides no callbacks, so load success and failure pass
        // without extra handling.
        ControllerListener listener = new BaseControllerListener<>();

        AbstractDraweeController controller = b.setControllerListener(listener).build();

        draweeView.setController(controller);

    }
    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public ImageItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new cell is inflated and its three child views cached in a Holder; a recycled cell
        // gets its Holder back from the tag, skipping findViewById.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(act, R.layout.item_image_grid, null);
            holder.iv =  ( SimpleDraweeView )convertView.findViewById(R.id.image);
            holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
            holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ImageItem item = getItem(position);

        // The selected marker is hidden for every position, and the text view is never filled.
        holder.selected.setVisibility(View.GONE);
        holder.iv.setTag(item.imagePath);
        showThumb( Uri.fromFile( new File(item.imagePath)),holder.iv, act);
        return convertView;
    }

    class Holder{
        private  SimpleDraweeView iv;
        private  ImageView selected;
        private  TextView text;
    }



}
