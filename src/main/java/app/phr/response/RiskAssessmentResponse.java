/*
 * Reads eight risk inputs from flat keys into a RiskInput and marks the response complete only
 * when none of the eight strings is empty. All getters read from that one object.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

public class RiskAssessmentResponse extends ApiResponse {
    private RiskInput input;
    private boolean complete;

    public RiskAssessmentResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
        input = new RiskInput();
        input.age = json.key("age").stringValue();
        input.gender = json.key("gender").stringValue();
        input.hdl = json.key("hdl").stringValue();
        input.totalCholesterol = json.key("total_cholesterol").stringValue();
        input.bloodSys = json.key("blood_sys").stringValue();
        input.bloodDia = json.key("blood_dia").stringValue();
        input.smoking = json.key("smoking").stringValue();
        input.diabetes = json.key("diabetes").stringValue();

        // For example, a reply with every value present except an empty diabetes gives complete
        // false; one empty value is enough.
        if (input.age.isEmpty() || input.gender.isEmpty() || input.hdl.isEmpty()
                || input.totalCholesterol.isEmpty() || input.bloodSys.isEmpty() || input.bloodDia.isEmpty()
                || input.smoking.isEmpty() || input.diabetes.isEmpty()) {
            complete = false;
        } else {
            complete = true;
        }
    }

    public String getAge() {
        return input.age;
    }

    public String getBloodDia() {
        return input.bloodDia;
    }

    public String getBloodSys() {
        return input.bloodSys;
    }

    /**
     * Returns the live RiskInput. Editing its public fields later leaves complete as it was
     * computed in parseData.
     */
    public RiskInput getInput() {
        return input;
    }

    public String getDiabetes() {
        return input.diabetes;
    }

    public String getGender() {
        return input.gender;
    }

    public String getHdl() {
        return input.hdl;
    }

    public String getSmoking() {
        return input.smoking;
    }

    public String getTotalCholesterol() {
        return input.totalCholesterol;
    }

    /**
     * Only checks emptiness; whether the values are numeric is not tested here.
     */
    public boolean isComplete() {
        return complete;
    }

    /**
     * parseData replaces the empty-string defaults for all eight fields, so the defaults matter
     * only for instances that parseData did not fill.
     */
    static public class RiskInput {
        public String age = "";
        public String gender = "";
        public String hdl = "";
        public String totalCholesterol = "";
        public String bloodSys = "";
        public String bloodDia = "";
        public String smoking = "";
        public String diabetes = "";
    }
}
