/*
 * Wraps the two tokens, an event name and an enabled flag for one request. toJson writes the
 * tokens and the event under ap_token, Access_token and Event and caches the resulting string. The
 * flag is read back through isEnabled.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class EventParam implements RequestParam {
    private String cachedJson;
    private String apToken;
    private String accessToken;
    private String event;
    private boolean enabled;

    public EventParam(String apToken, String accessToken, String event, boolean enabled) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.event = event;
        this.enabled = enabled;
    }

    @Override
    public RequestParam clone() {
        // The copy keeps all four values but not the cached string, so it builds its own JSON.
        return new EventParam(apToken, accessToken, event, enabled);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getEvent() {
        return event;
    }

    public String toJson() {
        if (cachedJson != null && cachedJson.length() > 0) return cachedJson;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            jsonObject.put("Event", event);

            cachedJson = jsonObject.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On JSONException this returns "" without caching it, so a later call rebuilds the string
        // from the fields.
        return "";
    }
}
