/*
 * Carries the two tokens and a nickname. toJson writes them under ap_token, Access_token and
 * NickName and caches the resulting text for later calls.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class NicknameParam implements RequestParam {
    private String cachedJson;
    private String apToken;
    private String accessToken;
    private String nickName;

    public NicknameParam(String apToken, String accessToken, String nickName) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.nickName = nickName;
    }

    @Override
    public RequestParam clone() {
        // The clone has its own empty cache, so it serializes independently of the source object.
        return new NicknameParam(apToken, accessToken, nickName);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String getNickName() {
        return nickName;
    }

    public String toJson() {
        if (cachedJson != null && cachedJson.length() > 0) return cachedJson;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            // Uses the same NickName key spelling as BindParam, so both requests send the name
            // under one key.
            jsonObject.put("NickName", nickName);

            cachedJson = jsonObject.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
