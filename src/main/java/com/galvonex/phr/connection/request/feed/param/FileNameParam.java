/*
 * Serializes a file name with the app and access tokens into JSON under "ap_token", "Access_token"
 * and "FileName", and caches the text after the first successful build.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class FileNameParam implements RequestParam {
    private String apToken = "";
    private String accessToken = "";
    private String fileName = "";

    private String cachedJson = "";

    public FileNameParam(String apToken, String accessToken, String fileName) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        // No check is made here: an empty name is sent as "", and a null one drops the "FileName"
        // key when put runs.
        this.fileName = fileName;
    }

    /**
     * Copies all three values into a new instance whose cache starts empty.
     */
    @Override
    public RequestParam clone() {
        return new FileNameParam(apToken, accessToken, fileName);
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
            jsonObject.put("FileName", fileName);
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
