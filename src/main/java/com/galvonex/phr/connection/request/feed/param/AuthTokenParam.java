/*
 * Packs an app token and an access token into a two-key JSON body ("ap_token", "Access_token") and
 * remembers the resulting string.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthTokenParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";

    private String cachedJson = "";

    public AuthTokenParam(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    /**
     * Copies the two tokens into a new instance without the cache, so the copy builds its own JSON
     * when it is first asked.
     */
    @Override
    public RequestParam clone() {
        return new AuthTokenParam(apToken, accessToken);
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
            // The string is stored before returning, so later calls skip the JSONObject work.
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
