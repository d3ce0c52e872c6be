/*
 * Wraps one ap_token and lazily builds its JSON body, returning the cached copy once built.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenParam3 implements RequestParam {
	
	private String apToken;
	
	private String json;
	
	
	public TokenParam3(String apToken){
		
		super();
		this.apToken = apToken;
	}

	@Override
	public RequestParam clone() {
		// The clone carries the token but not the cached string.
		return new TokenParam3(this.apToken);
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
		
		} catch (JSONException e) {
		
			e.printStackTrace();
			// An empty result means the build failed; it will be retried on the next call.
			return "";
		}

		json = root.toString();
		return json;
	}	
}
