/*
 * Takes the first element of the frs_data array and, when it is not null, copies its score,
 * percent, grade and health-education tag into a FrsEstimate. The getters then read straight from
 * that object, and later array elements are ignored.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

public class FrsResponse extends ApiResponse {
    private FrsEstimate estimate;

    public FrsResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
        // index(0) picks only the first estimate. If that element is null, estimate stays null, so
        // the getters need parseData to have found a non-null estimate before they are called.
        JSON estimateData = json.key("frs_data").index(0);
        if (!estimateData.isNull()) {
            estimate = new FrsEstimate();
            estimate.score = estimateData.key("fsr_estimate_score").intValue();
            estimate.percent = estimateData.key("fsr_estimate_percent").doubleValue();
            estimate.grade = estimateData.key("fsr_estimate_grade").intValue();
            estimate.healthEducationTag = estimateData.key("health_education_tag").stringValue();
        }
    }

    public int getGrade() {
        return estimate.grade;
    }

    public double getPercent() {
        return estimate.percent;
    }

    public int getScore() {
        return estimate.score;
    }

    public String getHealthEducationTag() {
        return estimate.healthEducationTag;
    }

    static public class FrsEstimate {
        public int score;
        public double percent;
        public int grade;
        public String healthEducationTag;
    }
}
