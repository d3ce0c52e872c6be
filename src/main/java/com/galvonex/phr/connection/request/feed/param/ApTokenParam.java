/*
 * Holds one ap_token value and renders it as a one-key JSON object for a request body. toJson
 * builds the string on first use and caches it, and clone starts a new instance with an empty
 * cache.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class ApTokenParam implements RequestParam {

    private String json;
    private String apToken;

    public ApTokenParam(String apToken) {
        this.apToken= apToken;
    }

    @Override
    public RequestParam clone() {
        return new ApTokenParam(apToken);
    }

    public String getApToken() {
        return apToken;
    }

    /**
     * On JSONException nothing is cached and "" is returned, so the next call builds again.
     */
    public String toJson() {
        if (json != null && json.length()>0)
            return json;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            json = jsonObject.toString();
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
