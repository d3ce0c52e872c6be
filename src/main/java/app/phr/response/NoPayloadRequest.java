/*
 * Wraps a response whose parseData reads nothing, so it adds no fields or getters of its own.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class NoPayloadRequest extends ApiResponse {

	public NoPayloadRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
	}

}
