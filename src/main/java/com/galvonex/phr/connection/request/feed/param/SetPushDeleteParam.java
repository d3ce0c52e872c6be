package com.galvonex.phr.connection.request.feed.param;

/**
 * Device and push id of an EMM push entry to remove; apToken is the IAM token sent as bearer.
 */
public class SetPushDeleteParam implements RequestParam {

	private String deviceId;
	private String pushId;
	private String apToken;

	public SetPushDeleteParam(String deviceId, String pushId, String apToken) {
		this.deviceId = deviceId;
		this.pushId = pushId;
		this.apToken = apToken;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getPushId() {
		return pushId;
	}

	public String getApToken() {
		return apToken;
	}
}
