/*
 * Tells which edge the floating ball is on by comparing the x that FloatView saved under KEY_X
 * with half of the current screen width. The width is read on every call, so the answer follows
 * rotation. With no saved x the default 0 means the left side.
 */
package com.beltaren.gp.floats;

import android.app.Activity;

import com.beltaren.gp.utils.PrefsUtil;

/**
 * 浮球在屏幕哪一边：按FloatView保存的横坐标和当前屏幕宽度（横竖屏不同）判断
 */
public class OrientationHelper {

    static final String KEY_X = "floatX";

    private Activity activity;

    public OrientationHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isOnRightSide() {
        int x = (Integer) PrefsUtil.get(activity, KEY_X, 0);
        // On a 1080 px wide screen a ball stuck right at x = 984 gives 984 > 540, so right.
        return x > activity.getResources().getDisplayMetrics().widthPixels / 2;
    }
}
