/*
 * Builds the endpoint addresses the client calls, as plain strings computed afresh on each call.
 * Most methods append a fixed path to baseUrl(); a few return full addresses or append to
 * memberBaseUrl() or getEmmServicesPushUrl(). Each full address passes through ServerConfig.url
 * once, before any path is appended. Where a path depends on AppConfig.isMod(), the method picks
 * the _mod or _app variant each time it runs. Some results are format strings whose %s slots
 * callers fill with String.format.
 */
package com.galvonex.phr.connection.request;

import config.AppConfig;

public abstract class ApiUrls {

	/**
	 * Fixed to false, so the dev/prod choices in baseUrl, memberBaseUrl and rawDataUrl all take
	 * their second branch.
	 */
	public static boolean isDevMode() {
		return false;
	}

	/**
	 * Root for most endpoints below; nothing is cached, so every getter calls ServerConfig.url
	 * again and sees whatever it returns at that moment.
	 */
	public static String baseUrl() {
		return ServerConfig.url(isDevMode() ? "https://hcsdev.iot.vendor.example" : "https://hcs.iot.vendor.example");
	}

	/**
	 * In this class only getHiRegClientAuthenticationUrl appends a path to this root.
	 */
	public static String memberBaseUrl() {
		return ServerConfig.url(isDevMode() ? "https://mbr.vendor.example" : "https://member.vendor.example");
	}

	/**
	 * A complete address, not a base: the two branches differ only in the numeric path segment,
	 * and no method here appends to it.
	 */
	public static String rawDataUrl() {
		return ServerConfig.url(isDevMode() ? "https://iot.vendor.example/iot/v1/device/25468343426/rawdata" : "https://iot.vendor.example/iot/v1/device/13653688113/rawdata");
	}

	/**
	 * Ends with '/', so callers append a bare name; a name starting with '/' would produce a
	 * double slash.
	 */
	public static String getEdmUrl() {
		return baseUrl() + "/edm/";
	}

	/**
	 * Format string with one %s at the end: String.format(otpRequestFormat(), x) puts x as the
	 * last path segment. ServerConfig.url receives the string with the placeholder still in it.
	 */
	public static String otpRequestFormat() {
		return ServerConfig.url("https://iot.vendor.example/ctapi/v1/otp/request/%s");
	}

	public static String otpConfirmUrl() {
		return ServerConfig.url("https://iot.vendor.example/ctapi/v1/otp/confirm");
	}

	/**
	 * Like the other ctapi addresses, a full URL rather than a path on baseUrl(), so isDevMode has
	 * no effect on it.
	 */
	public static String ctapiLocationUrl() {
		return ServerConfig.url("https://iot.vendor.example/ctapi/v1/location");
	}

	public static String getBindQrCodeByUserUrl() {
		return baseUrl() + "/api/Account_app/bing_QR_Code_by_User_app";
	}

	public static String getAppIntroXmlUrl() {
		return baseUrl() + "/api/APPIntro_app/Get_APPIntro_Xml_app";
	}

	/**
	 * Mode switch used throughout: AppConfig.isMod() is read on each call, so true gives baseUrl()
	 * + "/api/Patient_Education_mod/Get_Patient_Education_DB_Fixed_List_mod" and false the
	 * matching _app path; both the controller and the action segment change.
	 */
	public static String getPatientEducationDbFixedListUrl() {
		String url = AppConfig.isMod() ? "/api/Patient_Education_mod/Get_Patient_Education_DB_Fixed_List_mod" : "/api/Patient_Education_app/Get_Patient_Education_DB_Fixed_List_app";
		return baseUrl() + url;
	}

	public static String getUserPolicyUrl() {
		// Only the action suffix switches here; the controller segment stays System_app in both
		// modes.
		String url = AppConfig.isMod() ? "/api/System_app/get_privacy_clause_mod" : "/api/System_app/get_privacy_clause_app";
		return baseUrl() + url;
	}

	public static String getPatientEducationVideoUrl() {
		String url = AppConfig.isMod() ? "/api/Patient_Education_mod/Get_Patient_Education_Video_mod" : "/api/Patient_Education_app/Get_Patient_Education_Video_app";
		return baseUrl() + url;
	}

	public static String getPatientEducationLeafletsUrl() {
		String url = AppConfig.isMod() ? "/api/Patient_Education_mod/Get_Patient_Education_Leaflets_mod" : "/api/Patient_Education_app/Get_Patient_Education_Leaflets_app";
		return baseUrl() + url;
	}

	public static String getInstitutionServiceListXmlUrl() {
		String url = AppConfig.isMod() ? "/api/APPIntro_mod/Get_InstitutionServiceList_Xml_mod" : "/api/APPIntro_app/Get_InstitutionServiceList_Xml_app";
		return baseUrl() + url;
	}

	/**
	 * The one address built on memberBaseUrl() instead of baseUrl().
	 */
	public static String getHiRegClientAuthenticationUrl() {
		return memberBaseUrl() + "/HiReg/ClientAuthentication";
	}

	public static String getCheckUserTokenUrl() {
		return baseUrl() + "/api/Account_app/check_user_token_app";
	}

	public static String getUserAnnouncementMessageListUrl() {
		return baseUrl() + "/api/Personal_Message_app/get_user_announcement_message_List_app";
	}

	public static String getUserAnnouncementMessageCountUrl() {
		return baseUrl() + "/api/Personal_Message_app/get_user_announcement_message_count_app";
	}

	public static String getUserLogoutUrl() {
		return baseUrl() + "/api/Account_app/user_logout_app";
	}

	public static String getPhrDataImageUrl() {
		return baseUrl() + "/api/PHR_DataAccess_app/PHR_Data_Image_app";
	}

	/**
	 * Both segments switch: mod gives /api/Account_mod/Get_Members_Info_mod, otherwise
	 * /api/Account_app/Get_Members_Info_app.
	 */
	public static String getGetMembersInfoUrl() {
		String url = AppConfig.isMod() ? "/api/Account_mod/Get_Members_Info_mod" : "/api/Account_app/Get_Members_Info_app";
		return baseUrl() + url;
	}

	public static String getSelectAccountsPhrInfoByFamilyUrl() {
		return baseUrl() + "/api/Account_app/Select_Accounts_PHR_Info_By_Family_app";
	}

	public static String getSelectAccountsPhrInfoCountsByFamilyUrl() {
		return baseUrl() + "/api/Account_app/Select_Accounts_PHR_Info_Counts_By_Family_app";
	}

	public static String getSelectHospitalWaitingListUrl() {
		String url = AppConfig.isMod() ? "/api/Hospital_AF_mod/Select_Hospital_Waiting_List_mod" : "/api/Hospital_AF_app/Select_Hospital_Waiting_List_app";
		return baseUrl() + url;
	}

	public static String getSelectMultipleAccountStateUrl() {
		return baseUrl() + "/api/Account_app/select_multiple_account_state_app";
	}

	public static String getBindMultipleLoginAccountUrl() {
		return baseUrl() + "/api/Account_app/multiple_login_account_bind_app";
	}

	public static String getUnbindMultipleLoginAccountUrl() {
		return baseUrl() + "/api/Account_app/multiple_login_account_unbind_app";
	}

	public static String getModifyAccountNicknameUrl() {
		return baseUrl() + "/api/Account_app/Modify_Account_NickName_app";
	}

	public static String getMergeChtFamilyMembersUrl() {
		return baseUrl() + "/api/Account_app/Merge_CHT_Family_Members_app";
	}

	public static String getModifyNickNameForMainIDUrl() {
		return baseUrl() + "/api/Account_app/Mofidy_NickName_Show_for_MainID_app";
	}

	public static String getModifyNickNameForFamilyIDUrl() {
		return baseUrl() + "/api/Account_app/Mofidy_NickName_Show_for_FamilyID_app";
	}

	public static String getSelectChtFamilyMembersByMainIDUrl() {
		return baseUrl() + "/api/Account_app/Select_CHT_Family_Members_By_MainID_app";
	}

	public static String getSelectChtMembersByFamilyIDUrl() {
		return baseUrl() + "/api/Account_app/Select_CHT_Members_by_FamilyID_app";
	}

	public static String getDeleteChtFamilyMembersUrl() {
		return baseUrl() + "/api/Account_app/Delete_CHT_Family_Members_app";
	}

	public static String getEventLogUrl() {
		return baseUrl() + "/api/PHR_DataAccess_app/event_log_app";
	}

	/**
	 * Full address on its own host; getEmmDeviceUrl, getEmmDeviceMessageUrl and getEmmDevicesUrl
	 * append their paths to this result.
	 */
	public static String getEmmServicesPushUrl() {
		return ServerConfig.url("https://apis.b2e.vendor.example/emm-push/api/v1/emm/services/push");
	}

	/**
	 * Always the _app path; getTokenUser returns the same string whenever AppConfig.isMod() is
	 * false.
	 */
	public static String getAppUserTokenUrl() {
		return baseUrl() + "/api/Service/token_app_user";
	}

	public static String getAddFamilysQrCodeUrl() {
		return baseUrl() + "/api/Account_app/Add_Familys_QR_Code_app";
	}

	/**
	 * Same /api/Service controller as the user-token methods, but with no user segment and no mode
	 * switch.
	 */
	public static String getToken() {
		return baseUrl() + "/api/Service/token";
	}

	public static String getModPinCode() {
		return baseUrl() + "/api/Account_app/Update_MOD_PinCode_app";
	}

	public static String getDeleteUidForUser() {
		return baseUrl() + "/api/Account_app/delete_uid_for_User_app";
	}

	public static String getGetOrganReport() {
		return baseUrl() + "/api/PHR_DataAccess_app/GetOrganReport_app";
	}

	public static String getUpdateFamilyPrivacy() {
		return baseUrl() + "/api/Profile_DataAccess_app/UpdateFamilyPrivacy_app";
	}

	/**
	 * Switches both segments, e.g. mod yields /api/Account_mod/get_CHTAuthToken_mod.
	 */
	public static String getChtAuthTokenUrl() {
		String url = AppConfig.isMod() ? "/api/Account_mod/get_CHTAuthToken_mod" : "/api/Account_app/get_CHTAuthToken_app";
		return baseUrl() + url;
	}

	public static String getAccessPhrDataWeb() {
		return baseUrl() + "/api/PHR_DataAccess_app/Access_PHR_Data_Web_app";
	}

	/**
	 * Only this ByDate read switches with the mode; getAccessPhrDataWeb above and
	 * getAccessPhrQuantityByDateWeb below always use the _app path.
	 */
	public static String getAccessPhrDataByDateWeb() {
		String url = AppConfig.isMod() ? "/api/PHR_DataAccess_mod/Access_PHR_Data_ByDate_Web_mod" : "/api/PHR_DataAccess_app/Access_PHR_Data_ByDate_Web_app";
		return baseUrl() + url;
	}

	public static String getAccessPhrQuantityByDateWeb() {
		return baseUrl() + "/api/PHR_DataAccess_app/Access_PHR_Data_Quantity_ByDate_Web_app";
	}

	public static String getLatestPhrDataByType() {
		String url = AppConfig.isMod() ? "/api/PHR_DataAccess_mod/getLatestPHRDataByType_mod" : "/api/PHR_DataAccess_app/getLatestPHRDataByType_app";
		return baseUrl() + url;
	}

	/**
	 * The healthcare_* getters from here through getBpvUrl all switch controller and suffix
	 * together, e.g. mod yields /api/healthcare_mod/dmrisk_mod and app
	 * /api/healthcare_app/dmrisk_app.
	 */
	public static String getDmriskUrl() {
		String url = AppConfig.isMod() ? "/api/healthcare_mod/dmrisk_mod" : "/api/healthcare_app/dmrisk_app";
		return baseUrl() + url;
	}

	public static String getHealthRedlightUrl() {
		String url = AppConfig.isMod() ? "/api/healthcare_mod/healthredlight_mod" : "/api/healthcare_app/healthredlight_app";
		return baseUrl() + url;
	}

	public static String getPpgeUrl() {
		String url = AppConfig.isMod() ? "/api/healthcare_mod/ppge_mod" : "/api/healthcare_app/ppge_app";
		return baseUrl() + url;
	}

	public static String getFrsUrl() {
		String url = AppConfig.isMod() ? "/api/healthcare_mod/FRS_mod" : "/api/healthcare_app/FRS_app";
		return baseUrl() + url;
	}

	public static String getBpvUrl() {
		String url = AppConfig.isMod() ? "/api/healthcare_mod/BPV_mod" : "/api/healthcare_app/BPV_app";
		return baseUrl() + url;
	}

	public static String getHospitalConfig() {
		return baseUrl() + "/api/Profile_DataAccess_app/hospitalconfig_app";
	}

	public static String getUpdateHospitalConfig() {
		return baseUrl() + "/api/Profile_DataAccess_app/updatehospitalconfig_app";
	}

	public static String getModifyMarketRecord() {
		return baseUrl() + "/api/Profile_DataAccess_app/modify_market_record_app";
	}

	/**
	 * Full ctapi address, unaffected by baseUrl(), isDevMode and AppConfig.isMod().
	 */
	public static String getTestReportLabelsUrl() {
		return ServerConfig.url("https://iot.vendor.example/ctapi/v1/testreport/labels");
	}

	/**
	 * Format string with one %s, filled by the caller as the final path segment.
	 */
	public static String getUserQueryFormat() {
		return ServerConfig.url("https://iot.vendor.example/ctapi/v1/user/query/%s");
	}

	/**
	 * Format with one %s for the device; the suffix is appended after ServerConfig.url has run on
	 * the push base, so it reaches the caller unchanged.
	 */
	public static String getEmmDeviceUrl() {
		return getEmmServicesPushUrl() + "/apps/YOUR_APP_ID/devices/%s";
	}

	/**
	 * Two %s slots, device first then message, so String.format(fmt, d, m) yields
	 * .../devices/d/message/m.
	 */
	public static String getEmmDeviceMessageUrl() {
		return getEmmServicesPushUrl() + "/apps/YOUR_APP_ID/devices/%s/message/%s";
	}

	/**
	 * No placeholder: the device collection path without an id.
	 */
	public static String getEmmDevicesUrl() {
		return getEmmServicesPushUrl() + "/apps/YOUR_APP_ID/devices";
	}

	public static String getSendMessageToFamilyUrl() {
		return baseUrl() + "/api/Personal_Message_app/send_Messsage_to_family_app";
	}

	public static String getGetPersonalPhotoUrl() {
		return baseUrl() + "/api/PHR_DataAccess_app/GetPersonalPhoto_app";
	}

	public static String getUploadPersonalPhotoUrl() {
		return baseUrl() + "/api/PHR_DataAccess_app/UploadPersonalPhoto_app";
	}

	public static String getAccessTimeSeriesPhRDataUrl() {
		return baseUrl() + "/api/PHR_DataAccess_app/Access_TimeSeries_PHR_Data_app";
	}

	/**
	 * Always the _mod path, whatever AppConfig.isMod() returns.
	 */
	public static String getAccessMyHealthBankTop5DataUrl() {
		return baseUrl() + "/api/PHR_DataAccess_mod/Access_MyHealthBank_TOP5_Data_mod";
	}

	public static String getReportPhrDataImageUrl() {
		return baseUrl() + "/api/PHR_DataAccess_app/Report_PHR_Data_Image_app";
	}

	public static String getDeletePhrInfoUrl() {
		return baseUrl() + "/api/Account_app/delete_PHR_Info_app";
	}

	public static String getModifyPhrInfoStateUrl() {
		return baseUrl() + "/api/Account_app/modify_PHR_Info_State_app";
	}

	public static String getGetEventLog() {
		return baseUrl() + "/api/PHR_DataAccess_app/get_event_log_app";
	}

	public static String getAccessDrugLicenseInfo() {
		return baseUrl() + "/api/PHR_DataAccess_app/Access_Drug_License_Info_app";
	}

	public static String getReportErrorUrl() {
		return baseUrl() + "/api/Operations/ReportError_APP";
	}

	public static String getPersonalPushMessageList() {
		return baseUrl() + "/api/Personal_Message_app/get_personal_push_message_list_app";
	}

	public static String getDeletePersonalPushMessageState() {
		return baseUrl() + "/api/Personal_Message_app/delete_all_personal_push_message_state_app";
	}

	public static String getModifyPersonalPushMessageState() {
		return baseUrl() + "/api/Personal_Message_app/modify_personal_push_message_state_app";
	}

	public static String getPersonalPushMessageCount() {
		return baseUrl() + "/api/Personal_Message_app/get_personal_push_message_count_app";
	}

	public static String getReadAllPersonalPushMessageState() {
		return baseUrl() + "/api/Personal_Message_app/read_all_personal_push_message_state_app";
	}

	public static String getModifyUserAnnouncementState() {
		return baseUrl() + "/api/Personal_Message_app/modify_user_announcement_state_app";
	}

	public static String getDeleteAllUserAnnouncementState() {
		return baseUrl() + "/api/Personal_Message_app/delete_all_user_announcement_state_app";
	}

	/**
	 * The save and get-last result URLs here and for the rating scale below always use
	 * healthcare_app, unlike the mode-switched healthcare getters above.
	 */
	public static String getSaveHealthResultUrl() {
		return baseUrl() + "/api/healthcare_app/save_health_result_app";
	}

	public static String getGetLastHealthResultUrl() {
		return baseUrl() + "/api/healthcare_app/get_last_health_result_app";
	}

	public static String getSaveBriefSymptomRatingScaleResultUrl() {
		return baseUrl() + "/api/healthcare_app/save_BriefSymptomRatingScale_result_app";
	}

	public static String getLastBriefSymptomRatingScaleResultUrl() {
		return baseUrl() + "/api/healthcare_app/get_last_BriefSymptomRatingScale_result_app";
	}

	/**
	 * Mode-switched, unlike the save/get health result URLs just above it.
	 */
	public static String getLastHealthRedlightData() {
		String url = AppConfig.isMod() ? "/api/healthcare_mod/get_last_healthredlight_data_mod" : "/api/healthcare_app/get_last_healthredlight_data_app";
		return baseUrl() + url;
	}

	public static String getUploadPersonalDeviceData() {
		return baseUrl() + "/api/System_app/upload_personal_device_data_app";
	}

	public static String getGetPersonalDeviceData() {
		return baseUrl() + "/api/System_app/get_personal_device_data_app";
	}

	public static String getGetBluetoothDeviceLatestData() {
		return baseUrl() + "/api/System_app/get_Bluetooth_Device_latest_data_app";
	}

	public static String getGetBluetoothDeviceLatestVersion() {
		return baseUrl() + "/api/System_app/get_Bluetooth_Device_latest_version_app";
	}

	public static String getStoreMeasureListData() {
		return baseUrl() + "/api/PHR_DataAccess_app/Store_Measure_List_Data_app";
	}

	public static String getStorePhrDataWeb() {
		return baseUrl() + "/api/PHR_DataAccess_app/Store_PHR_Data_Web_app";
	}

	public static String getDeleteSinglePhrData() {
		return baseUrl() + "/api/PHR_DataAccess_app/Delete_Single_PHR_Data_app";
	}

	public static String getDeleteMultiplePhrData() {
		return baseUrl() + "/api/PHR_DataAccess_app/Delete_Multiple_PHR_Data_app";
	}

	/**
	 * Unlike most paths, the action segment here has no _app suffix; only the controller carries
	 * it.
	 */
	public static String getSendMobileOtp() {
		return baseUrl() + "/api/MobileAuthentication_app/Send_Mobile_OTP";
	}

	public static String getVerifyMobileOtp() {
		return baseUrl() + "/api/MobileAuthentication_app/Verify_Mobile_OTP";
	}

	public static String getRegisterCtapiUser() {
		return baseUrl() + "/api/Account_app/register_ctapi_user_app";
	}

	public static String getReSendRcodeEmailUrl() {
		return baseUrl() + "/api/Account_app/re_send_Rcode_email_app";
	}

	public static String getSelectLandseedUserHealthCalendar() {
		return baseUrl() + "/api/landseed_app/select_landseed_user_healthcalendar_app";
	}

	public static String getSelectLandseedUserHealthProduct() {
		return baseUrl() + "/api/landseed_app/select_landseed_user_healthproduct_app";
	}

	public static String getRegisterChtFamilyMembers() {
		return baseUrl() + "/api/Account_app/Register_CHT_Family_Members_app";
	}

	/**
	 * Mode switch: mod gives /api/healthcare_mod/get_last_FRS_data_mod.
	 */
	public static String getLastFrsDataUrl() {
		String url = AppConfig.isMod() ? "/api/healthcare_mod/get_last_FRS_data_mod" : "/api/healthcare_app/get_last_FRS_data_app";
		return baseUrl() + url;
	}

	public static String getLastDmriskDataUrl() {
		String url = AppConfig.isMod() ? "/api/healthcare_mod/get_last_dmrisk_data_mod" : "/api/healthcare_app/get_last_dmrisk_data_app";
		return baseUrl() + url;
	}

	public static String getDeletePersonalPhotoUrl() {
		return baseUrl() + "/api/PHR_DataAccess_app/DeletePersonalPhoto_app";
	}

	/**
	 * With AppConfig.isMod() false this equals getAppUserTokenUrl(); with true it gives baseUrl()
	 * + "/api/Service/token_mod_user".
	 */
	public static String getTokenUser() {
		String url = AppConfig.isMod() ? "/api/Service/token_mod_user" : "/api/Service/token_app_user";
		return baseUrl() + url;
	}

	public static String getGetChtAndroidAppVersion() {
		return baseUrl() + "/api/System_app/get_cht_android_app_version";
	}

	/**
	 * Full token address on its own host, untouched by isDevMode and the mode.
	 */
	public static String getIamTokenUrl() {
		return ServerConfig.url("https://iam.vendor.example/auth/realms/B2E/protocol/openid-connect/token");
	}

	public static String getExternalVerificationLogin() {
		return baseUrl() + "/api/Service/external_verification_login_app";
	}

	public static String getGetChtMemberOtpw() {
		return baseUrl() + "/api/Service/get_CHTMemberOTPW";
	}

	/**
	 * Fixed _app path under PHR_DataAccess_app, unaffected by AppConfig.isMod().
	 */
	public static String getAddHamiPointQuery() {
		return baseUrl() + "/api/PHR_DataAccess_app/HamiPointQuery_app";
	}
}
