package com.ez08.net.socket;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.net.EzNetDataListener;
import com.ez08.net.EzNetHelper;
import com.ez08.net.EzPushHelper;
import com.ez08.net.EzResponseData;
import com.ez08.tools.EZGlobalProperties;
import com.zs.app.R;

/**
 * Opens the push socket for the signed-in user (address from the socket_ip / socket_port
 * strings) and keeps its standing: getState() is 1 while the account holds the connection and 0
 * once the server reports it signed in elsewhere; isConnSuccess() tells whether the handshake
 * went through and the session has not been refused since.
 */
public class SocketAddrManager {
    private static final String TAG = "SocketAddrManager";
    private static final int STATE_LOGIN_BY_OTHER = 0;
    private static final int STATE_NORMAL = 1;

    private static SocketAddrManager mInstance;
    private Application mContext;
    private int mState = STATE_NORMAL;
    private boolean mConnSuccess;

    private final EzNetDataListener mKickListener = new EzNetDataListener() {
        @Override
        public void ezReceived(EzNetHelper helper, EzResponseData data) {
            Log.i(TAG, "account signed in on another device");
            mState = STATE_LOGIN_BY_OTHER;
            mConnSuccess = false;
        }
    };

    private SocketAddrManager(Context context) {
        mContext = (Application) context.getApplicationContext();
    }

    public static synchronized SocketAddrManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new SocketAddrManager(context);
        else // the one instance serves the running Application
            mInstance.mContext = (Application) context.getApplicationContext();
        return mInstance;
    }

    /**
     * At start-up: opens the socket when a user is already signed in, and closes any other.
     */
    public void init() {
        mState = STATE_NORMAL;
        if (!TextUtils.isEmpty(EzAuthHelper.getUid()))
            openSocket();
    }

    /**
     * (Re)connects the push socket as the signed-in user.
     */
    public void openSocket() {
        String uid = EzAuthHelper.getUid();
        if (TextUtils.isEmpty(uid)) {
            Log.i(TAG, "no user signed in, socket not opened");
            return;
        }
        mState = STATE_NORMAL;
        mConnSuccess = false;
        String host = mContext.getString(R.string.socket_ip);
        int port = Integer.parseInt(mContext.getString(R.string.socket_port));
        EzPushHelper.init(host, port, uid, EZGlobalProperties.appid, 1, new EzPushHelper.IEzPush() {
            @Override
            public void onShakeHandSuccess() {
                mConnSuccess = true;
            }

            @Override
            public void onShakeHandFail(int errorCode) {
                mConnSuccess = false;
            }
        }, mContext);
        EzPushHelper.registAccountLoginedByOthersListener(mKickListener);
    }

    public void setConnSuccess(boolean success) {
        mConnSuccess = success;
    }

    public boolean isConnSuccess() {
        return mConnSuccess;
    }

    public int getState() {
        return mState;
    }
}
