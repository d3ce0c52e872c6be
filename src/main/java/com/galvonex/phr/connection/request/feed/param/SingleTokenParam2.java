/*
 * Builds a one-key JSON body from the app token and keeps the serialized string for later calls.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access_token:  (X)
 * ap_token: app token (O)
 * json example:
 * {“ap_token”:”<Token>”}
 */

public class SingleTokenParam2 implements RequestParam {
    private String apToken = "";

    private String cachedJson = "";

    public SingleTokenParam2(String apToken) {
        this.apToken = apToken;
    }

    @Override
    public RequestParam clone() {
        return new SingleTokenParam2(apToken);
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {
        // A non-empty cache wins; apToken cannot change after construction, so the stored text
        // matches it.
        if (cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned only when JSONObject throws; the cache stays empty, so the next call rebuilds.
        return "";
    }
}
