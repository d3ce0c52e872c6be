/*
 * Gathers the two tokens and eight cardiovascular risk inputs as strings and writes them under
 * snake_case JSON keys. The inputs come either from the public fields of a
 * RiskAssessmentResponse.RiskInput or from individual arguments. Both constructors fill the same
 * fields, so clone rebuilds through the explicit one. The JSON text is built once and then cached
 * on the instance.
 */
package com.galvonex.phr.connection.request.feed.param;

import app.phr.response.RiskAssessmentResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CardioRiskParam implements RequestParam {
    private String cachedJson;
    private String apToken;
    private String accessToken;

    private String age;
    private String gender;
    private String hdl;
    private String totalCholesterol;
    private String bloodSys;
    private String bloodDia;
    private String smoking;
    private String diabetes;

    /**
     * Reads the fields of riskInput directly. A null riskInput throws NullPointerException after
     * the tokens are set but before any risk value is copied.
     */
    public CardioRiskParam(String apToken, String accessToken, RiskAssessmentResponse.RiskInput riskInput) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.age = riskInput.age;
        this.gender = riskInput.gender;
        this.hdl = riskInput.hdl;
        this.totalCholesterol = riskInput.totalCholesterol;
        this.bloodSys = riskInput.bloodSys;
        this.bloodDia = riskInput.bloodDia;
        this.smoking = riskInput.smoking;
        this.diabetes = riskInput.diabetes;
    }

    public CardioRiskParam(String apToken, String accessToken, String age, String gender, String hdl,
                           String totalCholesterol, String bloodSys, String bloodDia, String smoking, String diabetes) {
        this.apToken = apToken;
        this.accessToken = accessToken;

        this.age = age;
        this.gender = gender;
        this.hdl = hdl;
        this.totalCholesterol = totalCholesterol;
        this.bloodSys = bloodSys;
        this.bloodDia = bloodDia;
        this.smoking = smoking;
        this.diabetes = diabetes;
    }

    @Override
    public RequestParam clone() {
        return new CardioRiskParam(apToken, accessToken, age, gender, hdl, totalCholesterol, bloodSys, bloodDia, smoking, diabetes);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {
        // Any non-empty cached string is returned unchanged. No setters exist, so the fields
        // cannot change after construction and the cached text matches them.
        if (cachedJson != null && cachedJson.length() > 0) return cachedJson;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            jsonObject.put("age", age);
            jsonObject.put("gender", gender);
            jsonObject.put("hdl", hdl);
            // The values stay strings, so a cholesterol of "200" is sent as the JSON string "200",
            // not as a number. Field names map to fixed keys, for example totalCholesterol becomes
            // total_cholesterol and bloodSys becomes blood_sys.
            jsonObject.put("total_cholesterol", totalCholesterol);
            jsonObject.put("blood_sys", bloodSys);
            jsonObject.put("blood_dia", bloodDia);
            jsonObject.put("smoking", smoking);
            jsonObject.put("diabetes", diabetes);

            cachedJson = jsonObject.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
