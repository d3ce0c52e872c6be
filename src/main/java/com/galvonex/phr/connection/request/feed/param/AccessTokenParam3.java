/*
 * Builds a JSON request body with the app token under "ap_token" and the access token under
 * "Access_token". It serializes once and reuses that string afterwards. Both values are fixed at
 * construction, and clone gives a fresh copy whose cache starts empty.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenParam3 implements RequestParam {
    private String apToken = "";
    private String accessToken = "";

    /**
     * Stays empty until toJson first succeeds, and an empty value is what makes toJson build the
     * object, so a failed build is retried on the next call.
     */
    private String cachedJson = "";

    public AccessTokenParam3(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    @Override
    public RequestParam clone() {
        return new AccessTokenParam3(apToken, accessToken);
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
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
