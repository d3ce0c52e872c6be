/*
 * Holds the fields of a raw-data upload and turns them into the JSON request body. The getters
 * expose the two tokens, for example for error reporting. toJson writes all six values under fixed
 * keys.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of a raw-data upload: the tokens, the record time, the RSA-wrapped AES key and IV and the
 * AES-encrypted data.
 */
public class EpidemicDataParam implements RequestParam {

	private String apToken;
	private String accessToken;
	private String time;
	private String key;
	private String iv;
	private String data;

	public EpidemicDataParam(String apToken, String accessToken, String time, String key, String iv, String data) {
		this.apToken = apToken;
		this.accessToken = accessToken;
		this.time = time;
		this.key = key;
		this.iv = iv;
		this.data = data;
	}

	public String getApToken() {
		return apToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * With org.json, putting a null value removes the key, so a null field is left out of the JSON
	 * rather than written as null.
	 */
	public String toJson() {
		JSONObject root = new JSONObject();
		try {
			root.put("ap_token", apToken);
			root.put("Access_token", accessToken);
			root.put("time", time);
			root.put("key", key);
			root.put("iv", iv);
			root.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			// If building the JSON fails, an empty string is returned instead of throwing, so the
			// caller sends an empty body.
			return "";
		}
		return root.toString();
	}
}
