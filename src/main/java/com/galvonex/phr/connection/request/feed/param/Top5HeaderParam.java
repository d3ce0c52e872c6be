/*
 * Carries the two tokens, a numeric header id, an optional PHR name, and a header name and code.
 * toJson sends only the tokens, the id, and the name when it is given; the header name and code
 * reach callers only through getters. The body is cached after the first build, and clone makes an
 * uncached copy.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class Top5HeaderParam implements RequestParam {

    private String apToken;
    private String accessToken;
    private String headerName;
    private String headerCode;
    private String accessPhrName;
    private int top5HeaderId;

    private String cachedJson;

    /**
     * The argument order differs from the field order: accessPhrName comes before top5HeaderId,
     * and headerName comes before headerCode.
     */
    public Top5HeaderParam(String apToken, String accessToken, String accessPhrName, int top5HeaderId, String headerName, String headerCode) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.top5HeaderId = top5HeaderId;
        this.accessPhrName = accessPhrName;
        this.headerName = headerName;
        this.headerCode = headerCode;
    }

    @Override
    public RequestParam clone() {
        return new Top5HeaderParam(apToken, accessToken, accessPhrName, top5HeaderId, headerName, headerCode);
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

    public String toJson() {
        if(cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("ap_token", apToken);
            obj.put("Access_token", accessToken);

            // The int id is always written, so an id of 0 appears as "TOP5_Header_Id":0.
            obj.put("TOP5_Header_Id", top5HeaderId);
            // Both null and "" are left out. A single space has length 1, so it is written.
            if(accessPhrName != null && accessPhrName.length()>0) {
                obj.put("AccessPHRName", accessPhrName);
            }

            cachedJson = obj.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getHeaderCode() {
        return headerCode;
    }

    public String getHeaderName() {
        return headerName;
    }

    public int getTop5HeaderId() {
        return top5HeaderId;
    }
}
