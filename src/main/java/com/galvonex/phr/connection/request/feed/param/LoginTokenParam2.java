/*
 * Builds a login request body from an ap_token, an authentication value, a multiple-login token
 * and a test-account flag, serialized once and cached.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTokenParam2 implements RequestParam {

private String apToken;
	
	private String authentication;
	private String multipleLoginToken;
	private boolean createTestAccount;
	private String json;
	
	public LoginTokenParam2(String apToken, String authentication,  String multipleLoginToken,boolean createTestAccount) {
		super();
		this.apToken = apToken;
		this.authentication = authentication;
		this.multipleLoginToken = multipleLoginToken;
		this.createTestAccount = createTestAccount;
	}
	
	@Override
	public RequestParam clone() {
		// All four values including the flag are copied, but the copy starts without cached JSON.
		return new LoginTokenParam2(this.apToken, this.authentication,  this.multipleLoginToken,this.createTestAccount);
	}
	
	
	public String getApToken() {
		return apToken;
	}

	public String getAuthentication() {
		return authentication;
	}

	public String toJson() {
		
		if (json != null && json.length() > 0) {
			return json;
		}
		
		JSONObject root = null;
		try {
			
			root = new JSONObject();
			
			root.put("ap_token", apToken);
			root.put("Authentication", authentication);
			// A null value here makes put drop the key.
			root.put("multiple_login_token", multipleLoginToken);
			// The flag is written as the string "true", not a JSON boolean; when false the key is
			// omitted entirely rather than sent as false.
			if(createTestAccount){
				root.put("create_test_account","true");	
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			return "";
		}

		json = root.toString();
		return json;
	}
}
