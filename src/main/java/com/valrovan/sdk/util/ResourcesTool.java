/*
 * Lazily created singleton that resolves resource ids by name in the app's package.
 */
package com.valrovan.sdk.util;

import android.content.Context;

/**
 * 按名字取本应用的资源 id (布局, 图片, 控件)
 */
public class ResourcesTool {
    private static ResourcesTool instance;
    private Context mContext;

    public static ResourcesTool getInstance(Context context) {
        if (instance == null)
            instance = new ResourcesTool();
        // Every call replaces the stored context with the application context of the latest
        // caller.
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    public int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public int getDrawable(String name) {
        return getIdentifier(name, "drawable");
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    private int getIdentifier(String name, String type) {
        // Resources.getIdentifier returns 0 when no resource of that name and type exists.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
