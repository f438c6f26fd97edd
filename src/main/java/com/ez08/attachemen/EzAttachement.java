/*
 * Dispatches on mime type: a JSON string with "mime" and "data" is mapped to a layout resource
 * name, that layout is inflated, given the "data" object as a string when it is an EzCustomView,
 * and added as the child. Names come from two tables: a static one shared by all instances and
 * filled through registerAttachementMimeType, and a per-instance one parsed from the mime_layout
 * XML attribute, which wins when it has a non-empty entry. If neither table has the mime, an error
 * text view is added in place of the layout.
 */
package com.ez08.attachemen;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ez08.view.EzCustomView;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EzAttachement extends FrameLayout implements EzCustomView {
	/**
	 * Static, so registrations are shared by every instance in the process and must happen before
	 * the matching data is bound.
	 */
	private static Map<String, String> types = new HashMap<String, String>();
	private Context mContext;
	/**
	 * Per-instance overrides read from XML; looked up after the shared table and replace its
	 * result when non-empty.
	 */
	private Map<String, String> tempTypes;

	public EzAttachement(Context context) {
		this(context, null);
	}

	public EzAttachement(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzAttachement(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EzAttachement);
		String templates = ta.getString(R.styleable.EzAttachement_mime_layout);
		ta.recycle();

		tempTypes = new HashMap<String, String>();
		if (!TextUtils.isEmpty(templates)) {
			// format: "mime|layout;mime|layout"
			String[] many = templates.split("\\;");
			for (String obj : many) {
				String[] one = obj.split("\\|");
				tempTypes.put(one[0], one[1]);
			}
		}
	}

	public static void registerAttachementMimeType(String mime, String layout) {
		types.put(mime, layout);
	}

	public void parserLayout(String layout, JSONObject json, String mime) {
		if (!TextUtils.isEmpty(layout)) {
			// getIdentifier gives 0 for an unknown name, so a mapped but nonexistent layout adds
			// nothing at all, not even the error text.
			int layoutId = mContext.getResources().getIdentifier(layout, "layout", mContext.getPackageName());
			if (layoutId > 0) {
				// Inflated with no parent, so the XML root's layout params are not applied and
				// addView falls back to default FrameLayout params.
				ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(layoutId, null);
				if (view instanceof EzCustomView) {
					((EzCustomView) view).setContentData(json.toString());
				}
				addView(view);
			}
		} else {
			TextView mErrorView = new TextView(mContext);
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			mErrorView.setLayoutParams(lp);
			mErrorView.setText("没有找到此mime类型(" + mime + ")你可能需要更新客户端!");
			addView(mErrorView);
		}
	}

	@Override
	public void setContentData(Object data) {
		if (data != null && !TextUtils.isEmpty((String) data)) {
			// Old children are cleared first, so rebinding replaces content; malformed JSON, a
			// missing mime or a missing "data" object leaves the container empty.
			removeAllViews();

			String jsonstr = (String) data;
			try {
				JSONObject json = new JSONObject(jsonstr);
				String mime = json.optString("mime");
				if (!TextUtils.isEmpty(mime)) {
					JSONObject inJson = json.optJSONObject("data");
					String layout = types.get(mime);
					if (!TextUtils.isEmpty(tempTypes.get(mime))) {
						layout = tempTypes.get(mime);
					}
					if (inJson != null) {
						parserLayout(layout, inJson, mime);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
