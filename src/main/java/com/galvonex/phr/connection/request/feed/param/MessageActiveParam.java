package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body setting a message's active value, with keys ap_token, Access_token, msg_id and active.
 */
public class MessageActiveParam implements RequestParam {
    private String apToken;
    private String accessToken;
    private String msgId;
    private String active;
    private String cachedJson;

    public MessageActiveParam(String apToken, String accessToken, String msgId, String active) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.msgId = msgId;
        this.active = active;
    }

    @Override
    public RequestParam clone() {
        return new MessageActiveParam(apToken, accessToken, msgId, active);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    /**
     * Cached after the first success. A JSONException returns an empty string without caching, so
     * the next call rebuilds.
     */
    public String toJson() {
        if(cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("ap_token", apToken);
            obj.put("Access_token", accessToken);
            obj.put("msg_id", msgId);
            // active is a String, so it is sent quoted, e.g. "1" rather than 1. A null value drops
            // the key.
            obj.put("active", active);

            cachedJson = obj.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
