/*
 * Reads version, low_version and mqtt_timeout as strings. No version comparison or number parsing
 * happens here, so callers must convert mqttTimeout and compare versions themselves.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

public class VersionResponse extends ApiResponse {
    private String version;
    private String lowVersion;
    private String mqttTimeout;

    public VersionResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
        this.version = json.key("version").stringValue();
        // low_version is stored as lowVersion alongside version; nothing here checks their order.
        this.lowVersion = json.key("low_version").stringValue();
        this.mqttTimeout = json.key("mqtt_timeout").stringValue();
    }

    public String getVersion() {
        return version;
    }

    public String getLowVersion() {
        return lowVersion;
    }

    public String getMqttTimeout() {
        return mqttTimeout;
    }
}
