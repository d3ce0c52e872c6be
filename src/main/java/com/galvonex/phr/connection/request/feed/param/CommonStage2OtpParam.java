package com.galvonex.phr.connection.request.feed.param;

/**
 * Query values of the HiReg client authentication. The checksum's algorithm is not in the code,
 * so chsm is sent empty.
 */
public class CommonStage2OtpParam implements RequestParam {

	private String siteId;
	private String authToken;
	private String uid;
	private String pw;
	private String type;

	public CommonStage2OtpParam(String siteId, String authToken, String uid, String pw, String type) {
		this.siteId = siteId;
		this.authToken = authToken;
		this.uid = uid;
		this.pw = pw;
		this.type = type;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getAuthToken() {
		return authToken;
	}

	public String getUid() {
		return uid;
	}

	public String getPw() {
		return pw;
	}

	public String getType() {
		return type;
	}

	public String getChsm() {
		return "";
	}
}
