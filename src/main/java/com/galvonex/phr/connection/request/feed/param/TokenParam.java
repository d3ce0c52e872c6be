/*
 * Holds an ap_token and an Access_token and renders them as a two-key JSON object for a request
 * body. toJson builds the string once and keeps it in json, and clone rebuilds from the two values
 * with an empty cache.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenParam implements RequestParam {

    private String json;
    private String apToken;
    private String accessToken;

    public TokenParam(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    @Override
    public RequestParam clone() {
        return new TokenParam(apToken, accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    /**
     * A cached non-empty string is returned unchanged. After a JSONException "" is returned and
     * the cache stays empty, and a null token drops its key.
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
