/*
 * Renders one comment row in a group feed: setContentData turns a MapItem into a
 * FriendGroupItemCommentModel, and setData fills in the avatar, name, time and comment text and
 * wires the click handlers. Tapping the name, the avatar or a replied-to nickname opens a profile
 * through goMyMain, whose target activity can be chosen by the plist given to setPlist. Tapping
 * the row or a reply body goes through convertViewClick, which opens a reply popup for other
 * users' comments and a delete confirmation for the current user's own. A successful delete posts
 * CommentEvent and NodeEvent on the default EventBus and lowers the hosting activity's comment
 * count.
 */
package com.ez08.module.qz17.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.ez08.module.qz17.activity.ArticleDetailActivity;
import com.ez08.module.qz17.activity.MyMainActivity1;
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

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzGroupCommentCell extends RelativeLayout implements EzZone, EzCustomView {

	private final Context mContext;
	private SimpleDraweeView image;
	private TextView username;
	private TextView time;
	private TextView comment;
	/**
	 * Inflating with this cell as root returns the cell itself, so row-level clicks are attached
	 * to the whole cell.
	 */
	private View convertView;
	/**
	 * Set by setPlist. When it holds ezZoneCellHeadAction, goMyMain starts that class instead of
	 * MyMainActivity1, and it is always forwarded as the propreties extra.
	 */
	private MapItem plist;

	public EzGroupCommentCell(Context context) {
		this(context, null);
	}

	public EzGroupCommentCell(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzGroupCommentCell(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		this.mContext = context;
		convertView = LayoutInflater.from(context)
				.inflate(R.layout.item_comment, this);
		image = (SimpleDraweeView) findViewById(R.id.image);
		username = (TextView) findViewById(R.id.username);
		time = (TextView) findViewById(R.id.time);
		comment = (TextView) findViewById(R.id.comment);
	}

	/**
	 * Compares the comment's author uid with the logged-in uid. Someone else's comment opens a
	 * reply popup keyed by nid, cid and nickname and raises the soft keyboard, while the user's
	 * own comment goes to the delete confirmation instead.
	 */
	private void convertViewClick(FriendGroupItemCommentModel data,View v) {
		if (!TextUtils.equals(data.comnment_uid, EzAuthHelper.getUid())) {
			new CommentPopupWindow(mContext, v, data.nid, data.cid,
					data.field_nickname);
			EditTextUtils.popupInputMethodWindow(mContext);
		}else {
			deleteComment(data);
		}
	}

	private void deleteComment(final FriendGroupItemCommentModel model) {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle("确定删除?");
		alert.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The comment is deleted as a Drupal entity of type comment, addressed by its cid.
				EZDrupalEntity entity = new EZDrupalEntity("comment", model.cid);
				entity.deleteNode(new Callback() {

					@Override
					public void success(Object obj, Response response) {
						SystemUtils.show_msg(mContext, "删除成功");
						// Both events go to the default EventBus so any subscribers to comment and
						// node changes can refresh.
						EventBus.getDefault().post(new CommentEvent());
						EventBus.getDefault().post(new NodeEvent());
						((ArticleDetailActivity) mContext).deleteCommentCount();
					}

					@Override
					public void failure(RetrofitError error) {
						// The Retrofit error text is appended to the message shown to the user.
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

		// Opens the user's page, using the activity named in plist when one is configured
		public void goMyMain(String name,String url,String uid){
			// The activity class is resolved by name through reflection, so the plist value must
			// be a fully qualified class name.
			if (plist!=null&&plist.getMap().containsKey("ezZoneCellHeadAction")) {
				String path = (String)plist.getMap().get("ezZoneCellHeadAction");
				Class<?> clss = null;
				try {
					clss = Class.forName(path);
					Intent it = new Intent(mContext, clss);
					it.putExtra("name", name);
					it.putExtra("propreties", plist);
					it.putExtra("headimage", url);
					it.putExtra("uid",uid);
					mContext.startActivity(it);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}else {
				Intent it = new Intent(mContext, MyMainActivity1.class);
				it.putExtra("name", name);
				it.putExtra("propreties", plist);
				it.putExtra("headimage", url);
				it.putExtra("uid",uid);
				mContext.startActivity(it);
			}
		}

	@Override
	public void setContentData(Object obj) {
		// obj must be a MapItem, and its backing map supplies every field below.
		final Map<String, Object> map = ((MapItem) obj).getMap();
		FriendGroupItemCommentModel model = new FriendGroupItemCommentModel();
		if (map.containsKey("nid")) {
			// Each key is copied only when present. A value whose string form is "[]" is stored as
			// an empty string, and a missing key leaves the model's default.
			model.nid = map.get("nid").toString().equals("[]") ? "" : map.get(
					"nid").toString();
		}
		if (map.containsKey("cid")) {
			model.cid = map.get("cid").toString().equals("[]") ? "" : map.get(
					"cid").toString();
		}
		if (map.containsKey("comment")) {
			model.comment = map.get("comment").toString().equals("[]") ? ""
					: map.get("comment").toString();
		}
		// Checked after comment, so comment_body wins when a map carries both keys.
		if (map.containsKey("comment_body")) {
			model.comment = map.get("comment_body").toString().equals("[]") ? ""
					: map.get("comment_body").toString();
		}
		if (map.containsKey("parent_cid")) {
			model.parent_cid = map.get("parent_cid").toString().equals("[]") ? ""
					: map.get("parent_cid").toString();
		}
		if (map.containsKey("comnment_uid")) {
			model.comnment_uid = map.get("comnment_uid").toString().equals("[]") ? ""
					: map.get("comnment_uid").toString();
		}
		if (map.containsKey("field_nickname")) {
			model.field_nickname = map.get("field_nickname").toString()
					.equals("[]") ? "" : map.get("field_nickname").toString();
		}
		if (map.containsKey("field_user_avatar")) {
			model.field_avator = map.get("field_user_avatar").toString()
					.equals("[]") ? "" : map.get("field_user_avatar")
					.toString();
		}
		if (map.containsKey("parent_field_nickname")) {
			model.parent_field_nickname = map.get("parent_field_nickname")
					.toString().equals("[]") ? "" : map.get(
					"parent_field_nickname").toString();
		}
		if (map.containsKey("parent_field_user_avatar")) {
			model.parent_field_avator = map.get("parent_field_user_avatar")
					.toString().equals("[]") ? "" : map.get(
					"parent_field_user_avatar").toString();
		}
		if (map.containsKey("parent_uid")) {
			model.parent_uid = map.get("parent_uid").toString().equals("[]") ? ""
					: map.get("parent_uid").toString();
		}
		if (map.containsKey("time")) {
			model.time = map.get("time").toString().equals("[]") ? "" : map
					.get("time").toString();
		}
		setData(model);
	}

	public void setData(final FriendGroupItemCommentModel data) {
		final String finalUrl = data.field_avator;
		final String finalParentUrl = data.parent_field_avator;
		// An empty URL sets a null URI, which clears any avatar this view showed before.
		if (!TextUtils.isEmpty(finalUrl)) {
			Uri uri = Uri.parse(finalUrl);
			image.setImageURI(uri);
		} else {
			image.setImageURI((Uri) null);
		}
		username.setText(data.field_nickname);
		final View finalConvertView = convertView;
		// A comment with no parent nickname is shown plain. Otherwise it is rendered as a reply
		// with two clickable regions.
		if (TextUtils.isEmpty(data.parent_field_nickname)) {
			comment.setText(EditTextUtils.getEmotion(mContext, data.comment));
		} else {
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			// The prefix is three characters, which is where the hard-coded offset 3 comes from.
			// For the parent nickname "Ann", the nickname span covers 3 to 6, and 6 to the end
			// covers " : " plus the comment.
			ssb.append("回复 ");
			ssb.append(data.parent_field_nickname + " : ");
			ssb.append(EditTextUtils.getEmotion(mContext, data.comment));
			SpannableString msp = new SpannableString(ssb);
			msp.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					goMyMain(data.parent_field_nickname, finalParentUrl,data.parent_uid);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
				}
			}, 3, data.parent_field_nickname.length() + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The rest of the text after the nickname is drawn gray, and tapping it acts like
			// tapping the row.
			msp.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					convertViewClick(data,finalConvertView);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.GRAY);
					ds.setUnderlineText(false);
				}
			}, data.parent_field_nickname.length() + 3, ssb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The nickname range gets the primary dark color, because its clickable span only
			// removes the underline.
			msp.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(R.color.colorPrimaryDark)), 3,
					data.parent_field_nickname.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			comment.setText(msp);
			// LinkMovementMethod is what lets the TextView dispatch taps to ClickableSpans, so the
			// spans are inert without it.
			comment.setMovementMethod(LinkMovementMethod.getInstance());
		}
		this.time.setText(EditTextUtils.formatDate(data.time));
		username.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goMyMain(data.field_nickname, finalUrl,data.comnment_uid);
			}
		});
		image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goMyMain(data.field_nickname, finalUrl,data.comnment_uid);
			}
		});
		// finalConvertView is this same cell, passed so the reply popup can anchor to it.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				convertViewClick(data,finalConvertView);
			}
		});
	}

	@Override
	public void setPlist(MapItem plist) {
		this.plist = plist;
	}
}
