/*
 * Sends a device identifier with the app and access tokens as JSON under "ap_token",
 * "Access_token" and "device_id". The text is built on the first toJson call and reused after
 * that. clone makes a fresh instance with the same three values and an empty cache.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";
    /**
     * Has no getter, so after construction this value leaves the object only through toJson and
     * clone.
     */
    private String deviceId = "";

    private String cachedJson = "";

    public DeviceParam(String apToken, String accessToken, String deviceId) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.deviceId = deviceId;
    }

    @Override
    public RequestParam clone() {
        return new DeviceParam(apToken, accessToken, deviceId);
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
            jsonObject.put("device_id", deviceId);
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
