package com.ez08.module.chat.agora.model;

/**
 * Engine callbacks the call screens receive through MyEngineEventHandler. They arrive on the
 * engine's thread. onExtraCallback carries the other events by type, see MyEngineEventHandler.
 */
public interface AGEventHandler {

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onExtraCallback(int type, Object... data);
}
