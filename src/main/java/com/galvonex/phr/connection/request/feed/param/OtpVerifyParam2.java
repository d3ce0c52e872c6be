/*
 * Serializes an ap_token, otpw, rcode and nickname into one flat JSON object with no access token,
 * caching the string.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerifyParam2 implements RequestParam {

	private String apToken;

	private String otpw;
	private String rcode;
	private String nickName;
	
	private String json;

	public OtpVerifyParam2(String apToken, String otpw, String rcode,
			String nickName) {

		super();
		this.apToken = apToken;
		this.otpw = otpw;
		this.rcode = rcode;
		this.nickName = nickName;
	}

	@Override
	public RequestParam clone() {
		// The clone receives the same four strings and an empty cache.
		return new OtpVerifyParam2(
				this.apToken, 
				this.otpw, 
				this.rcode,
				this.nickName);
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
			root.put("cht_otpw", otpw);
			root.put("Rcode", rcode);
			// Null values are dropped by put, so a null nickName, for example, yields no NickName
			// key.
			root.put("NickName", nickName);
			
			
		} catch (JSONException e) {

			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}

}
