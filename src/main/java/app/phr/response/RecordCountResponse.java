/*
 * Reads the integer under dataRows into recordCount. RowCountResponse reads the same key and
 * differs only in its getter name.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class RecordCountResponse extends ApiResponse {

  private int recordCount;

  public RecordCountResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {

    recordCount = jsonData.key("dataRows").intValue();
  }

  public int getRecordCount() {
    return recordCount;
  }
}
