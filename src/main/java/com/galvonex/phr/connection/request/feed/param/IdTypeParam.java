/*
 * Sends the two tokens with an identifier and an integer type as a JSON object, built on the first
 * toJson and cached.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class IdTypeParam implements RequestParam {

	private String	apToken;

	private String	accessToken;

	private String	id;
	/**
	 * Always serialized, including the default 0, because an int cannot be null.
	 */
	private int		type;

	private String	json;

	public IdTypeParam(String apToken, String accessToken, String id, int type) {

		super();
		this.apToken = apToken;

		this.accessToken = accessToken;
		this.id = id;
		this.type = type;
	}

	@Override
	public RequestParam clone() {

		return new IdTypeParam(this.apToken, this.accessToken, this.id, this.type);
	}

	public String getAccessToken() {

		return accessToken;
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
			root.put("Id", id);
			// Written as a JSON number, e.g. type 2 gives "Type":2, while Id stays a string.
			root.put("Type", type);

		} catch (JSONException e) {

			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}

}
