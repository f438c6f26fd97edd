/*
 * Lists user models grouped by their sort letters. The first row of each group shows a letter
 * header, and in multi-select mode every row shows a checkbox. The selection lives in
 * mSelectedUsers and is matched by uid rather than by object, so getView checks membership with
 * checkSelect on every bind. The three-argument constructor and updateSelected fill the selection
 * from a uid array, updateSelectedUids adds or removes one user, and getSelectedUsers returns the
 * live selection list. A header appears only where a letter first occurs, so each group gets
 * exactly one header only if the list arrives sorted by sort letters.
 */
package com.ez08.module.qz17.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ez08.module.qz17.model.Qz17UserModel;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * The adapter keeps the caller's list rather than a copy. updateListView swaps it for another
     * list.
     */
    private List<Qz17UserModel> list = null;
    private List<Qz17UserModel> mSelectedUsers = new ArrayList<>();
    private Context mContext;
    private boolean multiSelectedMode;

    public SortAdapter(Context mContext, List<Qz17UserModel> list) {
        this.mContext = mContext;
        this.list = list;

    }

    public SortAdapter(Context mContext, List<Qz17UserModel> list, String[] selectedUids) {
        this(mContext, list);
        // Only this constructor turns on multi-select. With the two-argument form the checkboxes
        // stay hidden and updateSelected only refreshes.
        multiSelectedMode = true;

        mSelectedUsers.clear();
        if(selectedUids != null && selectedUids.length > 0) {
            // Every model is checked against every uid. A uid that appears twice in the array adds
            // its model twice.
            for(Qz17UserModel model : list) {
                for(int i=0 ; i<selectedUids.length ; i++) {
                    if(model.getUid().equals(selectedUids[i])) {
                        mSelectedUsers.add(model);
                    }
                }
            }
        }
    }

    /**
     * Does a linear scan that compares uids, so a model counts as selected even when it is a
     * different object from the stored one.
     */
    private boolean checkSelect(String uid, List<Qz17UserModel> list) {
        boolean isExit = false;
        for (Qz17UserModel usr : list) {
            if (usr.getUid().equals(uid)) {
                isExit = true;
                break;
            }
        }
        return isExit;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(List<Qz17UserModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        final Qz17UserModel mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_user_sort, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.imgAvatar = (SimpleDraweeView) view.findViewById(R.id.img_avatar);
            viewHolder.cb = (CheckBox) view.findViewById(R.id.cb);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // For example, with rows whose sort letters are A, A, B, rows 0 and 2 show "A" and "B"
            // and row 1 hides its header.
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            // The header is hidden explicitly because a recycled row may still be showing one.
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        Qz17UserModel model = list.get(position);

        if(multiSelectedMode) {
            viewHolder.cb.setVisibility(View.VISIBLE);
            // The checked state is set both ways because a recycled CheckBox keeps its previous
            // state.
            if(checkSelect(model.getUid(), mSelectedUsers)) {
                viewHolder.cb.setChecked(true);
            } else {
                viewHolder.cb.setChecked(false);
            }
        } else {
            viewHolder.cb.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(model.getField_nickname());
        // The avatar field must hold a non-null String, or the cast or the startsWith call fails.
        String imgUrl = (String) model.getField_avator();
        if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")){
            viewHolder.imgAvatar.setImageURI(Uri.parse(imgUrl));
        } else {
            // Values that are not http or https clear the image, so a recycled row does not show
            // the previous user's avatar.
            viewHolder.imgAvatar.setImageURI((Uri) null);
        }

        return view;
    }

    final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        SimpleDraweeView imgAvatar;
        CheckBox cb;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort letter. For example, "B" gives 66.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Scans from the top and returns the first index whose uppercased first letter equals the
        // section code. It returns -1 when no row matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Trims the string and takes its first character in upper case, returning it for A–Z and "#"
     * otherwise. For example, " zhang" gives "Z" and "3com" gives "#". A blank string makes
     * substring throw.
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    public List<Qz17UserModel> getSelectedUsers() {
        return mSelectedUsers;
    }

    public void updateSelectedUids(Qz17UserModel model, String act) {
        // "+" adds the model without checking for duplicates. Any other act removes the first
        // entry with the same uid.
        if("+".equals(act)) {
            mSelectedUsers.add(model);
        } else {
            for(int i=0; i<mSelectedUsers.size(); i++) {
                Qz17UserModel usr = mSelectedUsers.get(i);
                if(usr.getUid().equals(model.getUid())) {
                    // The loop stops right after the removal, so the shifted indices are never
                    // read.
                    mSelectedUsers.remove(usr);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }
    public void updateSelected(String[] uids) {
        if(multiSelectedMode) {
        // The selection is cleared before it is refilled, so it ends up holding exactly the models
        // whose uid is in the array.
        mSelectedUsers.clear();
            if (uids != null && uids.length > 0) {
                for (Qz17UserModel model : list) {
                    for (int i = 0; i < uids.length; i++) {
                        if (model.getUid().equals(uids[i])) {
                            mSelectedUsers.add(model);
                        }
                    }
                }
            }
        }
        // The refresh runs whether or not multi-select is on.
        super.notifyDataSetChanged();
    }
}
