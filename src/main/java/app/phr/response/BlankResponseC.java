/*
 * Response type with an empty parseData, so no payload field is kept here.
 */
package app.phr.response;

import eu.amirs.JSON;

import com.galvonex.phr.connection.request.ApiResponse;

public class BlankResponseC extends ApiResponse {
    public BlankResponseC(String jsonData) {
        super(jsonData);
    }

    @Override
    protected void parseData(JSON json) {
    }
}
