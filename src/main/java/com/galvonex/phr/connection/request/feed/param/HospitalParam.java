/*
 * Pairs the ap token with a hospital id and has no access token. It serializes the pair to JSON
 * once and keeps the string for later toJson calls.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalParam implements RequestParam {
    private String cachedJson;
    private String apToken;
    private String hospitalId;

    public HospitalParam(String apToken, String hospitalId) {
        this.apToken = apToken;
        this.hospitalId = hospitalId;
    }

    @Override
    public RequestParam clone() {
        return new HospitalParam(apToken, hospitalId);
    }

    public String getApToken() {
        return apToken;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String toJson() {
        if (cachedJson != null && cachedJson.length() > 0) return cachedJson;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            // A null hospitalId removes this key, so the output then holds only ap_token.
            jsonObject.put("hospitalId", hospitalId);

            cachedJson = jsonObject.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
