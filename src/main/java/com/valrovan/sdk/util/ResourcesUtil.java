/*
 * Process-wide lookup of resource ids by name in the app package, created once by init.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 按名称查找资源id（应用包名下的R），需先init
 */
public class ResourcesUtil {

    private static ResourcesUtil sInstance;

    private Context mContext;

    private ResourcesUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        // Only the first init keeps its context; later calls do nothing.
        if (sInstance == null) {
            sInstance = new ResourcesUtil(context);
        }
    }

    public static ResourcesUtil get() {
        // Returns null until init has run, so callers must call init first, as OkHttpAsyncTask's
        // constructor does.
        return sInstance;
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public int getString(String name) {
        return getIdentifier(name, "string");
    }

    public int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    private int getIdentifier(String name, String type) {
        return getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
