/*
 * Reads an integer result code and an authentication token string from the top level of the
 * response JSON, and returns each through its own getter.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class AuthTokenRequest extends ApiResponse {

	private int		result;
	private String	authToken;

	public AuthTokenRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
		result = json.key("result").intValue();
		authToken = json.key("authToken").stringValue();
	}

	public String getAuthToken() {
		return authToken;
	}

	public int getResult() {
		return result;
	}
}
