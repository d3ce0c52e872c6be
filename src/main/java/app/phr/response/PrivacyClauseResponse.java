/*
 * Reads the privacy_clause text and its version string from the reply in parseData. Both are
 * stored as given and returned by their getters, and no version comparison is done here.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

/**
 * 用途：隱私條款
 */

public class PrivacyClauseResponse extends ApiResponse {

    private String version;
    private String privacyClause;

    public PrivacyClauseResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
        this.privacyClause = json.key("privacy_clause").stringValue();
        this.version = json.key("version").stringValue();
    }

    public String getPrivacyClause() {
        return privacyClause;
    }

    public String getVersion() {
        return version;
    }
}
