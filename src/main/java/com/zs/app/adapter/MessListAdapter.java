/*
 * Adapts a list of MessContent.TracesBean to ListView rows, each showing the bean's accept station
 * and accept time from item_mess_list. Rows are recycled: a new row caches its two TextViews in a
 * ViewHolder tag, and a reused row reads them back instead of searching again.
 */
package com.zs.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zs.app.R;
import com.zs.app.entity.MessContent;

import java.util.List;

/**
 * Rows of a shipment trail: where (AcceptStation) and when (AcceptTime).
 */
public class MessListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference as passed; a null list shows no rows.
     */
    private final List<MessContent.TracesBean> list;

    public MessListAdapter(Context context, List<MessContent.TracesBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // getCount reports 0 for a null list, so the list never asks for a position here in that
        // case.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with parent but not attached, so the row takes the parent's layout params
            // and the list adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mess_list, parent, false);
            holder = new ViewHolder();
            holder.txt_accept_station = (TextView) convertView.findViewById(R.id.txt_accept_station);
            holder.txt_accept_time = (TextView) convertView.findViewById(R.id.txt_accept_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessContent.TracesBean bean = list.get(position);
        holder.txt_accept_station.setText(bean.getAcceptStation());
        holder.txt_accept_time.setText(bean.getAcceptTime());
        return convertView;
    }

    static class ViewHolder {
        TextView txt_accept_station;
        TextView txt_accept_time;
    }
}
