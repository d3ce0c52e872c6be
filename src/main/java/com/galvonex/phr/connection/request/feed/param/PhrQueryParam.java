/*
 * Renders a query built from tokens, a date range, a filter and an optional tag list as a JSON
 * body. toJson writes the five scalar keys, then adds the tags as an array under "tag" only when
 * the list has elements. The result is cached after the first success, and clone builds a new
 * instance from the same values.
 */
package com.galvonex.phr.connection.request.feed.param;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhrQueryParam implements RequestParam {

    private String json;
    private String apToken;
    private String accessToken;
    private List tags;
    private String startDate;
    private String endDate;
    private String filter;

    public PhrQueryParam(String apToken, String accessToken, List tags, String startDate, String endDate, String filter) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.tags = tags;
        this.startDate = startDate;
        this.endDate = endDate;
        this.filter = filter;
    }

    @Override
    public RequestParam clone() {
        // The copy receives the same tags list object, not a copy, so later changes to that list
        // reach both instances.
        return new PhrQueryParam(apToken, accessToken, tags, startDate, endDate, filter);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String toJson() {
        if (json != null && json.length()>0)
            return json;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            jsonObject.put("StartDate", startDate);
            jsonObject.put("EndDate", endDate);
            jsonObject.put("Filter", filter);

            JSONArray tagJsonArray = new JSONArray();

            // Example: tags ["a","b"] gives "tag":["a","b"], and an empty list adds no key. For
            // null, Android's JSONObject.put with a null value removes the mapping, so the output
            // has no tag key in that case either.
            if(this.tags != null){
                for (int i=0; i < this.tags.size(); i++) {
                    tagJsonArray.put(this.tags.get(i));
                }

                if(this.tags.size() > 0) {
                    jsonObject.put("tag", tagJsonArray);
                }
            }else{
                jsonObject.put("tag", null);
            }

            json = jsonObject.toString();
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
