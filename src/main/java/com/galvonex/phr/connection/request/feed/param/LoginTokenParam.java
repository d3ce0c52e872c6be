package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body holding only the two tokens. It has the same JSON shape as AccessTokenParam2 and
 * SessionTokenParam2.
 */
public class LoginTokenParam implements RequestParam {
    private String apToken;
    private String accessToken;
    private String cachedJson;

    public LoginTokenParam(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    @Override
    public RequestParam clone() {
        return new LoginTokenParam(apToken, accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    /**
     * Serialized once and cached. A JSONException yields an empty string that is not cached, so a
     * later call retries.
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
