/*
 * Global click debounce shared by all callers, since the last-call time is static.
 */
package com.eltator.game.sdk.utils;

public class IsFastClickUtils {

    private static long sLastClickTime;

    /**
     * 距上次调用不足 interval 毫秒时返回 true
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        // The first call returns false because the stamp is 0. Every call moves the stamp, so with
        // interval 500, calls at 0, 300 and 700 ms return false, true, true.
        boolean fast = sLastClickTime != 0 && now - sLastClickTime < interval;
        sLastClickTime = now;
        return fast;
    }
}
