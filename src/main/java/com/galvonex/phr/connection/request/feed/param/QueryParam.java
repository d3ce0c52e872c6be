/*
 * Converts an app token and an access token into a JSON string {"ap_token": ..., "Access_token":
 * ...} and memoizes it in cachedJson.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";

    /**
     * "" marks the body as not yet built; toJson writes it only on success, so after an exception
     * it stays "" and the build is retried.
     */
    private String cachedJson = "";

    public QueryParam(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    @Override
    public RequestParam clone() {
        return new QueryParam(apToken, accessToken);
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
