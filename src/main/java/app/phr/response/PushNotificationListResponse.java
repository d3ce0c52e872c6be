/*
 * Passes the JSON string to ApiResponse and extracts nothing further, because its parseData
 * override is empty.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

public class PushNotificationListResponse extends ApiResponse {
    public PushNotificationListResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
    }
}
