/*
 * Parses an access token with its issued and expires values from the top-level keys. All three are
 * kept as raw strings, so any expiry check must parse expires itself.
 */
package app.phr.response;

import eu.amirs.JSON;

import com.galvonex.phr.connection.request.ApiResponse;

public class TokenResponse extends ApiResponse {
    private String accessToken;
    private String issued;
    private String expires;

    public TokenResponse(String jsonData) {
        super(jsonData);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpires() {
        return expires;
    }

    @Override
    protected void parseData(JSON json) {
        // These keys are read at the top level, not inside a nested object.
        accessToken = json.key("access_token").stringValue();
        issued = json.key("issued").stringValue();
        expires = json.key("expires").stringValue();
    }
}
