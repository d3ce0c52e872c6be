/*
 * Builds a profile request from the two tokens plus a nickname and email, which are sent only as a
 * pair; the JSON string is cached.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class ProfileParam implements RequestParam {

	private String apToken;

	private String accessToken;

	private String nickName;

	private String email;
	
	private String json;

	public ProfileParam(String apToken, String accessToken, String nickName,
			String email) {

		super();
		this.apToken = apToken;

		this.accessToken = accessToken;


		this.nickName = nickName;
		this.email = email;
	}

	@Override
	public RequestParam clone() {
		// The copy holds the same four values and rebuilds its own JSON.
		return new ProfileParam(
				this.apToken, 
				this.accessToken, 
				this.nickName, 
				this.email);
	}

	public String getAccessToken() {

		return accessToken;
	}

	public String getApToken() {

		return apToken;
	}

	/**
	 * Returns the stored email even when toJson left it out of the body.
	 */
	public String getEmail() {

		return email;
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

			// isNotEmpty is false for null or "", so a nickname without an email, or the reverse,
			// sends neither field.
			if (StringUtils.isNotEmpty(nickName)
					&& StringUtils.isNotEmpty(email)) {

				root.put("NickName", nickName);
				root.put("Email", email);
			}
		} catch (JSONException e) {

			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}

}
