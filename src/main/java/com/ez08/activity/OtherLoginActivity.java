/*
 * Shows an authentication-failed dialog as soon as the activity is created and leads the user back
 * to a login entry point. Back key events and outside touches do not dismiss it, so its button is
 * the way on. The button starts the activity whose class name is held in
 * EZGlobalProperties.mainuri and passes the extra needlogin set to 0.
 */
package com.ez08.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ez08.tools.EZGlobalProperties;

public class OtherLoginActivity extends Activity {

    public AlertDialog accountLoginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showOtheraccountLogin();

    }

    /**
     * Consumes Back key events whose repeat count is 0, so pressing Back leaves the dialog up;
     * other keys get default handling.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    public void showOtheraccountLogin() {
        // The dialog is built once and kept in the field, so repeated calls reuse the same
        // instance.
        if (accountLoginDialog == null) {
            accountLoginDialog = new AlertDialog.Builder(this)
                    .setMessage("认证失败，请重新登录").setTitle("提示").setOnKeyListener(keylistener)
                    .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            Class<?> c = null;
                            Intent intent = null;
                            try {
                                // The target activity class is looked up by name at run time.
                                c = Class.forName(EZGlobalProperties.mainuri);
                                intent = new Intent(getApplicationContext(),
                                        c);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("needlogin", 0);
                            startActivity(intent);
                        }
                    }).create();
            // Together with the key listener, this keeps the dialog up until its button is
            // pressed.
            accountLoginDialog.setCanceledOnTouchOutside(false);
        }
        // Showing only when the dialog is not already visible stops it from being shown twice; any
        // exception from show is printed and dropped.
        if (!accountLoginDialog.isShowing()) {
            try {
                accountLoginDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
