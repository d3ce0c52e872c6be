/*
 * Reads uuid and utoken, both nested inside the user_data object of the response, as strings
 * returned by two getters.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class UserTokenRequest extends ApiResponse {

	private String	uuid;
	private String	utoken;

	public UserTokenRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {

		uuid = json.key("user_data").key("uuid").stringValue();
		utoken = json.key("user_data").key("utoken").stringValue();
	}

	public String getUtoken() {
		return utoken;
	}

	public String getUuid() {
		return uuid;
	}
}
