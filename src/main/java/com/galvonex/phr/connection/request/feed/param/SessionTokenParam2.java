/*
 * Holds an ap token and an access token and writes them as the two-key body {"ap_token",
 * "Access_token"}. The string is built once and reused, and clone produces an uncached copy with
 * the same two strings.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionTokenParam2 implements RequestParam {

    private String apToken;
    private String accessToken;
    private String cachedJson;

    public SessionTokenParam2(String apToken, String accessToken) {
        this.apToken = apToken;
        this.accessToken = accessToken;
    }

    @Override
    public RequestParam clone() {
        return new SessionTokenParam2(apToken, accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    /**
     * A null token drops its key, because put removes a key given null. On JSONException it prints
     * the trace and returns "" without caching, so the next call rebuilds.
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
