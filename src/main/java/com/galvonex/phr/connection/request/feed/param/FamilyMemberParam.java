/*
 * Packs both tokens, a nickname and a family id into a four-key JSON body, and caches the text
 * after the first build. Only the tokens have getters, so the nickname and family id reach callers
 * only through toJson.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMemberParam implements RequestParam {
    private String apToken;
    private String accessToken;
    private String nickName;
    private String familyId;
    private String cachedJson;

    public FamilyMemberParam(String apToken, String accessToken, String nickName, String familyId) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.nickName = nickName;
        this.familyId = familyId;
    }

    @Override
    public RequestParam clone() {
        return new FamilyMemberParam(apToken, accessToken, nickName, familyId);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    /**
     * The keys here are "nickName" and "familyId" in lower camel case, unlike "FamilyID" in
     * FamilyIdTokenParam. A null value omits its key, and a build failure returns "" without
     * caching.
     */
    public String toJson() {
        if(cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("ap_token", apToken);
            obj.put("Access_token", accessToken);
            obj.put("nickName", nickName);
            obj.put("familyId", familyId);

            cachedJson = obj.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
