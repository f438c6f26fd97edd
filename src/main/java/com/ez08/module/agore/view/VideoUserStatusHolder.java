/*
 * Looks up the parts of one tile once, by id, from the inflated container: the frame for the
 * user's video, a mask over it, and the avatar view.
 */
package com.ez08.module.agore.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

/**
 * The views of one tile of video_view_container.
 */
public class VideoUserStatusHolder extends RecyclerView.ViewHolder {

    public final ViewGroup rootView;

    public final FrameLayout surfaceParentLayout;

    public final View mMaskView;

    public final SimpleDraweeView mAvatar;

    public VideoUserStatusHolder(ViewGroup v) {
        super(v);
        rootView = v;
        // The user's SurfaceView is added to this frame after being stripped from any earlier
        // parent.
        surfaceParentLayout = (FrameLayout) v.findViewById(R.id.surface_parent);
        mMaskView = v.findViewById(R.id.user_control_mask);
        mAvatar = (SimpleDraweeView) v.findViewById(R.id.default_avatar);
    }
}
