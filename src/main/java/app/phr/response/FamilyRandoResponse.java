/*
 * Copies the FamilyID and RandoNumber strings of the reply into two public fields that callers
 * read directly. There are no getters.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class FamilyRandoResponse extends ApiResponse {

  public String familyId;

  public String randoNumber;

  public FamilyRandoResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    familyId = jsonData.key("FamilyID").stringValue();
    randoNumber = jsonData.key("RandoNumber").stringValue();
  }
}
