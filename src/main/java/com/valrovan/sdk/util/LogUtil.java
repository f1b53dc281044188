/*
 * Writes info and error logs to Logcat only when Constant.DEBUG is true; otherwise the messages
 * are discarded.
 */
package com.valrovan.sdk.util;

import android.util.Log;

import com.valrovan.sdk.common.Constant;

public class LogUtil {

    public static void i(String tag, String msg) {
        if (Constant.DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Constant.DEBUG) {
            Log.e(tag, msg);
        }
    }
}
