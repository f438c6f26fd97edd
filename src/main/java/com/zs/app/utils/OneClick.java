package com.zs.app.utils;

/**
 * The last click time of one named event, for AntiShake.
 */
public class OneClick {

    /** Clicks closer together than this count as a repeat. */
    private static final long CLICK_DELAY_MS = 1000;

    private final String methodName;
    private long lastTime;

    public OneClick(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * true when the event repeats within CLICK_DELAY_MS; otherwise records it and returns false.
     */
    public boolean check() {
        long now = System.currentTimeMillis();
        if (lastTime != 0 && now - lastTime < CLICK_DELAY_MS) {
            return true;
        }
        lastTime = now;
        return false;
    }
}
