/*
 * Passes the response string to the base class and extracts no field in its empty parseData.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class ResultOnlyRequest extends ApiResponse {

	public ResultOnlyRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
	}

}
