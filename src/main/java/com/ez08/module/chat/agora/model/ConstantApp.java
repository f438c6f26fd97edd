package com.ez08.module.chat.agora.model;

import io.agora.rtc.IRtcEngineEventHandler;

public class ConstantApp {

    /**
     * Video profiles from the smallest up; the call screens default to index 2 (240p).
     */
    public static int[] VIDEO_PROFILES = new int[]{
            IRtcEngineEventHandler.VideoProfile.VIDEO_PROFILE_120P,
            IRtcEngineEventHandler.VideoProfile.VIDEO_PROFILE_180P,
            IRtcEngineEventHandler.VideoProfile.VIDEO_PROFILE_240P,
            IRtcEngineEventHandler.VideoProfile.VIDEO_PROFILE_360P,
            IRtcEngineEventHandler.VideoProfile.VIDEO_PROFILE_480P,
            IRtcEngineEventHandler.VideoProfile.VIDEO_PROFILE_720P};
}
