/*
 * Sends the two tokens and an optional specificPhrType value as a JSON object, built on the first
 * toJson call and cached.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class PhrTypeParam implements RequestParam {

	private String apToken;

	private String accessToken;

	private String specificPhrType;
	
	private String json;

	public PhrTypeParam(String apToken, String accessToken, String specificPhrType) {

		super();
		this.apToken = apToken;

		this.accessToken = accessToken;

		// May be null or empty; both are accepted and simply omit the SpecificPHRType key.
		this.specificPhrType = specificPhrType;
		
	}

	@Override
	public RequestParam clone() {
		// Copies all three values; the clone's cache starts empty.
		return new PhrTypeParam(
				this.apToken, 
				this.accessToken, 
				this.specificPhrType);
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

			// Example: "" fails the length test, so the body holds just ap_token and Access_token.
			if (specificPhrType != null && specificPhrType.length() > 0) {

				root.put("SpecificPHRType", specificPhrType);
			}
			
		} catch (JSONException e) {

			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}

}
