/*
 * Binds a location chat message from a JSON string with "url", "address", "lat" and "lng" keys. It
 * shows a map snapshot and address text, hiding either one when its value is empty. Tapping the
 * snapshot opens MapActivity for that position.
 */
package com.ez08.module.chat.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.chat.activity.MapActivity;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.io.File;
import java.util.Map;

public class ChatLocaAttachement extends RelativeLayout implements EzCustomView {

    private final Context mContext;

    public ChatLocaAttachement(Context context) {
        this(context, null);
    }

    public ChatLocaAttachement(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ChatLocaAttachement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    private SimpleDraweeView mImage;
    private TextView mAddress;

    public void setContentData(Object json) {
        // Views are looked up on the first bind, so the children must already be in this layout by
        // then.
        if (mImage == null)
            mImage = (SimpleDraweeView) findViewById(R.id.image);
        if (mAddress == null)
            mAddress = (TextView) findViewById(R.id.address);
        EzParseJson2Map mp = EzParseJson2Map.parseJsonFromObject((String) json);
        Map<String, Object> map = mp.getMap();
        String url = (String) map.get("url");
        final String address = (String) map.get("address");
        final String lat = (String) map.get("lat");
        final String lng = (String) map.get("lng");
        if (!TextUtils.isEmpty(url)) {
            mImage.setVisibility(View.VISIBLE);
            if (url.contains("http://") || url.contains("https://"))
                mImage.setImageURI(Uri.parse(url));
            else
                mImage.setImageURI(Uri.fromFile(new File(url)));
        } else {
            // Views hidden here are made visible again when a later bind has content for them.
            mImage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(address)) {
            mAddress.setVisibility(View.VISIBLE);
            mAddress.setText(address);
        } else {
            mAddress.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind, so a tap always uses the coordinates from the
        // most recent bind. Because it sits on the image, a hidden snapshot cannot be tapped.
        mImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.startActivity(MapActivity.showLocationIntent(mContext, lat, lng, address));
            }
        });

    }
}
