// Stand-in for the Facebook SDK's GraphResponse: only the member this project calls.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    /** The answered object, or null when the request had no valid token. */
    public JSONObject getJSONObject() {
        return object;
    }
}
