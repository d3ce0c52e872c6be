/*
 * Reads two top-level strings, time_stamp and time_result, from the response and returns each
 * unchanged through its own getter.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class TimeStampRequest extends ApiResponse {

	private String	timeStamp;
	private String	timeResult;

	public TimeStampRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {

		timeStamp = json.key("time_stamp").stringValue();
		timeResult = json.key("time_result").stringValue();
	}

	public String getTimeResult() {
		return timeResult;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

}
