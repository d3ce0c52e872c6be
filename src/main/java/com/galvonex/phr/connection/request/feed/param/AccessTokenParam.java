/*
 * Holds an ap token and an access token and turns them into a JSON string with the keys ap_token
 * and Access_token. The string is built on the first toJson call and cached, so later calls return
 * the same text.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenParam implements RequestParam {
    /**
     * Stays null until a build succeeds; after a failed build it is still null, so the next toJson
     * tries again.
     */
    private String cachedJson;
    private String apToken;
    private String accessToken;

    public AccessTokenParam(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    @Override
    public RequestParam clone() {
        // The copy starts with no cached JSON and builds its own string on its first toJson call.
        return new AccessTokenParam(apToken, accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String toJson() {
        if (cachedJson != null && cachedJson.length() > 0) return cachedJson;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject();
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
