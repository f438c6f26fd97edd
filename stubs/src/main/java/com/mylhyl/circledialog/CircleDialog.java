// Stand-in for CircleDialog (com.mylhyl:circleDialog), which no registry serves here.
// Builder for a message dialog with a title, a coloured text and up to two buttons; a pressed
// button closes the dialog and calls back its listener.
package com.mylhyl.circledialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mylhyl.circledialog.callback.ConfigDialog;
import com.mylhyl.circledialog.params.DialogParams;

public class CircleDialog {

    public static class Builder {
        private final FragmentActivity mActivity;
        private final DialogParams mParams = new DialogParams();
        private CharSequence mTitle;
        private CharSequence mText;
        private Integer mTextColor;
        private String mPositiveText;
        private View.OnClickListener mPositiveListener;
        private String mNegativeText;
        private View.OnClickListener mNegativeListener;
        private ConfigDialog mConfigDialog;

        public Builder(FragmentActivity activity) {
            mActivity = activity;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        public Builder setTextColor(int color) {
            mTextColor = color;
            return this;
        }

        /** Width as a fraction of the screen width, e.g. 0.7f. */
        public Builder setWidth(float width) {
            mParams.width = width;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mParams.cancelable = cancelable;
            return this;
        }

        public Builder configDialog(ConfigDialog configDialog) {
            mConfigDialog = configDialog;
            return this;
        }

        public Builder setPositive(String text, View.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegative(String text, View.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /**
         * Unlike the library, which lays out its own rounded dialog, this stub shows a stock
         * platform AlertDialog, so the title, text and buttons look like the system style.
         */
        public AlertDialog show() {
            if (mConfigDialog != null) {
                mConfigDialog.onConfig(mParams);
            }
            // Settings that a ConfigDialog gives beyond width and cancelable have no effect here,
            // because DialogParams holds only those two fields.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            if (mTitle != null) {
                builder.setTitle(mTitle);
            }
            if (mText != null) {
                builder.setMessage(mText);
            }
            builder.setCancelable(mParams.cancelable);
            if (mPositiveText != null) {
                builder.setPositiveButton(mPositiveText, clickOf(mPositiveListener));
            }
            if (mNegativeText != null) {
                builder.setNegativeButton(mNegativeText, clickOf(mNegativeListener));
            }
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(mParams.cancelable);
            dialog.show();
            if (mTextColor != null) {
                TextView message = (TextView) dialog.findViewById(android.R.id.message);
                if (message != null) {
                    message.setTextColor(mTextColor);
                }
            }
            if (dialog.getWindow() != null && mParams.width > 0) {
                DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = (int) (metrics.widthPixels * mParams.width);
                dialog.getWindow().setAttributes(lp);
            }
            return dialog;
        }

        /** The button's listener gets the pressed button view; the dialog closes either way. */
        private DialogInterface.OnClickListener clickOf(final View.OnClickListener listener) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        View button = ((AlertDialog) dialog).getButton(which);
                        listener.onClick(button);
                    }
                }
            };
        }
    }
}
