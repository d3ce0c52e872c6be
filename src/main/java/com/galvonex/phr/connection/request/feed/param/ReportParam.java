/*
 * Serializes an app token and an access token to JSON under "ap_token" and "Access_token" and
 * caches the result. Only the app token has a getter; the access token leaves the object only
 * through toJson and clone.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";

    private String cachedJson = "";

    public ReportParam(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    @Override
    public RequestParam clone() {
        return new ReportParam(apToken, accessToken);
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {
        // On a repeat call the stored string is returned straight away.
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
