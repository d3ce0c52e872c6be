/*
 * Serializes a lone ap_token into a one-key JSON object, reusing the string on every call after
 * the first.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleTokenParam3 implements RequestParam {

	private String apToken;

	private String json;

	public SingleTokenParam3(String apToken) {

		super();
		this.apToken = apToken;

	}

	@Override
	public RequestParam clone() {
		return new SingleTokenParam3(this.apToken);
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

			// If apToken is null, put drops it and the body becomes "{}", which is still cached.
			root.put("ap_token", apToken);

		} catch (JSONException e) {

			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}

}
