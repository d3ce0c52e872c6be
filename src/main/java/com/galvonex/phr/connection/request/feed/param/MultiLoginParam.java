/*
 * Carries the app token, access token, an authentication value and a multiple-login token. It
 * serializes them as JSON with keys "ap_token", "Access_token", "Authentication" and
 * "multiple_login_token". The text is built lazily and cached, and clone copies all four values.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiLoginParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";
    private String authentication = "";

    /**
     * 多重登入用
     */
    private String multipleLoginToken = "";

    private String cachedJson = "";

    public MultiLoginParam(String apToken, String accessToken, String authentication, String multipleLoginToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.authentication = authentication;
        this.multipleLoginToken = multipleLoginToken;
    }

    @Override
    public RequestParam clone() {
        return new MultiLoginParam(apToken, accessToken, authentication, multipleLoginToken);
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
        // The fields are private and never reassigned after construction, so reusing the first
        // serialized string gives the same text a rebuild would.
        if (cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            jsonObject.put("Authentication", authentication);
            // multipleLoginToken has no getter; apart from clone, this put is the only place it
            // leaves the object.
            jsonObject.put("multiple_login_token", multipleLoginToken);
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
