/*
 * Turns a burst of quick taps into a single click. Every tap restarts the gap, so only a tap that
 * comes at least BURST_GAP ms after the previous tap starts a new burst. Taps at 1000, 1300, 1700
 * and 2300 ms fire at 1000 and 2300 only.
 */
package com.beltaren.gp.floats;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：连续快速点击只算一次，间隔不足BURST_GAP的点击都算同一次
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final long BURST_GAP = 500;

    /**
     * Starting one gap in the past lets the very first tap through, since elapsedRealtime is never
     * negative.
     */
    private long lastTapTime = -BURST_GAP;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        boolean newBurst = now - lastTapTime >= BURST_GAP;
        // The time is updated even for ignored taps; this is what makes a steady stream of quick
        // taps count once.
        lastTapTime = now;
        if (newBurst) {
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
