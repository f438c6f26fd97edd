/*
 * Wraps one IRtcEngineEventHandler, mRtcEventHandler, which the engine is created with. Each
 * engine callback walks the registered handlers and calls either the matching method or
 * notifyExtra with a type code. Handlers are the keys of a ConcurrentHashMap used as a set, so
 * registering twice keeps one entry. Screens can add or remove themselves while an event is being
 * delivered without a ConcurrentModificationException.
 */
package com.ez08.module.chat.agora.model;

import android.content.Context;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Passes the engine's events to every registered AGEventHandler. Events without a method of
 * their own go through onExtraCallback with one of the EVENT_TYPE values and these data:
 * 3 (uid, byte[] message), 6 and 7 (uid, muted) for video and audio, 8 (AudioVolumeInfo[]),
 * 9 (error code, description), 10 (RemoteVideoStats), 13 (3 = connection lost),
 * 19 (seconds in the call), 20 (uid of a user who joined).
 */
public class MyEngineEventHandler {

    /**
     * Screens switch on these values in onExtraCallback, so changing one misroutes that event.
     */
    private static final int EVENT_TYPE_ON_DATA_CHANNEL_MSG = 3;
    private static final int EVENT_TYPE_ON_USER_VIDEO_MUTED = 6;
    private static final int EVENT_TYPE_ON_USER_AUDIO_MUTED = 7;
    private static final int EVENT_TYPE_ON_SPEAKER_STATS = 8;
    private static final int EVENT_TYPE_ON_AGORA_MEDIA_ERROR = 9;
    private static final int EVENT_TYPE_ON_USER_VIDEO_STATS = 10;
    private static final int EVENT_TYPE_ON_APP_ERROR = 13;
    private static final int EVENT_TYPE_ON_CALL_DURATION = 19;
    private static final int EVENT_TYPE_ON_USER_JOINED = 20;

    /**
     * Sent as the data of type 13 when the connection is lost.
     */
    private static final int APP_ERROR_NO_NETWORK_CONNECTION = 3;

    private final Context mContext;
    private final EngineConfig mConfig;

    /**
     * The Integer values are always 0; only the keys matter.
     */
    private final ConcurrentHashMap<AGEventHandler, Integer> mEventHandlerList = new ConcurrentHashMap<>();

    public MyEngineEventHandler(Context ctx, EngineConfig config) {
        this.mContext = ctx;
        this.mConfig = config;
    }

    public void addEventHandler(AGEventHandler handler) {
        this.mEventHandlerList.put(handler, 0);
    }

    public void removeEventHandler(AGEventHandler handler) {
        this.mEventHandlerList.remove(handler);
    }

    private void notifyExtra(int type, Object... data) {
        // The map's iterator is weakly consistent, so a handler removed during delivery may still
        // get this event.
        Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
        while (it.hasNext()) {
            it.next().onExtraCallback(type, data);
        }
    }

    /**
     * Package-visible so WorkerThread can pass it to RtcEngine.create; its callbacks run on the
     * engine's thread, not the main thread.
     */
    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // The uid is boxed into the varargs array, so handlers read data[0] as an Integer.
            notifyExtra(EVENT_TYPE_ON_USER_JOINED, uid);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onUserOffline(uid, reason);
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            notifyExtra(EVENT_TYPE_ON_USER_VIDEO_MUTED, uid, muted);
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            notifyExtra(EVENT_TYPE_ON_USER_AUDIO_MUTED, uid, muted);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            // A null speaker array is dropped rather than delivered as a null payload.
            if (speakers == null) {
                return;
            }
            // Cast to Object so the array arrives as data[0]; without the cast the
            // AudioVolumeInfo[] would itself become the varargs array.
            notifyExtra(EVENT_TYPE_ON_SPEAKER_STATS, (Object) speakers);
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            notifyExtra(EVENT_TYPE_ON_USER_VIDEO_STATS, stats);
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            notifyExtra(EVENT_TYPE_ON_DATA_CHANNEL_MSG, uid, data);
        }

        @Override
        public void onError(int err) {
            // The description is looked up here, so handlers get the code as data[0] and the text
            // as data[1].
            notifyExtra(EVENT_TYPE_ON_AGORA_MEDIA_ERROR, err, RtcEngine.getErrorDescription(err));
        }

        @Override
        public void onConnectionLost() {
            notifyExtra(EVENT_TYPE_ON_APP_ERROR, APP_ERROR_NO_NETWORK_CONNECTION);
        }

        /**
         * Reported about every two seconds while in a channel; totalDuration is in seconds.
         */
        @Override
        public void onRtcStats(RtcStats stats) {
            notifyExtra(EVENT_TYPE_ON_CALL_DURATION, stats.totalDuration);
        }
    };
}
