/*
 * Holds an ap token and an access token and turns them into a two-key JSON request body. toJson
 * builds the string once and reuses it, and clone gives a fresh copy that builds its own.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenParam2 implements RequestParam {

    private String apToken;
    private String accessToken;
    /**
     * Holds the serialized body after the first successful toJson. It stays null while building
     * fails, so a later call tries again.
     */
    private String cachedJson;

    public AccessTokenParam2(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    @Override
    public RequestParam clone() {
        return new AccessTokenParam2(apToken, accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    /**
     * Writes the keys "ap_token" and "Access_token". A null token leaves its key out, because
     * org.json's put removes the mapping when given null. On JSONException it prints the trace and
     * returns "" without caching.
     */
    public String toJson() {
        if(cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("ap_token", apToken);
            obj.put("Access_token", accessToken);

            cachedJson = obj.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
