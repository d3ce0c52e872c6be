/*
 * Reads one string, mark_value, from the top level of the response and hands it back through
 * getMarkValue.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class MarkValueRequest extends ApiResponse {

	private String	markValue;

	public MarkValueRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
		markValue = json.key("mark_value").stringValue();
	}

	public String getMarkValue() {
		return markValue;
	}
}
