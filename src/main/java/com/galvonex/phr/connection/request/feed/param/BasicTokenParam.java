/*
 * Wraps an app token and an access token as a JSON body with keys "ap_token" and "Access_token",
 * built on the first toJson call and then reused.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicTokenParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";

    private String cachedJson = "";

    public BasicTokenParam(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    @Override
    public RequestParam clone() {
        return new BasicTokenParam(apToken, accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {
        // A null or empty cache means nothing has been built yet; otherwise the stored text is
        // returned without reading the tokens.
        if (cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // With org.json, a null token removes the key instead of writing a JSON null, so the
            // body would then lack "ap_token".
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
