/*
 * Wraps one ap token as the body {"ap_token": ...} and caches it after the first build. Its fields
 * and output match ApTokenParam2.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleTokenParam implements RequestParam {
    private String apToken;
    private String cachedJson;

    public SingleTokenParam(String apToken) {
        this.apToken = apToken;
    }

    @Override
    public RequestParam clone() {
        return new SingleTokenParam(apToken);
    }

    public String getApToken() {
        return apToken;
    }

    /**
     * A null token yields "{}". On JSONException it prints the trace and returns "" without
     * caching, so the next call rebuilds.
     */
    public String toJson() {
        if(cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("ap_token", apToken);

            cachedJson = obj.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
