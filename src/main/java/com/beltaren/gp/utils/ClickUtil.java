/*
 * Debounces taps per view with two independent windows, 500 ms for isFastClick and 1000 ms for
 * isFastDoubleClick, each remembering only the last view id and time. The time is updated even
 * when a tap is rejected, so tapping one view every 400 ms keeps returning true; tapping a
 * different view resets the check.
 */
package com.beltaren.gp.utils;

import android.os.SystemClock;

public class ClickUtil {

    private static final long FAST_CLICK_TIME = 500;
    private static final long FAST_DOUBLE_CLICK_TIME = 1000;

    private static int lastClickId = -1;
    private static long lastClickTime;
    private static int lastDoubleClickId = -1;
    private static long lastDoubleClickTime;

    /** True when the same view was tapped again within half a second. */
    public static synchronized boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = viewId == lastClickId && now - lastClickTime < FAST_CLICK_TIME;
        lastClickId = viewId;
        lastClickTime = now;
        return fast;
    }

    /** True when the same view was tapped again within a second. */
    public static synchronized boolean isFastDoubleClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = viewId == lastDoubleClickId && now - lastDoubleClickTime < FAST_DOUBLE_CLICK_TIME;
        lastDoubleClickId = viewId;
        lastDoubleClickTime = now;
        return fast;
    }
}
