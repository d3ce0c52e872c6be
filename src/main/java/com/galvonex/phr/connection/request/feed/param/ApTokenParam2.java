/*
 * Wraps a single ap token as the one-key JSON body {"ap_token": ...}, building the string on the
 * first toJson and reusing it afterwards.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class ApTokenParam2 implements RequestParam {

    private String apToken;
    private String cachedJson;

    public ApTokenParam2(String apToken) {
        this.apToken = apToken;
    }

    @Override
    public RequestParam clone() {
        return new ApTokenParam2(apToken);
    }

    public String getApToken() {
        return apToken;
    }

    /**
     * A null token yields "{}", because put with a null value removes the key. A failed build
     * returns "" and leaves the cache empty, so the next call retries.
     */
    public String toJson() {

        //cached json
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
