package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

/**
 * Has no payload fields; its parseData reads nothing from the body.
 */
public class BasicResultRequest extends ApiResponse {

	public BasicResultRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
	}

}
