/*
 * Collects an error report (error code and content, API name, device details and an optional user
 * account) with the tokens and serializes it once into a flat JSON object.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReportParam implements RequestParam {

	
	// required
	private String apToken;
	
	private String accessToken;
	private String errorCode;
	private String apiName;
	private String deviceModel;
	private String deviceId;
	private String deviceOs;
	
	// optional
	private String userAccount;
	
	// required
	private String errorCodeContent;
	
	public ErrorReportParam(String apToken, String accessToken, String errorCode,
			String apiName, String deviceModel, String deviceId, String deviceOs,
			String userAccount, String errorCodeContent) {
		
		super();
		this.apToken = apToken;
		this.accessToken = accessToken;
		this.errorCode = errorCode;
		this.apiName = apiName;
		this.deviceModel = deviceModel;
		this.deviceId = deviceId;
		this.deviceOs = deviceOs;
		this.userAccount = userAccount;
		this.errorCodeContent = errorCodeContent;
	}

	@Override
	public RequestParam clone() {
		return new ErrorReportParam(
				this.apToken, 
				this.accessToken, 
				this.errorCode,
				this.apiName, 
				this.deviceModel, 
				this.deviceId, 
				this.deviceOs,
				this.userAccount,
				this.errorCodeContent);
	}

	/**
	 * Cache for toJson output; left null if serialization fails, so a later call rebuilds.
	 */
	private String json;
	
	public String toJson() {
		
		if (json != null && json.length() > 0) {
			return json;
		}
		
		JSONObject root = null;
		try {

			root = new JSONObject();
			
			root.put("ap_token", apToken);
			
			// The access token is optional here: null or empty leaves the Access_token key out
			// rather than sending an empty value.
			if(accessToken!=null && accessToken.length()>0){
				root.put("Access_token", accessToken);	
			}
			
			// These keys are written unconditionally; org.json drops any whose value is null,
			// while an empty string is still sent.
			root.put("error_code", errorCode);
			root.put("api_name", apiName);
			root.put("device_model", deviceModel);
			root.put("device_id", deviceId);
			root.put("device_os", deviceOs);
			
			// Example: userAccount "" fails the length check, so no userAccount key appears.
			if(userAccount!=null && userAccount.length()>0){
				root.put("userAccount", userAccount);
			}
			
			root.put("error_code_content", errorCodeContent);
			
			
		} catch (JSONException e) {

			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}

}
