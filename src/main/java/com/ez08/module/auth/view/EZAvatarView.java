/*
 * Avatar widget that inflates an image, a name label and a progress bar into this FrameLayout. A
 * non-empty URL is loaded with Fresco and hides the label; an empty URL hides the image and shows
 * the name's first character. setContentData takes either a MapItem or an EZDrupalEntity, pulls
 * name, url and target from it, and attaches a click action through ActionManager when a target is
 * given. The progress bar is shown only for the first image load of a view.
 */
package com.ez08.module.auth.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.tools.ActionManager;
import com.ez08.tools.EZLOG;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.util.Map;

public class EZAvatarView extends FrameLayout implements EzCustomView {

    private SimpleDraweeView iAvatar;
    private TextView tName;
    private ProgressBar mBar;
    /**
     * True from construction until the first non-empty URL is loaded, so the progress bar appears
     * on that load only and not on later URL changes.
     */
    private boolean isFristIn;

    private String name;
    private String url;

    private String TAG = getClass().getSimpleName();
    /**
     * Passed to EZLOG.e as its first argument; it defaults to false.
     */
    private boolean debugLogging = false;

    private final Context mContext;

    /**
     * Fallback used when the textSize attribute is absent; because getDimensionPixelSize receives
     * it as the default, it is taken as 30 raw pixels.
     */
    private int defaultTextSize = 30;
    private int textSize;

    public EZAvatarView(@NonNull Context context) {
        this(context, null);
    }

    public EZAvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //加载布局
        LayoutInflater.from(context).inflate(R.layout.layout_ez_avatar, this); //这里传this，会自动add到这个里面

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EZAvatarView);
        textSize = typedArray.getDimensionPixelSize(R.styleable.EZAvatarView_textSize, defaultTextSize);
        // The TypedArray is recycled right after textSize is read, so no other attribute can be
        // read from it afterwards.
        typedArray.recycle();

        mContext = context;

        // Calls the private no-argument overload below, whose calls with an id argument resolve to
        // View.findViewById.
        findViewById();
        isFristIn = true;
    }

    private void findViewById() {
        if (iAvatar == null) {
            iAvatar = (SimpleDraweeView) findViewById(R.id.avatar_img);
        }
        if (tName == null) {
            tName = (TextView) findViewById(R.id.avatar_name);
            // The size is applied in pixel units, so the pixel value read from the attribute is
            // used without further scaling.
            tName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        }
        if (mBar == null) {
            mBar = (ProgressBar) findViewById(R.id.progressbar);
        }
    }

    /**
     * Replaces any earlier click listener; a click passes this entity and the constructing context
     * to ActionManager.execute.
     */
    public void setActionData(final EZDrupalEntity entity) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionManager.execute(mContext, entity);
            }
        });
    }

    public void setActionData(final MapItem action) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionManager.execute(mContext, action);
            }
        });
    }

    @Override
    public void setContentData(Object content) {
        if (content instanceof MapItem) {
            MapItem item = (MapItem) content;
            Map<String, Object> map = item.getMap();
            // A null or empty map returns before name, url or the views are touched, so the avatar
            // keeps whatever it showed before.
            if (map == null || map.size() == 0)
                return;
            // A missing key sets the field to null; a present value is cast to String.
            name = map.containsKey("name") ? (String) map.get("name") : null;
            url = map.containsKey("url") ? (String) map.get("url") : null;
            // A MapItem gets an action whenever the key "target" exists, while an entity below
            // needs a non-empty target value; without a target the earlier listener is left in
            // place.
            if (map.containsKey("target"))
                setActionData(item);
        } else if (content instanceof EZDrupalEntity) {
            EZDrupalEntity entity = (EZDrupalEntity) content;
            name = (String) entity.getSingleFieldValue("name");
            url = (String) entity.getSingleFieldValue("url");
            if (!TextUtils.isEmpty((String) entity.getSingleFieldValue("target")))
                setActionData(entity);
        }
        // Content of any other type reaches this line too and simply re-applies the current name
        // and url.
        this.setNameAndImageUrl(name, url);
    }

    public void setImageUrl(String url) {
        // Empty URL: the image and progress bar are hidden and the name label is shown, while the
        // url field keeps its previous value.
        if (url == null || url.equals("")) {
            iAvatar.setVisibility(GONE);
            mBar.setVisibility(GONE);
            tName.setVisibility(VISIBLE);
            return;
        }
        this.url = url;
        if (isFristIn) {
            isFristIn = false;
            mBar.setVisibility(VISIBLE);
        }
        // Both callbacks hide the progress bar; a final image that arrives with null image info
        // also hides the image view.
        BaseControllerListener listener = new BaseControllerListener() {

            @Override
            public void onFailure(String id, Throwable throwable) {
                EZLOG.e(debugLogging, TAG, "图片获取失败!");
                mBar.setVisibility(GONE);
            }

            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                mBar.setVisibility(GONE);
                if (imageInfo == null) {
                    iAvatar.setVisibility(GONE);
                }
            }
        };
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener).setUri(Uri.parse(url))
                .build();
        this.iAvatar.setController(controller);

        // A non-empty URL hides the name label, so the image takes the place of the initial.
        tName.setVisibility(GONE);
        iAvatar.setVisibility(VISIBLE);
    }

    public void setName(String name) {
        this.name = name;
        // A null or empty name returns without changing the label, so text from an earlier call
        // stays.
        if (TextUtils.isEmpty(name))
            return;
        // Only the first character is shown; for example "Alice" displays "A", and a one-character
        // name is shown as it is.
        if (name.length() == 1) {
            tName.setText(name);
            tName.setVisibility(VISIBLE);
        } else {
            tName.setText(name.substring(0, 1));
            tName.setVisibility(VISIBLE);
        }

    }

    /**
     * The name is applied before the URL, so when the URL is non-empty, setImageUrl hides the
     * label that setName has just made visible.
     */
    public void setNameAndImageUrl(String name, String url) {
        this.name = name;
        this.url = url;
        setName(name);
        setImageUrl(url);
    }
}
