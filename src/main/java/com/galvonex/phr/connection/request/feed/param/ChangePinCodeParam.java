/*
 * Builds the body for a PIN change: app token, access token, and the new PIN plus its
 * confirmation. Each PIN is passed through AppUtils.sha256 in the constructor, and only the
 * returned values are kept and sent. toJson serializes the four fields once and caches the text.
 */
package com.galvonex.phr.connection.request.feed.param;

import app.util.AppUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePinCodeParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";
    private String newPinCode = "";
    private String confirmPinCode = "";

    private String cachedJson = "";

    public ChangePinCodeParam(String apToken, String accessToken, String newPinCode, String confirmPinCode) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        // Hashing here rather than in toJson means the raw PIN strings are never stored in the
        // instance.
        this.newPinCode = AppUtils.sha256(newPinCode);
        this.confirmPinCode = AppUtils.sha256(confirmPinCode);
    }

    @Override
    public RequestParam clone() {
        // Passes empty PINs, then overwrites both fields with the already-hashed values. Handing
        // the hashed values to the constructor instead would hash them a second time and send
        // different strings.
        ChangePinCodeParam copy = new ChangePinCodeParam(apToken, accessToken, "", "");
        copy.newPinCode = newPinCode;
        copy.confirmPinCode = confirmPinCode;
        return copy;
    }

    public String getAccessToken() {
        return accessToken;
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
            jsonObject.put("Access_token", accessToken);
            jsonObject.put("New_PinCode", newPinCode);
            jsonObject.put("Confirm_New_PinCode", confirmPinCode);
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
