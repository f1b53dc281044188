// Stand-in for Firebase Instance ID: only the members this project calls. The token is made
// from a random UUID and kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * A restart gives a new token here; the SDK's token persists across restarts.
     */
    private final String token = "iid-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    private FirebaseInstanceId() {
    }

    public String getToken() {
        return token;
    }
}
