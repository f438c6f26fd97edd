/*
 * Stand-in for Agora's io.agora.rtc.Constants (full-sdk), whose engine needs a native media library
 * the JVM cannot load. Only the values the app and the stand-in engine use.
 */
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int USER_OFFLINE_QUIT = 0;
}
