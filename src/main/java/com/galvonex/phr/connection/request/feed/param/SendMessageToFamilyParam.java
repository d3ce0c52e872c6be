/*
 * Carries both tokens, a family id and a message text, and renders them as a flat JSON body with
 * the keys ap_token, Access_token, familyId and message. toJson caches its first successful
 * result, clone copies the four values into an instance whose cache is empty, and toString reports
 * every field plus that cache.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageToFamilyParam implements RequestParam {

    private String json;

    private String apToken;

    private String accessToken;

    private String familyId;

    private String message;


    public SendMessageToFamilyParam(String apToken, String accessToken, String familyId, String message) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.familyId = familyId;
        this.message = message;
    }

    @Override
    public RequestParam clone() {
        return new SendMessageToFamilyParam(apToken, accessToken, familyId, message);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    /**
     *  取得json請求資料
     */
    public String toJson() {

        // Only a failed build leaves the cache empty. That path returns "", and the next call
        // builds again.
        if (json != null && json.length() > 0)
            return json;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            jsonObject.put("familyId", familyId);
            jsonObject.put("message", message);

            json = jsonObject.toString();
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public String toString() {
        // jsonString reads null until toJson has succeeded once.
        return "SendMessageToFamilyParam{" +
                "jsonString='" + json + '\'' +
                ", ap_token='" + apToken + '\'' +
                ", Access_token='" + accessToken + '\'' +
                ", familyId='" + familyId + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
