/*
 * Serializes a tag-based PHR query: the two tokens, an access type, a date range, an optional PHR
 * name and a Tag array that is always present. The string is cached after the first build.
 * allowEmptyTag does not change the JSON and is kept for callers through isAllowEmptyTag.
 */
package com.galvonex.phr.connection.request.feed.param;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhrTagQueryParam implements RequestParam {
    private String cachedJson;
    private String apToken;
    private String accessToken;
    private int accessType;
    private String startDate;
    private String endDate;
    private List tags;
    private String accessPhrName;
    private boolean allowEmptyTag;

    public PhrTagQueryParam(String apToken, String accessToken, int accessType, String startDate, String endDate, List tags, String accessPhrName, boolean allowEmptyTag) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.accessType = accessType;
        this.startDate = startDate;
        this.endDate = endDate;
        this.tags = tags;
        this.accessPhrName = accessPhrName;
        this.allowEmptyTag = allowEmptyTag;
    }

    @Override
    public RequestParam clone() {
        // The copy shares the same tags list and builds its own JSON string.
        return new PhrTagQueryParam(apToken, accessToken, accessType, startDate, endDate, tags, accessPhrName, allowEmptyTag);
    }

    public String getAccessPhrName() {
        return accessPhrName;
    }

    public int getAccessType() {
        return accessType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {
        if (cachedJson != null && cachedJson.length() > 0) return cachedJson;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            jsonObject.put("accessType", accessType);
            jsonObject.put("StartDate", startDate);
            jsonObject.put("EndDate", endDate);
            // A null or empty name leaves AccessPHRName out of the JSON.
            if(accessPhrName != null && accessPhrName.length() > 0)
                jsonObject.put("AccessPHRName", accessPhrName);

            JSONArray tagArray = new JSONArray();
            for(int i=0; i < tags.size(); i++) tagArray.put(tags.get(i));
            // For example, tags [] yields "Tag":[""], while ["a","b"] yields "Tag":["a","b"]. A
            // null list throws NullPointerException outside the JSONException handler.
            if(tags.size() > 0) {
                jsonObject.put("Tag", tagArray);
            } else {    // no tags: send a single empty tag
                tagArray.put("");
                jsonObject.put("Tag", tagArray);
            }

            cachedJson = jsonObject.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean isAllowEmptyTag() {
        return allowEmptyTag;
    }
}
