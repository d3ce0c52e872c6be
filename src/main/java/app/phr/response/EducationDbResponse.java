/*
 * Keeps the Patient_Education_DB_Fixed_List value of the reply as one string, read in parseData
 * and returned unchanged by getFixedList.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

/**
 * 衛教資料庫
 */
public class EducationDbResponse extends ApiResponse {

  private String fixedList;

  public EducationDbResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    fixedList = jsonData.key("Patient_Education_DB_Fixed_List").stringValue();
  }

  public String getFixedList() {
    return fixedList;
  }
}
