/*
 * Describes a PHR query: the two tokens, an access type, a date range, a select type, an optional
 * PHR name and a tag filter, serialized once into cached JSON. A second constructor also sets an
 * enabled flag and a page index, which callers read back through getters; neither appears in the
 * JSON. The first constructor leaves pageIndex at -1 and enabled at false.
 */
package com.galvonex.phr.connection.request.feed.param;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhrQueryParam2 implements RequestParam {
    private String cachedJson;
    private String apToken;
    private String accessToken;
    private int accessType;
    private String startDate;
    private String endDate;
    private List tags;
    private String accessPhrName;
    private String lsSelectType;
    private boolean enabled;
    /**
     * Stays -1 whenever the eight-argument constructor is used.
     */
    private int pageIndex = -1;

    public PhrQueryParam2(String apToken, String accessToken, int accessType, String startDate, String endDate, List tags, String accessPhrName, String lsSelectType) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.accessType = accessType;
        this.startDate = startDate;
        this.endDate = endDate;
        this.tags = tags;
        this.accessPhrName = accessPhrName;
        this.lsSelectType = lsSelectType;
    }

    public PhrQueryParam2(String apToken, String accessToken, int accessType, String startDate, String endDate, List tags, String accessPhrName, String lsSelectType, boolean isEnable, int pageIndex) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.accessType = accessType;
        this.startDate = startDate;
        this.endDate = endDate;
        this.tags = tags;
        this.accessPhrName = accessPhrName;
        this.lsSelectType = lsSelectType;
        this.enabled = isEnable;
        this.pageIndex = pageIndex;
    }

    @Override
    public RequestParam clone() {
        // Uses the eight-argument constructor, so the copy has pageIndex -1 and enabled false and
        // shares the same tags list.
        return new PhrQueryParam2(apToken, accessToken, accessType, startDate, endDate, tags, accessPhrName, lsSelectType);
    }

    public String getAccessPhrName() {
        return accessPhrName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getPageIndex() {
        return pageIndex;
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
            // Always written, but a null select type removes the key, as put does for any null
            // value.
            jsonObject.put("ls_select_type", lsSelectType);
            if(accessPhrName != null && accessPhrName.length() > 0)
                jsonObject.put("AccessPHRName", accessPhrName);

            JSONArray tagArray = new JSONArray();
            // tags must be non-null. Tag is added only when the list has elements, so [] leaves
            // Tag out entirely and ["a"] sends "Tag":["a"].
            for(int i=0; i < tags.size(); i++) tagArray.put(tags.get(i));
            if(tags.size() > 0) jsonObject.put("Tag", tagArray);

            cachedJson = jsonObject.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getStartDate() {
        return startDate;
    }

    public List getTags() {
        return tags;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
