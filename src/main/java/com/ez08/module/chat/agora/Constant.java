package com.ez08.module.chat.agora;

import io.agora.rtc.RtcEngine;

public class Constant {

    /**
     * The Agora SDK version, or "undefined" when the SDK's native library cannot be loaded.
     */
    public static final String MEDIA_SDK_VERSION;

    static {
        String sdk = "undefined";
        try {
            sdk = RtcEngine.getSdkVersion();
        } catch (Throwable e) {
        }
        MEDIA_SDK_VERSION = sdk;
    }
}
