/*
 * Base activity that forwards each runtime permission result, after super has handled it, to one
 * optional listener, so a helper object can receive results without overriding this callback in
 * every screen.
 */
package com.ez08.module.zone.activity;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

public class BasePermissionActivity extends AppCompatActivity {
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mListener!=null){
            mListener.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }
    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnRequestPermissionsResultListener(BasePermissionActivity.OnRequestPermissionsResultListener listener) {
        this.mListener = listener;
    }
    private BasePermissionActivity.OnRequestPermissionsResultListener mListener;
    public interface OnRequestPermissionsResultListener {
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }
}
