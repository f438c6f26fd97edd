/*
 * Shows an image chat message. The layout is inflated and the views are found in the constructor.
 * Each bind loads the "imgurl" value from the JSON string into the drawee.
 */
package com.ez08.module.chat.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.tools.EzParseJson2Map;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.util.Map;

public class ChatImageAttachement extends RelativeLayout implements EzCustomView{
    private SimpleDraweeView mImage ;
    private TextView mTime;
    
    public ChatImageAttachement(Context context) {
        this(context, null);
    }

    public ChatImageAttachement(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ChatImageAttachement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_chat_image_attachement, this);
        mImage = (SimpleDraweeView) findViewById(R.id.image);
        mTime = (TextView) findViewById(R.id.text_msg_time);
    }

	@Override
	public void setContentData(Object json) {
		 // The argument must be a String; another type throws ClassCastException.
		 EzParseJson2Map mp = EzParseJson2Map.parseJsonFromObject((String) json);
		 Map<String, Object> map = mp.getMap();
		 String url = (String)map.get("imgurl");
		 // An empty URL leaves whatever image the view showed before, so a reused view can keep an
		 // earlier picture.
		 if (!TextUtils.isEmpty(url)) {
			 mImage.setImageURI(Uri.parse(url));
		 }
		 
	}
}
