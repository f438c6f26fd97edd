/*
 * Feeds a grid of voice chat members: each cell shows a member's avatar and nickname. A cell is
 * fully opaque once that member's uid has been passed to setUidOnline, and faded otherwise.
 * setUidOnline adds the uid to a set and refreshes the grid. getView checks each member against
 * that set as it binds a recycled or newly inflated cell.
 */
package com.ez08.module.chat.agora.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Members of a voice chat: avatar and nickname, dimmed until the member is in the channel.
 */
public class GridViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list is kept as given, not copied.
     */
    private List<EzDrupalUser> mUsers;
    /**
     * Uids are only ever added here; nothing in this class takes one out, so a member stays bright
     * once marked.
     */
    private Set<String> mOnlineUids = new HashSet<>();

    /**
     * A null list shows no members.
     */
    public GridViewAdapter(Context context, List<EzDrupalUser> users) {
        this.mContext = context;
        this.mUsers = users == null ? new ArrayList<EzDrupalUser>() : users;
    }

    /**
     * uid is the member's uid as a decimal string, the channel uid of that member.
     */
    public void setUidOnline(String uid) {
        mOnlineUids.add(uid);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_voice_member, parent, false);
            holder = new ViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EzDrupalUser user = mUsers.get(position);
        String picture = user.getPicture();
        if (!TextUtils.isEmpty(picture)) {
            holder.avatar.setImageURI(Uri.parse(picture));
        } else {
            // Clears the image so a recycled cell does not keep the previous member's avatar.
            holder.avatar.setImageURI((Uri) null);
        }
        holder.name.setText(user.getNickName());
        // Set on every bind, since a recycled cell carries the alpha of the member it showed
        // before.
        convertView.setAlpha(mOnlineUids.contains(user.getUid()) ? 1.0f : 0.4f);
        return convertView;
    }

    private static class ViewHolder {
        SimpleDraweeView avatar;
        TextView name;
    }
}
