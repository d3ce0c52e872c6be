/*
 * Carries a family id and an email address alongside the app and access tokens. It serializes them
 * as JSON with the keys "ap_token", "Access_token", "FamilyID" and "Email", and builds the text
 * once per instance.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyInviteParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";
    /**
     * familyId and email have no getters; they reach callers only through toJson and clone.
     */
    private String familyId = "";
    private String email = "";

    private String cachedJson = "";

    public FamilyInviteParam(String apToken, String accessToken, String familyId, String email) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.familyId = familyId;
        this.email = email;
    }

    @Override
    public RequestParam clone() {
        return new FamilyInviteParam(apToken, accessToken, familyId, email);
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
            jsonObject.put("FamilyID", familyId);
            jsonObject.put("Email", email);
            cachedJson = jsonObject.toString();
            // On success the four-key string is cached, so every later call returns this exact
            // text.
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
