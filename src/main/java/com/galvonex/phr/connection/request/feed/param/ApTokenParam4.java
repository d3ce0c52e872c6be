/*
 * Holds a single ap_token and serializes it as a one-key JSON object, caching the string after the
 * first successful build.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class ApTokenParam4 implements RequestParam {

	private String apToken;

	private String json;

	public ApTokenParam4(String apToken) {

		super();
		this.apToken = apToken;

	}

	@Override
	public RequestParam clone() {
		return new ApTokenParam4(this.apToken);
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

			// A null apToken is dropped by put, giving "{}", which is still cached since its
			// length is 2.
			root.put("ap_token", apToken);

		} catch (JSONException e) {

			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}

}
