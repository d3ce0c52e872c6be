/*
 * Sends the two tokens together with a mark value as JSON. The string is built on the first toJson
 * call, and the cached copy is returned after that.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkParam implements RequestParam {
    private String cachedJson;
    private String apToken;
    private String accessToken;
    private String markValue;

    public MarkParam(String apToken, String accessToken, String markValue) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.markValue = markValue;
    }

    @Override
    public RequestParam clone() {
        return new MarkParam(apToken, accessToken, markValue);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String toJson() {
        // The length check treats an empty cache like null, so only a successful build is reused.
        // After a failure the method returns "" and retries on the next call.
        if (cachedJson != null && cachedJson.length() > 0) return cachedJson;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            jsonObject.put("mark_value", markValue);

            cachedJson = jsonObject.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
