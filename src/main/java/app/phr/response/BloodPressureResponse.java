/*
 * Parses a blood pressure summary: a date range, an education tag, high, low and normal counts
 * with two percentages, and a per-reading vital_sign array. parseData writes every field from the
 * JSON object it receives, and the getters then expose them. Each array element becomes a
 * VitalSignItem, whose readings stay as strings.
 */
package app.phr.response;

import eu.amirs.JSON;

import com.galvonex.phr.connection.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureResponse extends ApiResponse {
    private String startDate;
    private String endDate;
    private String healthEducationTag;
    /**
     * high, low and normal are whole counts taken as ints, while the two percentages are doubles.
     */
    private int high;
    private int low;
    private int normal;
    private double highPct;
    private double lowPct;
    private List vitalSigns;

    public BloodPressureResponse(String jsonData) {
        super(jsonData);
    }

    @Override
    protected void parseData(JSON json) {
        startDate = json.key("start_date").stringValue();
        endDate = json.key("end_date").stringValue();
        // Read as an int and then turned into text, so 3 becomes "3". EducationVitalSignResponse
        // reads the same key directly as a string.
        healthEducationTag = String.valueOf(json.key("health_education_tag").intValue());
        high = json.key("high").intValue();
        low = json.key("low").intValue();
        normal = json.key("normal").intValue();
        highPct = json.key("high_pct").doubleValue();
        lowPct = json.key("low_pct").doubleValue();
        JSON data = json.key("vital_sign");
        int count = data.count();
        // With an empty array the list is never created, so getVitalSigns returns null rather than
        // an empty list.
        if (count > 0) {
            vitalSigns = new ArrayList();

            for (int i = 0; i < count; i++) {
                // VitalSignItem is an inner class, so each item keeps a reference to this response
                // and can only be created from an instance.
                VitalSignItem vitalSign = new VitalSignItem();
                vitalSign.measureTime = data.index(i).key("measure_time").stringValue();
                vitalSign.bloodSys = data.index(i).key("blood_sys").stringValue();
                vitalSign.bloodDia = data.index(i).key("blood_dia").stringValue();
                vitalSign.msg = data.index(i).key("msg").stringValue();
                vitalSign.pressureDifference = data.index(i).key("pressure_difference").stringValue();
                this.vitalSigns.add(vitalSign);
            }
        }

    }

    public String getEndDate() {
        return endDate;
    }

    public String getHealthEducationTag() {
        return healthEducationTag;
    }

    public int getHigh() {
        return high;
    }

    public double getHighPct() {
        return highPct;
    }

    public int getLow() {
        return low;
    }

    public double getLowPct() {
        return lowPct;
    }

    public int getNormal() {
        return normal;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * Raw list of VitalSignItem; callers cast each element.
     */
    public List getVitalSigns() {
        return vitalSigns;
    }

    /**
     * Read-only view of one reading; systolic, diastolic, pressure difference, time and message
     * are all kept as the payload's strings, unparsed.
     */
    public class VitalSignItem {
        private String measureTime;
        private String bloodSys;
        private String bloodDia;
        private String pressureDifference;
        private String msg;

        public String getBloodDia() {
            return bloodDia;
        }

        public String getBloodSys() {
            return bloodSys;
        }

        public String getMeasureTime() {
            return measureTime;
        }

        public String getMsg() {
            return msg;
        }

        public String getPressureDifference() {
            return pressureDifference;
        }
    }
}
