/*
 * Shows contacts under letter headers taken from the first pinyin letter of each contact's words.
 * Each row body is inflated from a layout resource named by xibName, with a checkbox when
 * selecteNum is above zero. Checked state lives in a static map from positions in the
 * construction-time list to booleans. That map is shared by all instances and is replaced each
 * time an adapter is built. A header appears only above the first contact carrying a given letter,
 * so contacts must be grouped by letter for each group to get its header.
 */
package com.ez08.module.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ez08.module.chat.EZContactsInterface;
import com.ez08.tools.PinyinTool;
import com.ez08.view.EzCustomView;

import com.zs.app.R;

import java.util.HashMap;
import java.util.List;

public class EZContactsListViewAdapter extends BaseAdapter implements SectionIndexer {
    private List<EZContactsInterface> list = null;
    private List<EZContactsInterface> sourceList;
    private Context mContext;
    /**
     * Because the map is static, building another adapter resets the selection seen by any earlier
     * instance.
     */
    private static HashMap<Integer, Boolean> isSelected;
	private String xibName;
    private int selecteNum;
    private List<EZContactsInterface> selectedList;

    public EZContactsListViewAdapter(Context mContext, List<EZContactsInterface> list,List<EZContactsInterface> selectedList,String xibName,int selecteNum) {
        this.mContext = mContext;
        this.list = list;
        this.sourceList = list;
        this.xibName=xibName;
        this.selecteNum=selecteNum;
        this.selectedList=selectedList;
        isSelected = new HashMap<Integer, Boolean>();
        // 初始化数据
       	if (list!=null){
            // Every position starts unchecked and becomes checked when its words equal the words
            // of any selected contact. For example, list [A, B] with selectedList [B] gives {0:
            // false, 1: true}.
            for(int i = 0; i < list.size(); i++) {
            	getIsSelected().put(i, false);
            	if(selectedList!=null&&selectedList.size()>0){
            		EZContactsInterface ezci = list.get(i);
            		for(int j = 0; j < selectedList.size(); j++) {
            			if(ezci.getWords().equals(selectedList.get(j).getWords())){
            				getIsSelected().put(i, true);
            			}
            		}
               	}
            }
        }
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
        ViewHolder viewHolder = null;
        final EZContactsInterface mContact = list.get(position);
        if (view == null) {
        	viewHolder = new ViewHolder();
            // A new row is inflated with no parent only when there is no recycled view.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_ezcontacts_listview, null);
            viewHolder.tv_Letter = (TextView) view.findViewById(R.id.tv_letter);
            viewHolder.ll_contacts_item_content=(LinearLayout)view.findViewById(R.id.ll_contacts_item_content);
            viewHolder.cb = (CheckBox) view.findViewById(R.id.cb);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        
        //加载布局文件
        ViewGroup xibView= (ViewGroup) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier(xibName, "layout", mContext.getPackageName()),null);
        if(xibView instanceof EzCustomView) {
        	((EzCustomView) xibView).setContentData(list.get(position));
        }
        xibView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        // The container is emptied first so recycled rows do not pile up old bodies. The checkbox
        // is re-added ahead of the body only when selection is enabled.
        viewHolder.ll_contacts_item_content.removeAllViews();
        if(selecteNum>0){
        	viewHolder.ll_contacts_item_content.addView(viewHolder.cb);
        }
        viewHolder.ll_contacts_item_content.addView(xibView);       

        // The section is the character code of the letter; for example, 'B' gives 66. The header
        // shows when this row is the first position with that code.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
    		viewHolder.tv_Letter.setVisibility(View.VISIBLE);
    		viewHolder.tv_Letter.setText(getAlpha(PinyinTool.getPinyin(mContact.getWords())));
        } else {
        	viewHolder.tv_Letter.setVisibility(View.GONE);
        }
        if(selecteNum==0){
        	viewHolder.cb.setVisibility(View.GONE);
        }else{
        	viewHolder.cb.setVisibility(View.VISIBLE);
        	// The map is keyed by positions in the list given at construction; a contact missing
        	// from it is shown unchecked.
        	Boolean checked = getIsSelected().get(sourceList.indexOf(mContact));
        	viewHolder.cb.setChecked(checked != null && checked);
        }
        return view;

    }

    static final class ViewHolder {
    	LinearLayout ll_contacts_item_content;
        TextView tv_Letter;
        CheckBox cb;
    }

    private String getAlpha(String str) {
        // The string needs at least one non-space character, since substring(0, 1) fails on an
        // empty string.
        String sortKey = str.trim().substring(0, 1).toUpperCase();
        if (sortKey.matches("[A-Z]")) {
            return sortKey;
        } else {
        	return "#";
        }
    }

	@Override
	public int getPositionForSection(int section) {
		// This is a linear scan that returns -1 when no contact has the letter, and getView calls
		// it once for every row it binds.
		for (int i = 0; i < getCount(); i++) {
            String sortStr = getAlpha(PinyinTool.getPinyin(list.get(i).getWords())).toUpperCase();
			char firstChar = sortStr.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
        // The header letter is returned as its char value, which getPositionForSection compares
        // against.
        return getAlpha(PinyinTool.getPinyin(list.get(position).getWords())).charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Callers read and toggle checked state through this map, keyed by position in the original
	 * list.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		EZContactsListViewAdapter.isSelected = isSelected;
	}

    /**
     * The selection map is not rebuilt here and stays keyed by the positions of the list given at
     * construction.
     */
    public void updateListView(List<EZContactsInterface> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
