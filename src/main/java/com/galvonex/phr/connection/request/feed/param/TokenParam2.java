/*
 * Builds the JSON body with the app token under "ap_token" and the access token under
 * "Access_token". It serializes once and returns the cached string on later calls.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenParam2 implements RequestParam {
    private String apToken = "";
    private String accessToken = "";

    private String cachedJson = "";

    public TokenParam2(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    /**
     * The copy holds the same token strings with an empty cache, so it serializes on its own first
     * call.
     */
    @Override
    public RequestParam clone() {
        return new TokenParam2(apToken, accessToken);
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
            // Stored before returning, so the next call takes the early-return path.
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
