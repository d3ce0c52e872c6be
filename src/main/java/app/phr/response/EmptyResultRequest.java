/*
 * Holds a response string only; parseData is overridden with an empty body, so nothing is read.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class EmptyResultRequest extends ApiResponse {

	public EmptyResultRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
	}

}
