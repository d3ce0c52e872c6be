/*
 * Sends a file name with the app and access tokens as JSON, using the key "PHRFileName" for the
 * name. toJson builds and caches the text once, and getFileName returns the same name the
 * constructor received.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class PhrFileParam2 implements RequestParam {
    private String apToken = "";
    private String accessToken = "";
    private String fileName = "";

    private String cachedJson = "";

    public PhrFileParam2(String apToken, String accessToken, String fileName) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.fileName = fileName;
    }

    /**
     * Rebuilds from the three stored values; the copy's cache is empty, so its first toJson call
     * produces equal text afresh.
     */
    @Override
    public RequestParam clone() {
        return new PhrFileParam2(apToken, accessToken, fileName);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String getFileName() {
        return fileName;
    }

    public String toJson() {
        if (cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            jsonObject.put("PHRFileName", fileName);
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
