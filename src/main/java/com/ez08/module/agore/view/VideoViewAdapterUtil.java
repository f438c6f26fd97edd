package com.ez08.module.agore.view;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class VideoViewAdapterUtil {

    /**
     * Detaches the view from its parent, so it can be added elsewhere.
     */
    public static void stripView(SurfaceView view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * The avatar shows only while the user's video is hidden (a status is set).
     */
    public static void renderExtraData(Context context, UserStatusData user, VideoUserStatusHolder holder) {
        holder.mAvatar.setVisibility(user.mStatus == null ? View.GONE : View.VISIBLE);
    }
}
