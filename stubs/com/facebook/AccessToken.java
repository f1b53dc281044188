// Stand-in for the Facebook SDK's AccessToken: only the members this project calls. A token is
// made by a test or the example for an account it signs in; it carries that user's profile,
// which GraphRequest answers from. Tokens do not expire.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final JSONObject profile;

    public AccessToken(String token, String userId) {
        this(token, userId, new JSONObject());
    }

    /** A token whose Graph profile holds the given fields; "id" is always the user id. */
    public AccessToken(String token, String userId, JSONObject profile) {
        this.token = token;
        this.userId = userId;
        try {
            this.profile = new JSONObject(profile.toString()).put("id", userId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        // Held only in this static field; it is not persisted or broadcast as the SDK's current
        // token is, so it is gone after a restart.
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return false;
    }

    JSONObject getProfile() {
        return profile;
    }
}
