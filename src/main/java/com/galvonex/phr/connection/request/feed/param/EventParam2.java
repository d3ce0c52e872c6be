/*
 * Bundles the two tokens with an event string and serializes them once into a JSON object under
 * ap_token, Access_token and Event.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class EventParam2 implements RequestParam {

	private String apToken;

	private String accessToken;

	private String event;

	private String json;

	public EventParam2(String apToken, String accessToken, String event) {

		super();
		this.apToken = apToken;
		this.accessToken = accessToken;
		this.event = event;
	}

	@Override
	public RequestParam clone() {
		// Cloning copies the three values but not the cached JSON, so the copy rebuilds on its
		// first toJson.
		return new EventParam2(this.apToken, this.accessToken,this.event);
	}

	public String getAccessToken() {

		return accessToken;
	}

	public String getApToken() {

		return apToken;
	}

	public String getEvent() {
		return event;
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
			// A null event removes the Event key instead of writing a JSON null.
			root.put("Event", event );
			
		} catch (JSONException e) {

			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}

}
