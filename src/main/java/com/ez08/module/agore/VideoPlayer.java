package com.ez08.module.agore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.ez08.EZApplication;
import com.ez08.module.chat.agora.model.AGEventHandler;
import com.ez08.module.chat.agora.model.ConstantApp;
import com.ez08.module.chat.agora.model.WorkerThread;
import com.ez08.tools.UtilTools;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;

/**
 * A video call in one channel, on the application's Agora worker thread. It makes the video views
 * of the local and the remote users and reports the call's events to its IPlayer on the main
 * thread.
 */
public class VideoPlayer implements AGEventHandler {

    private static final int EVENT_TYPE_ON_USER_VIDEO_MUTED = 6;
    private static final int EVENT_TYPE_ON_CALL_DURATION = 19;
    private static final int EVENT_TYPE_ON_USER_JOINED = 20;

    private Context mContext;
    private WorkerThread mWorker;
    private IPlayer mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private HashMap<Integer, SurfaceView> mViews = new HashMap<>();
    private String mChannel;
    private int mLocalUid;

    public VideoPlayer(Context context) {
        this.mContext = context;
    }

    /**
     * Starts the camera preview for the local uid and joins the channel.
     */
    public void init(String channel, int uid) {
        mChannel = channel;
        mLocalUid = uid;
        EZApplication app = (EZApplication) mContext.getApplicationContext();
        app.initWorkerThread();
        mWorker = app.getWorkerThread();
        mWorker.eventHandler().addEventHandler(this);

        mWorker.configEngine(ConstantApp.VIDEO_PROFILES[2], null, null);
        SurfaceView local = RtcEngine.CreateRendererView(mContext.getApplicationContext());
        mViews.put(uid, local);
        mWorker.preview(true, local, uid);
        mWorker.joinChannel(channel, uid);
    }

    public void setPLayerLintener(IPlayer listener) {
        this.mListener = listener;
    }

    public SurfaceView getLocalViewByUid(int uid) {
        return mViews.get(uid);
    }

    /**
     * The first call for a uid makes its view and binds the remote video to it.
     */
    public SurfaceView getRemoteViewByUid(int uid) {
        SurfaceView view = mViews.get(uid);
        if (view == null) {
            view = RtcEngine.CreateRendererView(mContext.getApplicationContext());
            mViews.put(uid, view);
            RtcEngine engine = mWorker.getRtcEngine();
            if (engine != null) {
                engine.setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            }
        }
        return view;
    }

    /**
     * Leaves the channel, stops the preview and forgets the views.
     */
    public void destory() {
        if (mWorker == null) {
            return;
        }
        mWorker.eventHandler().removeEventHandler(this);
        mWorker.leaveChannel(mChannel);
        mWorker.preview(false, null, mLocalUid);
        mViews.clear();
        mListener = null;
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, final int elapsed) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
                }
            }
        });
    }

    /**
     * The local view is ready once the channel is joined: onInitSuccess comes first.
     */
    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInitSuccess();
                    mListener.onJoinChannelSuccess(channel, uid, elapsed);
                }
            }
        });
    }

    @Override
    public void onUserOffline(final int uid, final int reason) {
        post(new Runnable() {
            @Override
            public void run() {
                mViews.remove(uid);
                if (mListener != null) {
                    mListener.onUserOffline(uid, reason);
                }
            }
        });
    }

    @Override
    public void onExtraCallback(final int type, final Object... data) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                switch (type) {
                    case EVENT_TYPE_ON_USER_VIDEO_MUTED:
                        mListener.onUserMuteVideo((int) data[0], (boolean) data[1]);
                        break;
                    case EVENT_TYPE_ON_CALL_DURATION:
                        mListener.onLastTime(UtilTools.secToTime((int) data[0]));
                        break;
                    case EVENT_TYPE_ON_USER_JOINED:
                        mListener.onUserJoined((int) data[0], 0);
                        break;
                }
            }
        });
    }
}
