/*
 * Reads the xml_data string of the reply into xmlData. The constructor also keeps a
 * caller-supplied tag alongside the JSON text.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class XmlDataResponse extends ApiResponse {

  private String tag;
  private String xmlData;

  public XmlDataResponse(String tag, String jsonString) {
    super(jsonString);
    this.tag = tag;
  }

  @Override protected void parseData(JSON jsonData) {
    xmlData = jsonData.key("xml_data").stringValue();
  }

  public String getXmlData() {
    return xmlData;
  }
}
