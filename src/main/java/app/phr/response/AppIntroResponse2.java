/*
 * Wraps a reply whose only field is the string under APPIntro_Data, which parseData copies into
 * introData for getIntroData.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class AppIntroResponse2 extends ApiResponse {

  private String introData;

  public AppIntroResponse2(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    introData = jsonData.key("APPIntro_Data").stringValue();

  }

  public String getIntroData() {
    return introData;
  }
}
