/*
 * Accepts a response string and reads no data from it, because its parseData override is empty.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class PlainStatusRequest extends ApiResponse {

	public PlainStatusRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
	}

}
