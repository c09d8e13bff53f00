package com.talratia.inzboiehjo.zihghtz.util;

public class ClickUtils {
    private static long lastClickTime;

    /** True for a click within 500 ms of the last one that went through. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
