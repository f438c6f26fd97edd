package com.ez08.module.agore;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One member's tile in the video room: the member's video once it arrives, otherwise the
 * avatar, with the nickname at the bottom.
 */
public class MediaItem extends FrameLayout {

    private SimpleDraweeView mAvatar;
    private TextView mName;
    private SurfaceView mSurfaceView;

    public MediaItem(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        mAvatar = new SimpleDraweeView(context);
        addView(mAvatar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mName = new TextView(context);
        mName.setTextColor(Color.WHITE);
        mName.setGravity(Gravity.CENTER);
        addView(mName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Shows the member's avatar and nickname and drops any video. A null user empties the tile.
     */
    public void setData(EzDrupalUser user) {
        removeSurfaceView();
        mAvatar.setVisibility(VISIBLE);
        String picture = user == null ? null : user.getPicture();
        mAvatar.setImageURI(TextUtils.isEmpty(picture) ? null : Uri.parse(picture));
        mName.setText(user == null ? "" : user.getNickName());
    }

    /**
     * Shows this video in place of the avatar. The view is taken from any tile that held it.
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        removeSurfaceView();
        if (surfaceView == null) {
            return;
        }
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        mSurfaceView = surfaceView;
        addView(mSurfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mAvatar.setVisibility(GONE);
    }

    private void removeSurfaceView() {
        if (mSurfaceView != null) {
            removeView(mSurfaceView);
            mSurfaceView = null;
        }
    }
}
