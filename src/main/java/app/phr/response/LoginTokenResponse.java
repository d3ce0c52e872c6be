/*
 * Copies access_token, userAccount, issued and expires from the reply into string fields in
 * parseData. The getters return the token, account and expiry as received. Unlike
 * AccountLoginResponse, it reads no new-account flag.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

/**
 * 用途：取得 Login Token
 */

public class LoginTokenResponse extends ApiResponse {
    private String accessToken;
    private String userAccount;
    private String issued;
    private String expires;

    public LoginTokenResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
        this.accessToken = json.key("access_token").stringValue();
        this.userAccount = json.key("userAccount").stringValue();
        this.issued = json.key("issued").stringValue();
        this.expires = json.key("expires").stringValue();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpires() {
        return expires;
    }

    public String getUserAccount() {
        return userAccount;
    }
}
