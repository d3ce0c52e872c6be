/*
 * Builds a PHR data upload body: the two tokens, a fixed accessType, and Tag and PHR_Data arrays
 * copied from the given lists. The body is cached after the first build. The two flags are stored
 * only for callers to read back and do not change the JSON. The nested WeightData, HeightData,
 * BmiData and ActivityData helpers each build a standalone JSONObject with measurement values plus
 * note, Source and GenDate keys.
 */
package com.galvonex.phr.connection.request.feed.param;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhrDataParam implements RequestParam {
	private String cachedJson;
	private String apToken;
	private String accessToken;
	private boolean tagFlag;
	private boolean dataFlag;
	/**
	 * These are raw lists, and toJson adds their elements to the JSON arrays as-is, with no
	 * conversion.
	 */
	private List tags;
	private List phrData;

	public PhrDataParam(String apToken, String accessToken, boolean tagFlag, boolean dataFlag, List tags, List phrData) {
		this.apToken = apToken;
		this.accessToken = accessToken;
		this.tagFlag = tagFlag;
		this.dataFlag = dataFlag;
		this.tags = tags;
		this.phrData = phrData;
	}

	@Override
	public RequestParam clone() {
		// Passes the same tags and phrData list references, so the copy and the original share one
		// set of list contents.
		return new PhrDataParam(apToken, accessToken, tagFlag, dataFlag, tags, phrData);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getApToken() {
		return apToken;
	}

	public String toJson() {
		if (cachedJson != null && cachedJson.length() > 0) return cachedJson;
		try {
			JSONObject jsonObject;
			jsonObject = new JSONObject();
			jsonObject.put("ap_token", apToken);
			jsonObject.put("Access_token", accessToken);
			// Always 6 here, whatever values the constructor received.
			jsonObject.put("accessType", 6);

			JSONArray tagArray = new JSONArray();
			// tags and phrData must be non-null. A null list throws NullPointerException, which
			// the JSONException handler does not catch. Empty lists still write "Tag":[] and
			// "PHR_Data":[].
			for (int i = 0; i < tags.size(); i++) tagArray.put(tags.get(i));
			jsonObject.put("Tag", tagArray);

			JSONArray dataArray = new JSONArray();
			for(int i=0; i < phrData.size(); i++) dataArray.put(phrData.get(i));
			jsonObject.put("PHR_Data", dataArray);

			cachedJson = jsonObject.toString();
			return cachedJson;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public List getTags() {
		return tags;
	}

	public boolean isTagFlag() {
		return tagFlag;
	}

	public boolean isDataFlag() {
		return dataFlag;
	}

	public static class WeightData {
		/**
		 * Source is fixed to "App". A NaN or infinite weight makes the first put throw, and the
		 * caught exception leaves an empty object, so NaN weight returns {}.
		 */
		public JSONObject toJson(double weight, String memo, String startDate) {
			JSONObject weightData = new JSONObject();
			try {
				weightData.put("weight", weight);
				weightData.put("note", memo);
				weightData.put("Source", "App");
				weightData.put("GenDate", startDate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return weightData;
		}
	}

	public static class HeightData {
		public JSONObject toJson(double height, String memo, String startDate) {
			JSONObject heightData = new JSONObject();
			try {
				heightData.put("height", height);
				heightData.put("note", memo);
				heightData.put("Source", "App");
				heightData.put("GenDate", startDate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return heightData;
		}
	}

	public static class BmiData {
		public JSONObject toJson(String bmi, double height, double weight, String memo, String startDate) {
			JSONObject bmiData = new JSONObject();
			try {
				bmiData.put("BMI", bmi);
				bmiData.put("height", height);
				bmiData.put("weight", weight);
				bmiData.put("note", memo);
				bmiData.put("Source", "App");
				bmiData.put("GenDate", startDate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return bmiData;
		}
	}

	public static class ActivityData {
		/**
		 * Unlike the other helpers, this one takes Source from the caller and writes heartRate
		 * under the key pulse.
		 */
		public JSONObject toJson(int steps, int cal, int heartRate, String memo, String source, String startDate) {
			JSONObject bmiData = new JSONObject();
			try {
				bmiData.put("steps", steps);
				bmiData.put("cal", cal);
				bmiData.put("pulse", heartRate);
				bmiData.put("note", memo);
				bmiData.put("Source", source);
				bmiData.put("GenDate", startDate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return bmiData;
		}
	}
}
