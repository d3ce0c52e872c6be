/*
 * Carries one health measurement plus the tokens, an access type and a generation date, and
 * serializes them as a JSON upload body. Each of the ten constructors fills exactly one nested
 * data field. toJson picks the first non-null field in a fixed order to fill "PHR_Data" and the
 * "Tag" array. clone walks the same order to rebuild an object that holds the same data reference.
 * The nested classes only hold values, and toJson reads their private fields directly, which Java
 * allows from the enclosing class.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhrDataParam2 implements RequestParam {

    private String apToken;
    private String accessToken;
    /**
     * Written under "Source". Nothing in this class changes it from "App".
     */
    private String source = "App";
    private String genDate;
    /**
     * Starts false and is reported by isUploaded. Nothing in this class assigns it.
     */
    private boolean uploaded = false;

    /**
     * These ten fields are public, so callers can read or replace them. toJson and clone expect
     * only one to be non-null; if several are set, the first one in their shared check order wins.
     */
    public BloodPressureData bloodPressure;
    public BloodGlucoseData bloodGlucose;
    public StepsData steps;
    public SpO2Data spO2;
    public TemperatureData temperature;
    public SobrietyData sobriety;
    public HemoglobinData hemoglobin;
    public KetoData keto;
    public TotalCholesterolData totalCholesterol;
    public UrineData urine;

    /**
     * Written as the integer "accessType" key. No range is checked here.
     */
    private int accessType;
    private String cachedJson;

    /**
     * The ten constructors differ only in which data field receives the last argument. Passing
     * null data leaves all ten fields null.
     */
    public PhrDataParam2(String apToken, String accessToken, int accessType, String genDate, BloodPressureData data) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.accessType = accessType;
        this.genDate = genDate;
        this.bloodPressure = data;
    }

    public PhrDataParam2(String apToken, String accessToken, int accessType, String genDate, BloodGlucoseData data) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.accessType = accessType;
        this.genDate = genDate;
        this.bloodGlucose = data;
    }

    public PhrDataParam2(String apToken, String accessToken, int accessType, String genDate, StepsData data) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.accessType = accessType;
        this.genDate = genDate;
        this.steps = data;
    }

    public PhrDataParam2(String apToken, String accessToken, int accessType, String genDate, SpO2Data data) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.accessType = accessType;
        this.genDate = genDate;
        this.spO2 = data;
    }

    public PhrDataParam2(String apToken, String accessToken, int accessType, String genDate, TemperatureData data) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.accessType = accessType;
        this.genDate = genDate;
        this.temperature = data;
    }

    public PhrDataParam2(String apToken, String accessToken, int accessType, String genDate, SobrietyData data) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.accessType = accessType;
        this.genDate = genDate;
        this.sobriety = data;
    }

    public PhrDataParam2(String apToken, String accessToken, int accessType, String genDate, HemoglobinData data) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.accessType = accessType;
        this.genDate = genDate;
        this.hemoglobin = data;
    }

    public PhrDataParam2(String apToken, String accessToken, int accessType, String genDate, KetoData data) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.accessType = accessType;
        this.genDate = genDate;
        this.keto = data;
    }

    public PhrDataParam2(String apToken, String accessToken, int accessType, String genDate, TotalCholesterolData data) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.accessType = accessType;
        this.genDate = genDate;
        this.totalCholesterol = data;
    }

    public PhrDataParam2(String apToken, String accessToken, int accessType, String genDate, UrineData data) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.accessType = accessType;
        this.genDate = genDate;
        this.urine = data;
    }

    @Override
    public RequestParam clone() {
        // The checks follow toJson's order, from blood pressure to urine, so the copy carries the
        // same measurement that toJson would serialize. The data object is shared rather than
        // copied, and the copy's cache starts empty.
        if(bloodPressure != null) {
            return new PhrDataParam2(apToken, accessToken, accessType, genDate, bloodPressure);
        }
        if(bloodGlucose != null) {
            return new PhrDataParam2(apToken, accessToken, accessType, genDate, bloodGlucose);
        }
        if(steps != null) {
            return new PhrDataParam2(apToken, accessToken, accessType, genDate, steps);
        }
        if(spO2 != null) {
            return new PhrDataParam2(apToken, accessToken, accessType, genDate, spO2);
        }
        if(temperature != null) {
            return new PhrDataParam2(apToken, accessToken, accessType, genDate, temperature);
        }
        if(sobriety != null) {
            return new PhrDataParam2(apToken, accessToken, accessType, genDate, sobriety);
        }
        if(hemoglobin != null) {
            return new PhrDataParam2(apToken, accessToken, accessType, genDate, hemoglobin);
        }
        if(keto != null) {
            return new PhrDataParam2(apToken, accessToken, accessType, genDate, keto);
        }
        if(totalCholesterol != null) {
            return new PhrDataParam2(apToken, accessToken, accessType, genDate, totalCholesterol);
        }
        if(urine != null) {
            return new PhrDataParam2(apToken, accessToken, accessType, genDate, urine);
        }
        // Reached only when every data field is null, for example after a constructor received
        // null data.
        return null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String getGenDate() {
        return genDate;
    }

    /**
     * toJson reads only systolic, diastolic, pulse and note from this class and writes them under
     * keys of the same names.
     */
    public static class BloodPressureData {
        private int systolic, diastolic, pulse;
        private String note;
        private String source = "App";
        public BloodPressureData(int systolic, int diastolic, int pulse, String note) {
            this.systolic = systolic;
            this.diastolic = diastolic;
            this.pulse = pulse;
            this.note = note;
        }
    }

    /**
     * The constructor takes glucose, meal, order and note in that order, which differs from the
     * field declarations. toJson writes the keys "glucose", "note", "meal" and "order".
     */
    public static class BloodGlucoseData {
        private int glucose;
        private String note, meal, order;
        private String source = "App";
        public BloodGlucoseData(int glucose, String meal, String order, String note) {
            this.glucose = glucose;
            this.meal = meal;
            this.order = order;
            this.note = note;
        }
    }

    /**
     * Pulse and calories are optional in the output: toJson skips either one when it is 0.
     * Calories go out under the shorter key "cal".
     */
    public static class StepsData {
        private int steps, calories, pulse;
        private String note;
        public StepsData(int steps, int calories, int pulse, String note) {
            this.steps = steps;
            this.calories = calories;
            this.pulse = pulse;
            this.note = note;
        }
    }

    public static class SpO2Data {
        private int spO2, pulse;
        private String note;
        public SpO2Data(int spO2, int pulse, String note) {
            this.spO2 = spO2;
            this.pulse = pulse;
            this.note = note;
        }
    }

    /**
     * The constructor takes the temperature first, then type and note. The double is written under
     * "temperature" and the type string under "type".
     */
    public static class TemperatureData {
        private String type, note;
        private double temperature;
        public TemperatureData(double temperature, String type, String note) {
            this.temperature = temperature;
            this.type = type;
            this.note = note;
        }
    }

    public static class SobrietyData {
        private double ethanol;
        private String note;
        public SobrietyData(double ethanol, String note) {
            this.ethanol = ethanol;
            this.note = note;
        }
    }

    /**
     * Both readings go into one body, and that body is tagged with two entries rather than one.
     */
    public static class HemoglobinData {
        private double hb, hct;
        private String note;
        public HemoglobinData(double hb, double hct, String note) {
            this.hb = hb;
            this.hct = hct;
            this.note = note;
        }
    }

    public static class KetoData {
        private double keto;
        private String note;
        public KetoData(double keto, String note) {
            this.keto = keto;
            this.note = note;
        }
    }

    public static class TotalCholesterolData {
        private double tc;
        private String note;
        public TotalCholesterolData(double tc, String note) {
            this.tc = tc;
            this.note = note;
        }
    }

    public static class UrineData {
        private double urine;
        private String note;
        public UrineData(double urine, String note) {
            this.urine = urine;
            this.note = note;
        }
    }

    /**
     * Writes the top-level keys "ap_token", "Access_token", "accessType", "GenDate", "Source",
     * "Tag" and "PHR_Data", and caches the text after the first success. put rejects NaN or
     * infinite doubles with JSONException. For example, a TemperatureData(Double.NaN, ...) makes
     * toJson return "" and cache nothing, and every later call fails the same way.
     */
    public String toJson() {
        if(cachedJson != null && cachedJson.length() > 0) return cachedJson;

        try {
            JSONObject obj = new JSONObject();
            obj.put("ap_token", apToken);
            obj.put("Access_token", accessToken);
            obj.put("accessType",accessType);
            obj.put("GenDate", genDate);
            obj.put("Source",source);

            // Exactly one branch below fills phrData and array. If no data field is set, both stay
            // empty and the body carries "Tag":[] and "PHR_Data":{}.
            JSONObject phrData = new JSONObject();
            JSONArray array = new JSONArray();

            if(bloodPressure != null) {
                phrData.put("systolic", bloodPressure.systolic);
                phrData.put("diastolic", bloodPressure.diastolic);
                phrData.put("pulse", bloodPressure.pulse);
                // A null note drops the "note" key, because put removes a key given null. The same
                // holds for the note in every branch.
                phrData.put("note", bloodPressure.note);

                array.put("Blood_Pressure");
            } else if(bloodGlucose != null) {
                phrData.put("glucose", bloodGlucose.glucose);
                phrData.put("note", bloodGlucose.note);
                phrData.put("meal", bloodGlucose.meal);
                phrData.put("order", bloodGlucose.order);

                array.put("Blood_Glucose");
            } else if(steps != null) {
                phrData.put("steps", steps.steps);
                // A zero pulse or calorie count is left out, while negative values are still
                // written. For example, StepsData(5000, 0, 72, "walk") gives
                // {"steps":5000,"pulse":72,"note":"walk"} with no "cal" key.
                if(steps.pulse != 0) {
                    phrData.put("pulse", steps.pulse);
                }
                if(steps.calories != 0) {
                    phrData.put("cal", steps.calories);
                }
                phrData.put("note", steps.note);

                array.put("Steps");
            } else if(spO2 != null) {
                phrData.put("SpO2", spO2.spO2);
                phrData.put("pulse", spO2.pulse);
                phrData.put("note", spO2.note);

                array.put("SpO2");
            } else if(temperature != null) {
                phrData.put("temperature", temperature.temperature);
                phrData.put("type", temperature.type);
                phrData.put("note", temperature.note);

                array.put("Temperature");
            } else if(sobriety != null) {
                phrData.put("ethanol", sobriety.ethanol);
                phrData.put("note", sobriety.note);

                array.put("Sobriety");
            } else if(hemoglobin != null) {
                phrData.put("hb", hemoglobin.hb);
                phrData.put("hct", hemoglobin.hct);
                phrData.put("note", hemoglobin.note);

                // This is the only branch that adds two tags, so "Tag" has two entries here and
                // one entry for every other measurement.
                array.put("Hb");
                array.put("HCT");
            } else if(keto != null) {
                phrData.put("keto", keto.keto);
                phrData.put("note", keto.note);

                array.put("Keto");
            } else if(totalCholesterol != null) {
                phrData.put("tc", totalCholesterol.tc);
                phrData.put("note", totalCholesterol.note);

                array.put("TC");
            } else if(urine != null) {
                phrData.put("urine", urine.urine);
                phrData.put("note", urine.note);

                array.put("Urine");
            }

            obj.put("Tag", array);
            obj.put("PHR_Data", phrData);

            cachedJson = obj.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reports the uploaded flag, which this class leaves at its initial false.
     */
    public boolean isUploaded() {
        return uploaded;
    }
}
