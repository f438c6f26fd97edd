/*
 * Shows a verification request with agree and refuse buttons. setContentData parses the JSON
 * string into a map; flagl "0" wires the buttons to call agreeAndRefuse for the request id with
 * "1" or "2", and any other flagl shows the stored result as a disabled label. On server success
 * the result is written into the map, the message's attachment is replaced by a rebuilt base64
 * attachment whose flagl is "1", and a fetch broadcast is sent.
 */
package com.ez08.attachemen;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.service.MessageService;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.view.EzCustomView;

import com.zs.app.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzVerifyAttachment extends LinearLayout implements EzCustomView {

	private final Context mContext;

	private TextView mDialogText;
	private Button mDialogButton1;
	private Button mDialogButton2;

	/**
	 * This field and the next two hold the first button's initial text, colors and background,
	 * captured on first bind so the normal state can undo what the finished state changed on a
	 * reused view.
	 */
	private CharSequence mButton1Text;
	private ColorStateList mButton1TextColors;
	private Drawable mButton1Background;
	
	private String attachemnt;

	public EzVerifyAttachment(Context context) {
		this(context, null);
	}

	public EzVerifyAttachment(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzVerifyAttachment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
	}

	private void setNoramlState(final Map<String, Object> map) {
		if (mDialogButton1 != null) {
			mDialogButton1.setText(mButton1Text);
			if (mButton1TextColors != null)
				mDialogButton1.setTextColor(mButton1TextColors);
			mDialogButton1.setBackgroundDrawable(mButton1Background);
			// Clickability is restored because the finished state turns it off.
			mDialogButton1.setClickable(true);
			mDialogButton1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without an id the click does nothing; the failure callback is empty, so a
					// failed request leaves the map and views unchanged.
					if (map.get("id") != null)
						EzChatHelper.agreeAndRefuse(map.get("id").toString(), "1", new Callback<String>() {
							@Override
							public void failure(RetrofitError e) {
							}
							@Override
							public void success(String s, Response response) {
								ToastUtil.show(mContext, "已同意");
								// The result goes into the same map used at bind time so
								// makeNewAttachment includes it; the map must also hold msgid
								// here.
								map.put("result", "已同意");
								EzChatHelper.updataMsgAttachment(map.get("msgid").toString(), makeNewAttachment(map));
								MessageService.sendFetchMessageBroadcase(mContext);
							}
						});
				}
			});
		}
		if (mDialogButton2 != null) {
			mDialogButton2.setVisibility(View.VISIBLE);
			mDialogButton2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (map.get("id") != null)
						EzChatHelper.agreeAndRefuse(map.get("id").toString(), "2", new Callback<String>() {
							@Override
							public void failure(RetrofitError e) {
							}
							@Override
							public void success(String s, Response response) {
								ToastUtil.show(mContext, "已拒绝");
								map.put("result", "已拒绝");
								EzChatHelper.updataMsgAttachment(map.get("msgid").toString(), makeNewAttachment(map));
								MessageService.sendFetchMessageBroadcase(mContext);
							}
						});
				}
			});
		}
	}

	/**
	 * Both buttons are dereferenced directly, so the layout must contain btn1 and btn2 before a
	 * finished-state bind.
	 */
	private void setFinishState(Map<String, Object> map) {
		if (map.get("result") != null)
			mDialogButton1.setText(map.get("result").toString());
		else
			mDialogButton1.setText("已完成");
		mDialogButton1.setTextColor(Color.BLACK);
		mDialogButton1.setClickable(false);
		mDialogButton1.setBackgroundColor(Color.TRANSPARENT);
		mDialogButton2.setVisibility(View.GONE);
	}
	
	@Override
	public void setContentData(Object data) {
		if (mDialogText == null)
			mDialogText = (TextView) findViewById(R.id.text);
		// Defaults are captured only when the button is first found, before either state has
		// altered it.
		if (mDialogButton1 == null) {
			mDialogButton1 = (Button) findViewById(R.id.btn1);
			if (mDialogButton1 != null) {
				mButton1Text = mDialogButton1.getText();
				mButton1TextColors = mDialogButton1.getTextColors();
				mButton1Background = mDialogButton1.getBackground();
			}
		}
		if (mDialogButton2 == null)
			mDialogButton2 = (Button) findViewById(R.id.btn2);
		
		attachemnt = (String) data;
		
		// The data must parse, since the parsed item's map is read without a null check.
		Map<String, Object> map = EzParseJson2Map.parseJsonFromObject(attachemnt).getMap();
		// With no flagl the buttons keep their current state; any value other than "0" counts as
		// finished.
		if (map.get("flagl") != null)
			if (map.get("flagl").toString().equals("0"))
				setNoramlState(map);
			else
				setFinishState(map);
		String text = null;
		if (map.containsKey("text"))
			text = (String) map.get("text");
		if (!TextUtils.isEmpty(text) && mDialogText != null)
			mDialogText.setText(text);
	}
	
	/**
	 * Builds {"attachment":{"data":{...},"mime":"verify"}} with the map's fields, base64-encodes
	 * its bytes in the platform charset, and returns null if building the JSON fails.
	 */
	private String makeNewAttachment(Map<String, Object> map) {
		String attachment = null;
		try {
			JSONObject dataObj = new JSONObject();
			dataObj.put("text", map.get("text"));
			dataObj.put("id", map.get("id"));
			// Forced to "1" so that when the updated attachment is bound again it shows the
			// finished state.
			dataObj.put("flagl", "1");
			dataObj.put("msgid", map.get("msgid"));
			dataObj.put("chatid", map.get("chatid"));
			dataObj.put("uid", map.get("uid"));
			dataObj.put("result", map.get("result"));

			JSONObject attachmentObj = new JSONObject();
			attachmentObj.put("data", dataObj);
			attachmentObj.put("mime", "verify");

			JSONObject tempObj = new JSONObject();
			tempObj.put("attachment", attachmentObj);

			attachment = Base64.encodeToString(tempObj.toString().getBytes(), Base64.DEFAULT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return attachment;
	}

}
