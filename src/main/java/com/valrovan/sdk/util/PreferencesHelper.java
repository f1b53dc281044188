/*
 * Thin wrapper over one private SharedPreferences file chosen by name.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以文件名区分的SharedPreferences读写
 */
public class PreferencesHelper {

    private SharedPreferences mPreference;

    public PreferencesHelper(Context context, String name) {
        mPreference = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreference() {
        return mPreference;
    }

    public String getString(String key, String defValue) {
        return mPreference.getString(key, defValue);
    }

    public boolean setString(String key, String value) {
        // commit writes synchronously and returns whether the write succeeded, so callers see the
        // result at once.
        return mPreference.edit().putString(key, value).commit();
    }

    public boolean removeKey(String key) {
        // Removing a key that is not present still commits and leaves the stored values unchanged.
        return mPreference.edit().remove(key).commit();
    }
}
