/*
 * Keeps the Patient_Education_Video_Data value of the reply as one string, read in parseData and
 * returned unchanged by getVideoData.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

/**
 * 衛教影音資料
 */
public class VideoResponse extends ApiResponse {

  private String videoData;

  public VideoResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    videoData = jsonData.key("Patient_Education_Video_Data").stringValue();
  }

  public String getVideoData() {
    return videoData;
  }
}
