/*
 * Copies three top-level strings out of the response, an Id, a version and the
 * bluetooth_device_xml document, keeping the XML as raw, unparsed text behind simple getters.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class BluetoothDeviceRequest extends ApiResponse {

	private String	id;
	private String	version;
	private String	bluetoothDeviceXml;

	public BluetoothDeviceRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
		id = json.key("Id").stringValue();
		version = json.key("version").stringValue();
		bluetoothDeviceXml = json.key("bluetooth_device_xml").stringValue();
	}

	public String getBluetoothDeviceXml() {
		return bluetoothDeviceXml;
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}
}
