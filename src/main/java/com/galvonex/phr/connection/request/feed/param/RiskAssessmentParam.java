/*
 * Gathers the two tokens and five metabolic risk form answers as strings and writes them under
 * snake_case JSON keys. The answers come either from the public fields of a
 * MetabolicRiskFormResponse.FormData or from individual arguments. Both constructors fill the same
 * fields, and clone uses the explicit one. The JSON string is built once and cached.
 */
package com.galvonex.phr.connection.request.feed.param;

import app.phr.response.MetabolicRiskFormResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskAssessmentParam implements RequestParam {
    private String cachedJson;
    private String apToken;
    private String accessToken;

    private String age;
    private String gender;
    private String waistCircum;
    private String htDrugHistory;
    private String diabetesHistory;

    /**
     * Reads the fields of formData directly. A null formData throws NullPointerException after the
     * tokens are assigned but before any form value is copied.
     */
    public RiskAssessmentParam(String apToken, String accessToken, MetabolicRiskFormResponse.FormData formData) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.age = formData.age;
        this.gender = formData.gender;
        this.waistCircum = formData.waistCircum;
        this.htDrugHistory = formData.htDrugHistory;
        this.diabetesHistory = formData.diabetesHistory;
    }

    public RiskAssessmentParam(String apToken, String accessToken, String age, String gender, String waistCircum,
                               String htDrugHistory, String diabetesHistory) {
        this.apToken = apToken;
        this.accessToken = accessToken;

        this.age = age;
        this.gender = gender;
        this.waistCircum = waistCircum;
        this.htDrugHistory = htDrugHistory;
        this.diabetesHistory = diabetesHistory;
    }

    @Override
    public RequestParam clone() {
        // The copy holds the same seven values and no cache, so it builds its own JSON on first
        // use.
        return new RiskAssessmentParam(apToken, accessToken, age, gender, waistCircum, htDrugHistory, diabetesHistory);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {
        if (cachedJson != null && cachedJson.length() > 0) return cachedJson;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            jsonObject.put("age", age);
            jsonObject.put("gender", gender);
            // Values stay strings, so a waist of "85" is sent as the JSON string "85". Camel-case
            // fields become snake_case keys, for example htDrugHistory becomes ht_drug_history.
            jsonObject.put("waist_circum", waistCircum);
            jsonObject.put("ht_drug_history", htDrugHistory);
            jsonObject.put("diabetes_history", diabetesHistory);

            cachedJson = jsonObject.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
