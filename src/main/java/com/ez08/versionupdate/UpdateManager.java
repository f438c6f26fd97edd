/*
 * Shows an update dialog only when the server's version code is higher than the local one. The
 * notes given to the constructor form the message. The positive button starts UpdataService with
 * the apk url under the extra "url". The negative button closes the dialog and also finishes the
 * context when it is an Activity.
 */
package com.ez08.versionupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ez08.service.UpdataService;

/**
 * Offers a newer version: a dialog lists what is new; "立即更新" downloads and installs the apk
 * (UpdataService), "以后再说" closes the screen that asked.
 */
public class UpdateManager {
    private final Context mContext;
    private final String mApkUrl;
    private final String[] mNotes;

    public UpdateManager(Context context, String apkUrl, String[] notes) {
        mContext = context;
        mApkUrl = apkUrl;
        mNotes = notes;
    }

    public void showNoticeDialog(int serverVersionCode, int localVersionCode) {
        // When the server code is equal or lower, nothing is shown, so callers can make this call
        // without checking first.
        if (serverVersionCode <= localVersionCode)
            return;
        StringBuilder message = new StringBuilder();
        // Null and blank notes are dropped and the rest are trimmed, one per line; the final trim
        // removes the last newline.
        if (mNotes != null) {
            for (String note : mNotes) {
                if (note != null && note.trim().length() > 0)
                    message.append(note.trim()).append('\n');
            }
        }
        // Because the dialog is not cancelable, back and outside taps do not close it, so the user
        // has to press one of the two buttons.
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本")
                .setMessage(message.toString().trim())
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, UpdataService.class);
                        intent.putExtra("url", mApkUrl);
                        mContext.startService(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mContext instanceof Activity)
                            ((Activity) mContext).finish();
                    }
                })
                .show();
    }
}
