/*
 * Keeps the Patient_Education_Leaflets_Data value of the reply as one string, read in parseData
 * and returned unchanged by getLeafletData.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

/**
 * 衛教資料庫
 */
public class LeafletResponse extends ApiResponse {

  private String leafletData;

  public LeafletResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    leafletData = jsonData.key("Patient_Education_Leaflets_Data").stringValue();
  }

  public String getLeafletData() {
    return leafletData;
  }
}
