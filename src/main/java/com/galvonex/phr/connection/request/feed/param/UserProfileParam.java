/*
 * Builds a request with the two tokens at the top level and the phone, name, id and birthday in a
 * nested user_data object, caching the serialized string.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileParam implements RequestParam {

	private String apToken;

	private String accessToken;

	private String phone;

	private String name;

	private String userId;

	private String birthday;

	private String json;

	public UserProfileParam(String apToken, String accessToken,  String phone, String name, String userId, String birthday) {

		super();
		this.apToken = apToken;

		this.accessToken = accessToken;

		this.phone = phone;
		this.name = name;
		this.userId = userId;
		this.birthday = birthday;
	}

	@Override
	public RequestParam clone() {
		return new UserProfileParam(this.apToken, this.accessToken,  this.phone, this.name, this.userId, this.birthday);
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

			// The four user fields always sit inside user_data, never at the top level, and
			// user_data itself is always sent, even as {} when every field is null.
			JSONObject userData = new JSONObject();

			userData.put("phone", phone);
			userData.put("name", name);
			// userId is sent under the key id; any null field is dropped from user_data by put.
			userData.put("id", userId);
			userData.put("birthday", birthday);

			root.put("user_data", userData);
		} catch (JSONException e) {

			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}

}
