/*
 * Packages an ap_token and access token as a two-field JSON object, serialized lazily on the first
 * toJson call and reused afterwards.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class ApTokenAccessParam implements RequestParam {

	private String apToken;

	private String accessToken;

	private String json;

	public ApTokenAccessParam(String apToken, String accessToken) {

		super();
		this.apToken = apToken;
		this.accessToken = accessToken;
	}

	@Override
	public RequestParam clone() {
		return new ApTokenAccessParam(this.apToken, this.accessToken);
	}

	public String getAccessToken() {

		return accessToken;
	}

	public String getApToken() {

		return apToken;
	}

	public String toJson() {

		// Example: the first call builds {"ap_token":…,"Access_token":…} and saves it; the second
		// returns that same String object.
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
			// Returning before json is assigned keeps the cache empty after an error.
			return "";
		}

		json = root.toString();
		return json;
	}

}
