/*
 * Sends the two tokens plus five symptom ratings, parsed from strings to integers and nested under
 * briefSymptomRatingScale_answer; the built string is cached.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class BriefSymptomParam implements RequestParam {

	/**
	 * Mutable holder of the five ratings as text; each must parse as a decimal integer before
	 * toJson can use it.
	 */
	public static class SymptomRatings {
		public String difficultSleep;
		public String feelingBehindOthers;
		public String feelingDepressed;
		public String feelingDistressedOrAngry;
		public String feelingNervous;
	}

	private String			apToken;
	private String			accessToken;

	private SymptomRatings	scores;

	private String			json;

	public BriefSymptomParam(String apToken, String accessToken, SymptomRatings scores) {

		super();
		
		this.apToken = apToken;

		this.accessToken = accessToken;
		this.scores = scores;
	}

	@Override
	public RequestParam clone() {
		// The clone shares the same SymptomRatings instance, so changes to its fields show up in
		// both until each has cached its JSON.
		return new BriefSymptomParam(this.apToken, this.accessToken, this.scores);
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

			final JSONObject body = new JSONObject();

			// Example: "3" becomes the number 3; a null or non-numeric rating throws
			// NumberFormatException, which the JSONException handler below does not catch, and a
			// null scores throws NullPointerException.
			body.put("difficult_sleep", Integer.parseInt(scores.difficultSleep));
			body.put("feeling_behind_others", Integer.parseInt(scores.feelingBehindOthers));
			body.put("feeling_depressed", Integer.parseInt(scores.feelingDepressed));
			body.put("feeling_distressed_or_angry", Integer.parseInt(scores.feelingDistressedOrAngry));
			body.put("feeling_nervous", Integer.parseInt(scores.feelingNervous));

			root.put("briefSymptomRatingScale_answer", body);

		} catch (JSONException e) {

			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}

}
