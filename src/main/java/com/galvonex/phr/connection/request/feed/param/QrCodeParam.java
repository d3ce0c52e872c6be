/*
 * Sends the two tokens with a QR code value as JSON under ap_token, Access_token and qr_code. The
 * string is built on the first toJson call and reused after that.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeParam implements RequestParam {
    private String cachedJson;
    private String apToken;
    private String accessToken;
    private String qrCode;

    public QrCodeParam(String apToken, String accessToken, String qrCode) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.qrCode = qrCode;
    }

    @Override
    public RequestParam clone() {
        return new QrCodeParam(apToken, accessToken, qrCode);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {
        if (cachedJson != null && cachedJson.length() > 0) return cachedJson;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            // The code value goes out unchanged; a null code removes the key.
            jsonObject.put("qr_code", qrCode);

            cachedJson = jsonObject.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned only after a JSONException; the cache stays empty, so a later call rebuilds.
        return "";
    }
}
