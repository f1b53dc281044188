/*
 * A static accessor for the OS release version that needs no Context.
 */
package com.beltaren.gp.utils;

import android.os.Build;

/**
 * Returns the Android release version string (Build.VERSION.RELEASE).
 */
public class SystemUtil {
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
}
