/*
 * Shows an action prompt: setContentData parses a JSON string into a map, fills a text view and a
 * button from "action_text" and "action_button", and makes the button hand the whole parsed item
 * to ActionManager. Child views are looked up on the first call, so the layout's children must
 * already exist when data arrives.
 */
package com.ez08.attachemen;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.tools.ActionManager;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import com.zs.app.R;

import java.util.Map;

public class EzActionAttachment extends LinearLayout implements EzCustomView {

	private final Context mContext;

	private TextView mDialogText;
	private Button mDialogButton;

	public EzActionAttachment(Context context) {
		this(context, null);
	}

	public EzActionAttachment(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzActionAttachment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
	}

	@Override
	public void setContentData(Object data) {
		// Lookups are cached in fields, so only the first call searches; if an id is absent the
		// field stays null and every later step skips that view.
		if (mDialogText == null)
			mDialogText = (TextView) findViewById(R.id.action_text);
		if (mDialogButton == null)
			mDialogButton = (Button) findViewById(R.id.action_button);
		String plainText = (String) data;
		final MapItem item = EzParseJson2Map.parseJsonFromObject(plainText);
		// Input that does not parse leaves the views as they were and attaches no listener.
		if (item == null)
			return;
		String text = null;
		String buttonText = null;
		Map<String, Object> map = item.getMap();

		if (map.containsKey("action_text"))
			text = (String) map.get("action_text");
		if (map.containsKey("action_button"))
			buttonText = (String) map.get("action_button");
		// A missing or empty value keeps whatever text the layout already shows.
		if (!TextUtils.isEmpty(text) && mDialogText != null)
			mDialogText.setText(text);
		if (!TextUtils.isEmpty(buttonText) && mDialogButton != null)
			mDialogButton.setText(buttonText);
		// The listener is replaced on every call, so a click always executes the item from the
		// latest data.
		if (mDialogButton != null)
			mDialogButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActionManager.execute(mContext, item);
				}
			});
	}

}
