/*
 * Parses a user profile JSON by itself, not through ApiResponse. The constructor wraps the string,
 * and the private parseJson copies id, uuid, name, birthday and phone into string fields.
 */
package app.phr.response;

import eu.amirs.JSON;

/**
 * 用途：用戶個人資訊
 */

public class UserProfile {
    private String userId;
    private String uuid;
    private String name;
    private String birthday;
    private String phone;

    public UserProfile(String json) {
        parseJson(new JSON(json));
    }

    private void parseJson(JSON json) {
        // The JSON key id is stored as userId.
        userId = json.key("id").stringValue();
        uuid = json.key("uuid").stringValue();
        name = json.key("name").stringValue();
        birthday = json.key("birthday").stringValue();
        phone = json.key("phone").stringValue();
    }

    public String getBirthday() {
        return birthday;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getUuid() {
        return uuid;
    }
}
