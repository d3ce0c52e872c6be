/*
 * Produces the two-token JSON body ("ap_token", "Access_token") from values fixed at construction
 * and keeps the string for reuse.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";

    private String cachedJson = "";

    public RecordParam(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    /**
     * Creates a new instance from the same two tokens; the cached JSON is not carried over.
     */
    @Override
    public RequestParam clone() {
        return new RecordParam(apToken, accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {
        if (cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned only after a JSONException, which is printed; callers get an empty string
        // rather than an exception.
        return "";
    }
}
