/*
 * Holds an Access_token and an ap_token and renders them as a two-key JSON object. toJson builds
 * the string on first use and caches it, and clone makes a fresh instance with an empty cache.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenSimpleParam implements RequestParam {

    private String json;
    private String accessToken;
    private String apToken;

    public TokenSimpleParam(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    @Override
    public RequestParam clone() {
        return new TokenSimpleParam(apToken, accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * On JSONException nothing is cached and "" is returned. A null token leaves its key out of
     * the object.
     */
    public String toJson() {
        if (json != null && json.length()>0)
            return json;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            json = jsonObject.toString();
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
