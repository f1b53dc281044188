// Stand-in for the AppsFlyer SDK: only the members this project calls; records events locally
// (kept in a list and logged with android.util.Log) instead of sending them.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<String> trackedEvents = Collections.synchronizedList(new ArrayList<String>());

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    private AppsFlyerLib() {
    }

    /** An id made once with UUID and kept in the app's SharedPreferences. */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public void setAndroidIdData(String androidId) {
        Log.d(TAG, "android id " + androidId);
    }

    public void setDebugLog(boolean debug) {
        Log.d(TAG, "debug log " + debug);
    }

    /**
     * The real AppsFlyerLib applies this code to later revenue events; here it is only logged and
     * is not added to tracked events.
     */
    public void setCurrencyCode(String currencyCode) {
        Log.d(TAG, "currency " + currencyCode);
    }

    /**
     * The real SDK attaches this id to later events; here it is only logged and never appears in
     * getTrackedEvents.
     */
    public void setCustomerUserId(String userId) {
        Log.d(TAG, "customer user id " + userId);
    }

    /** Records the event as "name {values}". */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String event = eventName + " " + new HashMap<String, Object>(eventValues);
        trackedEvents.add(event);
        Log.i(TAG, "event " + event);
    }

    /** The events tracked so far in this process, oldest first, for tests. */
    public List<String> getTrackedEvents() {
        synchronized (trackedEvents) {
            return new ArrayList<String>(trackedEvents);
        }
    }
}
