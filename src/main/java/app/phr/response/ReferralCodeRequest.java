/*
 * Reads one string from the Rocde key into the public code field, which callers read directly
 * since there is no getter.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class ReferralCodeRequest extends ApiResponse {

	public String code;

	public ReferralCodeRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
		code = json.key("Rocde").stringValue();
	}
}
