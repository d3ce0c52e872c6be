/*
 * Sends a list of file names with the two tokens, placing the names in a JSON array under
 * "multiple_FileName". The array keeps list order, and the finished string is cached.
 */
package com.galvonex.phr.connection.request.feed.param;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleFileParam implements RequestParam {

    private String apToken;
    private String accessToken;
    /**
     * Must be non-null when toJson runs: only JSONException is caught there, so a null list makes
     * toJson throw. An empty list gives "multiple_FileName":[].
     */
    private List fileNames;
    private String cachedJson;

    public MultipleFileParam(String apToken, String accessToken, List fileNames) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.fileNames = fileNames;
    }

    @Override
    public RequestParam clone() {
        // The copy holds the same list reference, so later changes to the list show in both
        // objects until each has cached its own JSON.
        return new MultipleFileParam(apToken, accessToken, fileNames);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {
        if(cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("ap_token",apToken);
            obj.put("Access_token",accessToken);

            JSONArray array = new JSONArray();
            // Copies the list by index, so ["a.jpg","b.jpg"] becomes a two-element array in the
            // same order.
            for (int i = 0; i < fileNames.size(); i++) {
                array.put(fileNames.get(i));
            }

            obj.put("multiple_FileName", array);

            cachedJson = obj.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
