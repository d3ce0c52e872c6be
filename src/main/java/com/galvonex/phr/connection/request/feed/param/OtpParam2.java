/*
 * Pairs an ap_token with the otpw value, sent under the key cht_otpw, as a JSON object cached
 * after the first build.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpParam2 implements RequestParam {

	private String apToken;

	private String otpw;

	private String json;

	public OtpParam2(String apToken, String otpw) {

		super();
		this.apToken = apToken;
		this.otpw = otpw;

	}

	@Override
	public RequestParam clone() {
		return new OtpParam2(this.apToken, this.otpw);
	}

	public String getApToken() {

		return apToken;
	}

	public String toJson() {

		if (json != null && json.length() > 0) {
			return json;
		}

		JSONObject root = null;
		try {

			root = new JSONObject();

			root.put("ap_token", apToken);
			// No access token is included; only these two keys are sent.
			root.put("cht_otpw", otpw);

		} catch (JSONException e) {

			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}

}
