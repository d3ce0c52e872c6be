/*
 * Stores two tokens and produces their JSON request body on demand, caching the result in json for
 * repeated calls.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenParam4 implements RequestParam {

	private String apToken;

	private String accessToken;

	/**
	 * Stays null until toJson succeeds; no setter exists, so a cached value never goes stale.
	 */
	private String json;

	public AccessTokenParam4(String apToken, String accessToken) {

		super();
		this.apToken = apToken;

		this.accessToken = accessToken;
	}

	@Override
	public RequestParam clone() {
		return new AccessTokenParam4(this.apToken, this.accessToken);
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
			// An empty string signals failure to the caller and is not stored.
			return "";
		}

		json = root.toString();
		return json;
	}

}
