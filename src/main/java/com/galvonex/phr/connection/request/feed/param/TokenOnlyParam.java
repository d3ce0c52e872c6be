/*
 * Holds the two tokens and writes them as ap_token and Access_token, the same JSON that
 * SessionTokenParam, TokenQueryParam and TokenRequestParam produce. The first successful toJson
 * caches the string for later calls.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenOnlyParam implements RequestParam {
    private String cachedJson;
    private String apToken;
    private String accessToken;

    public TokenOnlyParam(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    @Override
    public RequestParam clone() {
        return new TokenOnlyParam(apToken, accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {
        // Returns the cache only when it holds a non-empty string. A failed build returns ""
        // without storing it, so the next call retries.
        if (cachedJson != null && cachedJson.length() > 0) return cachedJson;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject();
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
