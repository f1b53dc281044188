/*
 * Forwards messages to android.util.Log at each level under one fixed tag.
 */
package com.beltaren.gp.utils;

import android.util.Log;

public class LogUtil {
	public static final String LogVersion = "PLAYLOG_V3.1.0";
	/**
	 * Nothing shown changes this flag, so every call logs.
	 */
	private static boolean isDebug = true;

	public static void i(String msg) {
		if (isDebug) {
			Log.i(LogVersion, msg);
		}
	}

	public static void e(String msg) {
		if (isDebug) {
			Log.e(LogVersion, msg);
		}
	}

	public static void v(String msg) {
		if (isDebug) {
			Log.v(LogVersion, msg);
		}
	}

	public static void d(String msg) {
		if (isDebug) {
			Log.d(LogVersion, msg);
		}
	}

	public static void w(String msg) {
		if (isDebug) {
			Log.w(LogVersion, msg);
		}
	}

}
