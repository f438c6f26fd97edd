/*
 * Binds a list of chat messages to ListView rows and picks one of four row layouts from each
 * message's mode: a time header, a notice line, a message the current user sent, or a message
 * received from someone else. For each row, getView reads the message and, if it replies to
 * another message, looks that message up in the local history database and builds a quote as JSON.
 * It then fills the matching view holder. In edit mode, checkbox selection is kept in a map keyed
 * by message creation time, and each tap is reported through OnCheckedChangeLinstener. Callers
 * switch edit mode with setEditState, clear selections with reCheckState, and refresh the list
 * themselves.
 */
package com.ez08.module.chat.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.view.EZAvatarView;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.bean.EzMsg;
import com.ez08.module.chat.database.IMDBHelper;
import com.ez08.module.chat.tools.RecorderTools;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EditTextUtils;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.BitmapUtils;

import com.zs.app.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {
	/**
	 * mine
	 */
	public static final int TYPE_SEND = 0;
	/**
	 * The four TYPE constants are the values a message's getMode is expected to return.
	 * getItemViewType passes that value straight to the ListView, which needs it to lie in 0..3
	 * because getViewTypeCount returns 4.
	 */
	public static final int TYPE_RECEIVED = 1;

	/**
	 * notify message
	 */
	public static final int TYPE_NOTIFY = 2;
	/**
	 * top time
	 */
	public static final int TYPE_TIME = 3;
	/**
	 * Avatar URL for received rows. When it is null or empty, those rows keep the bundled default
	 * drawable.
	 */
	private String mAvatar;
	private LayoutInflater mInflater;
	private Context mCtx;
	private BitmapUtils mBmpUtils;
	private RecorderTools mRecTool;
	/**
	 * The caller's own list reference is stored, so deleteMsg changes it in place, and changes the
	 * caller makes appear after notifyDataSetChanged.
	 */
	private List<EzChatMessage> messages;
	/**
	 * Selection state keyed by message creation time. Only checked entries are stored, so a
	 * missing key means unchecked, and two messages with the same creation time share one entry.
	 */
	private HashMap<Long, Boolean> mBoxChecks = new HashMap<Long, Boolean>();
	/**
	 * Only decides checkbox visibility while a row is bound, so a change appears after the next
	 * refresh.
	 */
	private boolean isEditing = false;
	private OnCheckedChangeLinstener mLinstener;
	/**
	 * Kept as a field across getView calls. A sent row whose user has no head image reuses the
	 * value left by an earlier row, or null.
	 */
	private String uri;
	private boolean flag;
	/**
	 * Fetched once in the constructor. Sent rows skip setting the avatar when it is null.
	 */
	private EzDrupalUser user = null;

	/**
	 * Removes the first equal element from the shared list and redraws. If the message is absent,
	 * the list stays unchanged.
	 */
	public void deleteMsg(EzChatMessage message) {
		messages.remove(message);
		this.notifyDataSetChanged();
	}

	public ChatAdapter(Context mCtx, List<EzChatMessage> messages, boolean flag, String mAvatar) {
		this.messages = messages;
		this.mCtx = mCtx;
		this.mAvatar = mAvatar;

		mInflater = (LayoutInflater) this.mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBmpUtils = new BitmapUtils(mCtx);
		mRecTool = new RecorderTools(mCtx);
		user = EzAuthHelper.getEZDrupalUser();

		this.flag = flag;

	}

	/**
	 * Holds a single listener that replaces any earlier one. Passing null stops selection
	 * callbacks.
	 */
	public void setOnCheckedChangeLinstener(OnCheckedChangeLinstener mLinstener) {
		this.mLinstener = mLinstener;
	}

	/**
	 * Called after each checkbox tap with the message bound to that row and its new checked state.
	 */
	public interface OnCheckedChangeLinstener {
		void onChange(EzChatMessage msg, boolean check);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public EzChatMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so ids shift when messages are inserted or deleted above a
		// row.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return messages.get(position).getMode();
	}

	// 更改注释状态
	public void updateItemAnnotation(int before, int position) {
		// The before value becomes the annotation of the message at position. A position outside
		// the list makes getItem throw.
		EzChatMessage message = getItem(position);
		message.setAnnotation(before);
		this.notifyDataSetChanged();
	}

	public class NotifyMesaageViewHolder {
		public TextView textNofity;
	}

	public class TimeMessageHolder {
		public TextView textTime;
	}

	/**
	 * Views shared by the sent and received holders.
	 */
	public class BaseVH {
		public TextView txtTime;

		public SimpleDraweeView avatar;

		public ProgressBar pb;
		public ImageView imgFailed;
	}

	public class ChatMessageViewHolder extends BaseVH {
		public SimpleDraweeView img;
		public EZAvatarView user_avatar;
		public TextView txtContent;
		public CheckBox checkBox;
		public EzAttachement reply_msg;
		public EzAttachement attachement;
	}

	public class ChatMessageReceivedViewHolder extends BaseVH {
		public SimpleDraweeView img;
		public SimpleDraweeView user_avatar;
		public TextView txtContent;
		public CheckBox checkBox;
		public TextView name;

		public EzAttachement reply_msg;
		public EzAttachement attachement;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EzChatMessage mChatMessage = getItem(position);
		// Snapshot of the recycled view, used by the received branch to decide whether to inflate.
		// It equals convertView until a branch reassigns that variable.
		final View view = convertView;
		ChatMessageViewHolder holder = null;
		long createtime = mChatMessage.getCreate_time();
		String replyTo = mChatMessage.getReplyTo();
		int state = mChatMessage.getState();
		int anno = mChatMessage.getAnnotation();
		String timeText = EditTextUtils.GTMTimeParse(createtime);
		JSONObject reply_msg = null;
		// The reply quote is rebuilt each time a row with a non-empty replyTo is bound. If no
		// history row matches, reply_msg stays null and the quote block is hidden.
		if (!TextUtils.isEmpty(replyTo)) {
			IMDBHelper mIMDB = IMDBHelper.getInstance(mCtx);
			// Only the first matching history row is read, and the cursor is closed whether or not
			// one was found.
			Cursor query = mIMDB.query("chat_message_history", null, "msg_id=?", new String[] { replyTo }, null, null, null, null);
			if (query != null) {
				if (query.moveToNext()) {
					EzChatMessage repliedMessage = new EzChatMessage(query);
					EzMsg repliedMsg = repliedMessage.getEzMsg();
					reply_msg = new JSONObject();
					try {
						// For a replied text message by author 12 saying "hi", the result is
						// {"mime":"reply","data":{"name":"12","type":"text","text":"hi"}}.
						// Location adds the address as text and a URL as image, audio carries only
						// dur, and any other mime type leaves data holding just the name.
						reply_msg.put("mime", "reply");
						JSONObject content = new JSONObject();
						content.put("name", repliedMessage.getAuthor());
						String mime_type = repliedMessage.getMimeType();
						switch (mime_type) {
						case "text":
							content.put("type", "text");
							content.put("text", repliedMsg.getText());
							break;
						case "location":
							content.put("type", "location");
							content.put("text", repliedMsg.getAttachmentBean().getData().getAddress());
							content.put("image", repliedMsg.getAttachmentBean().getData().getUrl());
							break;
						case "audio":
							content.put("type", "audio");
							content.put("dur", repliedMsg.getAttachmentBean().getData().getDur());
							break;
						case "image":
							content.put("image", repliedMsg.getImage());
							content.put("type", "image");
							content.put("text", repliedMsg.getText());

						default:
							break;
						}
						// A JSONException is only logged, so reply_msg stays non-null and may lack
						// the data key.
						reply_msg.put("data", content);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				query.close();
			}
		}
		EzMsg ezMsg = mChatMessage.getEzMsg();
		// The ListView hands back a recycled view only of the same type, which is what makes each
		// branch's cast of getTag to its own holder class hold.
		int type_chat = getItemViewType(position);
		switch (type_chat) {
		case TYPE_TIME:
			TimeMessageHolder timeholder = null;
			if (convertView == null) {
				timeholder = new TimeMessageHolder();
				// Inflating into parent with attachToRoot false keeps the row's layout params
				// without adding it to the list.
				convertView = mInflater.inflate(R.layout.layout_msg_top_time, parent, false);
				timeholder.textTime = (TextView) convertView.findViewById(R.id.top_time);
				convertView.setTag(timeholder);
			} else {

				timeholder = (TimeMessageHolder) convertView.getTag();
			}
			timeholder.textTime.setText(EditTextUtils.parseTopTime(createtime));
			break;
		case TYPE_NOTIFY:
			NotifyMesaageViewHolder notifyMessageHolder = null;
			if (convertView == null) {
				notifyMessageHolder = new NotifyMesaageViewHolder();
				convertView = LayoutInflater.from(mCtx).inflate(R.layout.layout_chat_notify, parent, false);
				notifyMessageHolder.textNofity = (TextView) convertView.findViewById(R.id.text_notify);

				convertView.setTag(notifyMessageHolder);

			} else {

				notifyMessageHolder = (NotifyMesaageViewHolder) convertView.getTag();
			}
			notifyMessageHolder.textNofity.setText(ezMsg.getNotify());

			break;
		case TYPE_SEND:
			if (convertView == null) {
				holder = new ChatMessageViewHolder();
				convertView = mInflater.inflate(R.layout.item_chat_new_msg, null);
				holder.reply_msg = (EzAttachement) convertView.findViewById(R.id.reply_msg);
				holder.attachement = (EzAttachement) convertView.findViewById(R.id.attachement);
				holder.img = (SimpleDraweeView) convertView.findViewById(R.id.image);
				holder.txtContent = (TextView) convertView.findViewById(R.id.text);
				// 自己
				holder.user_avatar = (EZAvatarView) convertView.findViewById(R.id.user_avatar);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar_sending);
				holder.imgFailed = (ImageView) convertView.findViewById(R.id.img_send_failed);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.chat_check_box);
				holder.txtTime = (TextView) convertView.findViewById(R.id.create_time);

				convertView.setTag(holder);
			} else {
				holder = (ChatMessageViewHolder) convertView.getTag();
			}

			// The sent avatar shows the logged-in user's nickname and head image, not anything
			// stored in the message.
			if (user != null) {
				EZDrupalAttachment headImage = user.getHeadImage();
				if (headImage != null) {
					// A URL such as .../userapi/files/a.jpg becomes EZGlobalProperties.IMAGE_URL +
					// "a.jpg". setUrl writes the new value back into the head image object, so
					// later binds no longer match "userapi".
					if (headImage.getUrl().contains("userapi")) {
						String fileName = headImage.getUrl().substring(headImage.getUrl().lastIndexOf("/") + 1);
						headImage.setUrl(EZGlobalProperties.IMAGE_URL + fileName);
					}
					uri = headImage.getUrl();
				}
				holder.user_avatar.setNameAndImageUrl(user.getNickName(), uri);
			}

			// An empty formatted time leaves the time view's text as it was.
			if (!TextUtils.isEmpty(timeText)) {
				if (anno == 1) {
					holder.txtTime.setText(timeText);
				} else {
					holder.txtTime.setText(timeText);
				}
			}

			// State 0 shows the failed icon and state 4 the progress bar. States 1 to 3 hide both,
			// and other values leave both views as the recycled row had them.
			if (state == 0) {

				holder.imgFailed.setVisibility(View.VISIBLE);
				holder.pb.setVisibility(View.GONE);
			} else if (state == 1) {

				holder.imgFailed.setVisibility(View.GONE);
				holder.pb.setVisibility(View.GONE);
			} else if (state == 2) {

				holder.imgFailed.setVisibility(View.GONE);
				holder.pb.setVisibility(View.GONE);
			} else if (state == 3) {

				holder.imgFailed.setVisibility(View.GONE);
				holder.pb.setVisibility(View.GONE);
			} else if (state == 4) {

				holder.imgFailed.setVisibility(View.GONE);
				holder.pb.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(ezMsg.getText())) {
				holder.txtContent.setVisibility(View.VISIBLE);
				// getEmotion turns the plain message text into the displayed emoticon text.
				holder.txtContent.setText(EditTextUtils.getEmotion(mCtx, ezMsg.getText()));
			} else {
				holder.txtContent.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(ezMsg.getImage())) {
				if (ezMsg.getImage().contains("http://") || ezMsg.getImage().contains("https://")) {
					holder.img.setImageURI(Uri.parse(ezMsg.getImage()));
					holder.img.setVisibility(View.VISIBLE);
				} else {
					holder.img.setImageURI(Uri.fromFile(new File(ezMsg.getImage())));
					holder.img.setVisibility(View.VISIBLE);
				}
			} else {
				holder.img.setVisibility(View.GONE);
			}

			// The attachment string is handed as-is to EzAttachement, the same setter the reply
			// quote uses with its JSON.
			if (!TextUtils.isEmpty(ezMsg.getAttachment())) {
				holder.attachement.setVisibility(View.VISIBLE);
				holder.attachement.setContentData(ezMsg.getAttachment());
			} else {
				holder.attachement.setVisibility(View.GONE);
			}

			// The creation time is put on the checkbox tag and is the key under which the checked
			// state is restored, defaulting to unchecked when absent.
			holder.checkBox.setTag(createtime);
			if (mBoxChecks.get(createtime) != null) {
				holder.checkBox.setChecked(mBoxChecks.get(createtime));
			} else {
				holder.checkBox.setChecked(false);
			}

			final ChatMessageViewHolder viewholder = holder;
			// checkbox update
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!viewholder.checkBox.isChecked()) {
						mBoxChecks.remove(createtime);
						viewholder.checkBox.setChecked(false);
						if (mLinstener != null) {
							mLinstener.onChange(mChatMessage, false);
						}
					} else {
						mBoxChecks.put(createtime, true);
						viewholder.checkBox.setChecked(true);
						if (mLinstener != null) {
							mLinstener.onChange(mChatMessage, true);
						}
					}

				}
			});

			// Checkboxes appear only in edit mode, but their stored state is restored either way.
			if (isEditing) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}

			// The quote view gets the serialized JSON built above and is hidden when no replied
			// message was found.
			if (reply_msg != null && !TextUtils.isEmpty(reply_msg.toString())) {
				holder.reply_msg.setContentData(reply_msg.toString());
				holder.reply_msg.setVisibility(View.VISIBLE);
			} else {
				holder.reply_msg.setVisibility(View.GONE);
			}

			break;
		case TYPE_RECEIVED:
			ChatMessageReceivedViewHolder mHolder = null;
			if (view == null) {
				mHolder = new ChatMessageReceivedViewHolder();
				convertView = mInflater.inflate(R.layout.item_chat_new_msg_received, null);
				mHolder.reply_msg = (EzAttachement) convertView.findViewById(R.id.reply_msg);
				mHolder.attachement = (EzAttachement) convertView.findViewById(R.id.attachement);
				mHolder.img = (SimpleDraweeView) convertView.findViewById(R.id.image);
				mHolder.txtContent = (TextView) convertView.findViewById(R.id.text);
				mHolder.user_avatar = (SimpleDraweeView) convertView.findViewById(R.id.user_avatar);
				mHolder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar_sending);
				mHolder.imgFailed = (ImageView) convertView.findViewById(R.id.img_send_failed);
				mHolder.checkBox = (CheckBox) convertView.findViewById(R.id.chat_check_box);
				mHolder.txtTime = (TextView) convertView.findViewById(R.id.create_time);
				mHolder.name = (TextView) convertView.findViewById(R.id.msg_name);
				// save at holder
				convertView.setTag(mHolder);
			} else {
				mHolder = (ChatMessageReceivedViewHolder) convertView.getTag();
			}
			// The bundled default avatar is set on every bind so a recycled row never keeps an
			// earlier avatar, then replaced by mAvatar when that is non-empty.
			mHolder.user_avatar.setImageURI(new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.xiaoxikefu)).build());
			if (!TextUtils.isEmpty(mAvatar)) {
				mHolder.user_avatar.setImageURI(Uri.parse(mAvatar));
			}
			if (!TextUtils.isEmpty(timeText)) {
				if (anno == 1) {
					mHolder.txtTime.setText(timeText);
				} else {
					mHolder.txtTime.setText(timeText);

				}

			}
			// Sender names appear only for chats present in chatUserMap. The name is hidden first,
			// and each user whose uid equals the author shows the field_ezd_nickname value, or
			// getNickName when that is empty, so the last match wins. When chatUserMap is null,
			// the name view is left untouched.
			if (EzChatHelper.chatUserMap != null) {
				if (EzChatHelper.chatUserMap.containsKey(mChatMessage.getChat_id())) {
					List<EzDrupalUser> list = EzChatHelper.chatUserMap.get(mChatMessage.getChat_id());
					mHolder.name.setVisibility(View.GONE);
					if (list != null && list.size() != 0) {
						for (EzDrupalUser user : list) {
							if (TextUtils.equals(user.getUid(), mChatMessage.getAuthor())) {
								if (!TextUtils.isEmpty((CharSequence) user.getFiledValue("field_ezd_nickname"))) {
									mHolder.name.setText((CharSequence) user.getFiledValue("field_ezd_nickname"));
									mHolder.name.setVisibility(View.VISIBLE);
								} else {
									mHolder.name.setText(user.getNickName());
									mHolder.name.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} else {
					mHolder.name.setVisibility(View.GONE);
				}
			}

			// Received rows never show progress. Only state 0 shows the failed icon, and other
			// values leave it as the recycled row had it.
			mHolder.pb.setVisibility(View.GONE);
			if (state == 0) {

				mHolder.imgFailed.setVisibility(View.VISIBLE);
			} else if (state == 1) {

				mHolder.imgFailed.setVisibility(View.GONE);
				mHolder.pb.setVisibility(View.GONE);
			} else if (state == 2) {

				mHolder.imgFailed.setVisibility(View.GONE);
				mHolder.pb.setVisibility(View.GONE);
			} else if (state == 3) {

				mHolder.imgFailed.setVisibility(View.GONE);
				mHolder.pb.setVisibility(View.GONE);
			}

			if (reply_msg != null && !TextUtils.isEmpty(reply_msg.toString())) {
				mHolder.reply_msg.setContentData(reply_msg.toString());
				mHolder.reply_msg.setVisibility(View.VISIBLE);
			} else {
				mHolder.reply_msg.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(ezMsg.getText())) {
				mHolder.txtContent.setVisibility(View.VISIBLE);
				mHolder.txtContent.setText(EditTextUtils.getEmotion(mCtx, ezMsg.getText()));
			} else {
				mHolder.txtContent.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(ezMsg.getImage())) {
				if (ezMsg.getImage().contains("http://") || ezMsg.getImage().contains("https://")) {
					mHolder.img.setImageURI(Uri.parse(ezMsg.getImage()));
					mHolder.img.setVisibility(View.VISIBLE);
				} else {
					mHolder.img.setImageURI(Uri.fromFile(new File(ezMsg.getImage())));
					mHolder.img.setVisibility(View.VISIBLE);
				}
			} else {
				mHolder.img.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(ezMsg.getAttachment())) {
				mHolder.attachement.setVisibility(View.VISIBLE);
				mHolder.attachement.setContentData(ezMsg.getAttachment());
			} else {
				mHolder.attachement.setVisibility(View.GONE);
			}

			// Selection works exactly as for sent rows, sharing the same map keyed by creation
			// time.
			mHolder.checkBox.setTag(createtime);
			if (mBoxChecks.get(createtime) != null) {
				mHolder.checkBox.setChecked(mBoxChecks.get(createtime));
			} else {
				mHolder.checkBox.setChecked(false);
			}
			final ChatMessageReceivedViewHolder receivemHolder = mHolder;
			// checkbox updata
			mHolder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!receivemHolder.checkBox.isChecked()) {
						mBoxChecks.remove(createtime);
						receivemHolder.checkBox.setChecked(false);
						if (mLinstener != null) {
							mLinstener.onChange(mChatMessage, false);
						}
					} else {
						mBoxChecks.put(createtime, true);
						receivemHolder.checkBox.setChecked(true);
						if (mLinstener != null) {
							mLinstener.onChange(mChatMessage, true);
						}
					}

				}
			});

			if (isEditing) {
				mHolder.checkBox.setVisibility(View.VISIBLE);
			} else {
				mHolder.checkBox.setVisibility(View.GONE);
			}

			break;
		}
		// For a mode outside the four types, no case runs and convertView is returned as it came
		// in.
		return convertView;
	}

	/**
	 * Drops every selection without redrawing, so visible checkboxes change on their next bind.
	 */
	public void reCheckState() {
		mBoxChecks.clear();
	}

	/**
	 * Does not redraw the list. The caller must call notifyDataSetChanged for checkbox visibility
	 * to change.
	 */
	public void setEditState(boolean isEdit) {
		this.isEditing = isEdit;

	}
}
