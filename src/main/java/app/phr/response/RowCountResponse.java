/*
 * Reads the integer under the dataRows key into rowCount, the same key RecordCountResponse reads,
 * and returns it from getRowCount.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class RowCountResponse extends ApiResponse {

  private int rowCount;

  public RowCountResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {

    rowCount = jsonData.key("dataRows").intValue();
  }

  public int getRowCount() {
    return rowCount;
  }
}
