/*
 * Holds an ap_token and an Access_token and renders them as a two-key JSON object for a request
 * body. toJson builds the string on first use and caches it, and clone makes a new instance from
 * the two values with an empty cache.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenCopyParam implements RequestParam {

    private String json;
    private String apToken;
    private String accessToken;

    public TokenCopyParam(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    @Override
    public RequestParam clone() {
        return new TokenCopyParam(apToken, accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    /**
     * On JSONException nothing is cached and "" comes back, so the next call tries again. A null
     * token drops its key from the object.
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
