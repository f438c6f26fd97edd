/*
 * Shows one comment in a list cell: the author's avatar, name, time and text. When the comment
 * replies to someone, it also shows a reply prefix whose name link opens that person's page.
 * setContentData turns a MapItem's map into a FriendGroupItemCommentModel, then setData fills the
 * views and wires the clicks. Tapping the cell or the reply text goes to convertViewClick, which
 * either opens a reply popup or asks to delete the comment through a Drupal entity call and posts
 * CommentEvent and NodeEvent on EventBus. goMyMain opens profiles and reads plist, so setPlist
 * should run before the first tap for a custom profile activity to apply.
 */
package com.ez08.module.zone.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.ez08.module.zone.activity.ArticleDetailActivity;
import com.ez08.module.zone.activity.PersonDetailActivity;
import com.ez08.module.zone.model.FriendGroupItemCommentModel;
import com.ez08.module.zone.model.NodeEvent;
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

	/**
	 * Holds the value returned by inflate, which is this cell itself, so click listeners set on it
	 * cover the whole cell.
	 */
	private View convertView;
	private SimpleDraweeView image;
	private TextView username;
	private TextView time;
	private TextView comment;

	private final Context mContext;
	/**
	 * Properties given through setPlist. goMyMain forwards them as the "propreties" extra and may
	 * read a profile activity class name from them. This stays null until setPlist is called.
	 */
	private MapItem plist;

	public EzGroupCommentCell(Context context) {
		this(context, null);
	}

	public EzGroupCommentCell(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzGroupCommentCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		// Because this is passed as the root, the layout's children are attached to the cell, and
		// the cell itself is returned.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_comment, this);
		image = (SimpleDraweeView) findViewById(R.id.image);
		username = (TextView) findViewById(R.id.username);
		time = (TextView) findViewById(R.id.time);
		comment = (TextView) findViewById(R.id.comment);
	}

	/**
	 * Compares the comment author's uid with the signed-in uid. Another user's comment opens a
	 * reply popup aimed at that comment; the user's own comment goes to delete. TextUtils.equals
	 * also counts two nulls as equal.
	 */
	private void convertViewClick(FriendGroupItemCommentModel data, View convertView) {
		if (!TextUtils.equals(data.comnmentAuthorUid, EzAuthHelper.getUid())) {
			new CommentPopupWindow(mContext, convertView, data.Nid, data.commentID, data.commentAuthor);
			// The keyboard is raised straight after the popup so the reply can be typed at once.
			EditTextUtils.popupInputMethodWindow(mContext);
		} else {
			deleteComment(data);
		}
	}

	/**
	 * Asks for confirmation before deleting. The negative button runs the delete, and the positive
	 * button only dismisses the dialog.
	 */
	private void deleteComment(final FriendGroupItemCommentModel data) {
		AlertDialog.Builder normalDialog =
				new AlertDialog.Builder(mContext);
		normalDialog.setTitle("确定删除?");
		normalDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The delete runs asynchronously; only one of success or failure runs, on the
				// Retrofit callback.
				new EZDrupalEntity("comment", data.commentID).deleteNode(new Callback() {
					@Override
					public void success(Object o, Response response) {
						SystemUtils.show_msg(mContext, "删除成功");
						// The two events let other subscribers refresh their comment and node
						// views. The next step needs the cell's context to be an
						// ArticleDetailActivity so its comment count can be lowered.
						EventBus.getDefault().post(new CommentEvent());
						EventBus.getDefault().post(new NodeEvent());
						((ArticleDetailActivity)mContext).deleteCommentCount();
					}

					@Override
					public void failure(RetrofitError error) {
						// The error's text is appended so the reason for the failure shows in the
						// message.
						SystemUtils.show_msg(mContext, "删除失败" + error.toString());
					}
				});
			}
		});
		normalDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		normalDialog.show();
	}

    /**
     * Opens the profile page for the given user, passing name, head image, uid and plist as
     * extras.
     */
    public void goMyMain(String name,String image,String uid) {
        if (plist != null && plist.getMap().containsKey("ezZoneCellHeadAction")) {
            try {
                // If the named class cannot be found, the stack trace is printed and no page
                // opens.
                Class<?> cls = Class.forName((String) plist.getMap().get("ezZoneCellHeadAction"));
                Intent intent = new Intent(mContext, cls);
                intent.putExtra("name", name);
                intent.putExtra("propreties", plist);
                intent.putExtra("headimage", image);
                intent.putExtra("uid", uid);
                mContext.startActivity(intent);
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }
        }else{
            // Without a plist entry, PersonDetailActivity opens with the same four extras.
            Intent intent = new Intent(mContext, PersonDetailActivity.class);
            intent.putExtra("name", name);
            intent.putExtra("propreties", plist);
            intent.putExtra("headimage", image);
            intent.putExtra("uid",uid);
            mContext.startActivity(intent);
        }
    }

	@Override
	public void setContentData(Object data) {
		// The data must be a MapItem.
		Map<String, Object> item = ((MapItem) data).getMap();
		final FriendGroupItemCommentModel model = new FriendGroupItemCommentModel();
		if(item.containsKey("Nid")){
			// Each field is copied only when its key is present, and the value "[]" becomes "".
			// Absent keys leave the model's field unchanged.
			model.Nid = item.get("Nid").toString().equals("[]")?"":item.get("Nid").toString();
		}
		if(item.containsKey("commentID")){
			model.commentID = item.get("commentID").toString().equals("[]")?"":item.get("commentID").toString();
		}
		if(item.containsKey("comment")){
			model.comment = item.get("comment").toString().equals("[]")?"":item.get("comment").toString();
		}
		if(item.containsKey("ParentCid")){
			model.ParentCid = item.get("ParentCid").toString().equals("[]")?"":item.get("ParentCid").toString();
		}
		if(item.containsKey("comnmentAuthorUid")){
			model.comnmentAuthorUid = item.get("comnmentAuthorUid").toString().equals("[]")?"":item.get("comnmentAuthorUid").toString();
		}
		if(item.containsKey("commentAuthor")){
			model.commentAuthor = item.get("commentAuthor").toString().equals("[]")?"":item.get("commentAuthor").toString();
		}
		if(item.containsKey("authorPic")){
			model.authorPic = item.get("authorPic").toString().equals("[]")?"":item.get("authorPic").toString();
		}
		if(item.containsKey("parentAuthorUid")){
			model.parentAuthorUid = item.get("parentAuthorUid").toString().equals("[]")?"":item.get("parentAuthorUid").toString();
		}
		if(item.containsKey("parentAuthor")){
			model.parentAuthor = item.get("parentAuthor").toString().equals("[]")?"":item.get("parentAuthor").toString();
		}
		if(item.containsKey("parentAuthorPic")){
			model.parentAuthorPic = item.get("parentAuthorPic").toString().equals("[]")?"":item.get("parentAuthorPic").toString();
		}
		if(item.containsKey("time")){
			model.time = item.get("time").toString().equals("[]")?"":item.get("time").toString();
		}
		setData(model);
	}

	public void setData(final FriendGroupItemCommentModel data) {
		// Final copies let the click listeners below read the avatar URLs.
		final String finalUrl = data.authorPic;
		final String finalParentUrl = data.parentAuthorPic;
		// With an empty authorPic the image view is cleared.
		if (!TextUtils.isEmpty(finalUrl)) {
			image.setImageURI(Uri.parse(finalUrl));
		} else {
			image.setImageURI((Uri) null);
		}
		username.setText(data.commentAuthor);
		final View finalConvertView = convertView;
		// The plain layout is used unless the replied-to author's name and uid are both non-empty.
		if (TextUtils.isEmpty(data.parentAuthor) || TextUtils.isEmpty(data.parentAuthorUid)) {
			comment.setText(EditTextUtils.getEmotion(mContext, data.comment));
		} else {
			SpannableStringBuilder reStr = new SpannableStringBuilder();
			// The prefix is three characters, so the replied-to name always starts at index 3.
			// With parentAuthor "Ann", the text is prefix + "Ann : " + comment.
			reStr.append("回复 ");
			reStr.append(data.parentAuthor + " : ");
			reStr.append(EditTextUtils.getEmotion(mContext, data.comment));

			SpannableString ss = new SpannableString(reStr);
			// the replied-to author's name opens that author's page
			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
                    goMyMain(data.parentAuthor,finalParentUrl,data.parentAuthorUid);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
				}
			};
			// For "Ann", this span covers indices 3 to 6, which is exactly the name.
			ss.setSpan(clickSpan, 3, 3 + data.parentAuthor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// the rest of the text acts like a click on the whole cell
			clickSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					convertViewClick(data, finalConvertView);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.GRAY);
					ds.setUnderlineText(false);
				}
			};
			// Starts right after the name (index 6 for "Ann") and runs to the end, so the " : "
			// separator and the comment body are gray and act like a cell tap.
			ss.setSpan(clickSpan, data.parentAuthor.length() + 3, reStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimaryDark));
			// Colors only the name, over the same 3 to 3 + length range as the name link.
			ss.setSpan(colorSpan, 3, 3 + data.parentAuthor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			comment.setText(ss);
			// Without LinkMovementMethod, the ClickableSpans would not get taps.
			comment.setMovementMethod(LinkMovementMethod.getInstance());
		}
		time.setText(EditTextUtils.formatDate(data.time));
		// The author's name and avatar both open the comment author's profile with the author's
		// own picture URL.
		username.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                goMyMain(data.commentAuthor,finalUrl,data.comnmentAuthorUid);
			}
		});
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                goMyMain(data.commentAuthor,finalUrl,data.comnmentAuthorUid);
			}
		});
		// Tapping anywhere else on the cell routes through the same reply-or-delete choice as the
		// gray text.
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
