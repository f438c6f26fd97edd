package com.ez08.module.chat.agora.model;

/**
 * The last call's settings, kept for the whole application in EZApplication.mVideoSettings.
 * mEncryptionModeIndex indexes the encryption_mode_values array.
 */
public class CurrentUserSettings {

    public String mChannelName;

    public String mEncryptionKey;

    public int mEncryptionModeIndex;
}
