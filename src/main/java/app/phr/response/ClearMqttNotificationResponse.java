/*
 * Hands the raw JSON to ApiResponse; the empty parseData adds no fields of its own.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

public class ClearMqttNotificationResponse extends ApiResponse {
    public ClearMqttNotificationResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
    }
}
