package com.ez08.module.chat.agora.model;

/**
 * The engine's current channel (null when none) and the local uid used to preview and join.
 */
public class EngineConfig {

    public String mChannel;

    public int mUid;
}
