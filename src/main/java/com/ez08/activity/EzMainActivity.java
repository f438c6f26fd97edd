/*
 * Abstract base for a main screen that reacts to a lost session. On creation it registers with
 * EventBus; if the socket manager's state is 0 it sends the user to login, otherwise it runs and
 * clears any pending global action in EZGlobalProperties.ad. A LoginArgument event on the bus
 * triggers the same login path. An intent carrying needlogin 0 opens the login controller and
 * finishes this screen.
 */
package com.ez08.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.ez08.model.LoginArgument;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.net.socket.SocketAddrManager;
import com.ez08.tools.ActionManager;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzActionHelper;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class EzMainActivity extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so each instance receives bus events only while
        // it exists.
        EventBus.getDefault().register(this);
        Log.i("isConnSuccess", SocketAddrManager.getInstance(EzMainActivity.this).isConnSuccess()+"");
        if(SocketAddrManager.getInstance(EzMainActivity.this).getState() == 0 )
            toLoginActivity();
        else {
            // The pending action runs at most once, because it is cleared right after execution.
            if(EZGlobalProperties.ad != null){
                ActionManager.execute(EzMainActivity.this, EZGlobalProperties.ad);
                EZGlobalProperties.ad = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this handler by its onEventMainThread name and calls it on the main thread
     * for each posted LoginArgument.
     */
    public void onEventMainThread(LoginArgument s){
        toLoginActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null) {
            // The default of -1 means an intent without the extra does nothing.
            int needLogin = intent.getIntExtra("needlogin", -1);
            if(needLogin == 0){
                ControllerHelper.startActivity(EzMainActivity.this, new Intent(), "auth_login");
                finish();
            }
        }
    }

    /**
     * With mustLogin set, it passes an intent with needlogin 0 to JumpToMainActivity, and
     * onNewIntent here reacts to that value by opening login and finishing. Otherwise it opens
     * login directly. In both cases a logout request is sent and its result is ignored.
     */
    private void toLoginActivity() {
        Log.i("toLoginActivity", "");
        Toast.makeText(this, "您的帐户已在其他设备登录", Toast.LENGTH_LONG).show();
        if(EZGlobalProperties.mustLogin) {
            Intent intent = new Intent();
            intent.putExtra("needlogin", 0);
            EzActionHelper.JumpToMainActivity(EzMainActivity.this, intent);
        }else{
            ControllerHelper.startActivity(EzMainActivity.this, new Intent(), "auth_login");
        }
        EzAuthHelper.logout(new Callback<String>() {
            @Override
            public void success(String s, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
