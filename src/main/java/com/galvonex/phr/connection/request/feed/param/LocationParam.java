/*
 * Serializes a location report into JSON keyed "uuid", "location", "lat", "lon" and "time", with
 * every value kept as a string. No token is included and there are no getters, so the values are
 * read only by toJson and clone.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationParam implements RequestParam {
    private String uuid = "";
    private String location = "";
    /**
     * Coordinates are written as JSON strings, not numbers, so their format is whatever the caller
     * passed; for example, "25.03" goes out quoted as "25.03".
     */
    private String latitude = "";
    private String longitude = "";
    private String time = "";

    private String cachedJson = "";


    public LocationParam(String uuid, String location, String latitude, String longitude, String time) {
        this.uuid = uuid;
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }


    @Override
    public RequestParam clone() {
        return new LocationParam(uuid, location, latitude, longitude, time);
    }

    public String toJson() {
        if (cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", uuid);
            jsonObject.put("location", location);
            jsonObject.put("lat", latitude);
            jsonObject.put("lon", longitude);
            jsonObject.put("time", time);
            cachedJson = jsonObject.toString();
            return cachedJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
