/*
 * Wraps a response and defines no fields; its parseData does nothing with the JSON it receives.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class SimpleResultRequest extends ApiResponse {

	public SimpleResultRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
	}

}
