/*
 * Reads the single top-level IdentityUserName string from the response and returns it unchanged
 * through its getter.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class IdentityUserNameRequest extends ApiResponse {

	private String identityUserName;

	public IdentityUserNameRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
		identityUserName = json.key("IdentityUserName").stringValue();
	}

	public String getIdentityUserName() {
		return identityUserName;
	}

	
}
