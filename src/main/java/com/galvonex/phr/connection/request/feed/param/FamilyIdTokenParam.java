/*
 * Carries the two tokens plus a family id and writes them as a flat JSON request body with the
 * keys "ap_token", "Access_token" and "FamilyID". The string is built once and cached. clone
 * copies the three values into a new object whose cache starts empty.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyIdTokenParam implements RequestParam {
    private String apToken;
    private String accessToken;
    private String familyId;
    private String cachedJson;

    public FamilyIdTokenParam(String apToken, String accessToken, String familyId) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.familyId = familyId;
    }

    @Override
    public RequestParam clone() {
        return new FamilyIdTokenParam(apToken, accessToken, familyId);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String getFamilyId() {
        return familyId;
    }

    /**
     * Keys with null values are dropped by put, so a null familyId gives only the two token keys.
     * A JSONException is printed and "" is returned without caching.
     */
    public String toJson() {
        if(cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("ap_token",apToken);
            obj.put("Access_token",accessToken);
            obj.put("FamilyID",familyId);

            cachedJson = obj.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
