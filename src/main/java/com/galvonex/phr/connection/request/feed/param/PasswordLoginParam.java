/*
 * Produces a JSON body of username, grant_type and Password only, with no token keys, and caches
 * it after the first build.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLoginParam implements RequestParam {
	
	private String username;
	private String grantType;
	private String password;
	private String json;
	
	public PasswordLoginParam(String username, String grantType, String password) {
		super();
		this.username = username;
		this.grantType = grantType;
		this.password = password;
	}

	@Override
	public RequestParam clone() {
		// Copies the three values into a fresh instance whose JSON is rebuilt on demand.
		return new PasswordLoginParam(this.username, this.grantType, this.password);
	}
	
	public String toJson() {
		
		if (json != null && json.length() > 0) {
			return json;
		}
		
		JSONObject root = null;
		try {
			
			root = new JSONObject();
			
			root.put("username", username);
			root.put("grant_type", grantType);
			// The key is Password with a capital P, while the other two keys here are lower case.
			root.put("Password", password);
			
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}
	
}
