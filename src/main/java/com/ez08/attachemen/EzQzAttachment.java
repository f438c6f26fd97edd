/*
 * Renders a zone post preview from a JSON string: author name and avatar, formatted time,
 * emoji-converted text, a grid of image thumbnails and click handlers. parseJsonArray turns
 * array-shaped strings of image URLs into lists; the medium list drives the thumbnails while the
 * full-size list at the same index feeds the image viewer. Clicking the card, the text or the
 * shrink label builds an EzZoneItem from nid, uid and the raw JSON and opens the detail activity
 * with it.
 */
package com.ez08.attachemen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.module.auth.view.EZAvatarView;
import com.ez08.module.newzone.EzQzItemDetailActivity;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EzQzAttachment extends RelativeLayout implements EzCustomView {
	private EZAvatarView mHeadImg;
	private TextView mName;
	private TextView mTime;
	private TextView mContent;
	private GridLayout mImages;
	private EzAttachement mAttachment;
	private TextView mShrink;

	private boolean isShrink = false;

	/**
	 * Width available to the image grid: screen width minus 100dp, computed once when the view is
	 * constructed.
	 */
	private int viewwidth = DeviceUtils.getScreenWidth(getContext())
			- SystemUtils.convertDpToPixel(getContext(), 100);
	/**
	 * A 4dp gap in pixels; each thumbnail gets half of it on every side.
	 */
	private int margin = SystemUtils.convertDpToPixel(getContext(), 4);

	public EzQzAttachment(Context context) {
		this(context, null);
	}

	public EzQzAttachment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void jump(EzZoneItem item) {
		getContext().startActivity(
				EzQzItemDetailActivity.newIntent(getContext(), null, item, null));
	}

	/**
	 * Works on the text, not as JSON: drops the first and last characters, removes backslashes,
	 * quotes and spaces, then splits on commas, so ["a.jpg", "b.jpg"] gives a.jpg and b.jpg.
	 * Returns null rather than an empty list when the key is missing, empty or starts with "[]".
	 */
	public List<String> parseJsonArray(JSONObject json, String key) {
		List<String> list = null;
		String images = json.optString(key);
		if (!TextUtils.isEmpty(images) && !images.startsWith("[]")) {
			String info = images.substring(1, images.length() - 1)
					.replace("\\", "").replace("\"", "").replace(" ", "");
			String[] imageInfo = info.split(",");
			list = new ArrayList<String>();
			for (int i = 0; i < imageInfo.length; i++) {
				list.add(imageInfo[i]);
			}
		}
		return list;
	}

	@Override
	public void setContentData(Object data) {
		if (data == null)
			return;
		if (mHeadImg == null)
			mHeadImg = (EZAvatarView) findViewById(R.id.images);
		if (mName == null)
			mName = (TextView) findViewById(R.id.name);
		if (mTime == null)
			mTime = (TextView) findViewById(R.id.time);
		if (mContent == null)
			mContent = (TextView) findViewById(R.id.content);
		if (mShrink == null)
			mShrink = (TextView) findViewById(R.id.shrink);
		if (mImages == null)
			mImages = (GridLayout) findViewById(R.id.gridlayout);
		if (mAttachment == null)
			mAttachment = (EzAttachement) findViewById(R.id.attachement);

		try {
			JSONObject json = new JSONObject((String) data);
			mName.setText(json.optString("field_nickname"));
			mHeadImg.setNameAndImageUrl(json.optString("field_nickname"), json.optString("field_user_avatar"));
			mTime.setText(EditTextUtils.formatDate1(json.optString("time")));
			mContent.setText(EditTextUtils.getEmotion(getContext(), json.optString("field_qz_text")));
			// This reads the view's line limit, not the text's line count: with a limit above 3
			// the shrink label shows and the limit becomes 3, and a later call on the same view
			// finds 3 and hides the label.
			if (mContent.getMaxLines() > 3) {
				mShrink.setVisibility(View.VISIBLE);
				mContent.setMaxLines(3);
			} else {
				mShrink.setVisibility(View.GONE);
			}

			List<String> list = parseJsonArray(json,
					"field_qz_image");
			List<String> clist = parseJsonArray(json,
					"field_qz_image_medium");

			mImages.removeAllViews();
			// Thumbnails are built only when the medium list has entries.
			if (clist != null && clist.size() != 0) {
				final String[] imageUrls = new String[clist.size()];

				for (int i = 0; i < clist.size(); i++) {
					String url = clist.get(i);
					final int index = i;
					// Precondition: the full-size list must exist and hold at least as many
					// entries as the medium list, since it is read at the same index.
					imageUrls[i] = list.get(index);

					View view = LayoutInflater.from(getContext()).inflate(R.layout.item_drawee, mImages, false);
					view.setTag(index);
					GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) view.getLayoutParams();
					// Four cells per row: side = (viewwidth - 2*margin) / 4; e.g. a 1080px screen
					// at density 3 gives viewwidth 780 and margin 12, so side = (780 - 24) / 4 =
					// 189px.
					layoutParams.width = (viewwidth - margin * 2) / 4;
					layoutParams.height = (viewwidth - margin * 2) / 4;
					layoutParams.setMargins(margin / 2, margin / 2, margin / 2,
							margin / 2);
					mImages.addView(view);

					// A value containing http or https is loaded as a remote URI; anything else is
					// treated as a local file path.
					if (url.contains("http://") || url.contains("https://")) {
						((SimpleDraweeView) view).setImageURI(Uri
								.parse(url));
					} else {
						Uri uri = Uri.fromFile(new File(url));
						((SimpleDraweeView) view).setImageURI(uri);
					}

					// The viewer receives every full-size URL plus the index of the tapped
					// thumbnail.
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = ImageScanActivity2.newIntent(
									getContext(), imageUrls, index);
							getContext().startActivity(intent);
						}
					});
				}
			}
			// Built once per bind and shared by the three listeners below, which all open the same
			// detail screen.
			final EzZoneItem item = new EzZoneItem(json.optString("nid"), 0L,
					json.optString("uid"), null, json.optString("uid"), 2,
					json.toString(), null);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jump(item);
				}
			});
			mContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					jump(item);
				}
			});
			mShrink.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					jump(item);
				}
			});
		} catch (JSONException e) {
			// Only the JSONObject constructor throws here, so malformed input leaves every view as
			// it was before the call.
			e.printStackTrace();
		}
	}

}
