/*
 * Wraps a reply whose payload is ignored: parseData reads nothing from the JSON.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class EmptyResponseM extends ApiResponse {

  public EmptyResponseM(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {

  }
}
