/*
 * Serializes the app token together with a PID and an OTP value into JSON keyed "ap_token", "PID"
 * and "OTP"; no access token is involved. The text is cached after the first build.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerifyParam implements RequestParam {
    private String apToken = "";

    /**
     * pid and otp have no getters and are read only by toJson and clone.
     */
    private String pid = "";
    private String otp = "";

    private String cachedJson = "";

    public OtpVerifyParam(String apToken, String pid, String otp) {
        this.apToken = apToken;
        this.pid = pid;
        this.otp = otp;
    }

    @Override
    public RequestParam clone() {
        return new OtpVerifyParam(apToken, pid, otp);
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {
        if (cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            // These keys are upper case, unlike "ap_token", and are sent exactly as spelled.
            jsonObject.put("PID", pid);
            jsonObject.put("OTP", otp);
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
