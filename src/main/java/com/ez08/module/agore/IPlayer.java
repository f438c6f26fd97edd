package com.ez08.module.agore;

/**
 * Events of a VideoPlayer, delivered on the main thread.
 */
public interface IPlayer {

    /**
     * The local video view is ready (getLocalViewByUid).
     */
    void onInitSuccess();

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    /**
     * Time in the call so far, as UtilTools.secToTime formats it.
     */
    void onLastTime(String time);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserMuteVideo(int uid, boolean muted);
}
