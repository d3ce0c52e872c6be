/*
 * Builds a dashboard-sharing body for a family: the two tokens, a family id and a list of
 * dashboards, each with optional items. The list is turned by hand into a JSON array of board
 * objects with nested "items" arrays. The text of that array is then stored under "shareDashboard"
 * as a string value. The finished body is cached, and clone makes an uncached copy that shares the
 * same list.
 */
package com.galvonex.phr.connection.request.feed.param;

import com.galvonex.phr.business.data.AuthorizationData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDashboardParam implements RequestParam {
    private String apToken;
    private String accessToken;
    private String familyId;
    /**
     * Every element must be an AuthorizationData.ShareDashboard. toJson casts each element, and
     * any other type throws a ClassCastException that is not caught.
     */
    private List dashboards;
    private String cachedJson;

    public ShareDashboardParam(String apToken, String accessToken, String familyId, List dashboards) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.familyId = familyId;
        this.dashboards = dashboards;
    }

    @Override
    public RequestParam clone() {
        return new ShareDashboardParam(apToken, accessToken, familyId, dashboards);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public List getDashboards() {
        return dashboards;
    }

    public String getFamilyId() {
        return familyId;
    }

    public String toJson() {
        if(cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("ap_token",apToken);
            obj.put("Access_token",accessToken);
            obj.put("FamilyID",familyId);

            // Stays "" for a null or empty list, so the key is always present and is written as
            // "shareDashboard":"" in that case.
            String shareDashboard = "";
            if(dashboards != null && dashboards.size() > 0) {
                // Object 為列表
                JSONArray sharedBoardArray = new JSONArray();
                for (int i = 0; i < dashboards.size(); i++) {
                    // Each board writes PhrId, PhrName and Status. "items" is added only when the
                    // board's item list is non-null and non-empty.
                    AuthorizationData.ShareDashboard board = (AuthorizationData.ShareDashboard)dashboards.get(i);

                    JSONObject boardPart = new JSONObject();
                    boardPart.put("PhrId", board.PhrId);
                    boardPart.put("PhrName", board.PhrName);
                    boardPart.put("Status", board.Status);

                    if(board.itemList != null && board.itemList.size() > 0) {
                        // Object 為列表
                        JSONArray itemArray = new JSONArray();
                        for (int j = 0; j < board.itemList.size(); j++) {
                            AuthorizationData.ShareDashboard.Item item = board.itemList.get(j);

                            JSONObject itemObj = new JSONObject();
                            // Each item becomes an object with SubTagId, SubName and Status, in
                            // the order of the board's item list.
                            itemObj.put("SubTagId", item.SubTagId);
                            itemObj.put("SubName", item.SubName);
                            itemObj.put("Status", item.Status);

                            itemArray.put(itemObj);
                        }
                        boardPart.put("items", itemArray);
                    }
                    sharedBoardArray.put(boardPart);
                }
                // Stored as text rather than as a nested array. For example, one board with one
                // item gives "shareDashboard":"[{...,\"items\":[{...}]}]" with the inner quotes
                // escaped.
                shareDashboard = sharedBoardArray.toString();
            }
            obj.put("shareDashboard", shareDashboard);

            cachedJson = obj.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
