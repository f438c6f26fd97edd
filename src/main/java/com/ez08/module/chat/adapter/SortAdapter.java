/*
 * Backs a contact list of users grouped by nickname initial, with an optional check box on each
 * row for picking several users. For each position it works out the uppercased first pinyin letter
 * of the nickname, and getView shows a letter header only on the first position carrying that
 * letter, so the list must already be sorted by that letter for each group to get one header.
 * Selection state lives in mSelectedUsers, which is filled from uid arrays or toggled one user at
 * a time and read back through getSelectedUsers. Each change redraws the rows.
 */
package com.ez08.module.chat.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.auth.view.EZAvatarView;
import com.ez08.tools.PinyinTool;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private List<EzDrupalUser> list = null;
	/**
	 * Resource URI of the default avatar drawable, built once in the constructor.
	 */
	private Uri mDefaultHeadUri;
	
	/**
	 * When true, every row shows its check box; the three-argument constructor and
	 * showAsMultiSelect set it and nothing here clears it.
	 */
	private boolean multiSelectedMode;
	/**
	 * Holds user objects taken from list, and checkSelect tests membership by uid.
	 */
	private List<EzDrupalUser> mSelectedUsers = new ArrayList<EzDrupalUser>();
	

	
	
	/**
	 * Returns the field itself, so a caller that edits it changes which rows draw as checked.
	 */
	public List<EzDrupalUser> getSelectedUsers() {
		return mSelectedUsers;
	}
	
	public SortAdapter(Context mContext, List<EzDrupalUser> list) {
		this.mContext = mContext;
		this.list = list;
		mDefaultHeadUri = new Uri.Builder()
        .scheme("res")
        .path(String.valueOf(R.drawable.avatar_default))
        .build();
	}

	/**
	 * Turns multi-select on and pre-checks each user in list whose uid is in checkedUids; a null
	 * or empty array leaves nothing checked, and a uid repeated in the array adds that user once
	 * per repeat.
	 */
	public SortAdapter(Context mContext, List<EzDrupalUser> list, String[] checkedUids) {
		this(mContext,list);
		multiSelectedMode=true;
		mSelectedUsers.clear();
		if(checkedUids!=null&&checkedUids.length>0){
			for(EzDrupalUser u:list){
				for(int j=0;j<checkedUids.length;j++){
					if(u.getUid().equals(checkedUids[j])){
						mSelectedUsers.add(u);
					}
				}
			}
		}		
	}


	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final EzDrupalUser mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_user_sort, null);
			viewHolder.tvTitle=(TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter=(TextView) view.findViewById(R.id.catalog);
			viewHolder.iAvatar=(EZAvatarView) view.findViewById(R.id.user_avatar);
			viewHolder.cb=(CheckBox) view.findViewById(R.id.cb);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// A row starts a group when it is the first position with its letter. With sorted
		// nicknames whose letters are A, A, B, positions 0 and 2 show a header and position 1
		// hides it. getPositionForSection scans from the start on every call.
		int section = getSectionForPosition(position); 
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			String letterName = mContent.getNickName();
			// A null or empty nickname becomes a space, so trim is never called on null.
			if(TextUtils.isEmpty(letterName))
				letterName=" ";
			viewHolder.tvLetter.setText(PinyinTool.getFirstLetterPinyin(letterName.trim()));
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
				
		EzDrupalUser user=list.get(position);

		if(multiSelectedMode){
			viewHolder.cb.setVisibility(View.VISIBLE);
			// The check is set both ways because a recycled row may still carry the previous row's
			// state.
			if(checkSelect(user.getUid(),mSelectedUsers)){
				viewHolder.cb.setChecked(true);
			}else{
				viewHolder.cb.setChecked(false);
			}
		}else{
			viewHolder.cb.setVisibility(View.GONE);
		}
        
		viewHolder.tvTitle.setText(user.getNickName());
		viewHolder.iAvatar.setName(user.getNickName());
		EZDrupalAttachment head=user.getHeadImage();
			if(head!=null){
				String strUrl=head.getUrl();
				if(strUrl!=null&&!strUrl.isEmpty()){
					if(strUrl.startsWith("http://")) 
						viewHolder.iAvatar.setImageUrl(strUrl);
					else
						viewHolder.iAvatar.setImageUrl("");
			}else
				viewHolder.iAvatar.setImageUrl("");
		}else
			viewHolder.iAvatar.setImageUrl("");
		return view;

	}


	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		SimpleDraweeView imgAvatar;
		EZAvatarView iAvatar;
		CheckBox cb;
	}


	/**
	 * Swaps in the given list and redraws; the selected users are left as they were.
	 */
	public void updateListView(List<EzDrupalUser> list) {
		this.list = list;
		notifyDataSetChanged();
	}


	/**
	 * The section is the character code of the first character of the nickname's uppercased
	 * pinyin first letter.
	 */
	public int getSectionForPosition(int position) {
		EzDrupalUser user=list.get(position);
		String nickName;
		if(TextUtils.isEmpty(user.getNickName()))
			nickName=" ";
		else
			nickName=user.getNickName();
		return PinyinTool.getFirstLetterPinyin(nickName.trim()).toUpperCase().charAt(0);
	}


	/**
	 * Returns the first position whose letter's char code equals section, or -1 when none matches,
	 * treating empty nicknames the same way getSectionForPosition does.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			EzDrupalUser user=list.get(i);
			String nickName;
			if(TextUtils.isEmpty(user.getNickName()))
				nickName=" ";
			else
				nickName=user.getNickName();
			String sortStr = PinyinTool.getFirstLetterPinyin(nickName.trim()).toUpperCase();
			char firstChar = sortStr.charAt(0);

			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}


	@Override
	public Object[] getSections() {
		return null;
	}
	
	/**
	 * Returns the uppercased first character of the trimmed string when it is A–Z, otherwise "#".
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
	
	
	private boolean checkSelect(String uid,List<EzDrupalUser> selectedUids){
		for(EzDrupalUser user:selectedUids){
			if(user.getUid().equals(uid))
				return true;
		}
		return false;
	}

	
	public void showAsMultiSelect(){
		multiSelectedMode=true;
		notifyDataSetChanged();
		
	}

	
	/**
	 * With "+", adds the user unless one with the same uid is already selected. Any other action
	 * removes the first selected user with that uid and does nothing when there is none.
	 */
	public void updateSelectedUids(EzDrupalUser user,String action){
		if("+".equals(action)){
			for(EzDrupalUser u:mSelectedUsers){
				if(u.getUid().equals(user.getUid()))
					return;
			}
			mSelectedUsers.add(user);
		}else{
			for(int i=0;i<mSelectedUsers.size();i++){
				EzDrupalUser u= mSelectedUsers.get(i);
				if(u.getUid().equals(user.getUid())){
					mSelectedUsers.remove(u);
					break;
				}
			}
		}
		notifyDataSetChanged();
		
	}

	/**
	 * Rebuilds the selection from uids only while multi-select is on; otherwise the selection is
	 * kept and the rows just redraw.
	 */
	public void updateSelected(String[] selectedUids) {
		if(multiSelectedMode){
			mSelectedUsers.clear();
			if(selectedUids!=null&&selectedUids.length>0){
				for(EzDrupalUser u:list){
					for(int j=0;j<selectedUids.length;j++){
						if(u.getUid().equals(selectedUids[j])){
							mSelectedUsers.add(u);
						}
					}
				}
			}
		}
		super.notifyDataSetChanged();
	}


	/**
	 * Does the same rebuild as updateSelected whatever the mode, so the selection can be filled
	 * even while the check boxes are hidden.
	 */
	public void notifyDataSetChanged(String[] selectedUids){
		mSelectedUsers.clear();
		if(selectedUids!=null&&selectedUids.length>0){
			for(EzDrupalUser u:list){
				for(int j=0;j<selectedUids.length;j++){
					if(u.getUid().equals(selectedUids[j])){
						mSelectedUsers.add(u);
					}
				}
			}
		}
		super.notifyDataSetChanged();
	}
}
