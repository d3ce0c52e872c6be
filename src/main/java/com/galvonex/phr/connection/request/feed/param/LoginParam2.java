/*
 * Holds a username and password and serializes them as a two-field JSON login body, caching the
 * string after the first successful build. clone rebuilds from the same credentials with an empty
 * cache.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParam2 implements RequestParam {

    private String username;
    private String password;

    private String cachedJson;

    public LoginParam2(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public RequestParam clone() {
        return new LoginParam2(username, password);
    }

    public String toJson() {

        // A cached empty string from a failed build is ignored, so the build is retried on the
        // next call.
        if ((cachedJson != null) && (cachedJson.length() > 0)) {
            return cachedJson;
        }

        String result = "";

        try {

            JSONObject json = new JSONObject();

            json.put("username", this.username);
            json.put("password", this.password);

            result = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return (cachedJson = result);

    }
}
