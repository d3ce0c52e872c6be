/*
 * Pairs a message id and an active value, both plain strings, with the two tokens and serializes
 * them as JSON under "ap_token", "Access_token", "msg_id" and "active". The string is cached after
 * the first build, and clone copies all four values into a new instance with an empty cache.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageStatusParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";
    private String msgId = "";
    private String active = "";

    private String cachedJson = "";


    public MessageStatusParam(String apToken, String accessToken, String msgId, String active) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.msgId = msgId;
        this.active = active;
    }


    @Override
    public RequestParam clone() {
        return new MessageStatusParam(apToken, accessToken, msgId, active);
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
            jsonObject.put("msg_id", msgId);
            // active is written as given, as a JSON string rather than a boolean, so the caller's
            // exact text is what is sent.
            jsonObject.put("active", active);
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
