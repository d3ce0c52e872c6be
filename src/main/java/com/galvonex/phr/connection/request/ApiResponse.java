/*
 * Base for server replies: the constructor parses the JSON once, fills the shared result, message
 * and state fields, then lets the subclass read the same parsed object in parseData.
 */
package com.galvonex.phr.connection.request;

import eu.amirs.JSON;

public abstract class ApiResponse {

    private boolean executeResult = false;
    private String errorMessage = "";
    private int executeState = -1;

    public ApiResponse(String json) {
        JSON jsonObj = new JSON(json);
        parseFields(jsonObj);
        parseData(jsonObj);
    }

    private void parseFields(JSON json) {
        executeResult = json.key("exectResult").booleanValue();
        errorMessage = json.key("errorMessage").stringValue();
        executeState = json.key("exectureState").intValue();
    }

    /**
     * Called from this constructor, so a subclass's own field initializers run afterwards and can
     * overwrite what its parseData sets.
     */
    protected abstract void parseData(JSON json);

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getExecuteState() {
        return executeState;
    }

    public boolean isExecuteResult() {
        return executeResult;
    }

    public boolean hasExecuteState() {
        return executeState != -1;
    }
}
