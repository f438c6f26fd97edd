/*
 * Lists forward targets in two sections, recent chats as section 0 and contacts as section 1. A
 * header is shown above the first item of each section, so the list should hold all chats before
 * all contacts. Selection is kept in mSelectedItems, which updateSelectedItems toggles one
 * position at a time. getView works out each checkbox by matching ids against that selection
 * through checkSelect.
 */
package com.ez08.module.chat.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ez08.module.chat.activity.ForwardActivity.IForward;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class ForwardAdapter extends BaseAdapter implements SectionIndexer {
	private List<IForward> forwards = null;
	/**
	 * The selection list is returned by reference from getSelectedItems, so callers see later
	 * toggles.
	 */
	private List<IForward> mSelectedItems = new ArrayList<IForward>();

	private Context mCtx;
	private LayoutInflater mInflater;

	public ForwardAdapter(Context ctx, List<IForward> forwards) {
		this.mCtx = ctx;
		mInflater = LayoutInflater.from(ctx);
		this.forwards = forwards;
	}

	@Override
	public int getCount() {

		return this.forwards.size();
	}

	@Override
	public Object getItem(int position) {
		return forwards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < forwards.size(); i++) {
			// Chats map to section 0 and contacts to section 1, and -1 is returned when the
			// section has no items.
			int ret = forwards.get(i).isChat() ? 0 : 1;
			if (ret == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return forwards.get(position).isChat() ? 0 : 1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public List<IForward> getSelectedItems() {
		return mSelectedItems;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final IForward mContact = forwards.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mCtx).inflate(R.layout.item_user_sort, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.imgAvatar = (SimpleDraweeView) view.findViewById(R.id.img_avatar);

			viewHolder.cb = (CheckBox) view.findViewById(R.id.cb);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		int section = getSectionForPosition(position);

		// Only the first item of each section shows a header: 最近群聊 for chats and 联系人 for contacts.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);

			if (section == 0) {
				viewHolder.tvLetter.setText("最近群聊");
			} else {
				viewHolder.tvLetter.setText("联系人");
			}
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.cb.setVisibility(View.VISIBLE);
		// Chats are matched by chat id and contacts by uid; the checkbox is set either way so
		// recycled rows do not keep a stale state.
		if (mContact.isChat()) {
			if (checkSelect(mContact.getChatId(), mSelectedItems)) {
				viewHolder.cb.setChecked(true);
			} else {
				viewHolder.cb.setChecked(false);
			}
		} else {
			if (checkSelect(mContact.getUid(), mSelectedItems)) {
				viewHolder.cb.setChecked(true);
			} else {
				viewHolder.cb.setChecked(false);
			}
		}
		viewHolder.tvTitle.setText(mContact.getName());
		String avatar = mContact.getPicture();
		viewHolder.imgAvatar
				.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.avatar_default)).build());
		if ((avatar != null) && avatar.startsWith("http://")) {
			viewHolder.imgAvatar.setImageURI(Uri.parse(avatar));
		}
		return view;
	}

	// Whether the given user id or chat id is among the selected items
	private boolean checkSelect(String uid, List<IForward> selectedList) {

		// The given id is compared with both the uids of selected contacts and the chat ids of
		// selected chats, whatever kind the row is.
		for (IForward forward : selectedList) {
			if (!forward.isChat() && forward.getUid().equals(uid)) {
				return true;
			}
			if (forward.isChat() && forward.getChatId().equals(uid)) {
				return true;
			}
		}
		return false;
	}

	public void updateSelectedItems(int position) {
		IForward selected = (IForward) getItem(position);
		// The toggle relies on IForward equality: the first equal item is removed if present,
		// otherwise the item is added, and the list is then redrawn.
		if (mSelectedItems.contains(selected)) {
			mSelectedItems.remove(selected);
		} else {
			mSelectedItems.add((IForward) getItem(position));
		}
		notifyDataSetChanged();
	}

	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		SimpleDraweeView imgAvatar;
		CheckBox cb;

	}

}
