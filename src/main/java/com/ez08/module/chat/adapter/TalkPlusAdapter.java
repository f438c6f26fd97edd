/*
 * Turns a list of JSON strings, each with a "title" and an "image" key like the EZ_ constants,
 * into cells of a chat's extra-actions grid. getView parses the item and loads the icon by looking
 * up the lowercased image value as a drawable name in the app package. For cells titled "相机" and
 * "相册" it also builds a hidden image picker bound to the hosting activity, and a click on the icon
 * opens the camera or the gallery through it. getImagePicker returns whichever picker was built
 * last.
 */
package com.ez08.module.chat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;

import com.zs.app.R;

import java.util.List;

/**
 * 加号页面的数据
 */

public class TalkPlusAdapter extends BaseAdapter {

	private List<String> mList;

	private Context context;

	/**
	 * Overwritten each time a camera or album cell is built. Both click listeners read this field
	 * at click time, so they use the latest picker, not the one from their own cell.
	 */
	private EzImagePicker mImagePickerView;

	/**
	 * Each constant is one item's JSON. Its title is shown as the label and matched exactly in
	 * getView, and its image names a drawable resource.
	 */
	public static final String EZ_RATE = "{ \"title\": \"评价\",\"image\": \"ic_rate\"}";

	public static final String EZ_IMAGE = "{ \"title\": \"相册\",\"image\": \"iv_chat_photo\"}";

	public static final String EZ_CAMERA = "{ \"title\": \"相机\",\"image\": \"iv_chat_camera\"}";

	public static final String EZ_VIDEO_CALL = "{ \"title\": \"视频通话\",\"image\": \"iv_chat_video\"}";

	public static final String EZ_AUDIO_CALL = "{ \"title\": \"语音通话\",\"image\": \"iv_chat_voice\"}";

	public static final String EZ_LOCATION = "{ \"title\": \"位置\",\"image\": \"iv_chat_location\"}";

	public TalkPlusAdapter(List<String> data, Context context) {
		this.mList = data;
		this.context = context;
	}

	public EzImagePicker getImagePicker() {
		return mImagePickerView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int pos) {
		Log.e("size", "size=" + mList.size() + "    pos=" + pos);
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh cell.
		MapItem item = EzParseJson2Map.parseJsonFromObject((String) getItem(position));
		FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context)
				.inflate(R.layout.im_talk_plus_item, parent, false);
		String image = (String) item.getMap().get("image");
		String title = (String) item.getMap().get("title");
		ImageView imageView = (ImageView) frameLayout.findViewById(R.id.im_plus_icon);
		TextView textView = (TextView) frameLayout.findViewById(R.id.im_plus_notice);

		if (title.equals("相机")) {// 相机
			// The picker layout is inflated without being attached to a parent and then hidden;
			// only the picker instance is kept. The cast requires context to be a
			// BasePermissionActivity.
			View mView = LayoutInflater.from(context).inflate(R.layout.layout_image_picker, parent, false);
			mImagePickerView = (EzImagePicker) mView.findViewById(R.id.im_plus_icon);
			mImagePickerView.initActivity((BasePermissionActivity) context);
			mView.setVisibility(View.GONE);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mImagePickerView.getCamera();
				}
			});
		}

		if (title.equals("相册")) {// 相册
			View mView = LayoutInflater.from(context).inflate(R.layout.layout_image_picker, parent, false);
			mImagePickerView = (EzImagePicker) mView.findViewById(R.id.im_plus_icon);
			mImagePickerView.initActivity((BasePermissionActivity) context);
			mView.setVisibility(View.GONE);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mImagePickerView.getImage();
				}
			});
		}

		// getIdentifier returns 0 when no drawable has that lowercased name.
		imageView.setImageResource(
				context.getResources().getIdentifier(image.toLowerCase(), "drawable", context.getPackageName()));
		textView.setText(title);
		return frameLayout;
	}

}
