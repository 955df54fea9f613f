// Stand-in for com.facebook.GraphResponse (Facebook SDK, not available here). Every response is an
// error without a JSON body.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return null;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: null, error: " + error + "}";
    }
}
