/*
 * Turns an ap_token and access token into a cached JSON request body with the keys ap_token and
 * Access_token.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleTokenParam implements RequestParam {

	private String apToken;

	private String accessToken;

	/**
	 * No setters exist, so the tokens and this cached JSON stay consistent for the object's life.
	 */
	private String json;

	public SimpleTokenParam(String apToken, String accessToken) {

		super();
		this.apToken = apToken;

		this.accessToken = accessToken;

	}

	@Override
	public RequestParam clone() {
		return new SimpleTokenParam(this.apToken, this.accessToken);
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
			// Failure is reported only by the empty string and a printed stack trace.
			return "";
		}

		json = root.toString();
		return json;
	}

}
