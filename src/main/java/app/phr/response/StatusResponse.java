/*
 * Parses status, result and message strings from the JSON text at construction, without the
 * ApiResponse base most responses here extend.
 */
package app.phr.response;

import eu.amirs.JSON;

public class StatusResponse {
    private String status;
    private String result;
    private String message;

    public StatusResponse(String jsonData) {
        JSON json = new JSON(jsonData);
        parse(json);
    }

    private void parse(JSON json) {
        status = json.key("status").stringValue();
        result = json.key("result").stringValue();
        message = json.key("message").stringValue();
    }
}
