package com.ez08.module.agore.view;

import android.view.SurfaceView;

/**
 * One user's tile in a VideoWindowsAdapter: the uid, the user's video view, the status (null
 * shows the video, 3 shows the avatar instead) and the speaking volume.
 */
public class UserStatusData {

    public int mUid;

    public SurfaceView mView;

    public Integer mStatus;

    public int mVolume;

    @Override
    public String toString() {
        return "UserStatusData{mUid=" + (mUid & 0xFFFFFFFFL) + ", mView=" + mView + ", mStatus=" + mStatus + ", mVolume=" + mVolume + '}';
    }
}
