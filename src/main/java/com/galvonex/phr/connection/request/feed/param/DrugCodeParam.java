/*
 * Carries ap_token, Access_token and DrugCode and renders them as a flat JSON object for a request
 * body. toJson builds the string once and caches it in json, and clone copies the three values
 * into an instance whose cache is empty.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugCodeParam implements RequestParam {

    private String json;
    private String apToken;
    private String accessToken;
    private String drugCode;

    public DrugCodeParam(String apToken, String accessToken, String drugCode) {
        this.apToken= apToken;
        this.accessToken = accessToken;
        this.drugCode = drugCode;
    }

    @Override
    public RequestParam clone() {
        return new DrugCodeParam(apToken, accessToken, drugCode);
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Keys are sent exactly as spelled, case included. A null value leaves its key out, because
     * Android's JSONObject.put removes the mapping for null.
     */
    public String toJson() {
        if (json != null && json.length()>0)
            return json;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            jsonObject.put("DrugCode", drugCode);
            json = jsonObject.toString();
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
