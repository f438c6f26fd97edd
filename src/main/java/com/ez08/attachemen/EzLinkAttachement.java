/*
 * Renders a link preview card: setContentData parses a JSON string into a map and shows its title,
 * description, display url and image, hiding the parts that have no value. A click anywhere on the
 * card opens linkUrl through a VIEW intent. The listener is set in the constructor and reads the
 * linkUrl field that setContentData fills, so a click before data arrives, or with no http/https
 * linkUrl, does nothing.
 */
package com.ez08.attachemen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

public class EzLinkAttachement extends LinearLayout implements View.OnClickListener,
		EzCustomView {
	private SimpleDraweeView mImg;
	private TextView mTitle;
	private TextView mDelite;
	private TextView mUrl;
	private String linkUrl;
	private String imgUrl;
	private final Context context;

	public EzLinkAttachement(Context context) {
		this(context, null);
	}

	public EzLinkAttachement(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzLinkAttachement(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// The card is its own click listener, so the whole area is tappable.
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Uses contains rather than a prefix test, so any string with either scheme anywhere in it
		// is passed to Uri.parse and started.
		if (linkUrl != null && (linkUrl.contains("http://") || linkUrl.contains("https://"))) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri.parse(linkUrl);
			intent.setData(uri);
			context.startActivity(intent);
		}
	}

	@Override
	public void setContentData(Object data) {
		if (mTitle == null)
			mTitle = (TextView) findViewById(R.id.title);
		if (mDelite == null)
			mDelite = (TextView) findViewById(R.id.delite);
		if (mUrl == null)
			mUrl = (TextView) findViewById(R.id.url);
		if (mImg == null)
			mImg = (SimpleDraweeView) findViewById(R.id.img);

		MapItem item = EzParseJson2Map.parseJsonFromObject((String) data);

		// Data that does not parse hides the entire card.
		if (item == null) {
			this.setVisibility(View.GONE);
		} else {
			// Views here are only ever set to GONE, never back to VISIBLE, so each relies on the
			// layout's initial visibility.
			if (!TextUtils.isEmpty((String) item.getMap().get("title")))
				mTitle.setText((String) item.getMap().get("title"));
			else
				mTitle.setVisibility(View.GONE);

			if (!TextUtils.isEmpty((String) item.getMap().get("description")))
				mDelite.setText((String) item.getMap().get("description"));
			else
				mDelite.setVisibility(View.GONE);

			mUrl.setText((String) item.getMap().get("url"));

			// linkUrl is assigned only when the new value is non-empty, so otherwise the earlier
			// value stays in the field.
			if (!TextUtils.isEmpty((CharSequence) item.getMap().get("linkUrl")))
				linkUrl = (String) item.getMap().get("linkUrl");

			// The image string is parsed as a URI and loaded by the Fresco drawee; with none the
			// image view is hidden.
			if (!TextUtils.isEmpty((CharSequence) item.getMap().get("image")))
				mImg.setImageURI(Uri.parse((String) item.getMap().get("image")));
			else
				mImg.setVisibility(View.GONE);
		}
	}
}
