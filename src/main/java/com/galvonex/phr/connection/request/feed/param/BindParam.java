/*
 * Carries the two tokens plus an Rcode and a nickname for one request. toJson writes all four
 * under fixed keys on the first call and caches that string for later calls. The getters return
 * only the two tokens.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class BindParam implements RequestParam {
    private String cachedJson;
    private String apToken;
    private String accessToken;
    private String rcode;
    private String nickName;

    public BindParam(String apToken, String accessToken, String rcode, String nickName) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.rcode = rcode;
        this.nickName = nickName;
    }

    @Override
    public RequestParam clone() {
        return new BindParam(apToken, accessToken, rcode, nickName);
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
            // org.json removes a key when put is given null, so a null field leaves its key out of
            // the output instead of writing null.
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            jsonObject.put("Rcode", rcode);
            jsonObject.put("NickName", nickName);

            cachedJson = jsonObject.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This line is reached only when put throws JSONException. The empty string tells the
        // caller that the build failed, and it is not cached.
        return "";
    }
}
