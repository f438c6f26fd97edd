/*
 * Shows a list of bondsmen in a RecyclerView, one row per entry with name, phone and a selected or
 * unselected icon. notifyAdapter supplies or extends the list and redraws everything.
 * onCreateViewHolder inflates a row whose ViewHolder binds its views, and onBindViewHolder fills
 * them and attaches three click handlers. Taps on the edit area, delete area or whole row are
 * passed, with the row position and the shared list, to whichever of the three listener types was
 * registered through the overloaded setOncliklistener.
 */
package com.zs.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zs.app.R;
import com.zs.app.entity.BondsMan;

import java.util.List;

public class AddBondsManAdapter extends RecyclerView.Adapter {
    Context context;
    List<BondsMan> list;


    public AddBondsManAdapter(Context context) {
        this.context = context;
    }

    /**
     * list stays null until notifyAdapter is first called, so that call must come before the
     * RecyclerView asks for a count.
     */
    public int getItemCount() {
        return list.size();
    }

    /**
     * With add false the given list replaces the current one and is held by reference, not copied.
     * With add true its items are appended, which needs an earlier replacing call; for example,
     * pages of 10 and 10 give 20 rows.
     */
    public void notifyAdapter(List<BondsMan> list, boolean add) {
        if (!add) {
            this.list = list;
        } else {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        BondsMan bondsMan = list.get(position);
        viewHolder.txtBondsmanName.setText(bondsMan.getField_bondsman_name());
        viewHolder.txt_bondman_phone.setText(bondsMan.getField_bondsman_phone());
        // The icon is set from each entry's select flag on every bind, so a recycled row never
        // keeps a previous row's icon.
        if (bondsMan.isSelect()) {
            viewHolder.imgIsselected.setBackground(context.getResources().getDrawable(R.mipmap.cliickcolour));
        } else {
            viewHolder.imgIsselected.setBackground(context.getResources().getDrawable(R.mipmap.noclick));
        }
        // All three listeners must be registered before the matching view is tapped, because each
        // handler calls its listener without a null check.
        viewHolder.alter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAlterClickListener.onItemClickListener(position, list);
            }
        });
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDelClickListener.onItemClickListener(position, list);
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClickListener(position, list);
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_bondsman, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txt_bondsman_name)
        TextView txtBondsmanName;
        @BindView(R.id.txt_bondman_phone)
        TextView txt_bondman_phone;
        @BindView(R.id.alter)
        LinearLayout alter;
        @BindView(R.id.delete)
        LinearLayout delete;
        @BindView(R.id.img_isselected)
        ImageView imgIsselected;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void setOncliklistener(OnAlterClickListener onAlterClickListener) {
        this.onAlterClickListener = onAlterClickListener;
    }

    public void setOncliklistener(OnDelClickListener onDelClickListener) {
        this.onDelClickListener = onDelClickListener;
    }

    public void setOncliklistener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;
    private OnAlterClickListener onAlterClickListener;
    private OnDelClickListener onDelClickListener;

    public interface OnAlterClickListener {
        void onItemClickListener(int position, List<BondsMan> bondsManList);
    }

    public interface OnDelClickListener {
        void onItemClickListener(int position, List<BondsMan> bondsManList);
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, List<BondsMan> bondsManList);
    }
}
