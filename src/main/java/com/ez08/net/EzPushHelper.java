/*
 * Keeps one process-wide push connection alive and authenticated. init stores the server address
 * and login parameters, reuses or creates the shared EzNetHelper, and starts a connection on a
 * background thread. It also registers a connectivity receiver that reconnects when the network
 * returns or the Wi-Fi SSID changes. When EzNetHelper reports connectSuccess, mNetDelegate asks
 * EzUserHelper to hand-shake, and the result starts MessageService, calls the IEzPush listener and
 * sends a local broadcast, while connectFail and connectLost go through reConnect. The volatile
 * flags bIsConnecting and bIsHandShaking, checked in connect under sConnectLock, make connect
 * return early while an attempt or handshake is in progress.
 */
package com.ez08.net;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ez08.module.chat.service.MessageService;
import com.ez08.net.utils.EzMessage;
import com.ez08.net.utils.EzMessageFactory;
import com.ez08.net.utils.IntentTools;
import com.ez08.tools.NetworkUtils;

import java.util.Vector;

/**
 * 推送辅助类。
 *
 */
public class EzPushHelper {
    private static final String TAG = "EzPushHelper";

    // 帐号被踢了，特殊处理
    public static final String ACTION_LOGIN_BY_OTHER = "ez08.notify.loginbyother";
    // 握手成功
    public static final String ACTION_SHAKEHAND_SUCCESS = "ez08.ezpush.shakehand.success";
    // 握手失败
    public static final String ACTION_SHAKEHAND_FAIL = "ez08.ezpush.shakehand.fail";
    // 握手失败
    public static final int ERROR_CODE_INVALID_UID = -2000;
    public static final int ERROR_CODE_SIGNATRUE = -2001;
    public static final int ERROR_CODE_PARAMETER = -2002;

    private static EzPushHelper mHelper = new EzPushHelper();
    /**
     * Shared connection object, null until init or isHandShakeSuccess creates it, which is why
     * push, registListener and unRegistListener test it for null first.
     */
    public static EzNetHelper mEzNetHelper;

    private static IEzPush mEzPush;

    // 保存参数
    public static String mUid;
    public static String mAppId;
    private static int mType;
    public static String mHost;
    public static int mPort;
    public static EzUserHelper mEzUserHelper;
    private static Application mContext;

    // State
    private static volatile boolean bIsConnecting;
    /**
     * Set once connectSuccess has asked for the handshake and cleared by either handshake
     * callback, reConnect or disconnect; while it is true connect starts no new thread.
     */
    private static volatile boolean bIsHandShaking;
    /**
     * Makes the test-and-set of bIsConnecting in connect atomic, so two concurrent callers cannot
     * both start a connection thread.
     */
    private static final Object sConnectLock = new Object();

    private EzPushHelper() {
    }

    /**
     * Reacts to CONNECTIVITY_ACTION broadcasts: it drops the connection when no network is active
     * and starts one when the network changes or the connection is idle.
     */
    private static class NetStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // 判断当前网络状态
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the socket is closed and bIsConnecting cleared, so the next
            // connect call is not refused as already in progress.
            if (connectMgr.getActiveNetworkInfo() == null) {
                Log.i(TAG, "当前无网络");
                // 置为不再连接
                bIsConnecting = false;
                // 断开连接
                mEzNetHelper.disconnect();
                // Resetting the remembered SSID makes the first network seen after a loss count as
                // a change.
                mSSID = "";
            } else {
                Log.i(TAG, "当前有网络");
                // 检查wifi
                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                final String ssid = wifiMgr.getConnectionInfo().getSSID();
                // Any difference from the last SSID seen, including the first network after the
                // reset above, triggers connect; connect itself ignores the call if an attempt is
                // already running.
                if (!mSSID.equals(ssid)) {
                    connect();
                    mSSID = ssid;
                }
                Log.i(TAG, ssid);
                // 状态0：尚未连接
                if (mEzNetHelper.getState() == EzNetHelper.STATE_NONE && !bIsConnecting) {
                    connect();
                }
            }

        }
    }

    private static NetStateReceiver mReceiver;

    /**
     * Starts at most one connection attempt: it returns when there is no network, when an attempt
     * is running, or when a handshake is outstanding. The outcome arrives later through
     * mNetDelegate, not as a return value.
     */
    private static void connect() {
        Log.i(TAG, "connect: 链接connect");
        if (!NetworkUtils.isNetworkAvaliable(mContext)) {
            Log.i(TAG, "网络不可用，不能连接或重连");
            return;
        }

        synchronized (sConnectLock) {
            if (bIsConnecting) {
                return;
            }

            if (bIsHandShaking) {
                Log.i(TAG, "已经建立连接，正在握手，不必再次链接");
            } else {
                bIsConnecting = true;
                // 启动连接线程
                new Thread(new Runnable() {
                    public void run() {
                        if (mEzNetHelper != null) {
                            mEzNetHelper.connect();
                        }
                    }
                }).start();
            }
        }
    }

    private static void sendShakeHandSuccessBroadcast() {
        Intent successIntent = new Intent(ACTION_SHAKEHAND_SUCCESS);
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(successIntent);
    }

    private static void sendShakeHandFailBroadcast() {
        Intent failIntent = new Intent(ACTION_SHAKEHAND_FAIL);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(failIntent);
    }

    /**
     * Receives connection events from EzNetHelper: success leads to the handshake, while failure
     * or loss leads to a delayed reconnect.
     */
    static EzNetHelperDelegate mNetDelegate = new EzNetHelperDelegate() {

        @Override
        public void connectSuccess(EzNetHelper helper) {
            // 已经发起连接
            long startTime = System.currentTimeMillis();

            // Cleared before the handshake so a later loss can start a new attempt.
            bIsConnecting = false;

            // 开始握手
            // 填充参数信息
            Bundle parm = new Bundle();

            parm.putString("uid", mUid);
            parm.putString("appid", mAppId);
            parm.putInt("type", mType);

            // 检查uid
            if (TextUtils.isEmpty(mUid)) {
                // With an empty uid the socket stays connected but no handshake is sent and
                // bIsHandShaking stays false.
                Log.i(TAG, "uid为null,禁止握手");
                return;
            }

            // The parameters travel to EzUserHelper in the Bundle keys uid, appid and type. The
            // callback clears bIsHandShaking on either outcome before notifying the listener and
            // broadcasting.
            boolean sent = mEzUserHelper.shakeHand(mContext, mEzNetHelper, parm, new EzUserHelper.IShakeHandResult() {
                @Override
                public void success() {
                    long end = System.currentTimeMillis();
                    long wasteTime = end - startTime;

                    bIsHandShaking = false;

                    // 启动消息服务
                    startMsgService(mContext);

                    // 回调
                    if (mEzPush != null) {
                        mEzPush.onShakeHandSuccess();
                    }

                    // 发出广播
                    sendShakeHandSuccessBroadcast();
                }

                @Override
                public void failed(int errorCode) {
                    bIsHandShaking = false;
                    // 通知事件给外部接口
                    if (mEzPush != null) {
                        mEzPush.onShakeHandFail(errorCode);
                    }
                    // 发出广播
                    sendShakeHandFailBroadcast();
                }
            });

            // 标记正在握手
            bIsHandShaking = true;

            if (sent) {
                Log.d(TAG, "握手指令已发...");
            }
        }

        @Override
        public void connectFail(EzNetHelper helper) {
            // Failure and loss are handled the same way, by reConnect.
            reConnect();
        }

        @Override
        public void connectLost(EzNetHelper helper) {
            reConnect();
        }

        @Override
        public void getNewAddressSuccess() {

        }
    };

    public static EzNetHelper getEzNetHelper() {
        return mEzNetHelper;
    }

    /**
     * 重连函数，屏蔽多线程
     *
     */
    private static synchronized void reConnect() {
        // 等待5秒
        try {
            // The five-second pause runs on the calling thread. Because the method is static
            // synchronized, concurrent callers queue on the class lock and each waits its own five
            // seconds.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 设置状态后再连接
        bIsConnecting = false;
        // Both flags are cleared so connect is not refused by a stale attempt or handshake state.
        bIsHandShaking = false;
        connect();
    }

    public static void init(String host, int port, String uid, int type, Application ctx) {
        EzPushHelper.init(host, port, uid, null, type, ctx);
    }

    /**
     * Same as the fuller overloads with appid null, type 0 and no listener. Every overload without
     * a listener clears any listener set by an earlier init.
     */
    public static void init(String host, int port, String uid, Application ctx) {
        EzPushHelper.init(host, port, uid, null, 0, ctx);
    }

    public static void init(String host, int port, String uid, String appid, int type, Application ctx) {
        EzPushHelper.init(host, port, uid, appid, type, null, ctx);
    }

    public static void init(String host, int port, String uid, String appid, int type,
                            IEzPush listener, Application ctx) {
        // Tears down any previous session first: it closes the socket, asks the message service to
        // stop and unregisters the receiver.
        disconnect();

        // Compares the new address with the stored one before it is overwritten. On the first call
        // mHost is null and mPort 0, so any real host counts as changed.
        boolean addressChanged = port != mPort || !TextUtils.equals(host, mHost);

        // 保存数据值
        EzPushHelper.mHost = host;
        EzPushHelper.mPort = port;
        EzPushHelper.mUid = uid;
        EzPushHelper.mContext = ctx;
        EzPushHelper.mAppId = appid;
        EzPushHelper.mType = type;

        // One EzUserHelper is kept for the life of the process and reused by every later init.
        if (mEzUserHelper == null)
            mEzUserHelper = new EzUserHelper();

        // 通用网络工具对象
        if (mEzNetHelper == null || addressChanged) {
            // An existing EzNetHelper is reused when host and port are unchanged, which keeps
            // listeners registered on it.
            mEzNetHelper = new EzNetHelper(host, port);
        }

        // 设置委托对象
        mEzNetHelper.setHelperDelegate(mNetDelegate);

        // 连接
        connect();

        // 注册网络状态监听器，在广播里启动连接
        if (mReceiver == null) {
            mReceiver = new NetStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on every init; the disconnect at the start of init unregisters the previous
        // registration.
        ctx.registerReceiver(mReceiver, filter);

        // Assigned after connect has started, replacing any earlier listener, including with null.
        mEzPush = listener;
    }

    /**
     * Returns -1 when no EzNetHelper exists or no network is available; otherwise it returns the
     * sequence number from EzNetHelper.send. The content is sent as DATA_TYPE_TEXT.
     */
    public static int push(String action, String content, int what, int timeout, EzNetRequestDelegate2 delegate) {
        int sn = -1;
        if (mEzNetHelper == null) {
            Log.i("socket err", "eznethelper is null");
            return -1;
        }

        EzRequest request = new EzRequest(action, content, what, 0, timeout, delegate);

        // 存在网络则发送
        if (NetworkUtils.isNetworkAvaliable(mContext)) {
            sn = mEzNetHelper.send(request);
        }

        return sn;
    }

    /**
     * 直接Push消息
     *
     * @param action
     * @param content
     * @param timeout
     * @param delegate
     * @return 序列号
     */
    public static int push(String action, String content, int timeout, EzNetRequestDelegate2 delegate) {
        int sn = -1;
        if (mEzNetHelper == null) {
            Log.i("socket err", "eznethelper is null");
            return -1;
        }

        // Uses what 100 and enp 0, the same defaults as the other overloads that take no what
        // value.
        EzRequest request = new EzRequest(action, content, 100, 0, timeout, delegate);

        // 存在网络则发送
        if (NetworkUtils.isNetworkAvaliable(mContext)) {
            sn = mEzNetHelper.send(request);
        }

        return sn;
    }

    public static int push(String action, String content, EzNetRequestDelegate2 delegate) {

        int sn = -1;
        if (mEzNetHelper == null) {
            Log.i("socket err", "eznethelper is null");
            return -1;
        }

        // The timeout defaults to 20 * 1000, that is 20000.
        EzRequest request = new EzRequest(action, content, 100, 0, 20 * 1000, delegate);

        // 存在网络则发送
        if (NetworkUtils.isNetworkAvaliable(mContext)) {
            sn = mEzNetHelper.send(request);
        }

        return sn;

    }

    /**
     * Model对象Push
     *
     * @param action   Action
     * @param model    Model
     * @param delegate 委托对象
     */
    public static int push(String action, EzMessage model, EzNetRequestDelegate2 delegate, int timeout) {
        int sn = -1;
        if (mEzNetHelper == null) {
            Log.i("socket err", "eznethelper is null");
            return -1;
        }

        // The last argument 0 selects DATA_TYPE_EZMESSAGE, so the model is sent as its protobuf
        // bytes.
        EzRequest request = new EzRequest(action, model, 100, 0, timeout, delegate, 0);

        // 存在网络则发送
        if (NetworkUtils.isNetworkAvaliable(mContext)) {
            sn = mEzNetHelper.send(request);
        }

        return sn;
    }


    public static void registAccountLoginedByOthersListener(EzNetDataListener listener) {
        registListener(ACTION_LOGIN_BY_OTHER, listener);
    }

    public static void registListener(String action, EzNetDataListener listener) {
        EzPushHelper.registListener(new IntentFilter(action), listener);
    }

    /**
     * Listeners live on the current EzNetHelper, so they are kept only while init reuses that
     * helper (same host and port).
     */
    public static void registListener(IntentFilter filter, EzNetDataListener listener) {
        if (mEzNetHelper == null) {
            Log.i("socket err", "EzNetHelper is null");
            return;
        }

        mEzNetHelper.registerListener(listener, filter);
    }

    public static void unRegistListener(EzNetDataListener listener) {
        if (mEzNetHelper == null) {
            Log.i("socket err", "EzNetHelper is null");
            return;
        }

        mEzNetHelper.unregisterListener(listener);
    }

    /**
     * Can be called before init; each step checks for null. Exceptions from stopping or
     * unregistering, such as unregistering a receiver that is not registered, are printed and
     * swallowed so the flags below are still reset.
     */
    public static void disconnect() {

        if (mEzNetHelper != null)
            mEzNetHelper.disconnect();

        try {
            // 停止连接服务
            Intent intent = new Intent("ez08.im.service.stop");
            if (mContext != null)
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            // 取消网络事件
            if (mReceiver != null)
                mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 重置标志
        bIsConnecting = false;
        bIsHandShaking = false;
    }

    private static String mSSID = "";

    /**
     * 握手是否成功
     *
     * @return true ,正常握手成功；false，未握手成功
     */
    public static boolean isHandShakeSuccess() {
        // Reports true only in STATE_HANDSHAKEED. With no helper it builds one from the saved host
        // and port and starts connecting, then still returns false for this call.
        boolean res = false;
        if (mEzNetHelper != null) {
            // 状态4：握手完成
            if (mEzNetHelper.getState() == EzNetHelper.STATE_HANDSHAKEED)
                res = true;
        } else {
            mEzNetHelper = new EzNetHelper(mHost, mPort);
            mEzNetHelper.setHelperDelegate(mNetDelegate);
            connect();
        }
        return res;
    }

    public static void startMsgService(Context context) {
        Intent msgIntent = new Intent(context, MessageService.class);
        context.startService(msgIntent);
    }

    /**
     * Turns the first response of a request into an Intent. It returns null for a null request or
     * one with no responses, and ignores any later response pieces.
     */
    public static Intent getResponseIntent(EzRequest request) {

        Intent in = null;

        if (request == null)
            return null;

        // 发给特定页面
        Vector<EzResponseData> vData = request.getResponseDatas();

        // 转型，取出数据
        if (vData != null && vData.size() > 0) {
            EzResponseData res = vData.get(0);
            EzMessage message = EzMessageFactory.CreateMessageObject(res.mData);

            in = IntentTools.messageToIntent(message);
        }

        return in;
    }

    // -----------------------------------
    // |--------| Socket连接回调
    // | IEzPush|
    // |--------|
    // -----------------------------------

    public interface IEzPush {
        void onShakeHandSuccess();

        void onShakeHandFail(int errorCode);
    }
}
