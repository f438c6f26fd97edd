/*
 * Base fragment that passes each runtime permission result, after super has handled it, on to one
 * optional listener, so a helper object can receive results without overriding this callback in
 * every fragment.
 */
package com.ez08.module.zone.activity;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public class BasePermissionFragment extends Fragment {
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mListener != null) {
            mListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Only one listener is held at a time; a new one replaces the old, and null stops forwarding.
     */
    public void setOnRequestPermissionsResultListener(BasePermissionFragment.OnRequestPermissionsResultListener listener) {
        this.mListener = listener;
    }

    private BasePermissionFragment.OnRequestPermissionsResultListener mListener;

    public interface OnRequestPermissionsResultListener {
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }
}
