/*
 * Reads the waiting_list value as one string from the top level of the response, without splitting
 * it into entries.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class WaitingListRequest extends ApiResponse {

	private String	waitingList;

	public WaitingListRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
		waitingList = json.key("waiting_list").stringValue();
	}

	public String getWaitingList() {
		return waitingList;
	}

}
