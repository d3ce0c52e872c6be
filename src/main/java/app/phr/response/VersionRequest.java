/*
 * Reads the top-level version string from the response and returns it through getVersion.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class VersionRequest extends ApiResponse {

	private String	version;

	public VersionRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
		version = json.key("version").stringValue();
	}

	public String getVersion() {
		return version;
	}

}
