/*
 * Parses a health education result: a date range, a tag, and a vital_sign array turned into
 * VitalSignRecord objects. parseData fills all fields, and the getters return them unchanged.
 */
package app.phr.response;

import eu.amirs.JSON;

import com.galvonex.phr.connection.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class EducationVitalSignResponse extends ApiResponse {
    private String startDate;
    private String endDate;
    private String healthEducationTag;
    private List vitalSigns;

    public EducationVitalSignResponse(String jsonData) {
        super(jsonData);
    }

    @Override
    protected void parseData(JSON json) {
        startDate = json.key("start_date").stringValue();
        endDate = json.key("end_date").stringValue();
        // Taken directly as a string, unlike BloodPressureResponse, which reads this key as an
        // int.
        healthEducationTag = json.key("health_education_tag").stringValue();
        JSON data = json.key("vital_sign");
        int count = data.count();
        // An empty array leaves vitalSigns null instead of an empty list.
        if (count > 0) {
            vitalSigns = new ArrayList();

            for (int i = 0; i < count; i++) {
                VitalSignRecord vitalSign = new VitalSignRecord();
                vitalSign.measureDate = data.index(i).key("measure_date").stringValue();
                vitalSign.dataStatus = data.index(i).key("data_status").stringValue();
                vitalSign.ppge = data.index(i).key("ppge").stringValue();
                vitalSign.msg = data.index(i).key("msg").stringValue();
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

    public String getStartDate() {
        return startDate;
    }

    public List getVitalSigns() {
        return vitalSigns;
    }

    /**
     * Inner class filled only by the enclosing parseData; it has getters and no setters.
     */
    public class VitalSignRecord {
        private String measureDate;
        private String dataStatus;
        private String ppge;
        private String msg;

        public String getDataStatus() {
            return dataStatus;
        }

        public String getMeasureDate() {
            return measureDate;
        }

        public String getMsg() {
            return msg;
        }

        public String getPpge() {
            return ppge;
        }
    }
}
