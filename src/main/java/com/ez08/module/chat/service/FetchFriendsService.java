/*
 * Downloads the logged-in account's followed users once, when the service is created, and stores
 * each one locally. onCreate starts the request through EzZoneHelper.showFollow. The callback
 * parses the body into EzUser objects, marks each with relationship "0" and the current uid,
 * inserts it, and then stops the service. onStartCommand only logs, so starting an already running
 * service does not fetch again.
 */
package com.ez08.module.chat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.bean.EzUser;
import com.ez08.module.zone.EzZoneHelper;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FetchFriendsService extends Service {
    private static final String TAG = "FetchFriendsService";

    public FetchFriendsService() {


    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The fetch runs in onCreate, so it happens once per service instance rather than once per
        // start request.
        getFriends();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "on start command");
        // Sticky mode lets the system recreate the service after killing it, which runs onCreate
        // and so the fetch again.
        return START_STICKY;
    }

    private void getFriends(){

        EzZoneHelper.showFollow(EzAuthHelper.getName(),new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Log.e(TAG,s);
                if(!TextUtils.isEmpty(s)){
                    List<EzUser> users = EzUser.getUsers(s);
                    for (EzUser u : users){
                        u.setRelationShip("0");
                        // Each stored user records the uid of the account that was logged in when
                        // the list arrived.
                        u.setLoginUid(EzAuthHelper.getUid());
                        u.insertUserInfo(FetchFriendsService.this);
                    }
                    // The service stops itself after a non-empty response or a failure; an empty
                    // body leaves it running, and START_STICKY lets the system restart it.
                    stopSelf();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "fetch friends failed", error);
                stopSelf();
            }
        });
    }




}
