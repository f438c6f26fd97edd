package com.ez08.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared busy dialog: showBusyDialog puts it up over the given screen, dismissBusyDialog
 * takes it down (and does nothing when none is up).
 */
public class DiaLogProgressUtils {
    private static DiaLogProgressUtils mUtils = new DiaLogProgressUtils();
    private ProgressDialog mDialog;

    public static DiaLogProgressUtils getDialogProgressUtils() {
        return mUtils;
    }

    public void showBusyDialog(Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        dismissBusyDialog();
        mDialog = new ProgressDialog(context);
        mDialog.setMessage("请稍候...");
        mDialog.setCancelable(false);
        mDialog.show();
    }

    public void dismissBusyDialog() {
        if (mDialog != null) {
            try {
                if (mDialog.isShowing())
                    mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the screen it was shown over has already gone
                e.printStackTrace();
            }
            mDialog = null;
        }
    }

    public boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }
}
