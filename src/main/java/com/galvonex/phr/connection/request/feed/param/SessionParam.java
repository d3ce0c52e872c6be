/*
 * Turns the two tokens into a JSON body keyed "ap_token" and "Access_token". The first successful
 * toJson stores the text, and later calls return it unchanged.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";

    private String cachedJson = "";

    public SessionParam(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    /**
     * The clone starts with an empty cache and serializes on its own first call.
     */
    @Override
    public RequestParam clone() {
        return new SessionParam(apToken, accessToken);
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
            // A new JSONObject is made for each build, so nothing from an earlier failed attempt
            // carries over into the output.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
