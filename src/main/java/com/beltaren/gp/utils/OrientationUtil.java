/*
 * Reports whether the context's current configuration is landscape; any other orientation,
 * including undefined, gives false.
 */
package com.beltaren.gp.utils;

import android.content.Context;
import android.content.res.Configuration;

public class OrientationUtil {
	public static boolean isLandscape(Context ctx) {
        Configuration configuration = ctx.getResources().getConfiguration();
        if (Configuration.ORIENTATION_LANDSCAPE == configuration.orientation) {
            return true;
        }
        return false;
    }
}
