/*
 * Sends the two tokens with optional type and status strings as JSON, including each only when it
 * is non-null, and caches the output.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeStatusParam implements RequestParam {

	private String apToken;

	private String accessToken;

	private String type;
	private String status;

	private String json;

	public TypeStatusParam(String apToken, String accessToken, String type, String status) {

		super();
		this.apToken = apToken;

		this.accessToken = accessToken;
		// Assigning only non-null values leaves the field null otherwise, which toJson reads as
		// absent.
		if (type != null) {
			this.type = type;
		}
		if (status != null) {
			this.status = status;
		}
	}

	@Override
	public RequestParam clone() {
		// Clone copies tokens, type and status; its cache starts empty.
		return new TypeStatusParam(this.apToken, this.accessToken, this.type, this.status);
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

			// Only null is excluded: an empty string still goes out, e.g. type "" gives "type":"".
			if (type != null) {
				root.put("type", type);
			}

			if (status != null) {
				root.put("status", status);
			}
		} catch (JSONException e) {

			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}

}
