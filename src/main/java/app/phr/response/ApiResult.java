/*
 * Parses a JSON reply by itself rather than through ApiResponse. The constructor wraps the string
 * in a JSON object, and parseJson reads the Result, Status and Message keys into fields.
 */
package app.phr.response;

import eu.amirs.JSON;

/**
 * 用途：http api 回應
 */

public class ApiResult {
    private int result;
    private int status;
    private String message;

    public ApiResult(String json) {
        parseJson(new JSON(json));
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    protected void parseJson(JSON json) {
        this.result = json.key("Result").intValue();
        this.status = json.key("Status").intValue();
        this.message = json.key("Message").stringValue();
    }
}
