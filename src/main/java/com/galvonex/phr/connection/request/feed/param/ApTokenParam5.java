/*
 * Carries one ap token as a request parameter and renders it as the JSON object {"ap_token": ...}.
 * toJson builds the string once and keeps it in cachedJson for later calls, and clone rebuilds
 * from the token, so the copy starts uncached.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class ApTokenParam5 implements RequestParam {

    private String apToken;

    private String cachedJson;

    public ApTokenParam5(String apToken) {
        this.apToken = apToken;
    }

    @Override
    public RequestParam clone() {
        return new ApTokenParam5(apToken);
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {

        // The empty string left by a JSONException fails this test, so a failed build is retried
        // on the next call.
        if ((cachedJson != null) && (cachedJson.length() > 0)) {
            return cachedJson;
        }

        String result = "";

        try {

            JSONObject json = new JSONObject();
            json.put("ap_token", this.apToken);

            result = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return (cachedJson = result);
    }
}
