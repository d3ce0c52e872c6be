/*
 * Passes the JSON string to ApiResponse and extracts nothing further, because its parseData
 * override is empty.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

public class ClearAllMqttNotificationsResponse extends ApiResponse {
    public ClearAllMqttNotificationsResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
    }
}
