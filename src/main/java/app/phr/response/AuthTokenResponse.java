/*
 * Reads an access token plus the issued and expires stamps from the reply JSON in parseData,
 * keeping all three as strings exactly as sent. Nothing here converts or checks the expiry, and
 * unlike the login replies no account field is read.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

/**
 * 用途：取得 Auth Token
 */

public class AuthTokenResponse extends ApiResponse {
    private String accessToken;
    private String issued;
    private String expires;

    public AuthTokenResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
        this.accessToken = json.key("access_token").stringValue();
        this.issued = json.key("issued").stringValue();
        this.expires = json.key("expires").stringValue();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpires() {
        return expires;
    }
}
