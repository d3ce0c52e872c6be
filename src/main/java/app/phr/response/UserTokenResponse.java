/*
 * Parses the same access_token, issued and expires keys as TokenResponse, plus userAccount, all as
 * strings read from the top level. Getters expose the token, its expiry and the account.
 */
package app.phr.response;

import eu.amirs.JSON;

import com.galvonex.phr.connection.request.ApiResponse;

public class UserTokenResponse extends ApiResponse {
    private String accessToken;
    private String issued;
    private String expires;
    private String userAccount;

    public UserTokenResponse(String jsonData) {
        super(jsonData);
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

    @Override
    protected void parseData(JSON json) {
        accessToken = json.key("access_token").stringValue();
        issued = json.key("issued").stringValue();
        expires = json.key("expires").stringValue();
        // userAccount is the only field that TokenResponse does not also read.
        userAccount = json.key("userAccount").stringValue();
    }
}
