/*
 * Renders the preview of a quoted source message from a JSON string. It resolves the sender's
 * nickname from "name" and fills an icon, label and optional image according to "type". Nickname
 * lookup combines an immediate cached result with a later async callback. The type switch decides
 * which of the two image views are visible and what the label says.
 */
package com.ez08.module.chat.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.io.File;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatSourceAttachement extends RelativeLayout implements EzCustomView {

    private final Context mContext;

    public ChatSourceAttachement(Context context) {
        this(context, null);
    }

    public ChatSourceAttachement(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ChatSourceAttachement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    private SimpleDraweeView replyImg;
    private TextView replyName;
    private TextView flag;
    private ImageView flagImg;

    public void setContentData(Object json) {
        // Views are looked up on the first bind and reused on later binds.
        if (replyImg == null)
            replyImg = (SimpleDraweeView) findViewById(R.id.reply_img);
        if (replyName == null)
            replyName = (TextView) findViewById(R.id.reply_name);
        if (flag == null)
            flag = (TextView) findViewById(R.id.flag);
        if (flagImg == null)
            flagImg = (ImageView) findViewById(R.id.flag_img);
        EzParseJson2Map mp = EzParseJson2Map.parseJsonFromObject((String) json);
        Map<String, Object> map = mp.getMap();
        String name = (String) map.get("name");
        String type = (String) map.get("type");

        // "name" is passed to getUserInfo as the user key; when it is empty, replyName keeps its
        // previous text.
        if (!TextUtils.isEmpty(name)) {
            EzDrupalUser useInfo = EzUserManager.getUserInfo(name, "user", -1, new Callback<EzDrupalUser>() {
                public void success(EzDrupalUser ezDrupalUser, Response response) {
                    if (ezDrupalUser != null) {
                        if (!TextUtils.isEmpty(ezDrupalUser.getNickName())) {
                            // A user with no nickname shows as "匿名"; a null user leaves the text
                            // unchanged.
                            replyName.setText(ezDrupalUser.getNickName());
                        } else {
                            replyName.setText("匿名");
                        }
                    }
                }

                public void failure(RetrofitError error) {
                }
            });
            // The result returned immediately is applied at once; the callback may overwrite it
            // later.
            if (useInfo != null) {
                if (!TextUtils.isEmpty(useInfo.getNickName())) {
                    replyName.setText(useInfo.getNickName());
                } else {
                    replyName.setText("匿名");
                }
            }
        }

        // "type" must be non-null, since switching on a null String throws NullPointerException.
        // An unknown type matches no case, so the icon, label and image keep their previous state.
        switch (type) {
        case "text":
            flagImg.setVisibility(View.GONE);
            String msg = (String) map.get("text");
            if (!TextUtils.isEmpty(msg)) {
                // An empty text leaves the previous label in place.
                flag.setText(msg);
            }
            replyImg.setVisibility(View.GONE);
            break;
        case "audio":
            flagImg.setImageResource(R.drawable.msg);
            flagImg.setVisibility(View.VISIBLE);
            String dur = (String) map.get("dur");
            // The raw "dur" value is appended without formatting.
            flag.setText("语音消息" + dur);
            replyImg.setVisibility(View.GONE);
            break;
        case "image":
            flagImg.setImageResource(R.drawable.msg_cam);
            flagImg.setVisibility(View.VISIBLE);
            replyImg.setVisibility(View.VISIBLE);
            String imgs = (String) map.get("image");
            if (!TextUtils.isEmpty(imgs)) {
                if (imgs.contains("http://") || imgs.contains("https://")) {
                    replyImg.setImageURI(Uri.parse(imgs));
                    
                } else {
                    replyImg.setImageURI(Uri.fromFile(new File(imgs)));
                }
            }
            String des = (String) map.get("text");
            if (!TextUtils.isEmpty(des)) {
                // The caption falls back to "图片" when the message has no text.
                flag.setText(des);
            } else {
                flag.setText("图片");
            }
            break;
        case "location":
            flagImg.setImageResource(R.drawable.msg_loca);
            flagImg.setVisibility(View.VISIBLE);
            replyImg.setVisibility(View.VISIBLE);
            String locas = (String) map.get("image");
            // Location previews use the same "image" key and URL rule as images, with a fixed "位置"
            // label.
            if (!TextUtils.isEmpty(locas)) {
                if (locas.contains("http://") || locas.contains("https://")) {
                    replyImg.setImageURI(Uri.parse(locas));
                    
                } else {
                    replyImg.setImageURI(Uri.fromFile(new File(locas)));
                }
                
            }
            flag.setText("位置");
            break;
        }

    }

}
