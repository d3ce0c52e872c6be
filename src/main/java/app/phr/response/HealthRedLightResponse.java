/*
 * Parses the first element of the healthredlight_data array into one HealthRedLightData holder,
 * and every getter returns a single field of it. Values come from two levels. Light, result and
 * advice strings, each advice with an _eng variant, sit on the element itself. The measured
 * inputs, such as age, hdl and blood_pressure, sit in its nested report object. parseData is the
 * only writer of data, so the getters rely on it having found a non-null element.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

public class HealthRedLightResponse extends ApiResponse {
    /**
     * The getters need data to be non-null. parseData leaves it null when the first element of
     * healthredlight_data is null.
     */
    private HealthRedLightData data;

    public HealthRedLightResponse(String json) {
        super(json);
    }

    /**
     * Report-level getters such as this one return null when the element had no report object. In
     * that case the report block is skipped and those fields keep their default.
     */
    public String getTotalCholesterol() {
        return data.totalCholesterol;
    }

    public String getTriacylglycerol() {
        return data.triacylglycerol;
    }

    public String getWaistCircum() {
        return data.waistCircum;
    }

    public String getWeighting() {
        return data.weighting;
    }

    public String getWorkOverload() {
        return data.workOverload;
    }

    /**
     * Result-level getters like this one read keys on the element itself, which are filled whether
     * or not a report is present.
     */
    public String getWorkOverloadResult() {
        return data.workOverloadResult;
    }

    public String getWorkOverloadResultAdvice() {
        return data.workOverloadResultAdvice;
    }

    public String getWorkOverloadResultAdviceEng() {
        return data.workOverloadResultAdviceEng;
    }

    @Override
    protected void parseData(eu.amirs.JSON json) {
        // Only index 0 is read; any further elements of the array are ignored.
        JSON dataJSON = json.key("healthredlight_data").index(0);
        if(!dataJSON.isNull()) {
            // A new holder is built for each parse, so values from an earlier reply never carry
            // over.
            data = new HealthRedLightData();
            data.previousHealthRedLight = dataJSON.key("previous_health_red_light").stringValue();
            data.previousHealthGreenLight = dataJSON.key("previous_health_green_light").stringValue();
            data.healthRedLight = dataJSON.key("health_red_light").stringValue();
            data.healthGreenLight = dataJSON.key("health_green_light").stringValue();
            data.healthResult = dataJSON.key("health_result").stringValue();
            data.healthResultAdvice = dataJSON.key("health_result_advice").stringValue();
            data.healthResultAdviceEng = dataJSON.key("health_result_advice_eng").stringValue();
            data.healthExaminationResult = dataJSON.key("health_examination_result").stringValue();
            data.bsrsResult = dataJSON.key("bsrs_result").stringValue();
            data.bsrsResultAdvice = dataJSON.key("bsrs_result_advice").stringValue();
            data.bsrsResultAdviceEng = dataJSON.key("bsrs_result_advice_eng").stringValue();
            data.workOverloadResult = dataJSON.key("work_overload_result").stringValue();
            data.workOverloadResultAdvice = dataJSON.key("work_overload_result_advice").stringValue();
            data.healthExaminationResultAdvice = dataJSON.key("health_examination_result_advice").stringValue();
            data.healthExaminationResultAdviceEng = dataJSON.key("health_examination_result_advice_eng").stringValue();
            // This English work-overload advice is read last but belongs with the other top-level
            // result fields. Each read is an independent assignment, so their order has no effect.
            data.workOverloadResultAdviceEng = dataJSON.key("work_overload_result_advice_eng").stringValue();
            // report is optional. When it is null, the twelve report fields below are left unset,
            // while the top-level fields above are already filled.
            JSON reportJson = dataJSON.key("report");
            if(!reportJson.isNull()) {
                data.age = reportJson.key("age").stringValue();
                data.hdl = reportJson.key("hdl").stringValue();
                data.smoking = reportJson.key("smoking").stringValue();
                data.acSugar = reportJson.key("ac_sugar").stringValue();
                data.weighting = reportJson.key("weighting").stringValue();
                data.waistCircum = reportJson.key("waist_circum").stringValue();
                data.workOverload = reportJson.key("work_overload").stringValue();
                // The report carries blood pressure as one blood_pressure string, unlike the
                // questionnaire reply, which splits it into blood_sys and blood_dia keys.
                data.bloodPressure = reportJson.key("blood_pressure").stringValue();
                data.triacylglycerol = reportJson.key("triacylglycerol").stringValue();
                data.totalCholesterol = reportJson.key("total_cholesterol").stringValue();
                data.healthExamination = reportJson.key("health_examination").stringValue();
                data.briefSymptomRatingScale = reportJson.key("brief_symptom_rating_scale").stringValue();
            }
        }
    }

    public String getAcSugar() {
        return data.acSugar;
    }

    public String getAge() {
        return data.age;
    }

    public String getBloodPressure() {
        return data.bloodPressure;
    }

    public String getBriefSymptomRatingScale() {
        return data.briefSymptomRatingScale;
    }

    /**
     * The bsrs trio mirrors the health and examination trios: a result, its advice, and an _eng
     * advice.
     */
    public String getBsrsResult() {
        return data.bsrsResult;
    }

    public String getBsrsResultAdvice() {
        return data.bsrsResultAdvice;
    }

    public String getBsrsResultAdviceEng() {
        return data.bsrsResultAdviceEng;
    }

    public String getHdl() {
        return data.hdl;
    }

    public String getHealthExamination() {
        return data.healthExamination;
    }

    public String getHealthExaminationResult() {
        return data.healthExaminationResult;
    }

    public String getHealthExaminationResultAdvice() {
        return data.healthExaminationResultAdvice;
    }

    public String getHealthExaminationResultAdviceEng() {
        return data.healthExaminationResultAdviceEng;
    }

    public String getHealthGreenLight() {
        return data.healthGreenLight;
    }

    /**
     * Red and green light values are kept as the strings sent, for both the current and the
     * previous assessment. No comparison between them happens here.
     */
    public String getHealthRedLight() {
        return data.healthRedLight;
    }

    public String getHealthResult() {
        return data.healthResult;
    }

    public String getHealthResultAdvice() {
        return data.healthResultAdvice;
    }

    public String getHealthResultAdviceEng() {
        return data.healthResultAdviceEng;
    }

    public String getPreviousHealthGreenLight() {
        return data.previousHealthGreenLight;
    }

    public String getPreviousHealthRedLight() {
        return data.previousHealthRedLight;
    }

    public String getSmoking() {
        return data.smoking;
    }

    /**
     * workOverload and weighting, listed first, come from report, as do the last ten fields. The
     * sixteen fields in between come from the array element itself.
     */
    static public class HealthRedLightData {
        public String workOverload;
        public String weighting;
        public String previousHealthRedLight;
        public String previousHealthGreenLight;
        public String healthRedLight;
        public String healthGreenLight;
        public String healthResult;
        public String healthResultAdvice;
        public String healthResultAdviceEng;
        public String healthExaminationResult;
        public String healthExaminationResultAdvice;
        public String healthExaminationResultAdviceEng;
        public String bsrsResult;
        public String bsrsResultAdvice;
        public String bsrsResultAdviceEng;
        public String workOverloadResult;
        public String workOverloadResultAdvice;
        public String workOverloadResultAdviceEng;
        public String age;
        public String smoking;
        public String waistCircum;
        public String bloodPressure;
        public String acSugar;
        public String triacylglycerol;
        public String totalCholesterol;
        public String hdl;
        public String healthExamination;
        public String briefSymptomRatingScale;
    }
}
