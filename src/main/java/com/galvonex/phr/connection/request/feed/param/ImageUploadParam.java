/*
 * Wraps Base64-encoded image text and an integer category with the tokens into a JSON upload body,
 * built once and cached.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadParam implements RequestParam {

	private String apToken;

	private String accessToken;

	/**
	 * Embedded as-is in the payload; once toJson runs, the cached string holds this text too.
	 */
	private String imageDataBase64;
	private int category;
	private String json;

	public ImageUploadParam(String apToken, String accessToken, String imageDataBase64, int category) {

		super();
		this.apToken = apToken;

		this.accessToken = accessToken;
		this.imageDataBase64 = imageDataBase64;
		this.category = category;
	}

	@Override
	public RequestParam clone() {
		return new ImageUploadParam(this.apToken, this.accessToken, this.imageDataBase64, this.category);
	}

	public String getAccessToken() {

		return accessToken;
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
			root.put("ImageData_Base64", imageDataBase64);
			// Category is sent as a JSON number, e.g. 1 becomes "Category":1.
			root.put("Category",  category);
			
		} catch (JSONException e) {

			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}

}
