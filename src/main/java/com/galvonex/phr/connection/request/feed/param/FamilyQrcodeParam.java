/*
 * Carries ap_token, Access_token and Family_Qrcode and renders them as a flat JSON object for a
 * request body. toJson builds the string on first use and caches it, and clone copies the three
 * values into an instance whose cache is empty.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyQrcodeParam implements RequestParam {

    private String json;
    private String apToken;
    private String accessToken;
    private String familyQrcode;

    public FamilyQrcodeParam(String apToken, String accessToken, String familyQrcode) {
        this.apToken= apToken;
        this.accessToken = accessToken;
        this.familyQrcode = familyQrcode;
    }

    @Override
    public RequestParam clone() {
        return new FamilyQrcodeParam(apToken, accessToken, familyQrcode);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    /**
     * A non-empty cached string is returned as is. On JSONException nothing is cached and "" comes
     * back, and a null value drops its key, because Android's JSONObject.put removes null
     * mappings.
     */
    public String toJson() {
        if (json != null && json.length()>0)
            return json;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            jsonObject.put("Family_Qrcode", familyQrcode);
            json = jsonObject.toString();
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
