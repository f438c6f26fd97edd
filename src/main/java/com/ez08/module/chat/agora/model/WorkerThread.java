/*
 * The caller starts the thread and must call waitForReady before anything else, since the handler
 * exists only once run has set up the looper. Each public engine method checks whether it is
 * running on this thread. If not, it wraps its arguments in a Message for WorkerThreadHandler,
 * which unpacks them and calls the same method again on the worker, where the engine work is done.
 * Calls therefore run one at a time, in the order sent. exit destroys the engine, quits the looper
 * and detaches the handler.
 */
package com.ez08.module.chat.agora.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.ez08.module.auth.EzAuthHelper;

import com.zs.app.R;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Owns the application's RtcEngine and runs the engine calls on its own looper thread. Calls
 * from other threads are posted to it. The engine is created when the thread starts, with the
 * app id of the string resource agora_app_id; if it cannot be created the calls are dropped.
 */
public class WorkerThread extends Thread {

    private static final String TAG = "WorkerThread";

    /**
     * handleMessage tells the actions apart by these codes, so they must stay distinct.
     */
    private static final int ACTION_WORKER_THREAD_QUIT = 0x1010;
    private static final int ACTION_WORKER_JOIN_CHANNEL = 0x2010;
    private static final int ACTION_WORKER_LEAVE_CHANNEL = 0x2011;
    private static final int ACTION_WORKER_CONFIG_ENGINE = 0x2012;
    private static final int ACTION_WORKER_PREVIEW = 0x2014;

    private final Context mContext;

    /**
     * Created in run on the worker thread, so it is bound to that thread's looper; null until
     * then.
     */
    private WorkerThreadHandler mWorkerHandler;

    /**
     * Volatile so the flag set in run is seen by the thread polling in waitForReady.
     */
    private volatile boolean mReady;

    /**
     * Written only on the worker thread; getRtcEngine may read it from others.
     */
    private RtcEngine mRtcEngine;

    private final EngineConfig mEngineConfig;

    private final MyEngineEventHandler mEngineEventHandler;

    /**
     * Holds the thread in a field that release can clear, so messages still queued after exit are
     * ignored.
     */
    private static final class WorkerThreadHandler extends Handler {

        private WorkerThread mWorkerThread;

        WorkerThreadHandler(WorkerThread thread) {
            this.mWorkerThread = thread;
        }

        public void release() {
            mWorkerThread = null;
        }

        @Override
        public void handleMessage(Message msg) {
            // Null after release during exit, so any later message does nothing.
            if (this.mWorkerThread == null) {
                return;
            }

            switch (msg.what) {
                case ACTION_WORKER_THREAD_QUIT:
                    mWorkerThread.exit();
                    break;
                case ACTION_WORKER_JOIN_CHANNEL:
                    // Arrays are unpacked in the order the sending method built them; the Integer
                    // and Boolean casts unbox the values boxed there.
                    Object[] join = (Object[]) msg.obj;
                    mWorkerThread.joinChannel((String) join[0], (Integer) join[1]);
                    break;
                case ACTION_WORKER_LEAVE_CHANNEL:
                    mWorkerThread.leaveChannel((String) msg.obj);
                    break;
                case ACTION_WORKER_CONFIG_ENGINE:
                    Object[] config = (Object[]) msg.obj;
                    mWorkerThread.configEngine((Integer) config[0], (String) config[1], (String) config[2]);
                    break;
                case ACTION_WORKER_PREVIEW:
                    Object[] preview = (Object[]) msg.obj;
                    mWorkerThread.preview((Boolean) preview[0], (SurfaceView) preview[1], (Integer) preview[2]);
                    break;
            }
        }
    }

    public WorkerThread(Context context) {
        this.mContext = context;
        this.mEngineConfig = new EngineConfig();
        // The event handler shares this same EngineConfig instance.
        this.mEngineEventHandler = new MyEngineEventHandler(mContext, mEngineConfig);
    }

    /**
     * Blocks until run() has set up the looper and tried to create the engine.
     */
    public final void waitForReady() {
        // Polls every 20 ms; an interrupt is printed and the wait goes on, so this returns only
        // once mReady is true.
        while (!mReady) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        mWorkerHandler = new WorkerThreadHandler(this);
        // mReady is set in finally so waiters are released even if setup throws.
        try {
            ensureRtcEngineReadyLock();
        } finally {
            mReady = true;
        }
        // Blocks here, handling messages, until exit quits the looper.
        Looper.loop();
    }

    /**
     * Creates the engine only when it is missing, so a failed creation is tried again by each
     * later call; returns null while creation keeps failing.
     */
    private RtcEngine ensureRtcEngineReadyLock() {
        if (mRtcEngine == null) {
            try {
                mRtcEngine = RtcEngine.create(mContext, mContext.getString(R.string.agora_app_id), mEngineEventHandler.mRtcEventHandler);
                mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
                mRtcEngine.enableVideo();
                // Volume reports come every 200 ms with smoothing 3, and reach the screens as
                // event type 8.
                mRtcEngine.enableAudioVolumeIndication(200, 3, false);
            } catch (Throwable e) {
                Log.e(TAG, "RtcEngine not created", e);
                mRtcEngine = null;
            }
        }
        return mRtcEngine;
    }

    private boolean isOnWorker() {
        return Thread.currentThread() == this;
    }

    /**
     * The local uid becomes the signed-in user's uid at once, so the preview and join that
     * follow use it; the engine settings are applied on the worker thread. The encryption
     * applies only when a key is given.
     */
    public final void configEngine(int vProfile, String encryptionKey, String encryptionMode) {
        if (!isOnWorker()) {
            String uid = EzAuthHelper.getUid();
            if (!TextUtils.isEmpty(uid)) {
                // parseInt throws for a uid that is not a decimal int, for example one above
                // 2147483647.
                mEngineConfig.mUid = Integer.parseInt(uid);
            }
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_CONFIG_ENGINE;
            // Boxed in the order handleMessage reads them: profile, key, mode.
            envelop.obj = new Object[]{vProfile, encryptionKey, encryptionMode};
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        if (ensureRtcEngineReadyLock() == null) {
            return;
        }
        // The true argument swaps the profile's width and height.
        mRtcEngine.setVideoProfile(vProfile, true);
        // A null or empty key leaves the encryption settings as they were.
        if (!TextUtils.isEmpty(encryptionKey)) {
            mRtcEngine.setEncryptionMode(encryptionMode);
            mRtcEngine.setEncryptionSecret(encryptionKey);
        }
    }

    /**
     * Starting shows the local camera in view for uid; stopping ends the preview.
     */
    public final void preview(boolean start, SurfaceView view, int uid) {
        if (!isOnWorker()) {
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_PREVIEW;
            envelop.obj = new Object[]{start, view, uid};
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        if (ensureRtcEngineReadyLock() == null) {
            return;
        }
        if (start) {
            // Hidden mode fills the view, cropping whatever does not fit.
            mRtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            mRtcEngine.startPreview();
        } else {
            mRtcEngine.stopPreview();
        }
    }

    public final void joinChannel(final String channel, int uid) {
        if (!isOnWorker()) {
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_JOIN_CHANNEL;
            envelop.obj = new Object[]{channel, uid};
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        if (ensureRtcEngineReadyLock() == null) {
            return;
        }
        // Joins with no token and empty optional info; the channel is recorded as soon as the join
        // is requested, before it succeeds.
        mRtcEngine.joinChannel(null, channel, "", uid);
        mEngineConfig.mChannel = channel;
    }

    public final void leaveChannel(String channel) {
        if (!isOnWorker()) {
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_LEAVE_CHANNEL;
            envelop.obj = channel;
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        // Leaving does not create the engine; with none, only the recorded channel is cleared.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        mEngineConfig.mChannel = null;
    }

    public final EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    /**
     * Null when the engine could not be created.
     */
    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    /**
     * Destroys the engine and ends the thread's looper.
     */
    public final void exit() {
        if (!isOnWorker()) {
            mWorkerHandler.sendEmptyMessage(ACTION_WORKER_THREAD_QUIT);
            return;
        }

        // Marks the worker as not ready before the tear-down.
        mReady = false;
        if (mRtcEngine != null) {
            // RtcEngine.destroy is static and destroys the engine instance created in
            // ensureRtcEngineReadyLock.
            RtcEngine.destroy();
            mRtcEngine = null;
        }
        Looper.myLooper().quit();
        // Detaches the thread from the handler, so a message that still reaches it does nothing.
        mWorkerHandler.release();
    }
}
