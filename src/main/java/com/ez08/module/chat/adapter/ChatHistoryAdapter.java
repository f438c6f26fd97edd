/*
 * Feeds a chat list with two row kinds: conversation rows built from EzChatInfo items and an
 * empty-state placeholder row. The displayed list is the caller's own list, and filter results are
 * written back into it. The keyword filter searches only the separate backup list, which
 * setBackUpData fills, so that must be called before filtering or every search finds nothing. When
 * a filter pass matches nothing, a single ChatInfoEmpty item is put in the list, so the list view
 * always has a row to show.
 */
package com.ez08.module.chat.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.bean.ChatInfoEmpty;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryAdapter extends BaseAdapter implements Filterable {

	/**
	 * These values double as Android view type ids, so with getViewTypeCount returning 2 they must
	 * stay 0 and 1.
	 */
	public static final int CHAT_TYPE_EZ_CHAT_INFO = 0;
	public static final int CHAT_TYPE_EMPTY = 1;
	
	/**
	 * getView casts every item of type 0 to EzChatInfo, so only EzChatInfo should report
	 * CHAT_TYPE_EZ_CHAT_INFO.
	 */
	public interface IChatItemType {
		int getChatType();
	}
	
	/**
	 * This is the caller's list, held by reference; publishResults clears and refills it in place.
	 */
	private List<IChatItemType> mInfos = null;
	/**
	 * Only the filter reads this list; getView never does.
	 */
	private List<IChatItemType> mBackupData = new ArrayList<IChatItemType>();
	
	private Context mCtx = null;
	private Filter mFilter;
	public class EmptyViewHolder {
		LinearLayout lEmpty;
	}
	
	public ChatHistoryAdapter(List<IChatItemType> mInfos, Context context) {
		super();
		this.mInfos = mInfos;
		this.mCtx = context;
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null){
			mFilter = new KeyWorkFilter();
		}
		return mFilter;
	}
	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return mInfos.get(position).getChatType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup mParent) {
		View ret = null;
		ViewHolder holder = null;
		EmptyViewHolder emptyholder = null;

		// Android reuses a convertView only for rows of the same view type, so each branch can
		// safely cast the tag to its own holder; any other type leaves ret null.
		switch(getItemViewType(position)){
		case CHAT_TYPE_EZ_CHAT_INFO:
			if (convertView == null) {
				convertView = LayoutInflater.from(this.mCtx).inflate(R.layout.im_activity_message_list_item,mParent, false);
	
				holder = new ViewHolder();
				holder.textName = (TextView) convertView.findViewById(R.id.name);
				holder.textTime = (TextView) convertView.findViewById(R.id.time);
				holder.textMsg = (TextView) convertView.findViewById(R.id.message);
				holder.textUnreadNum = (TextView) convertView.findViewById(R.id.tv_unread_num);
				holder.icAvatar = (SimpleDraweeView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			EzChatInfo imInfo = (EzChatInfo) getItem(position);
			EzChatHelper.getChatUserInfo(imInfo.getChatId());
	
			if (imInfo.isMute()) {
			}
			
			// The default image is set first so a recycled row never keeps the previous
			// conversation's avatar when this one has none.
			holder.icAvatar.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.xiaoxikefu)).build());
			if (!TextUtils.isEmpty(imInfo.getAvatar())) {
				holder.icAvatar.setImageURI(Uri.parse(imInfo.getAvatar()));
			}
	
			holder.textName.setText(imInfo.getChatName());
	
			this.setUnreadNotice(imInfo.getUnreadNum(), holder.textUnreadNum);

			EzChatMessage lastMsg = imInfo.getLastMessage(this.mCtx);
			if (lastMsg != null) {
				holder.textTime.setText(EditTextUtils.GTMTimeParse(lastMsg.getCreate_time()));
				// The author id is stored as the tag so setName can compare it with the uid of the
				// group member it finds.
				holder.textMsg.setTag(lastMsg.getAuthor());
				// Group rows may prefix the preview with the sender's nickname from chatUserMap;
				// one-to-one rows show only the message brief.
				if (imInfo.isGroup() == EzChatInfo.CHAT_AS_GROUP) {
					setName(EzChatHelper.chatUserMap.get(imInfo.getChatId()), holder.textMsg, lastMsg);
				} else {
					holder.textTime.setText(EditTextUtils.GTMTimeParse(lastMsg.getCreate_time()));
	
					holder.textMsg.setText(EditTextUtils.getEmotion(this.mCtx, EzChatMessage.getMsgBrief(lastMsg)));
				}
			} else {
				// Both fields are cleared so a recycled row shows no stale time or preview text.
				holder.textTime.setText("");
				holder.textMsg.setText("");
			}
			ret = convertView;
			break;
		case CHAT_TYPE_EMPTY:
			if (convertView == null) {
				convertView = LayoutInflater.from(this.mCtx).inflate(R.layout.layout_chat_info_empty_view,mParent, false);
	
				emptyholder = new EmptyViewHolder();
				emptyholder.lEmpty = (LinearLayout) convertView.findViewById(R.id.ll_empty);
				convertView.setTag(emptyholder);
			}else{
				emptyholder = (EmptyViewHolder)convertView.getTag();
			}
	
			AbsListView.LayoutParams parm = (AbsListView.LayoutParams)emptyholder.lEmpty.getLayoutParams();
	        // The placeholder is stretched to 80% of the screen height; for example, a 1920 px
	        // screen gives 1536 px. The cast assumes the layout's params come from an AbsListView
	        // parent.
	        parm.height=(int) (SystemUtils.getScreenHeight(mCtx) * 0.8);
	        // Returning true consumes every touch on the placeholder, so taps on it are not passed
	        // on.
	        emptyholder.lEmpty.setOnTouchListener(new View.OnTouchListener(){
	        	@Override
	        	public boolean onTouch(View v, MotionEvent event) {
	        		return true;
	        	}
	        });
			ret = convertView;
			break;
		}
		return ret;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * The given items are copied into the backup list, and a null argument just empties it.
	 */
	public void setBackUpData(List<IChatItemType> infos){
		mBackupData.clear();
		if (infos!=null)
			mBackupData.addAll(infos);
	}
	
	/**
	 * The message brief gets a "nickname:" prefix only when a group member's uid equals the author
	 * and the text view's tag holds that same uid. If several members match, the last one wins. In
	 * every other case, including a null member list, the brief is shown alone.
	 */
	private void setName(List<EzDrupalUser> chatUsers, TextView tv, EzChatMessage msg) {
		if (chatUsers != null) {
			EzDrupalUser sender = null;
			for (EzDrupalUser userInfo : chatUsers) {
				if (msg.getAuthor().equals(userInfo.getUid())) {
					sender = userInfo;
				}
			}
			if (sender != null) {
	
				if (tv.getTag() != null && tv.getTag().equals(sender.getUid())) {
	
					tv.setText(EditTextUtils.getEmotion(this.mCtx, sender.getFiledValue("field_ezd_nickname")
							+ ":"
							+ EzChatMessage.getMsgBrief(msg)));
				} else {
					tv.setText(EditTextUtils.getEmotion(this.mCtx, EzChatMessage.getMsgBrief(msg)));
				}
			} else {
				tv.setText(EditTextUtils.getEmotion(this.mCtx, EzChatMessage.getMsgBrief(msg)));
			}
		} else {
			tv.setText(EditTextUtils.getEmotion(this.mCtx, EzChatMessage.getMsgBrief(msg)));
		}
	}

	private void setUnreadNotice(int num, TextView textUnreadNum) {
		// A count of zero or less hides the badge entirely instead of showing 0.
		if (num > 0) {
			textUnreadNum.setVisibility(View.VISIBLE);
			textUnreadNum.setText(String.valueOf(num));
		} else {
			textUnreadNum.setVisibility(View.GONE);
		}
	}
	
	private class KeyWorkFilter extends Filter{
		@Override
		protected FilterResults performFiltering(CharSequence seq) {
			FilterResults ret = new FilterResults();
			List<IChatItemType> tmpList = null;
			
			if (TextUtils.isEmpty(seq)){
				// An empty query passes the backup list itself, and publishResults then copies it
				// into the displayed list.
				tmpList = mBackupData;
			}else{
				
				tmpList = new ArrayList<IChatItemType>();
				
				// Only EzChatInfo items can match, so an empty-state item kept in the backup never
				// survives a non-empty query.
				for (IChatItemType info : mBackupData){
					if ((info instanceof EzChatInfo)){
						EzChatInfo itemInfo = (EzChatInfo) info;
						EzChatMessage itemMsg = itemInfo.getLastMessage(mCtx);
						
						// A match on either the last message text or the chat name keeps the item;
						// for example, the query "ab" keeps a chat named "lab". A query of exactly
						// one space keeps every chat.
						if (itemMsg != null && itemMsg.getMsg()!=null && itemMsg.getMsg().contains(seq) || seq.equals(" ") ){
							tmpList.add(info);
						}else if (itemInfo.getChatName().contains(seq) || seq.equals(" ")){
							tmpList.add(info);
						}
					}
				}
			}
			
			ret.values = tmpList;
			ret.count = tmpList.size();
			return ret;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			List<IChatItemType> infos = (List<IChatItemType>)results.values;
			// The results replace the displayed contents, and if nothing matched, one
			// ChatInfoEmpty item is added in their place.
			mInfos.clear();
			mInfos.addAll(infos);
			if (mInfos.size()==0){
				mInfos.add(new ChatInfoEmpty());
			}
			notifyDataSetChanged();
		}
	}
	public class ViewHolder {
		public TextView textName;
		public TextView textTime;
		public TextView textMsg;
		public TextView textUnreadNum;
		public SimpleDraweeView icAvatar;
	}

}
