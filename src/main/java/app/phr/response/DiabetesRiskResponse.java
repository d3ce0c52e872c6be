/*
 * Reads the first entry of the dmrisk_Data array into a RiskData holding an estimated percent, an
 * integer grade and an education tag. The three getters read straight from that holder.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class DiabetesRiskResponse extends ApiResponse {

  private RiskData risk;

  public DiabetesRiskResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    JSON dmriskData = jsonData.key("dmrisk_Data").index(0);
    // risk is created only when the first entry is non-null, so otherwise it stays null.
    if (!dmriskData.isNull()) {
      risk = new RiskData();
      risk.percent = dmriskData.key("dm_estimated_percent").doubleValue();
      risk.grade = dmriskData.key("dm_estimated_grade").intValue();
      risk.educationTag = dmriskData.key("health_education_tag").stringValue();
    }
  }

  public int getGrade() {
    return risk.grade;
  }

  public double getPercent() {
    return risk.percent;
  }

  public String getEducationTag() {
    return risk.educationTag;
  }

  public static class RiskData {
    public double percent;
    public int grade;
    public String educationTag;
  }
}
