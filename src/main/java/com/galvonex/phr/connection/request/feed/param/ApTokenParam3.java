/*
 * Serializes a single app token into a JSON body of the form {"ap_token": value} and caches the
 * string after the first successful build.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class ApTokenParam3 implements RequestParam {
    private String apToken = "";

    private String cachedJson = "";

    public ApTokenParam3(String apToken) {
        this.apToken = apToken;
    }

    @Override
    public RequestParam clone() {
        return new ApTokenParam3(apToken);
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {
        // A non-empty cache is returned as is; since apToken is set only in the constructor, the
        // cached text cannot go stale.
        if (cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
