package com.talratia.inzboiehjo.zihghtz.util;

/**
 * Guards against repeated taps across the app.
 */
public class ClickUtils {
    private static long lastClickTime;

    /** True when called within 500 ms of the last call that returned false. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
