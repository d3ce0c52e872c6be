/*
 * Builds a JSON body of a phone number and a one-time code under "phone" and "otp", with no token
 * fields, and caches the string after the first successful build.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpParam implements RequestParam {
    private String phone = "";
    private String otp = "";

    private String cachedJson = "";


    public OtpParam(String phone, String otp) {
        this.phone = phone;
        this.otp = otp;
    }


    /**
     * The clone gets the same two strings and an empty cache, so it serializes independently.
     */
    @Override
    public RequestParam clone() {
        return new OtpParam(phone, otp);
    }

    public String toJson() {
        if (cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("otp", otp);
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
