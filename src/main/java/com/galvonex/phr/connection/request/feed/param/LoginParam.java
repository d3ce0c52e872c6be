/*
 * Produces a JSON body with the app token under "ap_token" and the access token under
 * "Access_token". It is built once per instance and then returned from the cache.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";

    private String cachedJson = "";

    public LoginParam(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    @Override
    public RequestParam clone() {
        return new LoginParam(apToken, accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {
        // An empty cache triggers the build; both tokens are private and set only in the
        // constructor, so the cached string stays accurate for the object's life.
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

        return "";
    }
}
