/*
 * Stand-in for Agora's io.agora.rtc.IRtcEngineEventHandler (full-sdk): the engine's callbacks, each
 * doing nothing unless overridden. Only the callbacks and types the app uses.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class VideoProfile {
        public static final int VIDEO_PROFILE_120P = 0;
        public static final int VIDEO_PROFILE_180P = 10;
        public static final int VIDEO_PROFILE_240P = 20;
        public static final int VIDEO_PROFILE_360P = 30;
        public static final int VIDEO_PROFILE_480P = 40;
        public static final int VIDEO_PROFILE_720P = 50;
    }

    /**
     * Agora's AudioVolumeInfo also carries the speaker's volume; this stub has only uid.
     */
    public static class AudioVolumeInfo {
        public int uid;
    }

    /**
     * Agora's RemoteVideoStats carries the remote stream's figures; this stub has no fields.
     */
    public static class RemoteVideoStats {
    }

    public static class RtcStats {
        /** Seconds since the channel was joined. */
        public int totalDuration;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }

    public void onError(int err) {
    }

    public void onConnectionLost() {
    }

    public void onRtcStats(RtcStats stats) {
    }
}
