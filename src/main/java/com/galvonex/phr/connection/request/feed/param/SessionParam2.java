/*
 * Holds an ap_token and access token and emits them as a two-key JSON object, storing the string
 * after its first successful build.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionParam2 implements RequestParam {

	private String apToken;

	private String accessToken;
	private String json;

	public SessionParam2(String apToken, String accessToken) {

		super();
		this.apToken = apToken;
		this.accessToken = accessToken;
	}

	@Override
	public RequestParam clone() {
		// Clone passes the tokens only; cached JSON is not carried over.
		return new SessionParam2(
				this.apToken, 
				this.accessToken);
	}

	public String getAccessToken() {

		return accessToken;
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
			root.put("Access_token", accessToken);

			
		} catch (JSONException e) {

			e.printStackTrace();
			return "";
		}

		// Storing the result here means later calls skip the rebuild entirely.
		json = root.toString();
		return json;
	}

}
