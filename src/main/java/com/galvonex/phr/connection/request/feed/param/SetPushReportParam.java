package com.galvonex.phr.connection.request.feed.param;

/**
 * Device, push id and device number of an opened EMM push message; apToken is the IAM token sent
 * as bearer.
 */
public class SetPushReportParam implements RequestParam {

	private String deviceId;
	private String pushId;
	private String deviceNo;
	private String apToken;

	public SetPushReportParam(String deviceId, String pushId, String deviceNo, String apToken) {
		this.deviceId = deviceId;
		this.pushId = pushId;
		this.deviceNo = deviceNo;
		this.apToken = apToken;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getPushId() {
		return pushId;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public String getApToken() {
		return apToken;
	}
}
