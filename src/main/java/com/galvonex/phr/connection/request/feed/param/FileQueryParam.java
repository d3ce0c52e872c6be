/*
 * Packs the two tokens, an access type, a file name, a date range and an optional PHR name into a
 * request JSON string, which is built once and cached. The getters let callers read back the
 * tokens, the access type and the PHR name without parsing the JSON.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class FileQueryParam implements RequestParam {
    private String cachedJson;
    private String apToken;
    private String accessToken;
    /**
     * Sent as a JSON number under the key accessType, while every other field is a string.
     */
    private int accessType;
    private String fileName;
    private String startDate;
    private String endDate;
    private String accessPhrName;

    public FileQueryParam(String apToken, String accessToken, int accessType, String fileName, String startDate, String endDate, String accessPhrName) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.accessType = accessType;
        this.fileName = fileName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.accessPhrName = accessPhrName;
    }

    @Override
    public RequestParam clone() {
        return new FileQueryParam(apToken, accessToken, accessType, fileName, startDate, endDate, accessPhrName);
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
            // StartDate and EndDate pass through exactly as given; this class does no format or
            // order check on them.
            jsonObject.put("FileName", fileName);
            jsonObject.put("StartDate", startDate);
            jsonObject.put("EndDate", endDate);
            // The name is added only when it is non-empty. A null or "" name leaves the key out,
            // while "x" adds "AccessPHRName":"x".
            if(accessPhrName != null && accessPhrName.length() > 0)
                jsonObject.put("AccessPHRName", accessPhrName);

            cachedJson = jsonObject.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
