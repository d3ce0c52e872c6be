/*
 * Hands the response to the base constructor and reads nothing, as parseData here has no body.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class StatusOnlyRequest extends ApiResponse {

	public StatusOnlyRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
	}

}
