/*
 * Wraps a response string while reading no fields; its parseData override leaves the JSON
 * untouched.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class AckOnlyRequest extends ApiResponse {

	public AckOnlyRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
	}

}
