/*
 * parseData reads only the phr string from the reply. status and note are not taken from the JSON;
 * they change only through their setters and otherwise keep the defaults 0 and null.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class PhrDataResponse extends ApiResponse {

  private String phrData;
  private int status;
  private String note;

  public PhrDataResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    phrData = jsonData.key("phr").stringValue();
  }

  public String getNote() {
    return note;
  }

  public int getStatus() {
    return status;
  }

  public String getPhrData() {
    return phrData;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setStatus(int status) {
    this.status = status;
  }
}
