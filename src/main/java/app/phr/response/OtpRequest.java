/*
 * Reads three top-level strings, siteid, result and otpw, from the response; the result and otpw
 * values are returned by getResult and getOtp.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class OtpRequest extends ApiResponse {

	private String	siteId;
	private String	result;
	private String	otp;

	public OtpRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {
		siteId = json.key("siteid").stringValue();
		result = json.key("result").stringValue();
		otp = json.key("otpw").stringValue();
	}

	public String getOtp() {
		return otp;
	}

	public String getResult() {
		return result;
	}

}
