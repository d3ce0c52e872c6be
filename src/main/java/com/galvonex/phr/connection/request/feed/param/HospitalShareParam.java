/*
 * Describes one hospital-sharing request: the two tokens, a hospital id, a status and an optional
 * list of dashboards, serialized as a JSON body. When the dashboards list is present and
 * non-empty, Gson converts it into a JSON array under "ShareDashboard"; otherwise that key is
 * absent. The body is cached after the first successful toJson.
 */
package com.galvonex.phr.connection.request.feed.param;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalShareParam implements RequestParam {

    private String apToken;
    private String accessToken;
    private String hospitalId;
    private String status;
    /**
     * A raw list handed to Gson as it is, so the element types decide the shape of each array
     * entry.
     */
    private List dashboards;

    private String cachedJson;

    public HospitalShareParam(String apToken, String accessToken, String hospitalId, String status) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.hospitalId = hospitalId;
        this.status = status;
    }

    public HospitalShareParam(String apToken, String accessToken, String hospitalId, String status, List dashboards) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.hospitalId = hospitalId;
        this.status = status;
        this.dashboards = dashboards;
    }

    @Override
    public RequestParam clone() {
        // An empty list is treated like no list, so the copy's dashboards is null. toJson output
        // is the same either way, because it also skips empty lists. A non-empty list is passed by
        // reference, so the copy shares it.
        if(dashboards != null && dashboards.size() > 0) {
            return new HospitalShareParam(apToken, accessToken, hospitalId, status, dashboards);
        } else {
            return new HospitalShareParam(apToken, accessToken, hospitalId, status);
        }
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

            obj.put("HospitalId", hospitalId);
            obj.put("Status", status);

            if(dashboards != null && dashboards.size() > 0) {
                // Gson writes the list as text, and org.json parses that text back into a
                // JSONArray. The dashboards therefore nest as real JSON rather than as a quoted
                // string.
                String json = new Gson().toJson(dashboards);
                obj.put("ShareDashboard", new JSONArray(json));
            }

            cachedJson = obj.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
