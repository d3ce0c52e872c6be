/*
 * Reads the menu_xml document and a version string from the top-level response JSON, keeping the
 * XML as raw text.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class MenuXmlRequest extends ApiResponse {

	private String	menuXml;
	private String	version;

	public MenuXmlRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
		menuXml = json.key("menu_xml").stringValue();
		version = json.key("version").stringValue();
	}

	public String getMenuXml() {
		return menuXml;
	}

}
