/*
 * Collects device and app details through chained setters, each of which returns this. toJson
 * writes them into a JSON string once and caches the text. clone copies every field through the
 * same setter chain but not the cache. Setters must be called before the first toJson, because
 * later calls return the cached string.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoParam implements RequestParam {
	/**
	 * The empty-string defaults keep each key present in the JSON even when its setter was never
	 * called. Passing null to a setter removes that key instead.
	 */
	private String account = "";
	private String osType = "";
	private String osVersion = "";
	private String appVersion = "";
	private String bundleId = "";
	private String pushId = "";
	private String deviceIdentifier = "";
	private String deviceNo = "";
	private String deviceId = "";

	private String cachedJson;

    @Override
	public RequestParam clone() {
		DeviceInfoParam deviceInfoParam = new DeviceInfoParam();
		deviceInfoParam.setAccount(account)
				.setAppVersion(appVersion)
				.setBundleId(bundleId)
				.setDeviceIdentifier(deviceIdentifier)
				.setOsType(osType)
				.setOsVersion(osVersion)
				.setPushId(pushId)
				.setDeviceNo(deviceNo)
				.setDeviceId(deviceId);
		return deviceInfoParam;
	}

    public String toJson() {
        if (cachedJson != null && cachedJson.length() > 0) return cachedJson;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            jsonObject.put("account", account);
            jsonObject.put("osType", osType);
            // The key spellings mix case (osType, osversion, appversion, bundleId) and are sent
            // exactly as written here.
            jsonObject.put("osversion", osVersion);
            jsonObject.put("appversion", appVersion);
            jsonObject.put("bundleId", bundleId);
            jsonObject.put("pushId", pushId);
            jsonObject.put("identifier", deviceIdentifier);
            jsonObject.put("deviceno", deviceIdentifier);

            cachedJson = jsonObject.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * None of the setters resets cachedJson, so they change the output only if they run before the
     * first toJson.
     */
    public DeviceInfoParam setAccount(String account) {
        this.account = account;
        return this;
    }

    public DeviceInfoParam setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public DeviceInfoParam setBundleId(String bundleId) {
        this.bundleId = bundleId;
        return this;
    }

    public DeviceInfoParam setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
        return this;
    }

    public DeviceInfoParam setOsType(String osType) {
        this.osType = osType;
        return this;
    }

    public DeviceInfoParam setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public DeviceInfoParam setPushId(String pushId) {
        this.pushId = pushId;
        return this;
    }

    public DeviceInfoParam setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public DeviceInfoParam setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
        return this;
    }
}
