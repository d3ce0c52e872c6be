/*
 * Names one file and a states value alongside the two tokens, and writes them as "PHRFileName" and
 * "States" in a cached JSON body. The JSON keeps states as a string, while getStatesValue parses
 * it to an int for callers.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class PhrFileParam implements RequestParam {

    private String apToken;
    private String accessToken;
    private String fileName;
    private String states;
    private String cachedJson;

    public PhrFileParam(String apToken, String accessToken, String fileName, String states) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.fileName = fileName;
        this.states = states;
    }

    @Override
    public RequestParam clone() {
        return new PhrFileParam(apToken, accessToken, fileName, states);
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
            obj.put("ap_token", apToken);
            obj.put("Access_token", accessToken);

            obj.put("PHRFileName", fileName);
            obj.put("States", states);

            cachedJson = obj.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getFileName() {
        return fileName;
    }

    public int getStatesValue() {
        // Integer.valueOf parses decimal text, so "2" gives 2. Null, "" or any non-numeric text
        // throws NumberFormatException. The resulting Integer is unboxed to int on return.
        return Integer.valueOf(states);
    }
}
