/*
 * Passes the JSON string to ApiResponse and extracts nothing further, because its parseData
 * override is empty.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

public class InstitutionCategoryListResponse extends ApiResponse {
    public InstitutionCategoryListResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
    }
}
