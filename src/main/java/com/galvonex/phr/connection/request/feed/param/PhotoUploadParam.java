/*
 * Packs a photo string, already Base64-encoded by the caller, with the app and access tokens into
 * JSON under "ap_token", "Access_token" and "Base64_Photo". No encoding happens here; the string
 * is sent as given. The serialized body is cached.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";
    private String base64Photo = "";

    private String cachedJson = "";

    public PhotoUploadParam(String apToken, String accessToken, String base64Photo) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.base64Photo = base64Photo;
    }

    @Override
    public RequestParam clone() {
        return new PhotoUploadParam(apToken, accessToken, base64Photo);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String getBase64Photo() {
        return base64Photo;
    }

    public String toJson() {
        // The cache lets repeated calls skip re-serializing the photo string, whose length drives
        // the cost of each build.
        if (cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            jsonObject.put("Base64_Photo", base64Photo);
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
