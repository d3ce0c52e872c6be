/*
 * Copies nine string fields from the user profile reply into private fields, each read with
 * stringValue under its own key, and exposes them through plain getters. Most keys are snake_case
 * forms of the field names. ph_no maps to phoneNo, and nickName is read under the same camelCase
 * name.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class UserProfileResponse extends ApiResponse {

  private String businessId;
  private String employeeId;
  private String hashId;
  private String nickName;
  private String phoneNo;
  private String userAge;
  private String userId;
  private String utoken;
  private String uuid;

  public UserProfileResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    nickName = jsonData.key("nickName").stringValue();
    businessId = jsonData.key("business_id").stringValue();
    employeeId = jsonData.key("employee_id").stringValue();
    userId = jsonData.key("user_id").stringValue();
    hashId = jsonData.key("hash_id").stringValue();
    userAge = jsonData.key("user_age").stringValue();
    phoneNo = jsonData.key("ph_no").stringValue();
    uuid = jsonData.key("uuid").stringValue();
    // uuid and utoken are stored exactly as received; nothing here checks or changes them.
    utoken = jsonData.key("utoken").stringValue();
  }

  public String getBusinessId() {
    return businessId;
  }

  public String getEmployeeId() {
    return employeeId;
  }

  public String getHashId() {
    return hashId;
  }

  public String getNickName() {
    return nickName;
  }

  public String getPhoneNo() {
    return phoneNo;
  }

  public String getUserId() {
    return userId;
  }

  public String getUtoken() {
    return utoken;
  }

  public String getUuid() {
    return uuid;
  }
}
