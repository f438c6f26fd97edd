/*
 * Renders one comment in a list: avatar, nickname, formatted time and text with emoji. A reply
 * also shows a clickable "reply to" prefix. setContentData turns a MapItem into a
 * FriendGroupItemCommentModel, and setData binds it while re-reading the node's local row for
 * comment_cnt. Tapping a comment written by someone else opens a CommentPopupWindow to reply to
 * it. Tapping one's own comment asks to delete it, and a successful delete decrements the stored
 * count and posts events. Tapping the nickname or avatar opens a profile screen.
 */
package com.ez08.module.newzone.view;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.newzone.EzQzMyMainActivity;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.qz17.model.FriendGroupItemCommentModel;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.view.CommentEvent;
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzItemCommentCell extends RelativeLayout implements EzZone, EzCustomView {

	private final Context mContext;

	private View convertView;
	private EzZoneItem item;
	/**
	 * Holds comment_cnt from the node row at the last bind. It is passed to the reply popup and
	 * used as the base for the decrement after a delete.
	 */
	private int count;
	private SimpleDraweeView image;
	private TextView username, time, comment;
	private MapItem plist;
	private IMDao dao;

	public EzItemCommentCell(Context context) {
		this(context, null);
	}

	public EzItemCommentCell(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzItemCommentCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Because a root is passed, the layout is attached to this cell and inflate returns the
		// cell itself. Click listeners set on convertView therefore apply to the whole cell.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment, this);
		image = (SimpleDraweeView) convertView.findViewById(R.id.image);
		username = (TextView) convertView.findViewById(R.id.username);
		time = (TextView) convertView.findViewById(R.id.time);
		comment = (TextView) convertView.findViewById(R.id.comment);
		dao = IMDao.newInstance(mContext);
	}

	/**
	 * The comment author's uid is compared with the logged-in uid. A different author opens a
	 * reply popup that targets this comment's cid, and the same author gets the delete dialog.
	 */
	private void convertViewClick(FriendGroupItemCommentModel item, View v) {
		if (!TextUtils.equals(item.comnment_uid, EzAuthHelper.getUid())) {
			new CommentPopupWindow(mContext, v, item.nid, item.cid, item.field_nickname, count);
			EditTextUtils.popupInputMethodWindow(mContext);
		} else {
			deleteComment(item);
		}
	}

	/**
	 * Delete comment
	 * 
	 * @param item
	 */
	private void deleteComment(final FriendGroupItemCommentModel item) {
		// The delete action is wired to the negative-button slot and cancel to the positive slot.
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle("确定删除?");
		alert.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the comment entity identified by its cid.
						new EZDrupalEntity("comment", item.cid).deleteNode(new Callback() {

							@Override
							public void success(Object result, Response response) {
								SystemUtils.show_msg(mContext, "删除成功");
								EventBus.getDefault().post(new CommentEvent());
								try {
									// Inside this callback, item is the comment model parameter,
									// so the node row must be reached through the outer field.
									if (EzItemCommentCell.this.item == null) {
										return;
									}
									JSONObject jo = new JSONObject(EzItemCommentCell.this.item.getJson());
									// For example, with a count of 5 from the last bind, the
									// stored count becomes 4.
									jo.put("comment_cnt", count - 1);

									ContentValues cv = new ContentValues();
									cv.put("json", jo.toString());
									// The row is looked up by the comment's nid. A NodeEvent is
									// posted only when the update succeeds.
									if (dao.updateItem(cv, "nid=?", new String[] { item.nid })) {
										EventBus.getDefault().post(new NodeEvent());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void failure(RetrofitError error) {
								SystemUtils.show_msg(mContext, "删除失败" + error.toString());
							}
						});
					}
				});
		alert.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * Packs the user's name, avatar and uid into a MapItem, with "propreties" explicitly null, and
	 * opens the profile activity with it.
	 */
	public void goMyMain(String name, String headImage, String uid) {
		MapItem item = new MapItem();
		item.getMap().put("name", name);
		item.getMap().put("headimage", headImage);
		item.getMap().put("uid", uid);
		item.getMap().put("propreties", null);
		mContext.startActivity(EzQzMyMainActivity.newIntent(mContext, item));
	}

	@Override
	public void setContentData(Object obj) {
		Map<String, Object> map = ((MapItem) obj).getMap();
		FriendGroupItemCommentModel model = new FriendGroupItemCommentModel();
		// Each field is copied as a string when its key exists, and the value "[]" (an empty list)
		// becomes "". Absent keys leave the model's defaults.
		if (map.containsKey("nid")) {
			model.nid = map.get("nid").toString().equals("[]") ? "" : map.get("nid").toString();
		}

		if (map.containsKey("cid")) {
			model.cid = map.get("cid").toString().equals("[]") ? "" : map.get("cid").toString();
		}

		if (map.containsKey("comment")) {
			model.comment = map.get("comment").toString().equals("[]") ? "" : map.get("comment").toString();
		}

		// When both keys exist, comment_body is read second and therefore overrides comment.
		if (map.containsKey("comment_body")) {
			model.comment = map.get("comment_body").toString().equals("[]") ? "" : map.get("comment_body").toString();
		}

		if (map.containsKey("parent_cid")) {
			model.parent_cid = map.get("parent_cid").toString().equals("[]") ? "" : map.get("parent_cid").toString();
		}

		if (map.containsKey("comnment_uid")) {
			model.comnment_uid = map.get("comnment_uid").toString().equals("[]") ? "" : map.get("comnment_uid")
					.toString();
		}

		if (map.containsKey("field_nickname")) {
			model.field_nickname = map.get("field_nickname").toString().equals("[]") ? "" : map.get("field_nickname")
					.toString();
		}

		// The avatar key field_user_avatar is stored in the model's field_avator.
		if (map.containsKey("field_user_avatar")) {
			model.field_avator = map.get("field_user_avatar").toString().equals("[]") ? "" : map
					.get("field_user_avatar").toString();
		}

		if (map.containsKey("parent_field_nickname")) {
			model.parent_field_nickname = map.get("parent_field_nickname").toString().equals("[]") ? ""
					: map.get("parent_field_nickname").toString();
		}

		if (map.containsKey("parent_field_user_avatar")) {
			model.parent_field_avator = map.get("parent_field_user_avatar").toString().equals("[]") ? ""
					: map.get("parent_field_user_avatar").toString();
		}

		if (map.containsKey("parent_uid")) {
			model.parent_uid = map.get("parent_uid").toString().equals("[]") ? "" : map.get("parent_uid").toString();
		}

		if (map.containsKey("time")) {
			model.time = map.get("time").toString().equals("[]") ? "" : map.get("time").toString();
		}
		setData(model);
	}

	public void setData(final FriendGroupItemCommentModel data) {
		final String finalUrl = data.field_avator;
		final String finalParentUrl = data.parent_field_avator;
		// The node row is re-read on every bind. With no row, or if the JSON cannot be parsed,
		// count keeps its previous value.
		item = dao.queryItem("nid", data.nid);
		if (item != null) try {
			// A missing comment_cnt makes optString return an empty string, which parseInt
			// rejects. That case also keeps the previous count.
			count = Integer.parseInt(new JSONObject(item.getJson()).optString("comment_cnt"));
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		// With no avatar URL, the image view keeps whatever it showed before.
		if (!TextUtils.isEmpty(finalUrl)) {
			image.setImageURI(Uri.parse(finalUrl));
		}

		username.setText(data.field_nickname);

		final View finalConvertView = convertView;

		if (TextUtils.isEmpty(data.parent_field_nickname)) {
			comment.setText(EditTextUtils.getEmotion(mContext, data.comment));
		} else {
			// The text is "回复 " (3 characters), then the parent nickname, then " : ", then the
			// comment. For the nickname "Ann", the name span covers 3 to 6 and the second span
			// covers 6 to the end.
			SpannableStringBuilder sp = new SpannableStringBuilder();
			sp.append("回复 ");
			sp.append(data.parent_field_nickname + " : ");
			sp.append(EditTextUtils.getEmotion(mContext, data.comment));

			SpannableString span = new SpannableString(sp);
			span.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View v) {
					goMyMain(data.parent_field_nickname, finalParentUrl, data.parent_uid);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
				}

			}, 3, 3 + data.parent_field_nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// This span covers " : " and the comment text, so tapping it behaves like tapping the
			// cell.
			span.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View v) {
					convertViewClick(data, finalConvertView);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.GRAY);
					ds.setUnderlineText(false);
				}

			}, 3 + data.parent_field_nickname.length(), sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Colours only the parent nickname, matching the range of the first clickable span.
			span.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(
							R.color.qz_item_name_color)), 3, 3 + data.parent_field_nickname.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			comment.setText(span);
			// LinkMovementMethod is needed for the ClickableSpans to receive taps.
			comment.setMovementMethod(LinkMovementMethod.getInstance());
		}
		time.setText(EditTextUtils.formatDate(data.time));

		// The nickname and the avatar both open the comment author's profile.
		username.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goMyMain(data.field_nickname, finalUrl, data.comnment_uid);
			}
		});

		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goMyMain(data.field_nickname, finalUrl, data.comnment_uid);
			}
		});

		// Tapping anywhere else on the cell leads to the same reply-or-delete decision.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				convertViewClick(data, finalConvertView);
			}

		});
	}

	@Override
	public void setPlist(MapItem plist) {
		this.plist = plist;
	}
}
