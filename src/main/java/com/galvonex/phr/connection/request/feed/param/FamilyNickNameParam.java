/*
 * Builds a JSON body from both tokens, a nickname and a family id, using the same four keys as
 * FamilyMemberParam. The result is cached after the first successful build, and clone makes an
 * uncached copy that holds the same four strings.
 */
package com.galvonex.phr.connection.request.feed.param;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyNickNameParam implements RequestParam {
    private String apToken;
    private String accessToken;
    private String nickName;
    private String familyId;
    private String cachedJson;

    public FamilyNickNameParam(String apToken, String accessToken, String nickName, String familyId) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.nickName = nickName;
        this.familyId = familyId;
    }

    @Override
    public RequestParam clone() {
        return new FamilyNickNameParam(apToken, accessToken, nickName, familyId);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    /**
     * For equal inputs, this class and FamilyMemberParam write the same keys with the same values.
     * A null field drops its key, and a JSONException yields "" with nothing cached.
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
