// Stand-in for Firebase Remote Config: only the members this project calls. There is no
// server: the active values are the defaults read from the app's xml resource
// (<defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>), over which
// fetchAndActivate puts the values set as the console's (setRemoteValue, a test's own call).
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new ConcurrentHashMap<>();
    private final Map<String, String> remote = new ConcurrentHashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    private FirebaseRemoteConfig() {
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(true, null);
    }

    /** Reads the defaults from the xml resource of the running application. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        // Defaults share one map with the activated values, so reading defaults
                        // after fetchAndActivate overwrites console values; the SDK keeps defaults
                        // apart and prefers the activated ones.
                        values.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
            return new Task<>(true, null);
        } catch (Exception e) {
            Log.w("FirebaseRemoteConfig", "defaults not read from resource " + resourceId, e);
            return new Task<>(false, null);
        }
    }

    /** Stands for a value set in the Firebase console: the next fetchAndActivate makes it active. */
    public void setRemoteValue(String key, String value) {
        remote.put(key, value);
    }

    /** Activates the console's values; the result tells whether they changed the active ones. */
    public Task<Boolean> fetchAndActivate() {
        boolean updated = !values.entrySet().containsAll(remote.entrySet());
        values.putAll(remote);
        return new Task<>(true, updated);
    }

    public boolean getBoolean(String key) {
        String value = values.get(key);
        return value != null && value.matches("(?i)1|true|t|yes|y|on");
    }
}
