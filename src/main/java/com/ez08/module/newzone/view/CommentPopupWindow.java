/*
 * Shows a comment box pinned to the bottom of the screen for posting a new comment or a reply on a
 * node. The constructor reads the node's local database row, builds the window and shows it at
 * once. The send button starts an asynchronous create request and dismisses the window without
 * waiting for the response. On success it posts a CommentEvent, writes an incremented comment_cnt
 * into the local row's JSON, and posts a NodeEvent only if that write succeeded.
 */
package com.ez08.module.newzone.view;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ez08.model.EzString;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.view.CommentEvent;
import com.ez08.tools.SystemUtils;
import com.ez08.view.Emotion_ViewPager;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentPopupWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * The local database row for nid, read once in the constructor. It is null when no row exists,
	 * and updateDatabase then skips the write.
	 */
	private EzZoneItem item;
	private final EditText comment;
	private final Emotion_ViewPager mAddEmojPage;
	private final Context context;
	/**
	 * pcid is the parent comment id and is sent as "pid". The value "0" marks a top-level comment
	 * and selects the plain hint instead of the reply hint.
	 */
	private final String nid, pcid, name;
	/**
	 * The count as it was when the popup opened. The update writes this value plus one and does
	 * not re-read the stored count.
	 */
	private final int comment_count;
	private final IMDao dao;

	/**
	 * Creating an instance is enough to display the window, because showAtLocation is called
	 * inside the constructor.
	 */
	public CommentPopupWindow(Context mContext, View parent, String nid, String cid, String name, int count) {
		this.nid = nid;
		this.context = mContext;
		this.pcid = cid;
		this.name = name;
		this.comment_count = count;
		dao = IMDao.newInstance(context);
		item = dao.queryItem("nid", nid);

		View view = View.inflate(mContext, R.layout.item_send_comment_popup, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that the outside-touch and back-key dismissal enabled
		// below also works on older platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// ADJUST_RESIZE lets the soft keyboard push the panel up instead of covering it.
		setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		ImageView add_emoj = (ImageView) view.findViewById(R.id.add_emoj);
		comment = (EditText) view.findViewById(R.id.comment);
		if (TextUtils.equals("0", cid)) {
			comment.setHint("发表评论");
		} else {
			comment.setHint("回复" + name);
		}
		final ImageView send = (ImageView) view.findViewById(R.id.send);

		mAddEmojPage = (Emotion_ViewPager) view.findViewById(R.id.add_emoj_pager);
		// The emoji pager inserts the chosen emoji directly into this edit text.
		mAddEmojPage.setEditText(comment);

		comment.setFocusableInTouchMode(true);
		comment.requestFocus();
		// The send button's clickability follows the text content. The initial state before any
		// typing comes from the layout.
		comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// For example, deleting the last character makes send unclickable, and typing one
				// character makes it clickable again.
				if (TextUtils.isEmpty(s)) {
					if (send.isClickable()) {
						send.setClickable(false);
					}
				} else {
					if (!send.isClickable()) {
						send.setClickable(true);
					}
				}
			}
		});

		add_emoj.setOnClickListener(this);
		send.setOnClickListener(this);
		comment.setOnClickListener(this);
	}

	/**
	 * After a comment is sent, increments the comment count stored in the local database
	 * 
	 * @throws JSONException
	 */
	private boolean updateDatabase() throws JSONException {
		if (item == null) return false; // no local row for this node
		JSONObject jo = new JSONObject(item.getJson());
		// For example, a popup opened with a count of 4 stores 5, whatever the row held at that
		// moment.
		jo.put("comment_cnt", comment_count + 1);

		ContentValues cv = new ContentValues();
		cv.put("json", jo.toString());
		// The caller posts a NodeEvent only when this returns true.
		return dao.updateItem(cv, "nid=?", new String[] { nid });
	}

	/**
	 * Hide input method
	 */
	public void hideInput() {
		InputMethodManager inputServer = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputServer.hideSoftInputFromWindow(comment.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The keyboard is hidden before the emoji pager is toggled, so the two are not shown
		// together.
		if (id == R.id.add_emoj) {
			hideInput();
			if (mAddEmojPage.getVisibility() == View.GONE) {
				mAddEmojPage.setVisibility(View.VISIBLE);
			} else if (mAddEmojPage.getVisibility() == View.VISIBLE) {
				mAddEmojPage.setVisibility(View.GONE);
			}
		} else if (id == R.id.send) {
			final String comment_text = comment.getText().toString();
			// This check repeats the text watcher's guard in case send is tapped while the field
			// is empty.
			if (TextUtils.isEmpty(comment_text)) {
				SystemUtils.show_msg(context, "评论不能为空!");
			} else {
				List<String> comment_body = new ArrayList<String>();
				comment_body.add(comment_text);

				// The request carries nid, the text wrapped in a one-element list, and the parent
				// id wrapped in a one-element EzString list.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("nid", nid);
				map.put("comment_body", comment_body);

				List<EzString> lpid = new ArrayList<EzString>();
				EzString pid = new EzString();
				pid.value = pcid;
				lpid.add(pid);

				map.put("pid", lpid); // pcid
				// The callback runs after the window has already been dismissed. It only uses the
				// captured context and fields.
				EzZoneHelper.createNode(map, null, "comment", new Callback<String>() {

					@Override
					public void failure(RetrofitError error) {
						SystemUtils.show_msg(context, "评论失败!" + error.toString());
					}

					@Override
					public void success(String result, Response response) {
						SystemUtils.show_msg(context, "评论成功!");
						// A CommentEvent is posted on every success. A NodeEvent is posted only
						// when the local row was actually updated.
						EventBus.getDefault().post(new CommentEvent());
						try {
							if (updateDatabase()) { // update database
								EventBus.getDefault().post(new NodeEvent());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// The window is dismissed right after the request is issued, so a failure is
				// reported only by the toast.
				dismiss();
			}

		} else if (id == R.id.comment) {
			// Tapping the text field hides the emoji pager so the keyboard can take its place.
			mAddEmojPage.setVisibility(View.GONE);
		}
	}
}
