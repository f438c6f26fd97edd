/*
 * Builds a plain alert dialog that shows a fixed loading message, with no buttons and no
 * arguments.
 */
package com.ez08.module.chat.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * 加载的提示框
 */

public class BusyDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message text is fixed in code rather than read from string resources.
        builder.setMessage("\u52a0\u8f7d\u4e2d...");
        return builder.create();
    }
}
