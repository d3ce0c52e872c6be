/*
 * Pairs the ap token with a PID and has no access token. It writes them as ap_token and PID in a
 * JSON string, which is cached after the first successful build.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class PidParam implements RequestParam {
    private String cachedJson;
    private String apToken;
    private String pid;

    public PidParam(String apToken, String pid) {
        this.apToken = apToken;
        this.pid = pid;
    }

    @Override
    public RequestParam clone() {
        return new PidParam(apToken, pid);
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {
        // A failed build returns "" without caching it, so the next call tries again.
        if (cachedJson != null && cachedJson.length() > 0) return cachedJson;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("PID", pid);

            cachedJson = jsonObject.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
