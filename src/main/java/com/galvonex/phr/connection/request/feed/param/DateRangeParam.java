/*
 * Serializes the two tokens and, when both are given, a start and end date into a JSON object,
 * caching the result.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class DateRangeParam implements RequestParam {

	private String apToken;

	private String accessToken;

	private String startDate;
	private String endDate;

	private String json;

	public DateRangeParam(String apToken, String accessToken, String startDate, String endDate) {

		super();
		this.apToken = apToken;

		this.accessToken = accessToken;
		// Dates are stored only as a pair; if either is null both fields stay null, so a start
		// with no end sends neither.
		if (startDate != null && endDate != null) {
			this.startDate = startDate;
			this.endDate = endDate;
		}
	}

	@Override
	public RequestParam clone() {
		return new DateRangeParam(this.apToken, this.accessToken, this.startDate, this.endDate);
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

			// Mirrors the constructor rule, so StartDate and EndDate always appear together or not
			// at all.
			if (startDate != null && endDate != null) {

				root.put("StartDate", startDate);
				root.put("EndDate", endDate);
			}
		} catch (JSONException e) {

			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}

}
