/*
 * Builds a horizontally scrolling row from a list of MapItem. Each entry becomes a square image
 * with a title under it, and its tap is handed to ActionManager.execute. Every constructor calls
 * init, which sizes the items so that five columns plus their margins span the screen width.
 * setContentData rebuilds the whole row on each call.
 */
package com.ez08.module.newzone.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.tools.ActionManager;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Horizontally scrolling row of items, each an image with a title below it
 * 
 */

public class EzHozirontalView extends HorizontalScrollView implements EzCustomView {
	/**
	 * Used only to size each item so that this many fit across the screen. It does not cap how
	 * many items are added.
	 */
	private int itemCount = 5;

	public EzHozirontalView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public EzHozirontalView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		init();
	}

	public EzHozirontalView(Context context) {
		super(context);
		init();
	}

	@Override
	public void setContentData(Object data) {
		// A HorizontalScrollView holds a single child, so the previous row is removed before a new
		// LinearLayout is added.
		removeAllViews();
		// The data must be a List of MapItem.
		List<MapItem> list = (List<MapItem>) data;
		LinearLayout parent = new LinearLayout(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		parent.setOrientation(LinearLayout.HORIZONTAL);
		parent.setLayoutParams(lp);
		addView(parent);

		for (MapItem item : list) {
			// Only String values are copied from the item's map. Entries with any other type are
			// dropped before createItem reads "image" and "title".
			Map<String, String> config = new HashMap<String, String>();
			for (Entry<String, Object> entry : item.getMap().entrySet()) {
				if (entry.getValue() instanceof String)
					config.put(entry.getKey(), (String) entry.getValue());
			}

			LinearLayout childItem = createItem(config);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Each item gets half a margin on each side. Neighbouring items are therefore one
			// margin apart, and the ends of the row have half a margin.
			llp.leftMargin = margin / 2;
			llp.rightMargin = llp.leftMargin;
			llp.topMargin = SystemUtils.convertDpToPixel(getContext(), 16);
			llp.bottomMargin = SystemUtils.convertDpToPixel(getContext(), 16);
			childItem.setLayoutParams(llp);

			childItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ActionManager.execute(getContext(), item);
				}
			});

			parent.addView(childItem);
		}
	}

	/**
	 * The three sizes are computed in pixels by init before any item is created.
	 */
	private int itemWidth;
	private int margin;
	private int imageWidth;

	private LinearLayout createItem(Map<String, String> config) {
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		SimpleDraweeView mImage = new SimpleDraweeView(getContext());
		mImage.setImageURI(Uri.parse(config.get("image")));
		// The image is a square whose side is imageWidth.
		LinearLayout.LayoutParams llpImage = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		mImage.setLayoutParams(llpImage);
		root.addView(mImage);

		TextView mTitle = new TextView(getContext());
		mTitle.setTextSize(12);
		mTitle.setTextColor(0xff4a4a4a);
		mTitle.setText(config.get("title"));
		mTitle.setGravity(Gravity.CENTER);
		// The title takes the full column width, so centred text lines up under the narrower
		// image.
		LinearLayout.LayoutParams llpTitle = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
		mTitle.setLayoutParams(llpTitle);
		root.addView(mTitle);

		return root;
	}

	private void init() {
		margin = SystemUtils.convertDpToPixel(getContext(), 6);
		// For example, on a 1080 px screen with a 6 dp margin of 18 px: itemWidth = (1080 - 6*18)
		// / 5 = 194, and imageWidth = 194 - 4*18 = 122. Five items with their margins then take
		// 5*(194+18) = 1060 px.
		itemWidth = (SystemUtils.getScreenWidth(getContext()) - (itemCount + 1) * margin) / itemCount;
		imageWidth = itemWidth - 4 * margin;
	}
}
