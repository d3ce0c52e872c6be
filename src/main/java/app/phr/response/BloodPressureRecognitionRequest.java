/*
 * Extracts a blood pressure recognition result. Systolic, diastolic, pulse and a value come as
 * integers from the nested RecogResult object, while the ID string sits at the top level beside
 * it.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class BloodPressureRecognitionRequest extends ApiResponse {

	private int		systolic;
	private int		diastolic;
	private int		pulse;
	private int		value;
	private String	id;

	public BloodPressureRecognitionRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {

		// All four readings share this one nested object; only ID is read from the outer JSON.
		JSON result = json.key("RecogResult");

		systolic = result.key("SYS").intValue();
		diastolic = result.key("DIA").intValue();
		pulse = result.key("PULSE").intValue();
		value = result.key("Value").intValue();
		id = json.key("ID").stringValue();
	}

	public String getId() {
		return id;
	}

	public int getValue() {
		return value;
	}

	public int getDiastolic() {
		return diastolic;
	}

	public int getPulse() {
		return pulse;
	}

	public int getSystolic() {
		return systolic;
	}
}
