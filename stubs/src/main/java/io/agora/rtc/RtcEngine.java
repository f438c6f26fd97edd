/*
 * Stand-in for Agora's io.agora.rtc.RtcEngine (full-sdk 3.4.0), whose engine needs a native media
 * library the JVM cannot load. It carries no sound or picture. It keeps the channels of this process:
 * a join is reported to the joiner (onJoinChannelSuccess) and to the members already there
 * (onUserJoined, and onFirstRemoteVideoDecoded when the joiner's video is on), and the joiner is told
 * of them the same way; a leave is reported to the others (onUserOffline), and muting the microphone
 * too (onUserMuteAudio). While in a channel it reports onRtcStats every two seconds. Only the members
 * the app calls.
 */
package io.agora.rtc;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RtcEngine {

    private static final int ERR_INVALID_ARGUMENT = 2;
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static RtcEngine sEngine;

    private final IRtcEngineEventHandler mHandler;
    private boolean mVideo;
    private String mChannel;
    private int mUid;
    private Timer mStats;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new Exception("no context or app id");
        }
        sEngine = new RtcEngine(handler);
        return sEngine;
    }

    public static synchronized void destroy() {
        if (sEngine != null) {
            sEngine.leaveChannel();
            sEngine = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static String getErrorDescription(int err) {
        return "error " + err;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int enableVideo() {
        mVideo = true;
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int setEncryptionMode(String mode) {
        return 0;
    }

    public int setEncryptionSecret(String secret) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    /**
     * A uid of 0 gets a random one. Joining while in a channel leaves it first.
     */
    public int joinChannel(String token, String channel, String optionalInfo, int uid) {
        if (TextUtils.isEmpty(channel)) {
            return -ERR_INVALID_ARGUMENT;
        }
        leaveChannel();
        synchronized (CHANNELS) {
            mChannel = channel;
            mUid = uid != 0 ? uid : new Random().nextInt(Integer.MAX_VALUE) + 1;
            List<RtcEngine> members = CHANNELS.get(channel);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channel, members);
            }
            mHandler.onJoinChannelSuccess(channel, mUid, 0);
            for (RtcEngine other : members) {
                other.meet(this);
                meet(other);
            }
            members.add(this);
            final long joined = System.currentTimeMillis();
            mStats = new Timer(true);
            mStats.schedule(new TimerTask() {
                @Override
                public void run() {
                    IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
                    stats.totalDuration = (int) ((System.currentTimeMillis() - joined) / 1000);
                    mHandler.onRtcStats(stats);
                }
            }, 2000, 2000);
        }
        return 0;
    }

    private void meet(RtcEngine other) {
        mHandler.onUserJoined(other.mUid, 0);
        if (other.mVideo) {
            mHandler.onFirstRemoteVideoDecoded(other.mUid, 0, 0, 0);
        }
    }

    public int leaveChannel() {
        synchronized (CHANNELS) {
            if (mChannel == null) {
                return 0;
            }
            mStats.cancel();
            List<RtcEngine> members = CHANNELS.get(mChannel);
            members.remove(this);
            for (RtcEngine other : members) {
                other.mHandler.onUserOffline(mUid, Constants.USER_OFFLINE_QUIT);
            }
            if (members.isEmpty()) {
                CHANNELS.remove(mChannel);
            }
            mChannel = null;
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        synchronized (CHANNELS) {
            if (mChannel != null) {
                for (RtcEngine other : CHANNELS.get(mChannel)) {
                    if (other != this) {
                        other.mHandler.onUserMuteAudio(mUid, muted);
                    }
                }
            }
        }
        return 0;
    }
}
