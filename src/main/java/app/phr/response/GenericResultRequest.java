/*
 * Carries a response without extracting fields; the empty parseData leaves every part of the JSON
 * unread.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class GenericResultRequest extends ApiResponse {

	public GenericResultRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
	}

}
