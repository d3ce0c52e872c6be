/*
 * Builds the JSON body that submits a health questionnaire, pairing the ap token and access token
 * with a nested health_answer object. Callers fill a HealthAnswerData with string answers. toJson
 * converts each non-empty answer to an int, double or boolean under its wire key, leaves out null
 * or empty ones, and caches the finished string. Because the cache is filled on first use, edits
 * to the answers object after the first toJson call are not reflected in later results.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class HealthAnswerParam implements RequestParam {

    /**
     * Raw answers kept as strings. toJson decides each field's JSON type, so each value must
     * either parse as that type (age as an int, height as a double, smoking as true/false, and so
     * on) or be null or empty so that it is left out.
     */
    public static class HealthAnswerData {

        public String age;
        public String gender;

        public String height;
        public String weight;

        public String waistCircum;
        public String hdl;
        public String ldl;
        public String totalCholesterol;
        public String triacylglycerol;
        public String smoking;
        public String diabetes;
        public String familyHistory;
        public String healthExamination;
        public String takingHighBloodPressureDrugs;
        public String musclesSoreAndWorkOverload;
        public String eyesUncomfortableAndWorkOverload;
    }

    private String apToken;
    private String accessToken;
    private HealthAnswerData healthAnswers;
    private String cachedJson;

    public HealthAnswerParam(String apToken, String accessToken, HealthAnswerData healthAnswers) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.healthAnswers = healthAnswers;
    }

    @Override
    public RequestParam clone() {
        // The copy shares the same HealthAnswerData instance rather than a copy of it, so a field
        // changed through one is seen by the other; only the cache starts empty.
        return new HealthAnswerParam(apToken,accessToken, healthAnswers);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {

        // Returns the first successful result. An empty string left by a failed build does not
        // count, so that case is rebuilt on the next call.
        if ((cachedJson != null) && (cachedJson.length() > 0)) {
            return cachedJson;
        }

        String result = "";

        try {

            JSONObject json = new JSONObject();
            json.put("ap_token", this.apToken);
            json.put("Access_token", this.accessToken);

            // health_answer only gets keys for supplied answers; if every field is null or empty
            // it is sent as an empty object. A null healthAnswers throws NullPointerException at
            // the first check below.
            JSONObject jHealthAnswer = new JSONObject();

            // isNotEmpty is the same null-and-length test that is spelled out for the later
            // fields. Integer.parseInt does not trim, so "42" becomes 42, but " 42" or "42.0"
            // throws NumberFormatException. That exception is not a JSONException, so it escapes
            // this method and nothing is cached.
            if (StringUtils.isNotEmpty(healthAnswers.age)) {
                jHealthAnswer.put("age", Integer.parseInt(healthAnswers.age));
            }
            if (StringUtils.isNotEmpty(healthAnswers.gender)) {
                jHealthAnswer.put("gender", Integer.parseInt(healthAnswers.gender));
            }
            if (StringUtils.isNotEmpty(healthAnswers.height)) {
                // Double.parseDouble accepts decimals and surrounding whitespace; for example
                // "170.5" becomes 170.5.
                jHealthAnswer.put("height", Double.parseDouble(healthAnswers.height));
            }
            if (StringUtils.isNotEmpty(healthAnswers.weight)) {
                jHealthAnswer.put("weight", Double.parseDouble(healthAnswers.weight));
            }

            if ((healthAnswers.waistCircum != null) && (healthAnswers.waistCircum.length() > 0)) {
                jHealthAnswer.put("waistcircum", Double.parseDouble(healthAnswers.waistCircum));
            }
            if ((healthAnswers.hdl != null) && (healthAnswers.hdl.length() > 0)) {
                jHealthAnswer.put("hdl", Integer.parseInt(healthAnswers.hdl));
            }
            if ((healthAnswers.ldl != null) && (healthAnswers.ldl.length() > 0)) {
                jHealthAnswer.put("ldl", Integer.parseInt(healthAnswers.ldl));
            }
            if ((healthAnswers.totalCholesterol != null) && (healthAnswers.totalCholesterol.length() > 0)) {
                jHealthAnswer.put("total_cholesterol", Integer.parseInt(healthAnswers.totalCholesterol));
            }
            if ((healthAnswers.triacylglycerol != null) && (healthAnswers.triacylglycerol.length() > 0)) {
                jHealthAnswer.put("triacylglycerol", Integer.parseInt(healthAnswers.triacylglycerol));
            }
            if ((healthAnswers.smoking != null) && (healthAnswers.smoking.length() > 0)) {
                // Boolean.parseBoolean yields true only for "true" in any letter case; any other
                // non-empty text, such as "yes" or "1", is sent as false.
                jHealthAnswer.put("smoking", Boolean.parseBoolean(healthAnswers.smoking));
            }
            if ((healthAnswers.diabetes != null) && (healthAnswers.diabetes.length() > 0)) {
                jHealthAnswer.put("diabetes", Boolean.parseBoolean(healthAnswers.diabetes));
            }
            if ((healthAnswers.familyHistory != null) && (healthAnswers.familyHistory.length() > 0)) {
                jHealthAnswer.put("family_history", Boolean.parseBoolean(healthAnswers.familyHistory));
            }
            if ((healthAnswers.healthExamination != null) && (healthAnswers.healthExamination.length() > 0)) {
                jHealthAnswer.put("health_examination", Boolean.parseBoolean(healthAnswers.healthExamination));
            }
            if ((healthAnswers.takingHighBloodPressureDrugs != null) && (healthAnswers.takingHighBloodPressureDrugs.length() > 0)) {
                jHealthAnswer.put("taking_high_blood_pressure_drugs", Boolean.parseBoolean(healthAnswers.takingHighBloodPressureDrugs));
            }
            if ((healthAnswers.musclesSoreAndWorkOverload != null) && (healthAnswers.musclesSoreAndWorkOverload.length() > 0)) {
                jHealthAnswer.put("muscles_soreand_work_over_load", Boolean.parseBoolean(healthAnswers.musclesSoreAndWorkOverload));
            }
            if ((healthAnswers.eyesUncomfortableAndWorkOverload != null) && (healthAnswers.eyesUncomfortableAndWorkOverload.length() > 0)) {
                jHealthAnswer.put("eyes_uncomfortable_and_work_over_load", Boolean.parseBoolean(healthAnswers.eyesUncomfortableAndWorkOverload));
            }

            json.put("health_answer", jHealthAnswer);

            result = json.toString();


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return (cachedJson = result);
    }
}
