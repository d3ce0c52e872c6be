/*
 * Turns a login reply into typed fields. The constructor hands the JSON string to ApiResponse, and
 * the parseData override copies the access token, account, issued and expires stamps and the
 * is_new_account flag out of the JSON object. All values stay strings except the flag, and the
 * getters only return what parseData stored.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

public class AccountLoginResponse extends ApiResponse {

    private String accessToken;
    private String userAccount;
    private String issued;
    private String expires;
    private boolean newAccount;

    public AccountLoginResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
        this.accessToken = json.key("access_token").stringValue();
        this.userAccount = json.key("userAccount").stringValue();
        this.issued = json.key("issued").stringValue();
        this.expires = json.key("expires").stringValue();
        this.newAccount = (json.key("is_new_account").booleanValue());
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

    public boolean isNewAccount() {
        return newAccount;
    }
}
