/*
 * Reads three booleans from the reply, Google, Facebook and Line, into fields exposed by isGoogle,
 * isFacebook and isLine. Each flag is read on its own, so any combination can be true.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class LoginProviderResponse extends ApiResponse {

  private boolean facebook;
  private boolean google;
  private boolean line;

  public LoginProviderResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    google = jsonData.key("Google").booleanValue();
    facebook = jsonData.key("Facebook").booleanValue();
    line = jsonData.key("Line").booleanValue();
  }

  public boolean isFacebook() {
    return facebook;
  }

  public boolean isGoogle() {
    return google;
  }

  public boolean isLine() {
    return line;
  }
}
