/*
 * Holds the Base64_Photo string of the reply exactly as received. Nothing is decoded here, and
 * getPhotoBase64 returns the encoded text.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class PhotoResponse extends ApiResponse {

  private String photoBase64;

  public PhotoResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    photoBase64 = jsonData.key("Base64_Photo").stringValue();
  }

  public String getPhotoBase64() {
    return photoBase64;
  }
}
