/*
 * Shows one item_hetong_image row per URL in the array, and Glide loads each trimmed URL into the
 * row's image when the row is bound.
 */
package com.zs.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zs.app.R;

/**
 * One image per row, each loaded from its URL (the pages of a contract).
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    /**
     * Must not be null, because getItemCount reads its length directly.
     */
    private final String[] urls;
    private final Context context;

    public MyRecyclerViewAdapter(String[] urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hetong_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // trim drops surrounding whitespace, so " a.jpg" loads as "a.jpg". Glide ties the load to
        // the context's lifecycle and replaces any earlier load into the same recycled view.
        Glide.with(context).load(urls[position].trim()).into(holder.img_hetong);
    }

    @Override
    public int getItemCount() {
        return urls.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_hetong;

        ViewHolder(View itemView) {
            super(itemView);
            img_hetong = (ImageView) itemView.findViewById(R.id.img_hetong);
        }
    }
}
