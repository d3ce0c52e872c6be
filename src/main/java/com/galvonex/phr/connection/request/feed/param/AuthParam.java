/*
 * Holds an app token, an access token and an authentication value, and turns them into a JSON
 * object keyed "ap_token", "Access_token" and "Authentication". toJson builds the string once and
 * keeps it. clone rebuilds from the three values, so the copy serializes again on its own first
 * call.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";
    private String authentication = "";

    private String cachedJson = "";

    public AuthParam(String apToken, String accessToken, String authentication) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.authentication = authentication;
    }

    @Override
    public RequestParam clone() {
        return new AuthParam(apToken, accessToken, authentication);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String getAuthentication() {
        return authentication;
    }

    public String toJson() {
        if (cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            jsonObject.put("Authentication", authentication);
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when JSONObject throws; cachedJson was not assigned, so the empty result is
        // not cached and the next call tries again.
        return "";
    }
}
