/*
 * Gathers health-questionnaire values (age, gender, HDL, smoking, blood pressure, sugar, waist,
 * cholesterol and others) together with the app and access tokens. It serializes them as one flat
 * JSON object. One constructor copies from a HealthQuestionnaireResponse.QuestionnaireAnswers
 * object; the other takes each value as a separate String in a fixed order, and clone uses that
 * second one. toJson builds the object on its first successful call and reuses the text
 * afterwards.
 */
package com.galvonex.phr.connection.request.feed.param;

import app.phr.response.HealthQuestionnaireResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthProfileParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";

    /**
     * These fields are public, but toJson caches its result, so assigning to them after the first
     * toJson call does not change later output.
     */
    public String age = "";
    public String gender = "";
    public String hdl = "";
    public String smoking = "";
    public String bloodSystolic = "";
    public String bloodDiastolic = "";
    public String acSugar = "";
    public String waistCircum = "";
    public String muscleSoreWorkOverload = "";
    public String eyeDiscomfortWorkOverload = "";
    public String totalCholesterol = "";
    public String triacylglycerol = "";
    public String healthExamination = "";
    public String symptomRatingScale = "";

    private String cachedJson = "";

    /**
     * Reads each answer field directly, so a null answers argument throws NullPointerException;
     * individual values are copied as they are, including null.
     */
    public HealthProfileParam(String apToken, String accessToken, HealthQuestionnaireResponse.QuestionnaireAnswers answers) {
        this.apToken = apToken;
        this.accessToken = accessToken;

        this.age = answers.age;
        this.gender = answers.gender;
        this.hdl = answers.hdl;
        this.smoking = answers.smoking;
        this.waistCircum = answers.waistCircum;
        this.muscleSoreWorkOverload = answers.muscleSoreAndWorkOverload;
        this.eyeDiscomfortWorkOverload = answers.eyesUncomfortableAndWorkOverload;

        this.bloodSystolic = answers.bloodSys;
        this.bloodDiastolic = answers.bloodDia;
        this.acSugar = answers.acSugar;
        this.triacylglycerol = answers.triacylglycerol;
        this.healthExamination = answers.healthExamination;
        this.totalCholesterol = answers.totalCholesterol;
        this.symptomRatingScale = answers.briefSymptomRatingScale;
    }

    /**
     * The parameter order differs from the field order. waistCircum and the two work-overload
     * values come before the blood-pressure pair, and totalCholesterol comes after
     * healthExamination. Callers must follow this signature, not the JSON key order.
     */
    public HealthProfileParam(String apToken, String accessToken, String age, String gender,
                              String hdl, String smoking, String waistCircum,
                              String muscleSoreWorkOverload, String eyeDiscomfortWorkOverload,
                              String bloodSystolic, String bloodDiastolic, String acSugar, String triacylglycerol,
                              String healthExamination, String totalCholesterol, String symptomRatingScale) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.age = age;
        this.gender = gender;
        this.hdl = hdl;
        this.smoking = smoking;
        this.bloodSystolic = bloodSystolic;
        this.bloodDiastolic = bloodDiastolic;
        this.acSugar = acSugar;
        this.waistCircum = waistCircum;
        this.muscleSoreWorkOverload = muscleSoreWorkOverload;
        this.eyeDiscomfortWorkOverload = eyeDiscomfortWorkOverload;
        this.totalCholesterol = totalCholesterol;
        this.triacylglycerol = triacylglycerol;
        this.healthExamination = healthExamination;
        this.symptomRatingScale = symptomRatingScale;
    }

    @Override
    public RequestParam clone() {
        // Arguments follow the long constructor's order exactly; swapping two adjacent String
        // arguments would still compile but would send values under the wrong keys.
        return new HealthProfileParam(apToken, accessToken, age, gender, hdl, smoking, waistCircum,
                muscleSoreWorkOverload, eyeDiscomfortWorkOverload,
                bloodSystolic, bloodDiastolic, acSugar, triacylglycerol, healthExamination,
                totalCholesterol, symptomRatingScale);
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
            jsonObject.put("age", age);
            jsonObject.put("gender", gender);
            jsonObject.put("hdl", hdl);
            jsonObject.put("smoking", smoking);
            // JSON keys are snake_case and differ from the field names; for example, bloodSystolic
            // goes out as "blood_sys" and symptomRatingScale as "brief_symptom_rating_scale".
            jsonObject.put("blood_sys", bloodSystolic);
            jsonObject.put("blood_dia", bloodDiastolic);
            jsonObject.put("ac_sugar", acSugar);
            jsonObject.put("waist_circum", waistCircum);

            jsonObject.put("muscles_soreand_work_over_load", muscleSoreWorkOverload);
            jsonObject.put("eyes_uncomfortable_and_work_over_load", eyeDiscomfortWorkOverload);
            jsonObject.put("total_cholesterol", totalCholesterol);
            jsonObject.put("triacylglycerol", triacylglycerol);
            jsonObject.put("health_examination", healthExamination);
            jsonObject.put("brief_symptom_rating_scale", symptomRatingScale);

            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
