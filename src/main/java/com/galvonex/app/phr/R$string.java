/*
 * Maps the name of each string resource in the app's resource table to the int ID that the Android
 * platform uses to look that string up. Every field is a public static final int. Each value
 * shares the prefix 0x7f12, and only the low bits differ from entry to entry. A caller never reads
 * text from this class: it passes an ID to a lookup such as Context.getString, and the platform
 * then picks the text for the current locale. The class holds no state and cannot be instantiated,
 * so the constants are its whole surface.
 */
package com.galvonex.app.phr;

/** @noinspection ALL*/
public final class R$string {
  /**
   * Each field below is a compile-time constant, so javac copies its value into every class that
   * reads it. If a value here changes, every class that uses it must be recompiled, or that class
   * keeps resolving the old ID. IDs run in the sorted order of the names, and uppercase sorts
   * before lowercase. That is why AM gets 0x7f120000, the API_ names follow, PM gets 0x7f12009b
   * and the lowercase abc_ names start at 0x7f12009c.
   */
  public static final int AM = 0x7f120000;

  /**
   * The API_ entries are ordinary string resource IDs like the rest. The field holds only the ID;
   * the text it names is in the resource table and must be fetched at run time. Their order is
   * plain character order, so API_AccessDrugLicenseInfo_App (0x7f120001) comes before
   * API_AccessTimeSeriesPHRData (0x7f120002) because 'D' sorts before 'T'.
   */
  public static final int API_AccessDrugLicenseInfo_App = 0x7f120001;

  public static final int API_AccessTimeSeriesPHRData = 0x7f120002;

  public static final int API_AddFamilysQrCode_App = 0x7f120003;

  public static final int API_BingQRCodeByUser = 0x7f120004;

  /**
   * The ID of a name tells nothing about what its string holds. Two neighbouring IDs share a
   * prefix only by sort order, so no call pattern can be read from the numbers.
   */
  public static final int API_CheckUserToken_App = 0x7f120005;

  public static final int API_DeleteAllPersonalPushMessageStateApp = 0x7f120006;

  public static final int API_DeleteAllPhrInfoState = 0x7f120007;

  public static final int API_DeleteAllUserAnnouncementStateApp = 0x7f120008;

  public static final int API_DeleteAppFamilyMembers = 0x7f120009;

  public static final int API_DeleteAppPHRInfo = 0x7f12000a;

  public static final int API_DeleteMultiPHRData = 0x7f12000b;

  public static final int API_DeletePersonalPhoto_App = 0x7f12000c;

  public static final int API_DeleteSinglePHRData = 0x7f12000d;

  public static final int API_EpidemicConfirmOtp = 0x7f12000e;

  public static final int API_EpidemicDeleteUidForUser = 0x7f12000f;

  public static final int API_EpidemicLocation = 0x7f120010;

  public static final int API_EpidemicRequestOtp = 0x7f120011;

  public static final int API_EpidemicTestLabels = 0x7f120012;

  public static final int API_EpidemicUserQuery = 0x7f120013;

  public static final int API_EventLog_App = 0x7f120014;

  public static final int API_ExternalVerificationLogin = 0x7f120015;

  public static final int API_GetAccessTokenByQRCode = 0x7f120016;

  public static final int API_GetAppAccessTokenByRCode = 0x7f120017;

  public static final int API_GetAppFamilyMembersByMainID = 0x7f120018;

  public static final int API_GetAppHealthBankTop5 = 0x7f120019;

  public static final int API_GetAppHospitalConfig = 0x7f12001a;

  public static final int API_GetAppInfoCountsByFamily = 0x7f12001b;

  public static final int API_GetAppIntroXML = 0x7f12001c;

  public static final int API_GetAppMembersByFamilyID = 0x7f12001d;

  public static final int API_GetAppMenu = 0x7f12001e;

  public static final int API_GetAppPHRData = 0x7f12001f;

  public static final int API_GetAppPHRDataQuantityByDate = 0x7f120020;

  public static final int API_GetAppPHRInfoByFamily = 0x7f120021;

  public static final int API_GetBTDeviceLatestData = 0x7f120022;

  public static final int API_GetBTDeviceLatestVersion = 0x7f120023;

  public static final int API_GetCHTMemberOTPW = 0x7f120024;

  public static final int API_GetCardAccessToken = 0x7f120025;

  public static final int API_GetChtAndroidAppVersion = 0x7f120026;

  public static final int API_GetCommonAPToken = 0x7f120027;

  /**
   * From here many API_ names come in pairs that differ only in an _APP or _MOD suffix. Since
   * "_APP" sorts before "_MOD", the _APP member always gets the lower ID:
   * API_GetCommonAccessToken_APP is 0x7f120028 and API_GetCommonAccessToken_MOD is 0x7f120029.
   * Code that picks one of a pair should name the field directly and not add 1 to the other. A new
   * name that sorts between them would shift the gap.
   */
  public static final int API_GetCommonAccessToken_APP = 0x7f120028;

  public static final int API_GetCommonAccessToken_MOD = 0x7f120029;

  public static final int API_GetCommonDmriskAssess_APP = 0x7f12002a;

  public static final int API_GetCommonDmriskAssess_MOD = 0x7f12002b;

  public static final int API_GetCommonDmriskData_APP = 0x7f12002c;

  public static final int API_GetCommonDmriskData_MOD = 0x7f12002d;

  public static final int API_GetCommonEducationDBList_APP = 0x7f12002e;

  public static final int API_GetCommonEducationDBList_MOD = 0x7f12002f;

  public static final int API_GetCommonEducationLeaflets_APP = 0x7f120030;

  public static final int API_GetCommonEducationLeaflets_MOD = 0x7f120031;

  public static final int API_GetCommonEducationVideo_APP = 0x7f120032;

  public static final int API_GetCommonEducationVideo_MOD = 0x7f120033;

  public static final int API_GetCommonFRSAssess_APP = 0x7f120034;

  public static final int API_GetCommonFRSAssess_MOD = 0x7f120035;

  public static final int API_GetCommonFRSData_APP = 0x7f120036;

  public static final int API_GetCommonFRSData_MOD = 0x7f120037;

  public static final int API_GetCommonHealthCoreBPV_APP = 0x7f120038;

  public static final int API_GetCommonHealthCoreBPV_MOD = 0x7f120039;

  public static final int API_GetCommonHealthCorePPGE_APP = 0x7f12003a;

  public static final int API_GetCommonHealthCorePPGE_MOD = 0x7f12003b;

  public static final int API_GetCommonHealthRedLightAssess_APP = 0x7f12003c;

  public static final int API_GetCommonHealthRedLightAssess_MOD = 0x7f12003d;

  public static final int API_GetCommonHealthRedLightData_APP = 0x7f12003e;

  public static final int API_GetCommonHealthRedLightData_MOD = 0x7f12003f;

  public static final int API_GetCommonLatestPHRDatByType_APP = 0x7f120040;

  public static final int API_GetCommonLatestPHRDatByType_MOD = 0x7f120041;

  public static final int API_GetCommonPHRDataByDate_APP = 0x7f120042;

  public static final int API_GetCommonPHRDataByDate_MOD = 0x7f120043;

  public static final int API_GetCommonPHRTypeSubTag_APP = 0x7f120044;

  public static final int API_GetCommonPHRTypeSubTag_MOD = 0x7f120045;

  public static final int API_GetCommonPHRType_APP = 0x7f120046;

  public static final int API_GetCommonPHRType_MOD = 0x7f120047;

  public static final int API_GetCommonPrivacyClause_APP = 0x7f120048;

  public static final int API_GetCommonPrivacyClause_MOD = 0x7f120049;

  /**
   * The capital T in STage is part of the name as stored. Fields are matched by exact spelling, so
   * a call that uses different case would not compile against this class.
   */
  public static final int API_GetCommonSTage1OTPW_APP = 0x7f12004a;

  public static final int API_GetCommonSTage1OTPW_MOD = 0x7f12004b;

  /**
   * API_GetCommonSTage2OTPW has no _APP or _MOD twin, so it stands alone at 0x7f12004c between the
   * Stage1 pair and API_GetEventLog_App.
   */
  public static final int API_GetCommonSTage2OTPW = 0x7f12004c;

  public static final int API_GetEventLog_App = 0x7f12004d;

  public static final int API_GetHamiPoint = 0x7f12004e;

  public static final int API_GetInstitutionServiceList_APP = 0x7f12004f;

  public static final int API_GetInstitutionServiceList_MOD = 0x7f120050;

  public static final int API_GetLastBriefSymptomRatingScaleResult = 0x7f120051;

  public static final int API_GetLastHealthResult = 0x7f120052;

  public static final int API_GetMODHealthBankTop5Data = 0x7f120053;

  public static final int API_GetMODHealthBankTop5Title = 0x7f120054;

  public static final int API_GetMarketRecord_App = 0x7f120055;

  public static final int API_GetMembersInfo_APP = 0x7f120056;

  public static final int API_GetMembersInfo_MOD = 0x7f120057;

  public static final int API_GetModIntroXML = 0x7f120058;

  public static final int API_GetOrganReport_App = 0x7f120059;

  public static final int API_GetPersonalDeviceData_App = 0x7f12005a;

  public static final int API_GetPersonalPhoto_App = 0x7f12005b;

  public static final int API_GetPersonalPushMessageCountApp = 0x7f12005c;

  public static final int API_GetPersonalPushMessageListApp = 0x7f12005d;

  public static final int API_GetQRCodeText = 0x7f12005e;

  public static final int API_GetRSS = 0x7f12005f;

  public static final int API_GetSelectLandseedUserHealthcalendar = 0x7f120060;

  public static final int API_GetSelectLandseedUserHealthproduct = 0x7f120061;

  public static final int API_GetStepsStatisticsByDays_APP = 0x7f120062;

  public static final int API_GetStepsStatisticsByDays_MOD = 0x7f120063;

  public static final int API_GetStepsStatisticsByHours_APP = 0x7f120064;

  public static final int API_GetStepsStatisticsByHours_MOD = 0x7f120065;

  public static final int API_GetStepsStatisticsByMonth_APP = 0x7f120066;

  public static final int API_GetStepsStatisticsByMonth_MOD = 0x7f120067;

  public static final int API_GetUserAnnouncementMessageCountApp = 0x7f120068;

  public static final int API_GetUserAnnouncementMessageListApp = 0x7f120069;

  public static final int API_GetUserRegister_APP = 0x7f12006a;

  public static final int API_GetUserRegister_MOD = 0x7f12006b;

  public static final int API_GetWaitingList_APP = 0x7f12006c;

  public static final int API_GetWaitingList_MOD = 0x7f12006d;

  public static final int API_MergeAppFamilyMembers = 0x7f12006e;

  public static final int API_ModifyAccountNickName = 0x7f12006f;

  public static final int API_ModifyAppPHRState = 0x7f120070;

  public static final int API_ModifyMarketRecord_App = 0x7f120071;

  public static final int API_ModifyNickNameForFamilyID = 0x7f120072;

  public static final int API_ModifyNickNameForMainID = 0x7f120073;

  public static final int API_ModifyPersonalPushMessageStateApp = 0x7f120074;

  public static final int API_ModifyUserAnnouncementStateApp = 0x7f120075;

  public static final int API_MultipleLoginAccountBind = 0x7f120076;

  public static final int API_MultipleLoginAccountUnbind = 0x7f120077;

  public static final int API_PHRDataImageApp = 0x7f120078;

  public static final int API_ReSendAppRCodeEmail = 0x7f120079;

  public static final int API_ReadAllPersonalPushMessageStateApp = 0x7f12007a;

  public static final int API_ReadAllPhrInfoState = 0x7f12007b;

  public static final int API_ReadAllUserAnnouncementStateApp = 0x7f12007c;

  public static final int API_RegisterAppFamilyMembers = 0x7f12007d;

  public static final int API_RegisterCtapiUser = 0x7f12007e;

  public static final int API_ReportPHRDataImageApp = 0x7f12007f;

  public static final int API_SaveBriefSymptomRatingScaleResult = 0x7f120080;

  public static final int API_SaveHealthResult = 0x7f120081;

  public static final int API_SaveStepsRollData = 0x7f120082;

  public static final int API_SelectMultipleAccountState = 0x7f120083;

  public static final int API_SendMessageToFamily = 0x7f120084;

  public static final int API_SendMobileOtp = 0x7f120085;

  public static final int API_SetPushDelete = 0x7f120086;

  public static final int API_SetPushRegistration = 0x7f120087;

  public static final int API_SetPushReport = 0x7f120088;

  /**
   * The eight API_StoreAppPHRData_ entries end in single digits, so character order and numeric
   * order agree here. _1 is 0x7f120089 and _8 is 0x7f120090, with no other name between them.
   * Computing _n as the _1 value plus n minus 1 gives the right ID today. It breaks as soon as a
   * ninth or tenth suffix is added, because _10 would sort right after _1.
   */
  public static final int API_StoreAppPHRData_1 = 0x7f120089;

  public static final int API_StoreAppPHRData_2 = 0x7f12008a;

  public static final int API_StoreAppPHRData_3 = 0x7f12008b;

  public static final int API_StoreAppPHRData_4 = 0x7f12008c;

  public static final int API_StoreAppPHRData_5 = 0x7f12008d;

  public static final int API_StoreAppPHRData_6 = 0x7f12008e;

  public static final int API_StoreAppPHRData_7 = 0x7f12008f;

  public static final int API_StoreAppPHRData_8 = 0x7f120090;

  public static final int API_StoreMeasureListData_App = 0x7f120091;

  public static final int API_StorePhrDataList_App = 0x7f120092;

  public static final int API_UpdateAppFamilyPrivacy = 0x7f120093;

  public static final int API_UpdateAppHospitalConfig = 0x7f120094;

  public static final int API_UpdateAppPinCode = 0x7f120095;

  public static final int API_UploadIOTData = 0x7f120096;

  public static final int API_UploadPersonalBTDeviceData = 0x7f120097;

  public static final int API_UploadPersonalPhoto_App = 0x7f120098;

  public static final int API_UserLogoutApp = 0x7f120099;

  public static final int API_VerifyMobileOtp = 0x7f12009a;

  /**
   * PM sits after every API_ name because 'P' (0x50) sorts after 'A' (0x41). It sits before abc_
   * because every uppercase letter sorts before every lowercase one. It is not next to AM, so the
   * two cannot be treated as an adjacent pair of IDs.
   */
  public static final int PM = 0x7f12009b;

  /**
   * The abc_ block starts the lowercase names. These entries carry the same kind of ID as the
   * app's own strings, and nothing in the number marks which library a resource came from.
   */
  public static final int abc_action_bar_home_description = 0x7f12009c;

  public static final int abc_action_bar_up_description = 0x7f12009d;

  public static final int abc_action_menu_overflow_description = 0x7f12009e;

  public static final int abc_action_mode_done = 0x7f12009f;

  public static final int abc_activity_chooser_view_see_all = 0x7f1200a0;

  public static final int abc_activitychooserview_choose_application = 0x7f1200a1;

  public static final int abc_capital_off = 0x7f1200a2;

  public static final int abc_capital_on = 0x7f1200a3;

  public static final int abc_menu_alt_shortcut_label = 0x7f1200a4;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f1200a5;

  public static final int abc_menu_delete_shortcut_label = 0x7f1200a6;

  public static final int abc_menu_enter_shortcut_label = 0x7f1200a7;

  public static final int abc_menu_function_shortcut_label = 0x7f1200a8;

  public static final int abc_menu_meta_shortcut_label = 0x7f1200a9;

  public static final int abc_menu_shift_shortcut_label = 0x7f1200aa;

  public static final int abc_menu_space_shortcut_label = 0x7f1200ab;

  public static final int abc_menu_sym_shortcut_label = 0x7f1200ac;

  public static final int abc_prepend_shortcut_label = 0x7f1200ad;

  public static final int abc_search_hint = 0x7f1200ae;

  public static final int abc_searchview_description_clear = 0x7f1200af;

  public static final int abc_searchview_description_query = 0x7f1200b0;

  public static final int abc_searchview_description_search = 0x7f1200b1;

  public static final int abc_searchview_description_submit = 0x7f1200b2;

  public static final int abc_searchview_description_voice = 0x7f1200b3;

  public static final int abc_shareactionprovider_share_with = 0x7f1200b4;

  public static final int abc_shareactionprovider_share_with_application = 0x7f1200b5;

  public static final int abc_toolbar_collapse_description = 0x7f1200b6;

  /**
   * The add_new_record_ entries run from 0x7f1200b7 to 0x7f1200c6 in name order, not in the order
   * their strings might appear on screen. The _error_ group sits in the middle because "error"
   * sorts between "datepicker" and "fail".
   */
  public static final int add_new_record_about_takeshot_do_not_show_nexttime = 0x7f1200b7;

  public static final int add_new_record_about_takeshot_has_understand = 0x7f1200b8;

  public static final int add_new_record_about_takeshot_info_message = 0x7f1200b9;

  public static final int add_new_record_about_takeshot_try_again = 0x7f1200ba;

  public static final int add_new_record_btn_text = 0x7f1200bb;

  public static final int add_new_record_datepicker_title = 0x7f1200bc;

  public static final int add_new_record_error_leftbtn = 0x7f1200bd;

  public static final int add_new_record_error_message = 0x7f1200be;

  public static final int add_new_record_error_rightbtn = 0x7f1200bf;

  public static final int add_new_record_error_time_selected = 0x7f1200c0;

  public static final int add_new_record_error_title = 0x7f1200c1;

  public static final int add_new_record_fail_toast = 0x7f1200c2;

  public static final int add_new_record_min_error_message = 0x7f1200c3;

  public static final int add_new_record_min_error_title = 0x7f1200c4;

  public static final int add_new_record_min_max_error_message = 0x7f1200c5;

  public static final int add_new_record_ok_toast = 0x7f1200c6;

  /**
   * add_record_menu_title sorts after every add_new_record_ name because the character '_' (0x5F)
   * after "add_" sorts below 'r', and the comparison reaches "new" against "record" first.
   */
  public static final int add_record_menu_title = 0x7f1200c7;

  /**
   * These two names differ in their first segment, android_ against androidx_. Each is a separate
   * entry with its own ID, 0x7f1200c8 and 0x7f1200c9.
   */
  public static final int android_credentials_TYPE_PASSWORD_CREDENTIAL = 0x7f1200c8;

  public static final int androidx_credentials_TYPE_PUBLIC_KEY_CREDENTIAL = 0x7f1200c9;

  public static final int androidx_startup = 0x7f1200ca;

  /**
   * app_name and app_version are plain string resource IDs. The fields hold the IDs 0x7f1200cb and
   * 0x7f1200cc, not the name or version text, so reading the version needs a getString call on
   * this ID.
   */
  public static final int app_name = 0x7f1200cb;

  public static final int app_version = 0x7f1200cc;

  public static final int appbar_scrolling_view_behavior = 0x7f1200cd;

  /**
   * The auth_consent_ IDs follow name order. auth_consent_activity_msg2 (0x7f1200cf) directly
   * follows auth_consent_activity_msg (0x7f1200ce), because a name sorts right before any longer
   * name that starts with it.
   */
  public static final int auth_consent_activity_msg = 0x7f1200ce;

  public static final int auth_consent_activity_msg2 = 0x7f1200cf;

  public static final int auth_consent_already_read_and_agree_btn = 0x7f1200d0;

  public static final int auth_consent_do_not_show_next_time = 0x7f1200d1;

  public static final int auth_consent_msg = 0x7f1200d2;

  public static final int auth_consent_not_agree_btn = 0x7f1200d3;

  public static final int auth_consent_show_next_time_btn = 0x7f1200d4;

  public static final int auth_consent_sub_title = 0x7f1200d5;

  public static final int auth_consent_title = 0x7f1200d6;

  public static final int auth_consent_url = 0x7f1200d7;

  /**
   * authorized_company and authorized_company_ehs are adjacent for the same prefix reason, and so
   * are authorized_hospital_desc and authorized_hospital_desc2.
   */
  public static final int authorized_company = 0x7f1200d8;

  public static final int authorized_company_ehs = 0x7f1200d9;

  public static final int authorized_hospital_desc = 0x7f1200da;

  public static final int authorized_hospital_desc2 = 0x7f1200db;

  public static final int authorized_hospital_search_hint = 0x7f1200dc;

  /**
   * Several entries here and further down, such as bottom_sheet_behavior, hold a string resource
   * whose text a library reads by ID. Here they are only IDs, with no behaviour attached.
   */
  public static final int bottom_sheet_behavior = 0x7f1200dd;

  public static final int bottomsheet_action_collapse = 0x7f1200de;

  public static final int bottomsheet_action_expand = 0x7f1200df;

  public static final int bottomsheet_action_expand_halfway = 0x7f1200e0;

  public static final int bottomsheet_drag_handle_clicked = 0x7f1200e1;

  public static final int bottomsheet_drag_handle_content_description = 0x7f1200e2;

  /**
   * br_device_get_value_fail_msg sorts before every bt_device_ name because 'r' comes before 't'.
   * Despite the similar prefix, it is not part of the bt_device_ run.
   */
  public static final int br_device_get_value_fail_msg = 0x7f1200e3;

  /**
   * The bt_device_ strings span 0x7f1200e4 to 0x7f1200ff. Inside a name, the sort compares segment
   * text character by character. So bt_device_btn_* comes first, then delete_data_dialog_*,
   * detail_label_*, dialog_go_to_setting and empty, and the pairing-step labels come last.
   */
  public static final int bt_device_btn_delete_confirm = 0x7f1200e4;

  public static final int bt_device_btn_modify_confirm = 0x7f1200e5;

  public static final int bt_device_delete_data_dialog_lbtn = 0x7f1200e6;

  public static final int bt_device_delete_data_dialog_msg = 0x7f1200e7;

  public static final int bt_device_delete_data_dialog_rbtn = 0x7f1200e8;

  public static final int bt_device_delete_data_dialog_title = 0x7f1200e9;

  public static final int bt_device_delete_data_failed = 0x7f1200ea;

  public static final int bt_device_delete_data_success = 0x7f1200eb;

  public static final int bt_device_detail_label_btcode = 0x7f1200ec;

  public static final int bt_device_detail_label_categoryname = 0x7f1200ed;

  public static final int bt_device_detail_label_custom_name = 0x7f1200ee;

  public static final int bt_device_detail_label_macaddress = 0x7f1200ef;

  public static final int bt_device_dialog_go_to_setting = 0x7f1200f0;

  public static final int bt_device_empty = 0x7f1200f1;

  public static final int bt_device_get_value_now = 0x7f1200f2;

  public static final int bt_device_gps_dialog_msg = 0x7f1200f3;

  public static final int bt_device_gps_dialog_title = 0x7f1200f4;

  public static final int bt_device_list_label = 0x7f1200f5;

  public static final int bt_device_not_pair_dialog_lbtn = 0x7f1200f6;

  public static final int bt_device_not_pair_dialog_msg = 0x7f1200f7;

  public static final int bt_device_not_pair_dialog_rbtn = 0x7f1200f8;

  public static final int bt_device_not_pair_dialog_title = 0x7f1200f9;

  public static final int bt_device_onoff_state_label = 0x7f1200fa;

  public static final int bt_device_onoff_state_off = 0x7f1200fb;

  public static final int bt_device_onoff_state_on = 0x7f1200fc;

  /**
   * bt_device_pair_step1_label to step3_label hold 0x7f1200fd to 0x7f1200ff. The next ID,
   * 0x7f120100, already belongs to btn_line_login, so adding a fourth step label would move every
   * later ID up by one.
   */
  public static final int bt_device_pair_step1_label = 0x7f1200fd;

  public static final int bt_device_pair_step2_label = 0x7f1200fe;

  public static final int bt_device_pair_step3_label = 0x7f1200ff;

  public static final int btn_line_login = 0x7f120100;

  /**
   * The call_notification_ group runs in name order: answer_action, answer_video_action,
   * decline_action, hang_up_action, then the incoming, ongoing and screening text entries.
   */
  public static final int call_notification_answer_action = 0x7f120101;

  public static final int call_notification_answer_video_action = 0x7f120102;

  public static final int call_notification_decline_action = 0x7f120103;

  public static final int call_notification_hang_up_action = 0x7f120104;

  public static final int call_notification_incoming_text = 0x7f120105;

  public static final int call_notification_ongoing_text = 0x7f120106;

  public static final int call_notification_screening_text = 0x7f120107;

  /**
   * character_counter_content_description and character_counter_overflowed_content_description are
   * two separate entries. "content" sorts before "overflowed", so the overflow variant gets the
   * higher ID, 0x7f120109.
   */
  public static final int character_counter_content_description = 0x7f120108;

  public static final int character_counter_overflowed_content_description = 0x7f120109;

  public static final int character_counter_pattern = 0x7f12010a;

  public static final int clear_text_end_icon_content_description = 0x7f12010b;

  public static final int client_secret = 0x7f12010c;

  /**
   * The com_facebook_ entries run from 0x7f12010e to 0x7f120124. The next name in source order,
   * com_google_firebase_crashlytics_mapping_file_id, holds 0x7f12010d, which is lower than all of
   * them. So IDs are not strictly ascending in the order the fields are written. Code must not
   * assume that one field's value is greater than that of the field above it.
   */
  public static final int com_facebook_device_auth_instructions = 0x7f12010e;

  public static final int com_facebook_image_download_unknown_error = 0x7f12010f;

  public static final int com_facebook_internet_permission_error_message = 0x7f120110;

  public static final int com_facebook_internet_permission_error_title = 0x7f120111;

  public static final int com_facebook_like_button_liked = 0x7f120112;

  public static final int com_facebook_like_button_not_liked = 0x7f120113;

  public static final int com_facebook_loading = 0x7f120114;

  public static final int com_facebook_loginview_cancel_action = 0x7f120115;

  public static final int com_facebook_loginview_log_in_button = 0x7f120116;

  public static final int com_facebook_loginview_log_in_button_continue = 0x7f120117;

  public static final int com_facebook_loginview_log_in_button_long = 0x7f120118;

  public static final int com_facebook_loginview_log_out_action = 0x7f120119;

  public static final int com_facebook_loginview_log_out_button = 0x7f12011a;

  public static final int com_facebook_loginview_logged_in_as = 0x7f12011b;

  public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f12011c;

  public static final int com_facebook_send_button_text = 0x7f12011d;

  public static final int com_facebook_share_button_text = 0x7f12011e;

  public static final int com_facebook_smart_device_instructions = 0x7f12011f;

  public static final int com_facebook_smart_device_instructions_or = 0x7f120120;

  public static final int com_facebook_smart_login_confirmation_cancel = 0x7f120121;

  public static final int com_facebook_smart_login_confirmation_continue_as = 0x7f120122;

  public static final int com_facebook_smart_login_confirmation_title = 0x7f120123;

  public static final int com_facebook_tooltip_default = 0x7f120124;

  /**
   * This value, 0x7f12010d, sits between client_secret (0x7f12010c) and the first com_facebook_
   * entry (0x7f12010e) instead of after the last com_facebook_ one. Any tool or test that checks
   * the IDs must look up each name on its own and not walk them as a sorted sequence.
   */
  public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f12010d;

  /**
   * common_cancel and common_done come before the common_google_play_services_ run. The character
   * 'c' and 'd' sort before 'g', so the short names take 0x7f120125 and 0x7f120126.
   */
  public static final int common_cancel = 0x7f120125;

  public static final int common_done = 0x7f120126;

  public static final int common_google_play_services_enable_button = 0x7f120127;

  public static final int common_google_play_services_enable_text = 0x7f120128;

  public static final int common_google_play_services_enable_title = 0x7f120129;

  public static final int common_google_play_services_install_button = 0x7f12012a;

  public static final int common_google_play_services_install_text = 0x7f12012b;

  public static final int common_google_play_services_install_title = 0x7f12012c;

  public static final int common_google_play_services_notification_channel_name = 0x7f12012d;

  public static final int common_google_play_services_notification_ticker = 0x7f12012e;

  public static final int common_google_play_services_unknown_issue = 0x7f12012f;

  public static final int common_google_play_services_unsupported_text = 0x7f120130;

  public static final int common_google_play_services_update_button = 0x7f120131;

  public static final int common_google_play_services_update_text = 0x7f120132;

  public static final int common_google_play_services_update_title = 0x7f120133;

  public static final int common_google_play_services_updating_text = 0x7f120134;

  public static final int common_google_play_services_wear_update_text = 0x7f120135;

  /**
   * common_next, common_open_on_phone and the two common_signin_button_text entries follow the
   * Google Play services strings by plain character order. They are not part of that run.
   */
  public static final int common_next = 0x7f120136;

  public static final int common_open_on_phone = 0x7f120137;

  public static final int common_signin_button_text = 0x7f120138;

  public static final int common_signin_button_text_long = 0x7f120139;

  /**
   * confirm_device_credential_password is just a string ID at 0x7f12013a. It holds no credential
   * itself.
   */
  public static final int confirm_device_credential_password = 0x7f12013a;

  public static final int contentDescription = 0x7f12013b;

  public static final int copy_toast_msg = 0x7f12013c;

  /**
   * The dashboard_chart_ no-data entries for bp, bs, dmrisk, frs and metabolic sit side by side in
   * name order. Picking one by data type needs an explicit mapping from type to field, because
   * their order in the number range follows their spelling.
   */
  public static final int dashboard_chart_adv_bp_no_data = 0x7f12013d;

  public static final int dashboard_chart_adv_bs_no_data = 0x7f12013e;

  public static final int dashboard_chart_adv_dmrisk_no_data = 0x7f12013f;

  public static final int dashboard_chart_adv_frs_no_data = 0x7f120140;

  public static final int dashboard_chart_adv_metabolic_no_data = 0x7f120141;

  public static final int dashboard_chart_go_to_personal_health_survey = 0x7f120142;

  public static final int dashboard_chart_no_data = 0x7f120143;

  /**
   * dashboard_duration is followed by the dashboard_label_ run. Within that run, the _adv_ names
   * sort before bg, bp, report and video because "a" is lower than "b", "r" and "v".
   */
  public static final int dashboard_duration = 0x7f120144;

  public static final int dashboard_label_adv_dmrisk = 0x7f120145;

  public static final int dashboard_label_adv_frs = 0x7f120146;

  public static final int dashboard_label_adv_metabolic_risk = 0x7f120147;

  public static final int dashboard_label_bg = 0x7f120148;

  public static final int dashboard_label_bp = 0x7f120149;

  public static final int dashboard_label_report = 0x7f12014a;

  public static final int dashboard_label_video = 0x7f12014b;

  /**
   * The report entries pair up as abnormal and normal, and abnormal always gets the lower ID, as
   * in dashboard_report_mpv_abnormal 0x7f12014c and dashboard_report_mpv_normal 0x7f12014d.
   * dashboard_status_abnormal and dashboard_status_normal follow the same pattern.
   */
  public static final int dashboard_report_mpv_abnormal = 0x7f12014c;

  public static final int dashboard_report_mpv_normal = 0x7f12014d;

  public static final int dashboard_report_ppge_abnormal = 0x7f12014e;

  public static final int dashboard_report_ppge_normal = 0x7f12014f;

  public static final int dashboard_status_abnormal = 0x7f120150;

  public static final int dashboard_status_normal = 0x7f120151;

  public static final int dashboard_subpage_adv_title = 0x7f120152;

  public static final int dashboard_subpage_base_title = 0x7f120153;

  /**
   * default_error_msg, default_web_client_id and define_zxingandroidembedded are three separate
   * IDs in a row. Their shared "de" start is only an effect of sorting.
   */
  public static final int default_error_msg = 0x7f120154;

  public static final int default_web_client_id = 0x7f120155;

  public static final int define_zxingandroidembedded = 0x7f120156;

  /**
   * The dialog_ names group by their second segment: api_, btn_, delete_record_, login_error_,
   * message_, network_ and rcode_. Inside dialog_api_error_, the plain _message sorts before the
   * _multiple_login_ variants, and those in turn come before _title.
   */
  public static final int dialog_api_canceled_message = 0x7f120157;

  public static final int dialog_api_canceled_title = 0x7f120158;

  public static final int dialog_api_error_message = 0x7f120159;

  /**
   * Each numbered variant, such as dialog_api_error_multiple_login_message2, sits directly after
   * its unnumbered base because the base is a prefix of it. A third variant named ...message3
   * would land right after message2 and shift every later dialog_ ID.
   */
  public static final int dialog_api_error_multiple_login_message = 0x7f12015a;

  public static final int dialog_api_error_multiple_login_message2 = 0x7f12015b;

  public static final int dialog_api_error_multiple_login_title = 0x7f12015c;

  public static final int dialog_api_error_multiple_login_title2 = 0x7f12015d;

  public static final int dialog_api_error_title = 0x7f12015e;

  /**
   * The dialog_btn_ labels run back, cancel, close, confirm, confirm_delete, delete, go, leave,
   * no, yes. This is alphabetical order, so the yes and no labels are adjacent only by chance.
   */
  public static final int dialog_btn_back = 0x7f12015f;

  public static final int dialog_btn_cancel = 0x7f120160;

  public static final int dialog_btn_close = 0x7f120161;

  public static final int dialog_btn_confirm = 0x7f120162;

  public static final int dialog_btn_confirm_delete = 0x7f120163;

  public static final int dialog_btn_delete = 0x7f120164;

  public static final int dialog_btn_go = 0x7f120165;

  public static final int dialog_btn_leave = 0x7f120166;

  public static final int dialog_btn_no = 0x7f120167;

  public static final int dialog_btn_yes = 0x7f120168;

  public static final int dialog_delete_record_message = 0x7f120169;

  public static final int dialog_delete_record_title = 0x7f12016a;

  public static final int dialog_login_error_message = 0x7f12016b;

  public static final int dialog_login_error_title = 0x7f12016c;

  public static final int dialog_message_login_success = 0x7f12016d;

  public static final int dialog_network_message = 0x7f12016e;

  public static final int dialog_network_title = 0x7f12016f;

  public static final int dialog_rcode_error_message = 0x7f120170;

  public static final int dialog_rcode_error_title = 0x7f120171;

  /**
   * double_click_to_exit and the edit_nickname_ entries are single strings at 0x7f120172 to
   * 0x7f120175. edit_nickname_hint, _save and _title follow in sorted order.
   */
  public static final int double_click_to_exit = 0x7f120172;

  public static final int edit_nickname_hint = 0x7f120173;

  public static final int edit_nickname_save = 0x7f120174;

  public static final int edit_nickname_title = 0x7f120175;

  /**
   * The education_ entries group by their second word. The leaflets entries come first, then rss,
   * then search_not_found, then the tab_title_ triple, then the video entries. That last group
   * splits into load_fail, more, no_data, refresh and search_placeholder.
   */
  public static final int education_leaflets_load_fail = 0x7f120176;

  public static final int education_leaflets_no_data = 0x7f120177;

  public static final int education_leaflets_search_placeholder = 0x7f120178;

  public static final int education_rss_load_fail = 0x7f120179;

  public static final int education_rss_no_data = 0x7f12017a;

  public static final int education_search_not_found = 0x7f12017b;

  public static final int education_tab_title_leaflets = 0x7f12017c;

  public static final int education_tab_title_rss = 0x7f12017d;

  public static final int education_tab_title_video = 0x7f12017e;

  public static final int education_video_load_fail = 0x7f12017f;

  public static final int education_video_more = 0x7f120180;

  public static final int education_video_no_data = 0x7f120181;

  public static final int education_video_refresh = 0x7f120182;

  public static final int education_video_search_placeholder = 0x7f120183;

  /**
   * The ehs_ entries run auth_consent, auth_consent_content, auth_consent_title, barcode_content,
   * barcode_title. The bare name again takes the lowest ID of its group.
   */
  public static final int ehs_auth_consent = 0x7f120184;

  public static final int ehs_auth_consent_content = 0x7f120185;

  public static final int ehs_auth_consent_title = 0x7f120186;

  public static final int ehs_barcode_content = 0x7f120187;

  public static final int ehs_barcode_title = 0x7f120188;

  /**
   * The epidemic_ strings span 0x7f120189 to 0x7f120202, the widest single-prefix run in this
   * class. Within it, entries group by segment: health_, my_record_, not_fill_dialog_,
   * rapid_test_, record_ and self_perceived_.
   */
  public static final int epidemic_health_prompt = 0x7f120189;

  public static final int epidemic_health_rapid_test_date_6_month = 0x7f12018a;

  public static final int epidemic_health_scan_fail_text = 0x7f12018b;

  public static final int epidemic_health_self_perceived_date_6_month = 0x7f12018c;

  public static final int epidemic_health_vaccine_date_1_year = 0x7f12018d;

  /**
   * epidemic_my_record_filter_ puts content first, then date_end before date_start, because 'e'
   * sorts before 's'. So the end-date ID, 0x7f12018f, is lower than the start-date ID, 0x7f120190.
   */
  public static final int epidemic_my_record_filter_content = 0x7f12018e;

  public static final int epidemic_my_record_filter_date_end = 0x7f12018f;

  public static final int epidemic_my_record_filter_date_start = 0x7f120190;

  public static final int epidemic_my_record_filter_rapid_test_home = 0x7f120191;

  public static final int epidemic_my_record_filter_rapid_test_station = 0x7f120192;

  public static final int epidemic_my_record_filter_self_perceived = 0x7f120193;

  public static final int epidemic_my_record_filter_title = 0x7f120194;

  public static final int epidemic_my_record_filter_vaccine = 0x7f120195;

  public static final int epidemic_my_record_upload_finish_fail = 0x7f120196;

  public static final int epidemic_my_record_upload_finish_success = 0x7f120197;

  /**
   * The not_fill_dialog_ content parts sort as last, next, start, which is not reading order. Code
   * that builds that dialog's text must choose each part by name.
   */
  public static final int epidemic_not_fill_dialog_button_text = 0x7f120198;

  public static final int epidemic_not_fill_dialog_content_last = 0x7f120199;

  public static final int epidemic_not_fill_dialog_content_next = 0x7f12019a;

  public static final int epidemic_not_fill_dialog_content_start = 0x7f12019b;

  public static final int epidemic_not_fill_dialog_title = 0x7f12019c;

  public static final int epidemic_rapid_test_default_report_content = 0x7f12019d;

  public static final int epidemic_rapid_test_default_report_title = 0x7f12019e;

  /**
   * epidemic_rapid_test_text_1 to _7 hold 0x7f12019f to 0x7f1201a5. All suffixes are single
   * digits, so numeric and name order agree. text_n is the _1 value plus n minus 1, but only while
   * no text_10 or later exists.
   */
  public static final int epidemic_rapid_test_text_1 = 0x7f12019f;

  public static final int epidemic_rapid_test_text_2 = 0x7f1201a0;

  public static final int epidemic_rapid_test_text_3 = 0x7f1201a1;

  public static final int epidemic_rapid_test_text_4 = 0x7f1201a2;

  public static final int epidemic_rapid_test_text_5 = 0x7f1201a3;

  public static final int epidemic_rapid_test_text_6 = 0x7f1201a4;

  public static final int epidemic_rapid_test_text_7 = 0x7f1201a5;

  /**
   * The record_dialog_ entries pair abnormal and normal for breath, pulse, spo2 and temperature,
   * and abnormal always gets the lower ID. For breath that is 0x7f1201a6 for abnormal and
   * 0x7f1201a7 for normal. The not_yet_test pair and the understand button text fall in by name.
   */
  public static final int epidemic_record_dialog_breath_abnormal_title = 0x7f1201a6;

  public static final int epidemic_record_dialog_breath_normal_title = 0x7f1201a7;

  public static final int epidemic_record_dialog_not_yet_test_content = 0x7f1201a8;

  public static final int epidemic_record_dialog_not_yet_test_title = 0x7f1201a9;

  public static final int epidemic_record_dialog_pulse_abnormal_title = 0x7f1201aa;

  public static final int epidemic_record_dialog_pulse_normal_title = 0x7f1201ab;

  public static final int epidemic_record_dialog_spo2_abnormal_title = 0x7f1201ac;

  public static final int epidemic_record_dialog_spo2_normal_title = 0x7f1201ad;

  public static final int epidemic_record_dialog_temperature_abnormal_title = 0x7f1201ae;

  public static final int epidemic_record_dialog_temperature_normal_title = 0x7f1201af;

  public static final int epidemic_record_dialog_understand_button_text = 0x7f1201b0;

  /**
   * The health_guidelines_content_self_perceived_ variants run negative, positive,
   * station_negative, station_positive, symptom_abnormal, symptom_normal. The vaccine entry comes
   * after them because 'v' sorts last.
   */
  public static final int epidemic_record_health_guidelines_content_self_perceived_negative = 0x7f1201b1;

  public static final int epidemic_record_health_guidelines_content_self_perceived_positive = 0x7f1201b2;

  public static final int epidemic_record_health_guidelines_content_self_perceived_station_negative = 0x7f1201b3;

  public static final int epidemic_record_health_guidelines_content_self_perceived_station_positive = 0x7f1201b4;

  public static final int epidemic_record_health_guidelines_content_self_perceived_symptom_abnormal = 0x7f1201b5;

  public static final int epidemic_record_health_guidelines_content_self_perceived_symptom_normal = 0x7f1201b6;

  public static final int epidemic_record_health_guidelines_content_vaccine = 0x7f1201b7;

  public static final int epidemic_record_health_guidelines_header = 0x7f1201b8;

  public static final int epidemic_record_health_guidelines_header_symptom = 0x7f1201b9;

  public static final int epidemic_record_health_guidelines_header_vaccine = 0x7f1201ba;

  /**
   * The tag1 entries split in two runs. The tag1_content_ names, 0x7f1201bb to 0x7f1201c7, all
   * come before the tag1_self_perceived_ and tag1_vaccine names, 0x7f1201c8 to 0x7f1201ce, because
   * "content" sorts before "self" and "vaccine". A tag's title and its content are therefore never
   * adjacent IDs.
   */
  public static final int epidemic_record_health_tag1_content_self_perceived_1 = 0x7f1201bb;

  public static final int epidemic_record_health_tag1_content_self_perceived_2 = 0x7f1201bc;

  public static final int epidemic_record_health_tag1_content_self_perceived_3 = 0x7f1201bd;

  public static final int epidemic_record_health_tag1_content_self_perceived_4 = 0x7f1201be;

  public static final int epidemic_record_health_tag1_content_self_perceived_5 = 0x7f1201bf;

  public static final int epidemic_record_health_tag1_content_self_perceived_6 = 0x7f1201c0;

  public static final int epidemic_record_health_tag1_content_self_perceived_negative = 0x7f1201c1;

  public static final int epidemic_record_health_tag1_content_self_perceived_positive = 0x7f1201c2;

  public static final int epidemic_record_health_tag1_content_self_perceived_station_negative = 0x7f1201c3;

  public static final int epidemic_record_health_tag1_content_self_perceived_station_positive = 0x7f1201c4;

  public static final int epidemic_record_health_tag1_content_self_perceived_symptom_abnormal = 0x7f1201c5;

  public static final int epidemic_record_health_tag1_content_self_perceived_symptom_normal = 0x7f1201c6;

  public static final int epidemic_record_health_tag1_content_vaccine = 0x7f1201c7;

  public static final int epidemic_record_health_tag1_self_perceived_negative = 0x7f1201c8;

  public static final int epidemic_record_health_tag1_self_perceived_positive = 0x7f1201c9;

  public static final int epidemic_record_health_tag1_self_perceived_station_negative = 0x7f1201ca;

  public static final int epidemic_record_health_tag1_self_perceived_station_positive = 0x7f1201cb;

  public static final int epidemic_record_health_tag1_self_perceived_symptom_abnormal = 0x7f1201cc;

  public static final int epidemic_record_health_tag1_self_perceived_symptom_normal = 0x7f1201cd;

  public static final int epidemic_record_health_tag1_vaccine = 0x7f1201ce;

  public static final int epidemic_record_health_tag2_content_self_perceived_negative = 0x7f1201cf;

  public static final int epidemic_record_health_tag2_content_self_perceived_positive = 0x7f1201d0;

  public static final int epidemic_record_health_tag2_content_self_perceived_station_negative = 0x7f1201d1;

  public static final int epidemic_record_health_tag2_content_self_perceived_station_positive = 0x7f1201d2;

  /**
   * tag2 has two vaccine variants, _az and _mrna, in both the content and title groups. As in
   * tag1, each content entry is separated from its title entry by the rest of the content run.
   */
  public static final int epidemic_record_health_tag2_content_vaccine_az = 0x7f1201d3;

  public static final int epidemic_record_health_tag2_content_vaccine_mrna = 0x7f1201d4;

  public static final int epidemic_record_health_tag2_self_perceived_negative = 0x7f1201d5;

  public static final int epidemic_record_health_tag2_self_perceived_positive = 0x7f1201d6;

  public static final int epidemic_record_health_tag2_self_perceived_station_negative = 0x7f1201d7;

  public static final int epidemic_record_health_tag2_self_perceived_station_positive = 0x7f1201d8;

  public static final int epidemic_record_health_tag2_vaccine_az = 0x7f1201d9;

  public static final int epidemic_record_health_tag2_vaccine_mrna = 0x7f1201da;

  /**
   * tag3 has only negative, positive and vaccine variants for both content and title. So its run
   * is six IDs, 0x7f1201db to 0x7f1201e0.
   */
  public static final int epidemic_record_health_tag3_content_self_perceived_negative = 0x7f1201db;

  public static final int epidemic_record_health_tag3_content_self_perceived_positive = 0x7f1201dc;

  public static final int epidemic_record_health_tag3_content_vaccine = 0x7f1201dd;

  public static final int epidemic_record_health_tag3_self_perceived_negative = 0x7f1201de;

  public static final int epidemic_record_health_tag3_self_perceived_positive = 0x7f1201df;

  public static final int epidemic_record_health_tag3_vaccine = 0x7f1201e0;

  /**
   * The record_item_ text entries come in three numbered series: rapid_test 1 to 5, self 1 to 4
   * and vaccine 1 to 5. Each series is consecutive, and each ends where the next name prefix
   * begins.
   */
  public static final int epidemic_record_item_rapid_test_text_1 = 0x7f1201e1;

  public static final int epidemic_record_item_rapid_test_text_2 = 0x7f1201e2;

  public static final int epidemic_record_item_rapid_test_text_3 = 0x7f1201e3;

  public static final int epidemic_record_item_rapid_test_text_4 = 0x7f1201e4;

  public static final int epidemic_record_item_rapid_test_text_5 = 0x7f1201e5;

  public static final int epidemic_record_item_self_text_1 = 0x7f1201e6;

  public static final int epidemic_record_item_self_text_2 = 0x7f1201e7;

  public static final int epidemic_record_item_self_text_3 = 0x7f1201e8;

  public static final int epidemic_record_item_self_text_4 = 0x7f1201e9;

  public static final int epidemic_record_item_vaccine_text_1 = 0x7f1201ea;

  public static final int epidemic_record_item_vaccine_text_2 = 0x7f1201eb;

  public static final int epidemic_record_item_vaccine_text_3 = 0x7f1201ec;

  public static final int epidemic_record_item_vaccine_text_4 = 0x7f1201ed;

  public static final int epidemic_record_item_vaccine_text_5 = 0x7f1201ee;

  /**
   * The breath_countdown_ entries sort as hint, play_text, reset_text, timer, timer_default,
   * timer_end. The bare "timer" takes the lowest of its three IDs.
   */
  public static final int epidemic_self_perceived_breath_countdown_hint = 0x7f1201ef;

  public static final int epidemic_self_perceived_breath_countdown_play_text = 0x7f1201f0;

  public static final int epidemic_self_perceived_breath_countdown_reset_text = 0x7f1201f1;

  public static final int epidemic_self_perceived_breath_countdown_timer = 0x7f1201f2;

  public static final int epidemic_self_perceived_breath_countdown_timer_default = 0x7f1201f3;

  public static final int epidemic_self_perceived_breath_countdown_timer_end = 0x7f1201f4;

  public static final int epidemic_self_perceived_breath_frequency = 0x7f1201f5;

  public static final int epidemic_self_perceived_default_report_content = 0x7f1201f6;

  public static final int epidemic_self_perceived_default_report_title = 0x7f1201f7;

  public static final int epidemic_self_perceived_medical_evaluation_content = 0x7f1201f8;

  public static final int epidemic_self_perceived_medical_evaluation_title = 0x7f1201f9;

  public static final int epidemic_self_perceived_not_select_temperature_type_content = 0x7f1201fa;

  public static final int epidemic_self_perceived_not_select_temperature_type_title = 0x7f1201fb;

  public static final int epidemic_self_perceived_temperature_type_default = 0x7f1201fc;

  /**
   * epidemic_self_perceived_text_1 is followed by text_1_content before text_2. The name
   * "text_1_content" starts with "text_1", so the order is text_1 (0x7f1201fd), text_1_content
   * (0x7f1201fe), then text_2 (0x7f1201ff). The _n IDs are therefore not evenly spaced.
   */
  public static final int epidemic_self_perceived_text_1 = 0x7f1201fd;

  public static final int epidemic_self_perceived_text_1_content = 0x7f1201fe;

  public static final int epidemic_self_perceived_text_2 = 0x7f1201ff;

  public static final int epidemic_self_perceived_text_3 = 0x7f120200;

  public static final int epidemic_self_perceived_text_4 = 0x7f120201;

  public static final int epidemic_self_perceived_text_5 = 0x7f120202;

  /**
   * error_a11y_label and error_icon_content_description are separate IDs, 0x7f120203 and
   * 0x7f120204.
   */
  public static final int error_a11y_label = 0x7f120203;

  public static final int error_icon_content_description = 0x7f120204;

  /**
   * The evaluate_15_days_ entries pair normal and warning for bp and bs. The bp pair comes first
   * because "bp" sorts before "bs".
   */
  public static final int evaluate_15_days_bp_normal = 0x7f120205;

  public static final int evaluate_15_days_bp_warning = 0x7f120206;

  public static final int evaluate_15_days_bs_normal = 0x7f120207;

  public static final int evaluate_15_days_bs_warning = 0x7f120208;

  public static final int exposed_dropdown_menu_content_description = 0x7f120209;

  public static final int fab_transformation_scrim_behavior = 0x7f12020a;

  public static final int fab_transformation_sheet_behavior = 0x7f12020b;

  /**
   * facebook_app_id and facebook_client_token are only resource IDs, 0x7f12020c and 0x7f12020d.
   * Their string values live in the resource table.
   */
  public static final int facebook_app_id = 0x7f12020c;

  public static final int facebook_client_token = 0x7f12020d;

  /**
   * The fallback_menu_item_ entries for copy_link, open_in_browser and share_link are in name
   * order. Menu code that shows them in another order must name each one.
   */
  public static final int fallback_menu_item_copy_link = 0x7f12020e;

  public static final int fallback_menu_item_open_in_browser = 0x7f12020f;

  public static final int fallback_menu_item_share_link = 0x7f120210;

  public static final int fb_login_protocol_scheme = 0x7f120211;

  public static final int fcm_fallback_notification_channel_label = 0x7f120212;

  /**
   * The fingerprint_ entries run dialog_touch_sensor, then five error_ entries in name order, then
   * not_recognized. The error_ entries are hw_not_available, hw_not_present, lockout,
   * no_fingerprints and user_canceled.
   */
  public static final int fingerprint_dialog_touch_sensor = 0x7f120213;

  public static final int fingerprint_error_hw_not_available = 0x7f120214;

  public static final int fingerprint_error_hw_not_present = 0x7f120215;

  public static final int fingerprint_error_lockout = 0x7f120216;

  public static final int fingerprint_error_no_fingerprints = 0x7f120217;

  public static final int fingerprint_error_user_canceled = 0x7f120218;

  public static final int fingerprint_not_recognized = 0x7f120219;

  public static final int firebase_database_url = 0x7f12021a;

  /**
   * friday is 0x7f12021b, and the other weekday names are spread far apart by spelling: monday
   * 0x7f1203a4, saturday 0x7f12057c, sunday 0x7f12065a, thursday 0x7f1206d7, tuesday 0x7f1206df,
   * wednesday 0x7f1206e4. No offset from one day gives another, so any mapping from a day number
   * to a label needs an explicit table of these fields.
   */
  public static final int friday = 0x7f12021b;

  /**
   * The friends_ strings span 0x7f12021c to 0x7f120246. They group as add_friend, then barcode_,
   * confirm_, health_info_, invite_confirm, my_friend, new_tag, no_data, permission_setting,
   * remind_hint_, search_friend_hint and wait_confirm.
   */
  public static final int friends_add_friend = 0x7f12021c;

  /**
   * Inside friends_barcode_, the enter_ and scanning_ subgroups come between copy/effect_time and
   * share/title. friends_barcode_title is followed by friends_barcode_title_text, the longer name
   * that starts with it.
   */
  public static final int friends_barcode_copy = 0x7f12021d;

  public static final int friends_barcode_effect_time = 0x7f12021e;

  public static final int friends_barcode_enter_content = 0x7f12021f;

  public static final int friends_barcode_enter_get_barcode = 0x7f120220;

  public static final int friends_barcode_enter_hint = 0x7f120221;

  public static final int friends_barcode_enter_share = 0x7f120222;

  public static final int friends_barcode_enter_share_content = 0x7f120223;

  public static final int friends_barcode_enter_title = 0x7f120224;

  public static final int friends_barcode_scanning_add_friends = 0x7f120225;

  public static final int friends_barcode_scanning_hint = 0x7f120226;

  public static final int friends_barcode_scanning_show_barcode = 0x7f120227;

  public static final int friends_barcode_scanning_title = 0x7f120228;

  public static final int friends_barcode_share = 0x7f120229;

  public static final int friends_barcode_title = 0x7f12022a;

  public static final int friends_barcode_title_text = 0x7f12022b;

  /**
   * friends_confirm is followed by its btn_ entries (accept, cancel, delete) and then custom_name,
   * setting, share_record, share_setting and show_name, all in character order.
   */
  public static final int friends_confirm = 0x7f12022c;

  public static final int friends_confirm_btn_accept = 0x7f12022d;

  public static final int friends_confirm_btn_cancel = 0x7f12022e;

  public static final int friends_confirm_btn_delete = 0x7f12022f;

  public static final int friends_confirm_custom_name = 0x7f120230;

  public static final int friends_confirm_setting = 0x7f120231;

  public static final int friends_confirm_share_record = 0x7f120232;

  public static final int friends_confirm_share_setting = 0x7f120233;

  public static final int friends_confirm_show_name = 0x7f120234;

  public static final int friends_health_info = 0x7f120235;

  public static final int friends_health_info_measure = 0x7f120236;

  public static final int friends_health_info_no_permission = 0x7f120237;

  public static final int friends_health_info_risk = 0x7f120238;

  public static final int friends_invite_confirm = 0x7f120239;

  public static final int friends_my_friend = 0x7f12023a;

  public static final int friends_my_friend2 = 0x7f12023b;

  public static final int friends_new_tag = 0x7f12023c;

  public static final int friends_no_data = 0x7f12023d;

  public static final int friends_permission_setting = 0x7f12023e;

  /**
   * The friends_remind_hint_ entries run already_send, has_remind_toast, has_understand, message,
   * not_show_nexttime, send. The two "has_" names are ordered by their third segment.
   */
  public static final int friends_remind_hint_already_send = 0x7f12023f;

  public static final int friends_remind_hint_has_remind_toast = 0x7f120240;

  public static final int friends_remind_hint_has_understand = 0x7f120241;

  public static final int friends_remind_hint_message = 0x7f120242;

  public static final int friends_remind_hint_not_show_nexttime = 0x7f120243;

  public static final int friends_remind_hint_send = 0x7f120244;

  public static final int friends_search_friend_hint = 0x7f120245;

  public static final int friends_wait_confirm = 0x7f120246;

  /**
   * gcm_defaultSenderId keeps its mixed case as written. It sorts among lowercase names because
   * its first character, 'g', is lowercase.
   */
  public static final int gcm_defaultSenderId = 0x7f120247;

  /**
   * The generic_error_ entries are no_device_credential, no_keyguard and user_canceled. The two
   * get_ progress titles follow them because "generic" sorts before "get".
   */
  public static final int generic_error_no_device_credential = 0x7f120248;

  public static final int generic_error_no_keyguard = 0x7f120249;

  public static final int generic_error_user_canceled = 0x7f12024a;

  public static final int get_nickname_progress_title = 0x7f12024b;

  public static final int get_person_information_progress_title = 0x7f12024c;

  /**
   * The google_ entries are string IDs, 0x7f12024d to 0x7f120251. google_permission_fail lands
   * between google_crash_reporting_api_key and google_storage_bucket by plain spelling.
   */
  public static final int google_api_key = 0x7f12024d;

  public static final int google_app_id = 0x7f12024e;

  public static final int google_crash_reporting_api_key = 0x7f12024f;

  public static final int google_permission_fail = 0x7f120250;

  public static final int google_storage_bucket = 0x7f120251;

  public static final int hamipoint_btn_link = 0x7f120252;

  public static final int hamipoint_point_label = 0x7f120253;

  public static final int hamipoint_title_pad = 0x7f120254;

  public static final int hamipoint_title_phone = 0x7f120255;

  /**
   * The health_analysis_ entries start with composite_index, danger_count and examine_count. The
   * index_ run follows, then message_empty, organ_info and the two popup_ entries.
   */
  public static final int health_analysis_composite_index = 0x7f120256;

  public static final int health_analysis_danger_count = 0x7f120257;

  public static final int health_analysis_examine_count = 0x7f120258;

  public static final int health_analysis_index_analysis = 0x7f120259;

  /**
   * health_analysis_index_examine_record is followed by _abstract and _non_data, the two longer
   * names that start with it. The index_ labels (exceed_standard, normal, out_of_range, range,
   * significant, standard, title) follow in character order.
   */
  public static final int health_analysis_index_examine_record = 0x7f12025a;

  public static final int health_analysis_index_examine_record_abstract = 0x7f12025b;

  public static final int health_analysis_index_examine_record_non_data = 0x7f12025c;

  public static final int health_analysis_index_exceed_standard = 0x7f12025d;

  public static final int health_analysis_index_normal = 0x7f12025e;

  public static final int health_analysis_index_out_of_range = 0x7f12025f;

  public static final int health_analysis_index_range = 0x7f120260;

  public static final int health_analysis_index_significant = 0x7f120261;

  public static final int health_analysis_index_standard = 0x7f120262;

  public static final int health_analysis_index_title = 0x7f120263;

  public static final int health_analysis_message_empty = 0x7f120264;

  public static final int health_analysis_organ_info = 0x7f120265;

  public static final int health_analysis_popup_download_report = 0x7f120266;

  public static final int health_analysis_popup_share_report = 0x7f120267;

  /**
   * health_timeline is the bare name, so it takes 0x7f120268, below every health_timeline_ entry.
   * Next come EADM_content, with uppercase that sorts before lowercase, then diastolic_pressure,
   * the drug_info_ run, filter_, health_bank_, measurement_ and the rest.
   */
  public static final int health_timeline = 0x7f120268;

  public static final int health_timeline_EADM_content = 0x7f120269;

  public static final int health_timeline_diastolic_pressure = 0x7f12026a;

  /**
   * health_timeline_drug_info is followed by its sub-entries. The instruction_outer_box entry
   * sorts before instructions because '_' (0x5F) is lower than 's'. instructions is in turn
   * followed by instructions_file.
   */
  public static final int health_timeline_drug_info = 0x7f12026b;

  public static final int health_timeline_drug_info_indications = 0x7f12026c;

  public static final int health_timeline_drug_info_instruction_outer_box = 0x7f12026d;

  public static final int health_timeline_drug_info_instructions = 0x7f12026e;

  public static final int health_timeline_drug_info_instructions_file = 0x7f12026f;

  public static final int health_timeline_drug_info_license_detail = 0x7f120270;

  public static final int health_timeline_drug_info_main_ingredient = 0x7f120271;

  public static final int health_timeline_drug_info_manufacturing_address = 0x7f120272;

  public static final int health_timeline_drug_info_manufacturing_country = 0x7f120273;

  public static final int health_timeline_drug_info_manufacturing_name = 0x7f120274;

  public static final int health_timeline_drug_info_outer_box = 0x7f120275;

  public static final int health_timeline_drug_info_outer_box_file = 0x7f120276;

  public static final int health_timeline_filter = 0x7f120277;

  public static final int health_timeline_filter_select_date = 0x7f120278;

  public static final int health_timeline_filter_title = 0x7f120279;

  /**
   * The health_bank_ codes sort by their letters (aldm, dadm, dtdm, eadm, hpdm, iadm, opdm, pvdm,
   * tcdm, vadm). title and upload fall between tcdm and vadm by spelling.
   */
  public static final int health_timeline_health_bank_aldm = 0x7f12027a;

  public static final int health_timeline_health_bank_dadm = 0x7f12027b;

  public static final int health_timeline_health_bank_dtdm = 0x7f12027c;

  public static final int health_timeline_health_bank_eadm = 0x7f12027d;

  public static final int health_timeline_health_bank_hpdm = 0x7f12027e;

  public static final int health_timeline_health_bank_iadm = 0x7f12027f;

  public static final int health_timeline_health_bank_opdm = 0x7f120280;

  public static final int health_timeline_health_bank_pvdm = 0x7f120281;

  public static final int health_timeline_health_bank_tcdm = 0x7f120282;

  public static final int health_timeline_health_bank_title = 0x7f120283;

  public static final int health_timeline_health_bank_upload = 0x7f120284;

  public static final int health_timeline_health_bank_vadm = 0x7f120285;

  /**
   * The measurement_ entries run blood_glucose, blood_pressure, hb, hct, keto, sobriety, spo2,
   * step, tc, temperature, title, urine, weight. measurement_title sits among them by spelling,
   * not at the start.
   */
  public static final int health_timeline_measurement_blood_glucose = 0x7f120286;

  public static final int health_timeline_measurement_blood_pressure = 0x7f120287;

  public static final int health_timeline_measurement_hb = 0x7f120288;

  public static final int health_timeline_measurement_hct = 0x7f120289;

  public static final int health_timeline_measurement_keto = 0x7f12028a;

  public static final int health_timeline_measurement_sobriety = 0x7f12028b;

  public static final int health_timeline_measurement_spo2 = 0x7f12028c;

  public static final int health_timeline_measurement_step = 0x7f12028d;

  public static final int health_timeline_measurement_tc = 0x7f12028e;

  public static final int health_timeline_measurement_temperature = 0x7f12028f;

  public static final int health_timeline_measurement_title = 0x7f120290;

  public static final int health_timeline_measurement_urine = 0x7f120291;

  public static final int health_timeline_measurement_weight = 0x7f120292;

  public static final int health_timeline_no_data = 0x7f120293;

  public static final int health_timeline_pulse = 0x7f120294;

  public static final int health_timeline_refresh = 0x7f120295;

  public static final int health_timeline_systolic_pressure = 0x7f120296;

  /**
   * healthbank_no_data has two numbered variants, _v2 and _v3, at 0x7f120298 and 0x7f120299.
   * healthbank_refresh is followed by healthbank_refresh_date, and then come top5 and
   * unit_percent.
   */
  public static final int healthbank_no_data = 0x7f120297;

  public static final int healthbank_no_data_v2 = 0x7f120298;

  public static final int healthbank_no_data_v3 = 0x7f120299;

  public static final int healthbank_refresh = 0x7f12029a;

  public static final int healthbank_refresh_date = 0x7f12029b;

  public static final int healthbank_top5 = 0x7f12029c;

  public static final int healthbank_unit_percent = 0x7f12029d;

  public static final int hide_bottom_view_on_scroll_behavior = 0x7f12029e;

  public static final int icon_content_description = 0x7f12029f;

  /**
   * The info_dialog_ entries pair message and title for bg, bp, dmrisk and frs, and message always
   * gets the lower ID. The data_empty_ trio (btn_go, msg, title) sits between the bp and dmrisk
   * pairs by spelling.
   */
  public static final int info_dialog_bg_message = 0x7f1202a0;

  public static final int info_dialog_bg_title = 0x7f1202a1;

  public static final int info_dialog_bp_message = 0x7f1202a2;

  public static final int info_dialog_bp_title = 0x7f1202a3;

  public static final int info_dialog_data_empty_btn_go = 0x7f1202a4;

  public static final int info_dialog_data_empty_msg = 0x7f1202a5;

  public static final int info_dialog_data_empty_title = 0x7f1202a6;

  public static final int info_dialog_dmrisk_message = 0x7f1202a7;

  public static final int info_dialog_dmrisk_title = 0x7f1202a8;

  public static final int info_dialog_frs_message = 0x7f1202a9;

  public static final int info_dialog_frs_title = 0x7f1202aa;

  /**
   * info_hint_data_empty_btn_go sorts after every info_dialog_ name because "hint" comes after
   * "dialog". It has its own ID, 0x7f1202ab, even though its name ends like
   * info_dialog_data_empty_btn_go.
   */
  public static final int info_hint_data_empty_btn_go = 0x7f1202ab;

  public static final int institution_registered_query = 0x7f1202ac;

  public static final int institution_visiting_progress = 0x7f1202ad;

  public static final int intro_video_subcategory = 0x7f1202ae;

  public static final int item_view_role_description = 0x7f1202af;

  /**
   * The label_ strings span 0x7f1202b0 to 0x7f1202f6. label_acc_otp_login_setting comes before
   * label_acc_pwd because 'o' sorts before 'p'. The label_acc_pwd_ variants card, member,
   * multiple_login, title and title2 follow the bare label_acc_pwd.
   */
  public static final int label_acc_otp_login_setting = 0x7f1202b0;

  public static final int label_acc_pwd = 0x7f1202b1;

  public static final int label_acc_pwd_card = 0x7f1202b2;

  public static final int label_acc_pwd_member = 0x7f1202b3;

  public static final int label_acc_pwd_multiple_login = 0x7f1202b4;

  public static final int label_acc_pwd_title = 0x7f1202b5;

  public static final int label_acc_pwd_title2 = 0x7f1202b6;

  public static final int label_account_password = 0x7f1202b7;

  /**
   * The label_add_measure_option_ entries run add_data, add_device, sync_device, upload_photo.
   * This happens to be alphabetical, so any on-screen order must still be set where the options
   * are built.
   */
  public static final int label_add_measure_option_add_data = 0x7f1202b8;

  public static final int label_add_measure_option_add_device = 0x7f1202b9;

  public static final int label_add_measure_option_sync_device = 0x7f1202ba;

  public static final int label_add_measure_option_upload_photo = 0x7f1202bb;

  public static final int label_authorization_list = 0x7f1202bc;

  public static final int label_bt_device = 0x7f1202bd;

  public static final int label_bt_device_type_select = 0x7f1202be;

  /**
   * label_dialog_contact_us_ runs call, message, message2, title. The numbered message2 sits
   * between message and title because it starts with "message".
   */
  public static final int label_dialog_contact_us_call = 0x7f1202bf;

  public static final int label_dialog_contact_us_message = 0x7f1202c0;

  public static final int label_dialog_contact_us_message2 = 0x7f1202c1;

  public static final int label_dialog_contact_us_title = 0x7f1202c2;

  public static final int label_dialog_health_msg = 0x7f1202c3;

  public static final int label_dialog_health_title = 0x7f1202c4;

  public static final int label_dialog_outpatient_msg = 0x7f1202c5;

  public static final int label_dialog_outpatient_title = 0x7f1202c6;

  public static final int label_edit_profile_choose_photo = 0x7f1202c7;

  public static final int label_edit_profile_delete_photo = 0x7f1202c8;

  public static final int label_edit_profile_upload_photo = 0x7f1202c9;

  public static final int label_enterprise_zone = 0x7f1202ca;

  public static final int label_hami_point = 0x7f1202cb;

  public static final int label_health_analysis = 0x7f1202cc;

  public static final int label_health_bank_import = 0x7f1202cd;

  public static final int label_health_management = 0x7f1202ce;

  public static final int label_health_profile = 0x7f1202cf;

  /**
   * The label_health_report_ entries group by section: health_analysis, health_bank, health_record
   * and health_timeline. Each section has its bare name followed by its _content entry.
   * health_bank also carries _analysis and _import.
   */
  public static final int label_health_report_health_analysis = 0x7f1202d0;

  public static final int label_health_report_health_analysis_content = 0x7f1202d1;

  public static final int label_health_report_health_bank = 0x7f1202d2;

  public static final int label_health_report_health_bank_analysis = 0x7f1202d3;

  public static final int label_health_report_health_bank_content = 0x7f1202d4;

  public static final int label_health_report_health_bank_import = 0x7f1202d5;

  public static final int label_health_report_health_record = 0x7f1202d6;

  public static final int label_health_report_health_record_content = 0x7f1202d7;

  public static final int label_health_report_health_timeline = 0x7f1202d8;

  public static final int label_health_report_health_timeline_content = 0x7f1202d9;

  public static final int label_health_timeline = 0x7f1202da;

  public static final int label_institute_area = 0x7f1202db;

  public static final int label_institute_area_empty = 0x7f1202dc;

  public static final int label_logout = 0x7f1202dd;

  public static final int label_mod_login = 0x7f1202de;

  public static final int label_moreinfo = 0x7f1202df;

  public static final int label_my_account = 0x7f1202e0;

  public static final int label_my_card = 0x7f1202e1;

  /**
   * label_my_information is followed by its field labels: birthday, gender, height, nickname,
   * remind, weight. That is character order, not form order.
   */
  public static final int label_my_information = 0x7f1202e2;

  public static final int label_my_information_birthday = 0x7f1202e3;

  public static final int label_my_information_gender = 0x7f1202e4;

  public static final int label_my_information_height = 0x7f1202e5;

  public static final int label_my_information_nickname = 0x7f1202e6;

  public static final int label_my_information_remind = 0x7f1202e7;

  public static final int label_my_information_weight = 0x7f1202e8;

  public static final int label_my_setting = 0x7f1202e9;

  public static final int label_nickname = 0x7f1202ea;

  public static final int label_notification_setting = 0x7f1202eb;

  public static final int label_personal_health_survey = 0x7f1202ec;

  public static final int label_privacy_setting = 0x7f1202ed;

  public static final int label_qrcode = 0x7f1202ee;

  public static final int label_qrcode_scaner = 0x7f1202ef;

  public static final int label_question = 0x7f1202f0;

  public static final int label_record_sharing = 0x7f1202f1;

  public static final int label_service_setting = 0x7f1202f2;

  public static final int label_sync_data = 0x7f1202f3;

  /**
   * label_sync_googlt_fit is spelled this way in the field name. Code must use that exact spelling
   * to reach ID 0x7f1202f4.
   */
  public static final int label_sync_googlt_fit = 0x7f1202f4;

  public static final int label_sync_last_time = 0x7f1202f5;

  public static final int label_terms = 0x7f1202f6;

  /**
   * The library_zxingandroidembedded_ entries hold IDs for text that describes the bundled
   * scanning library. They are sorted by key, with the camel-case names ordered by raw character
   * values, so "authorWebsite" follows "author".
   */
  public static final int library_zxingandroidembedded_author = 0x7f1202f7;

  public static final int library_zxingandroidembedded_authorWebsite = 0x7f1202f8;

  public static final int library_zxingandroidembedded_isOpenSource = 0x7f1202f9;

  public static final int library_zxingandroidembedded_libraryDescription = 0x7f1202fa;

  public static final int library_zxingandroidembedded_libraryName = 0x7f1202fb;

  public static final int library_zxingandroidembedded_libraryVersion = 0x7f1202fc;

  public static final int library_zxingandroidembedded_libraryWebsite = 0x7f1202fd;

  public static final int library_zxingandroidembedded_licenseId = 0x7f1202fe;

  public static final int library_zxingandroidembedded_repositoryLink = 0x7f1202ff;

  /**
   * line_login_channel_id is a string ID, 0x7f120300, like the others. It sorts before every
   * login_ name because "line" is lower than "login".
   */
  public static final int line_login_channel_id = 0x7f120300;

  /**
   * The login_cht_ entries span 0x7f120301 to 0x7f12030f. rcode_sub_title (0x7f12030e) and
   * rcode_subtitle (0x7f12030f) are two distinct names whose only difference is the underscore.
   * '_' sorts below 't', so the underscored one comes first.
   */
  public static final int login_cht_enter_text = 0x7f120301;

  public static final int login_cht_input_account_hint = 0x7f120302;

  public static final int login_cht_input_note = 0x7f120303;

  public static final int login_cht_input_password_hint = 0x7f120304;

  public static final int login_cht_join_phr = 0x7f120305;

  public static final int login_cht_keep_login_checkbox = 0x7f120306;

  public static final int login_cht_login_version = 0x7f120307;

  public static final int login_cht_multiple = 0x7f120308;

  public static final int login_cht_page_privacy_clause = 0x7f120309;

  public static final int login_cht_page_title = 0x7f12030a;

  public static final int login_cht_rcode_hint = 0x7f12030b;

  public static final int login_cht_rcode_message = 0x7f12030c;

  public static final int login_cht_rcode_notice = 0x7f12030d;

  public static final int login_cht_rcode_sub_title = 0x7f12030e;

  public static final int login_cht_rcode_subtitle = 0x7f12030f;

  /**
   * The login_ehs_ entries include several numbered pairs, such as input_account_hint and
   * input_account_hint2. In each pair the bare name is exactly one ID below its "2" form.
   */
  public static final int login_ehs_back_button = 0x7f120310;

  public static final int login_ehs_btn_join_ehs_member = 0x7f120311;

  public static final int login_ehs_btn_login_phr_member = 0x7f120312;

  public static final int login_ehs_dialog_message = 0x7f120313;

  public static final int login_ehs_dialog_title = 0x7f120314;

  public static final int login_ehs_forget_page_title = 0x7f120315;

  public static final int login_ehs_input_account_hint = 0x7f120316;

  public static final int login_ehs_input_account_hint2 = 0x7f120317;

  public static final int login_ehs_input_enterprise_code_hint = 0x7f120318;

  public static final int login_ehs_input_enterprise_code_hint2 = 0x7f120319;

  public static final int login_ehs_input_password_hint = 0x7f12031a;

  public static final int login_ehs_input_password_hint2 = 0x7f12031b;

  public static final int login_ehs_login_button = 0x7f12031c;

  public static final int login_ehs_page_description = 0x7f12031d;

  public static final int login_ehs_page_description2 = 0x7f12031e;

  public static final int login_ehs_page_sub_title = 0x7f12031f;

  public static final int login_ehs_page_sub_title2 = 0x7f120320;

  public static final int login_ehs_page_title = 0x7f120321;

  public static final int login_ehs_reset_button = 0x7f120322;

  public static final int login_ehs_select_birthday = 0x7f120323;

  /**
   * The login_forgot_ entries run account, enter_again, password, retry.
   */
  public static final int login_forgot_account = 0x7f120324;

  public static final int login_forgot_enter_again = 0x7f120325;

  public static final int login_forgot_password = 0x7f120326;

  public static final int login_forgot_retry = 0x7f120327;

  /**
   * login_otp is the bare name at 0x7f120328. It is followed by back_to_member_login, the
   * login_otp_cht_ run and the login_otp_verification_ run, whose error_ entries come before page_
   * entries.
   */
  public static final int login_otp = 0x7f120328;

  public static final int login_otp_back_to_member_login = 0x7f120329;

  public static final int login_otp_cht_check_captcha_loading = 0x7f12032a;

  public static final int login_otp_cht_ehs_login = 0x7f12032b;

  public static final int login_otp_cht_get_captcha = 0x7f12032c;

  public static final int login_otp_cht_get_captcha_loading = 0x7f12032d;

  public static final int login_otp_cht_input_account_hint = 0x7f12032e;

  public static final int login_otp_cht_input_note = 0x7f12032f;

  public static final int login_otp_cht_member_register = 0x7f120330;

  public static final int login_otp_cht_page_title = 0x7f120331;

  public static final int login_otp_cht_send_captcha = 0x7f120332;

  public static final int login_otp_verification_cht_page_subtitle = 0x7f120333;

  public static final int login_otp_verification_cht_page_title = 0x7f120334;

  public static final int login_otp_verification_error_btn_login_by_account = 0x7f120335;

  public static final int login_otp_verification_error_btn_register_phr_account = 0x7f120336;

  public static final int login_otp_verification_error_btn_try_again = 0x7f120337;

  public static final int login_otp_verification_error_content = 0x7f120338;

  public static final int login_otp_verification_error_title = 0x7f120339;

  /**
   * logout_dialog_message, message2, message3 and title hold 0x7f12033a to 0x7f12033d. A fourth
   * numbered message would take 0x7f12033d and push title and every later ID up by one.
   */
  public static final int logout_dialog_message = 0x7f12033a;

  public static final int logout_dialog_message2 = 0x7f12033b;

  public static final int logout_dialog_message3 = 0x7f12033c;

  public static final int logout_dialog_title = 0x7f12033d;

  /**
   * The m3_ entries are string IDs whose text a library reads. That includes the
   * m3_sys_motion_easing_ set, sorted emphasized, legacy, linear, standard, each followed by its
   * accelerate and decelerate forms.
   */
  public static final int m3_exceed_max_badge_text_suffix = 0x7f12033e;

  public static final int m3_ref_typeface_brand_medium = 0x7f12033f;

  public static final int m3_ref_typeface_brand_regular = 0x7f120340;

  public static final int m3_ref_typeface_plain_medium = 0x7f120341;

  public static final int m3_ref_typeface_plain_regular = 0x7f120342;

  public static final int m3_sys_motion_easing_emphasized = 0x7f120343;

  public static final int m3_sys_motion_easing_emphasized_accelerate = 0x7f120344;

  public static final int m3_sys_motion_easing_emphasized_decelerate = 0x7f120345;

  public static final int m3_sys_motion_easing_emphasized_path_data = 0x7f120346;

  public static final int m3_sys_motion_easing_legacy = 0x7f120347;

  public static final int m3_sys_motion_easing_legacy_accelerate = 0x7f120348;

  public static final int m3_sys_motion_easing_legacy_decelerate = 0x7f120349;

  public static final int m3_sys_motion_easing_linear = 0x7f12034a;

  public static final int m3_sys_motion_easing_standard = 0x7f12034b;

  public static final int m3_sys_motion_easing_standard_accelerate = 0x7f12034c;

  public static final int m3_sys_motion_easing_standard_decelerate = 0x7f12034d;

  /**
   * The main_tab_ and main_title_ entries are parallel lists, but not matched one to one.
   * main_tab_ has environment_health and mine, which main_title_ lacks, so an offset between the
   * two lists cannot map a tab to its title.
   */
  public static final int main_tab_about = 0x7f12034e;

  public static final int main_tab_add_record = 0x7f12034f;

  public static final int main_tab_dashboard = 0x7f120350;

  public static final int main_tab_education = 0x7f120351;

  public static final int main_tab_environment_health = 0x7f120352;

  public static final int main_tab_institute_area = 0x7f120353;

  public static final int main_tab_management = 0x7f120354;

  public static final int main_tab_mine = 0x7f120355;

  public static final int main_title_about = 0x7f120356;

  public static final int main_title_add_record = 0x7f120357;

  public static final int main_title_dashboard = 0x7f120358;

  public static final int main_title_education = 0x7f120359;

  public static final int main_title_institute_area = 0x7f12035a;

  public static final int main_title_management = 0x7f12035b;

  /**
   * manage_my_card is followed by custom_show, custom_sort and edit_content, then
   * manage_sync_device. Next come the manage_tab_ run and the manage_tab_title_ run, each in the
   * order evaluate, friends, monitor, report, task.
   */
  public static final int manage_my_card = 0x7f12035c;

  public static final int manage_my_card_custom_show = 0x7f12035d;

  public static final int manage_my_card_custom_sort = 0x7f12035e;

  public static final int manage_my_card_edit_content = 0x7f12035f;

  public static final int manage_sync_device = 0x7f120360;

  /**
   * For any one section, the manage_tab_ and manage_tab_title_ entries are five IDs apart:
   * manage_tab_evaluate is 0x7f120361 and manage_tab_title_evaluate is 0x7f120366. That gap holds
   * only while both lists keep five entries each and no name sorts between them.
   */
  public static final int manage_tab_evaluate = 0x7f120361;

  public static final int manage_tab_friends = 0x7f120362;

  public static final int manage_tab_monitor = 0x7f120363;

  public static final int manage_tab_report = 0x7f120364;

  public static final int manage_tab_task = 0x7f120365;

  public static final int manage_tab_title_evaluate = 0x7f120366;

  public static final int manage_tab_title_friends = 0x7f120367;

  public static final int manage_tab_title_monitor = 0x7f120368;

  public static final int manage_tab_title_report = 0x7f120369;

  public static final int manage_tab_title_task = 0x7f12036a;

  /**
   * The material_ entries are string IDs whose text a library reads, for clock, hour and minute,
   * easing, slider and time-picker strings. material_timepicker_am and material_timepicker_pm are
   * not adjacent to each other.
   */
  public static final int material_clock_display_divider = 0x7f12036b;

  public static final int material_clock_toggle_content_description = 0x7f12036c;

  public static final int material_hour_24h_suffix = 0x7f12036d;

  public static final int material_hour_selection = 0x7f12036e;

  public static final int material_hour_suffix = 0x7f12036f;

  public static final int material_minute_selection = 0x7f120370;

  public static final int material_minute_suffix = 0x7f120371;

  public static final int material_motion_easing_accelerated = 0x7f120372;

  public static final int material_motion_easing_decelerated = 0x7f120373;

  public static final int material_motion_easing_emphasized = 0x7f120374;

  public static final int material_motion_easing_linear = 0x7f120375;

  public static final int material_motion_easing_standard = 0x7f120376;

  public static final int material_slider_range_end = 0x7f120377;

  public static final int material_slider_range_start = 0x7f120378;

  public static final int material_slider_value = 0x7f120379;

  public static final int material_timepicker_am = 0x7f12037a;

  public static final int material_timepicker_clock_mode_description = 0x7f12037b;

  public static final int material_timepicker_hour = 0x7f12037c;

  public static final int material_timepicker_minute = 0x7f12037d;

  public static final int material_timepicker_pm = 0x7f12037e;

  public static final int material_timepicker_select_time = 0x7f12037f;

  public static final int material_timepicker_text_input_mode_description = 0x7f120380;

  /**
   * meal_breakfast, meal_dinner and meal_lunch are in alphabetical order, not mealtime order. So
   * an index taken from time of day cannot be added to the breakfast ID.
   */
  public static final int meal_breakfast = 0x7f120381;

  public static final int meal_dinner = 0x7f120382;

  public static final int meal_lunch = 0x7f120383;

  /**
   * mealorder_ entries pair after and before for each meal, and after always gets the lower ID:
   * mealorder_breakfast_after is 0x7f120384 and mealorder_breakfast_before is 0x7f120385. The
   * meals run breakfast, dinner, lunch, as above.
   */
  public static final int mealorder_breakfast_after = 0x7f120384;

  public static final int mealorder_breakfast_before = 0x7f120385;

  public static final int mealorder_dinner_after = 0x7f120386;

  public static final int mealorder_dinner_before = 0x7f120387;

  public static final int mealorder_lunch_after = 0x7f120388;

  public static final int mealorder_lunch_before = 0x7f120389;

  /**
   * The medical_evaluation_type_ entries run already_go_to_doctor, intend_to_doctor,
   * no_go_to_doctor, no_need. The order here carries no meaning beyond spelling.
   */
  public static final int medical_evaluation_type_already_go_to_doctor = 0x7f12038a;

  public static final int medical_evaluation_type_intend_to_doctor = 0x7f12038b;

  public static final int medical_evaluation_type_no_go_to_doctor = 0x7f12038c;

  public static final int medical_evaluation_type_no_need = 0x7f12038d;

  /**
   * member_product_voucher_expire_time is followed by expire_time_none and then price. The
   * member_service_ run follows, with three numbered empty_voucher_ entries.
   */
  public static final int member_product_voucher_expire_time = 0x7f12038e;

  public static final int member_product_voucher_expire_time_none = 0x7f12038f;

  public static final int member_product_voucher_price = 0x7f120390;

  public static final int member_service_all = 0x7f120391;

  public static final int member_service_empty_voucher_1 = 0x7f120392;

  public static final int member_service_empty_voucher_2 = 0x7f120393;

  public static final int member_service_empty_voucher_3 = 0x7f120394;

  public static final int member_service_expired = 0x7f120395;

  public static final int member_service_health_service = 0x7f120396;

  public static final int member_service_health_voucher = 0x7f120397;

  /**
   * member_service_phone_call and member_service_phone_call_string are adjacent IDs, 0x7f120398
   * and 0x7f120399, because one name is a prefix of the other.
   */
  public static final int member_service_phone_call = 0x7f120398;

  public static final int member_service_phone_call_string = 0x7f120399;

  public static final int member_service_product_voucher = 0x7f12039a;

  public static final int member_service_redeemed = 0x7f12039b;

  public static final int member_service_tips = 0x7f12039c;

  public static final int member_service_usable = 0x7f12039d;

  public static final int member_service_use_status = 0x7f12039e;

  /**
   * The modify_bt_device_name_error_ entries are leftbtn, message, rightbtn, title.
   * modify_nickname_progress_title follows because "nickname" sorts after "bt".
   */
  public static final int modify_bt_device_name_error_leftbtn = 0x7f12039f;

  public static final int modify_bt_device_name_error_message = 0x7f1203a0;

  public static final int modify_bt_device_name_error_rightbtn = 0x7f1203a1;

  public static final int modify_bt_device_name_error_title = 0x7f1203a2;

  public static final int modify_nickname_progress_title = 0x7f1203a3;

  /**
   * monday sits among the m names at 0x7f1203a4, far from the other weekday IDs. See the note on
   * friday for why weekday labels need an explicit map.
   */
  public static final int monday = 0x7f1203a4;

  public static final int monitor_no_data_hint = 0x7f1203a5;

  /**
   * The moreinfo_ entries include two numbered hospital_keyword_ and hospital_list_ series. Within
   * each list number, content sorts before label, so moreinfo_hospital_list1_content (0x7f1203ab)
   * comes before moreinfo_hospital_list1_label (0x7f1203ac).
   */
  public static final int moreinfo_about_phr_content = 0x7f1203a6;

  public static final int moreinfo_contact_default_tel = 0x7f1203a7;

  public static final int moreinfo_disclaimer_default_content = 0x7f1203a8;

  public static final int moreinfo_hospital_keyword1 = 0x7f1203a9;

  public static final int moreinfo_hospital_keyword2 = 0x7f1203aa;

  public static final int moreinfo_hospital_list1_content = 0x7f1203ab;

  public static final int moreinfo_hospital_list1_label = 0x7f1203ac;

  public static final int moreinfo_hospital_list2_content = 0x7f1203ad;

  public static final int moreinfo_hospital_list2_label = 0x7f1203ae;

  public static final int moreinfo_label_about_cht_pad = 0x7f1203af;

  public static final int moreinfo_label_about_cht_phone = 0x7f1203b0;

  public static final int moreinfo_label_about_phr = 0x7f1203b1;

  public static final int moreinfo_label_contact = 0x7f1203b2;

  public static final int moreinfo_label_disclaimer = 0x7f1203b3;

  public static final int moreinfo_label_hospital = 0x7f1203b4;

  public static final int moreinfo_label_version = 0x7f1203b5;

  public static final int moreinfo_phone_call_dialog_message = 0x7f1203b6;

  public static final int moreinfo_phone_permission_deny = 0x7f1203b7;

  /**
   * The name moreingo_tablet_has_no_phone_ability is spelled with "moreingo", so it sorts after
   * every moreinfo_ name and takes 0x7f1203b8. Code must use this exact spelling.
   */
  public static final int moreingo_tablet_has_no_phone_ability = 0x7f1203b8;

  /**
   * The mtrl_ entries are string IDs whose text a library reads. They cover badges, checkbox paths
   * and states, chips, the date picker, switches and the time picker, all in name order.
   */
  public static final int mtrl_badge_numberless_content_description = 0x7f1203b9;

  public static final int mtrl_checkbox_button_icon_path_checked = 0x7f1203ba;

  public static final int mtrl_checkbox_button_icon_path_group_name = 0x7f1203bb;

  public static final int mtrl_checkbox_button_icon_path_indeterminate = 0x7f1203bc;

  public static final int mtrl_checkbox_button_icon_path_name = 0x7f1203bd;

  public static final int mtrl_checkbox_button_path_checked = 0x7f1203be;

  public static final int mtrl_checkbox_button_path_group_name = 0x7f1203bf;

  public static final int mtrl_checkbox_button_path_name = 0x7f1203c0;

  public static final int mtrl_checkbox_button_path_unchecked = 0x7f1203c1;

  public static final int mtrl_checkbox_state_description_checked = 0x7f1203c2;

  public static final int mtrl_checkbox_state_description_indeterminate = 0x7f1203c3;

  public static final int mtrl_checkbox_state_description_unchecked = 0x7f1203c4;

  public static final int mtrl_chip_close_icon_content_description = 0x7f1203c5;

  public static final int mtrl_exceed_max_badge_number_content_description = 0x7f1203c6;

  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1203c7;

  /**
   * The mtrl_picker_ run spans 0x7f1203c8 to 0x7f1203ec. Parallel names such as
   * range_header_only_end_selected and range_header_only_start_selected are ordered end before
   * start by spelling.
   */
  public static final int mtrl_picker_a11y_next_month = 0x7f1203c8;

  public static final int mtrl_picker_a11y_prev_month = 0x7f1203c9;

  public static final int mtrl_picker_announce_current_range_selection = 0x7f1203ca;

  public static final int mtrl_picker_announce_current_selection = 0x7f1203cb;

  public static final int mtrl_picker_announce_current_selection_none = 0x7f1203cc;

  public static final int mtrl_picker_cancel = 0x7f1203cd;

  public static final int mtrl_picker_confirm = 0x7f1203ce;

  public static final int mtrl_picker_date_header_selected = 0x7f1203cf;

  public static final int mtrl_picker_date_header_title = 0x7f1203d0;

  public static final int mtrl_picker_date_header_unselected = 0x7f1203d1;

  public static final int mtrl_picker_day_of_week_column_header = 0x7f1203d2;

  public static final int mtrl_picker_end_date_description = 0x7f1203d3;

  public static final int mtrl_picker_invalid_format = 0x7f1203d4;

  public static final int mtrl_picker_invalid_format_example = 0x7f1203d5;

  public static final int mtrl_picker_invalid_format_use = 0x7f1203d6;

  public static final int mtrl_picker_invalid_range = 0x7f1203d7;

  public static final int mtrl_picker_navigate_to_current_year_description = 0x7f1203d8;

  public static final int mtrl_picker_navigate_to_year_description = 0x7f1203d9;

  public static final int mtrl_picker_out_of_range = 0x7f1203da;

  public static final int mtrl_picker_range_header_only_end_selected = 0x7f1203db;

  public static final int mtrl_picker_range_header_only_start_selected = 0x7f1203dc;

  public static final int mtrl_picker_range_header_selected = 0x7f1203dd;

  public static final int mtrl_picker_range_header_title = 0x7f1203de;

  public static final int mtrl_picker_range_header_unselected = 0x7f1203df;

  public static final int mtrl_picker_save = 0x7f1203e0;

  public static final int mtrl_picker_start_date_description = 0x7f1203e1;

  public static final int mtrl_picker_text_input_date_hint = 0x7f1203e2;

  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1203e3;

  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1203e4;

  public static final int mtrl_picker_text_input_day_abbr = 0x7f1203e5;

  public static final int mtrl_picker_text_input_month_abbr = 0x7f1203e6;

  public static final int mtrl_picker_text_input_year_abbr = 0x7f1203e7;

  public static final int mtrl_picker_today_description = 0x7f1203e8;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1203e9;

  public static final int mtrl_picker_toggle_to_day_selection = 0x7f1203ea;

  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1203eb;

  public static final int mtrl_picker_toggle_to_year_selection = 0x7f1203ec;

  public static final int mtrl_switch_thumb_group_name = 0x7f1203ed;

  public static final int mtrl_switch_thumb_path_checked = 0x7f1203ee;

  public static final int mtrl_switch_thumb_path_morphing = 0x7f1203ef;

  public static final int mtrl_switch_thumb_path_name = 0x7f1203f0;

  public static final int mtrl_switch_thumb_path_pressed = 0x7f1203f1;

  public static final int mtrl_switch_thumb_path_unchecked = 0x7f1203f2;

  public static final int mtrl_switch_track_decoration_path = 0x7f1203f3;

  public static final int mtrl_switch_track_path = 0x7f1203f4;

  public static final int mtrl_timepicker_cancel = 0x7f1203f5;

  public static final int mtrl_timepicker_confirm = 0x7f1203f6;

  /**
   * The multiple_login_ entries run bind, default_string, facebook, google, join_member,
   * last_login_type, line, title, unbind, unbound. The login-provider labels are therefore spread
   * across the run by spelling.
   */
  public static final int multiple_login_bind = 0x7f1203f7;

  public static final int multiple_login_default_string = 0x7f1203f8;

  public static final int multiple_login_facebook = 0x7f1203f9;

  public static final int multiple_login_google = 0x7f1203fa;

  public static final int multiple_login_join_member = 0x7f1203fb;

  public static final int multiple_login_last_login_type = 0x7f1203fc;

  public static final int multiple_login_line = 0x7f1203fd;

  public static final int multiple_login_title = 0x7f1203fe;

  public static final int multiple_login_unbind = 0x7f1203ff;

  public static final int multiple_login_unbound = 0x7f120400;

  /**
   * All navi_subtext_ entries come before all navi_text_ entries, so navi_subtext_1 is 0x7f120401
   * but navi_text_1 is 0x7f120404. A step's subtext and text are always three IDs apart while each
   * series has three entries.
   */
  public static final int navi_subtext_1 = 0x7f120401;

  public static final int navi_subtext_2 = 0x7f120402;

  public static final int navi_subtext_3 = 0x7f120403;

  public static final int navi_text_1 = 0x7f120404;

  public static final int navi_text_2 = 0x7f120405;

  public static final int navi_text_3 = 0x7f120406;

  /**
   * navigation_btn_start, nickname_unknown and nodata are single entries between the navi_ and
   * notification_ runs.
   */
  public static final int navigation_btn_start = 0x7f120407;

  public static final int nickname_unknown = 0x7f120408;

  public static final int nodata = 0x7f120409;

  /**
   * The notification_ entries start with the delete_ confirmations, in the order
   * delete_all_confirm_message, delete_confirm_message, delete_confirm_title. Then come no_data,
   * title and the three type_ labels: alert, friends, personal.
   */
  public static final int notification_delete_all_confirm_message = 0x7f12040a;

  public static final int notification_delete_confirm_message = 0x7f12040b;

  public static final int notification_delete_confirm_title = 0x7f12040c;

  public static final int notification_no_data = 0x7f12040d;

  public static final int notification_title = 0x7f12040e;

  public static final int notification_type_alert = 0x7f12040f;

  public static final int notification_type_friends = 0x7f120410;

  public static final int notification_type_personal = 0x7f120411;

  /**
   * open_line, at 0x7f120412, sorts before every openchat_ name because '_' (0x5F) is lower than
   * 'c'.
   */
  public static final int open_line = 0x7f120412;

  /**
   * The openchat_create_profile_ and openchat_create_room_ entries each keep name order.
   * openchat_not_agree_with_terms follows them because "not" sorts after "create".
   */
  public static final int openchat_create_profile_input_guide = 0x7f120413;

  public static final int openchat_create_profile_input_max_count = 0x7f120414;

  public static final int openchat_create_profile_input_placeholder = 0x7f120415;

  public static final int openchat_create_profile_title = 0x7f120416;

  public static final int openchat_create_room_category = 0x7f120417;

  public static final int openchat_create_room_category_guide = 0x7f120418;

  public static final int openchat_create_room_description_guide = 0x7f120419;

  public static final int openchat_create_room_description_placeholder = 0x7f12041a;

  public static final int openchat_create_room_name_placeholder = 0x7f12041b;

  public static final int openchat_create_room_search = 0x7f12041c;

  public static final int openchat_create_room_search_guide = 0x7f12041d;

  public static final int openchat_create_room_title = 0x7f12041e;

  public static final int openchat_not_agree_with_terms = 0x7f12041f;

  /**
   * order_after and order_before are adjacent, with after first. Like mealorder_, the after form
   * always has the lower ID.
   */
  public static final int order_after = 0x7f120420;

  public static final int order_before = 0x7f120421;

  /**
   * The otp_login_verification_ entries run captcha, message_1, message_2, remaining_time, resend,
   * time_out.
   */
  public static final int otp_login_verification_captcha = 0x7f120422;

  public static final int otp_login_verification_message_1 = 0x7f120423;

  public static final int otp_login_verification_message_2 = 0x7f120424;

  public static final int otp_login_verification_remaining_time = 0x7f120425;

  public static final int otp_login_verification_resend = 0x7f120426;

  public static final int otp_login_verification_time_out = 0x7f120427;

  public static final int outpatient_all = 0x7f120428;

  public static final int outpatient_am = 0x7f120429;

  public static final int outpatient_checkIndeadline_afternoon = 0x7f12042a;

  public static final int outpatient_checkIndeadline_forenoon = 0x7f12042b;

  public static final int outpatient_checkIndeadline_night = 0x7f12042c;

  public static final int outpatient_checkIndeadline_saturday = 0x7f12042d;

  public static final int outpatient_checkindeadline = 0x7f12042e;

  public static final int outpatient_data = 0x7f12042f;

  /**
   * The outpatient_depart_ entries run afternoon, forenoon, id, night, time, timeslot. So the
   * three time-of-day labels are not contiguous.
   */
  public static final int outpatient_depart_afternoon = 0x7f120430;

  public static final int outpatient_depart_forenoon = 0x7f120431;

  public static final int outpatient_depart_id = 0x7f120432;

  public static final int outpatient_depart_night = 0x7f120433;

  public static final int outpatient_depart_time = 0x7f120434;

  public static final int outpatient_depart_timeslot = 0x7f120435;

  /**
   * outpatient_drug_even, _number and _odd are in name order. even and odd are not adjacent.
   */
  public static final int outpatient_drug_even = 0x7f120436;

  public static final int outpatient_drug_number = 0x7f120437;

  public static final int outpatient_drug_odd = 0x7f120438;

  public static final int outpatient_empty = 0x7f120439;

  /**
   * The outpatient_info_ entries run count_number, doctor, note, period, position, room, seq,
   * stop.
   */
  public static final int outpatient_info_count_number = 0x7f12043a;

  public static final int outpatient_info_doctor = 0x7f12043b;

  public static final int outpatient_info_note = 0x7f12043c;

  public static final int outpatient_info_period = 0x7f12043d;

  public static final int outpatient_info_position = 0x7f12043e;

  public static final int outpatient_info_room = 0x7f12043f;

  public static final int outpatient_info_seq = 0x7f120440;

  public static final int outpatient_info_stop = 0x7f120441;

  public static final int outpatient_institutionid = 0x7f120442;

  public static final int outpatient_institutionname = 0x7f120443;

  public static final int outpatient_main_entry = 0x7f120444;

  public static final int outpatient_night = 0x7f120445;

  public static final int outpatient_period = 0x7f120446;

  public static final int outpatient_pm = 0x7f120447;

  /**
   * outpatient_registration is the bare name at 0x7f120448. Its afternoon, forenoon, night and
   * saturday forms follow it in that spelling order.
   */
  public static final int outpatient_registration = 0x7f120448;

  public static final int outpatient_registration_afternoon = 0x7f120449;

  public static final int outpatient_registration_forenoon = 0x7f12044a;

  public static final int outpatient_registration_night = 0x7f12044b;

  public static final int outpatient_registration_saturday = 0x7f12044c;

  /**
   * The outpatient_room_ entries run all_info, countnumber, doctor, id, info, location, seq,
   * status.
   */
  public static final int outpatient_room_all_info = 0x7f12044d;

  public static final int outpatient_room_countnumber = 0x7f12044e;

  public static final int outpatient_room_doctor = 0x7f12044f;

  public static final int outpatient_room_id = 0x7f120450;

  public static final int outpatient_room_info = 0x7f120451;

  public static final int outpatient_room_location = 0x7f120452;

  public static final int outpatient_room_seq = 0x7f120453;

  public static final int outpatient_room_status = 0x7f120454;

  /**
   * The pair_bt_device_ entries span 0x7f120455 to 0x7f12046a and group by word. Each fail, found,
   * not_found, ok and turnon group is sorted by its last segment, so msg comes before title within
   * a group.
   */
  public static final int pair_bt_device_btn_finish = 0x7f120455;

  public static final int pair_bt_device_fail_msg = 0x7f120456;

  public static final int pair_bt_device_fail_title = 0x7f120457;

  public static final int pair_bt_device_found_label = 0x7f120458;

  public static final int pair_bt_device_get_value_again = 0x7f120459;

  public static final int pair_bt_device_getting_value = 0x7f12045a;

  public static final int pair_bt_device_not_found_msg = 0x7f12045b;

  public static final int pair_bt_device_not_found_title = 0x7f12045c;

  public static final int pair_bt_device_ok_msg = 0x7f12045d;

  public static final int pair_bt_device_ok_title = 0x7f12045e;

  public static final int pair_bt_device_pair_again = 0x7f12045f;

  public static final int pair_bt_device_pair_failed = 0x7f120460;

  public static final int pair_bt_device_pair_success = 0x7f120461;

  public static final int pair_bt_device_pairing = 0x7f120462;

  public static final int pair_bt_device_search_again = 0x7f120463;

  public static final int pair_bt_device_searching = 0x7f120464;

  public static final int pair_bt_device_start_getting_value = 0x7f120465;

  public static final int pair_bt_device_start_pairing = 0x7f120466;

  public static final int pair_bt_device_turnon_dialog_lbtn = 0x7f120467;

  public static final int pair_bt_device_turnon_dialog_msg = 0x7f120468;

  public static final int pair_bt_device_turnon_dialog_rbtn = 0x7f120469;

  public static final int pair_bt_device_turnon_dialog_title = 0x7f12046a;

  /**
   * The pair_step1_ entries run description, item_info_btn, start_btn, start_btn_content.
   */
  public static final int pair_step1_description = 0x7f12046b;

  public static final int pair_step1_item_info_btn = 0x7f12046c;

  public static final int pair_step1_start_btn = 0x7f12046d;

  public static final int pair_step1_start_btn_content = 0x7f12046e;

  /**
   * The password_ entries run from password_account_label at 0x7f12046f to
   * password_toggle_content_description at 0x7f120481. They are string IDs for labels, hints and
   * messages, not stored values.
   */
  public static final int password_account_label = 0x7f12046f;

  public static final int password_card_password_label = 0x7f120470;

  public static final int password_change_card_password_title = 0x7f120471;

  public static final int password_change_main_password_title = 0x7f120472;

  public static final int password_change_success_text = 0x7f120473;

  public static final int password_change_text = 0x7f120474;

  public static final int password_dialog_msg_content = 0x7f120475;

  public static final int password_dialog_msg_title = 0x7f120476;

  public static final int password_goto_chtloginpage_message = 0x7f120477;

  public static final int password_goto_chtloginpage_title = 0x7f120478;

  public static final int password_main_password_label = 0x7f120479;

  /**
   * password_new_password_confirm_hint sorts before password_new_password_hint because "confirm"
   * is lower than "hint". After them come label and the name spelled "massage" as written.
   */
  public static final int password_new_password_confirm_hint = 0x7f12047a;

  public static final int password_new_password_hint = 0x7f12047b;

  public static final int password_new_password_label = 0x7f12047c;

  public static final int password_new_password_massage = 0x7f12047d;

  public static final int password_save_new_password_btn_text = 0x7f12047e;

  public static final int password_toast_password_empty_or_wrong = 0x7f12047f;

  public static final int password_toast_password_too_short = 0x7f120480;

  public static final int password_toggle_content_description = 0x7f120481;

  /**
   * The path_password_ entries hold IDs for strings whose text a library reads. They are ordered
   * eye, eye_mask_strike_through, eye_mask_visible, strike_through.
   */
  public static final int path_password_eye = 0x7f120482;

  public static final int path_password_eye_mask_strike_through = 0x7f120483;

  public static final int path_password_eye_mask_visible = 0x7f120484;

  public static final int path_password_strike_through = 0x7f120485;

  /**
   * The personalinfo_ entries run btn_finish, finish_message, notice, title. privacy_doc_html and
   * project_id follow as single entries.
   */
  public static final int personalinfo_btn_finish = 0x7f120486;

  public static final int personalinfo_finish_message = 0x7f120487;

  public static final int personalinfo_notice = 0x7f120488;

  public static final int personalinfo_title = 0x7f120489;

  public static final int privacy_doc_html = 0x7f12048a;

  public static final int project_id = 0x7f12048b;

  public static final int qr_code_scanner_again = 0x7f12048c;

  /**
   * The question_ entries sort all a_ answers first (a_1 to a_4 at 0x7f12048d to 0x7f120490), then
   * category_1 and _2, then all q_ questions (q_1 to q_4 at 0x7f120493 to 0x7f120496). So question
   * n's answer is six IDs below its question only while both series keep four entries.
   */
  public static final int question_a_1 = 0x7f12048d;

  public static final int question_a_2 = 0x7f12048e;

  public static final int question_a_3 = 0x7f12048f;

  public static final int question_a_4 = 0x7f120490;

  public static final int question_category_1 = 0x7f120491;

  public static final int question_category_2 = 0x7f120492;

  public static final int question_q_1 = 0x7f120493;

  public static final int question_q_2 = 0x7f120494;

  public static final int question_q_3 = 0x7f120495;

  public static final int question_q_4 = 0x7f120496;

  /**
   * rationale_ask and rationale_ask_again are adjacent because one name is a prefix of the other.
   */
  public static final int rationale_ask = 0x7f120497;

  public static final int rationale_ask_again = 0x7f120498;

  /**
   * The record_chart_ entries include a steps_chart_ subgroup from advise_content to
   * type_user_input. In that subgroup, average_text sorts before average_three_dash and
   * average_unit by character order.
   */
  public static final int record_chart_average = 0x7f120499;

  public static final int record_chart_bmi_normal_range = 0x7f12049a;

  public static final int record_chart_limit_max = 0x7f12049b;

  public static final int record_chart_limit_min = 0x7f12049c;

  public static final int record_chart_steps_chart_advise_content = 0x7f12049d;

  public static final int record_chart_steps_chart_advise_title = 0x7f12049e;

  public static final int record_chart_steps_chart_average_text = 0x7f12049f;

  public static final int record_chart_steps_chart_average_three_dash = 0x7f1204a0;

  public static final int record_chart_steps_chart_average_unit = 0x7f1204a1;

  public static final int record_chart_steps_chart_data_downloading = 0x7f1204a2;

  public static final int record_chart_steps_chart_title_text = 0x7f1204a3;

  public static final int record_chart_steps_chart_title_unit = 0x7f1204a4;

  public static final int record_chart_steps_chart_type_steps = 0x7f1204a5;

  public static final int record_chart_steps_chart_type_target_steps = 0x7f1204a6;

  public static final int record_chart_steps_chart_type_user_input = 0x7f1204a7;

  public static final int record_chart_steps_records = 0x7f1204a8;

  /**
   * record_chart_weight_high, low, normal and normal_range are in name order. normal_range is the
   * longer name starting with "normal" and follows it.
   */
  public static final int record_chart_weight_high = 0x7f1204a9;

  public static final int record_chart_weight_low = 0x7f1204aa;

  public static final int record_chart_weight_normal = 0x7f1204ab;

  public static final int record_chart_weight_normal_range = 0x7f1204ac;

  /**
   * The record_data_detail_ entries run at_least, device_step, input_step, step, suggest_daily,
   * total_step, value_step.
   */
  public static final int record_data_detail_at_least = 0x7f1204ad;

  public static final int record_data_detail_device_step = 0x7f1204ae;

  public static final int record_data_detail_input_step = 0x7f1204af;

  public static final int record_data_detail_step = 0x7f1204b0;

  public static final int record_data_detail_suggest_daily = 0x7f1204b1;

  public static final int record_data_detail_total_step = 0x7f1204b2;

  public static final int record_data_detail_value_step = 0x7f1204b3;

  /**
   * The record_detail_ entries sort by data type and unit words. record_detail_steps_unit follows
   * record_detail_steps, and day, month and year are spread among them by spelling.
   */
  public static final int record_detail_bloodglucose = 0x7f1204b4;

  public static final int record_detail_bloodpressure = 0x7f1204b5;

  public static final int record_detail_bmi = 0x7f1204b6;

  public static final int record_detail_calorie = 0x7f1204b7;

  public static final int record_detail_day = 0x7f1204b8;

  public static final int record_detail_hb = 0x7f1204b9;

  public static final int record_detail_hct = 0x7f1204ba;

  public static final int record_detail_heartbeat = 0x7f1204bb;

  public static final int record_detail_height = 0x7f1204bc;

  public static final int record_detail_keto = 0x7f1204bd;

  public static final int record_detail_month = 0x7f1204be;

  public static final int record_detail_note = 0x7f1204bf;

  public static final int record_detail_pulse = 0x7f1204c0;

  public static final int record_detail_source = 0x7f1204c1;

  public static final int record_detail_spo2 = 0x7f1204c2;

  public static final int record_detail_steps = 0x7f1204c3;

  public static final int record_detail_steps_unit = 0x7f1204c4;

  public static final int record_detail_tc = 0x7f1204c5;

  public static final int record_detail_temperature = 0x7f1204c6;

  public static final int record_detail_urine = 0x7f1204c7;

  public static final int record_detail_weight = 0x7f1204c8;

  public static final int record_detail_year = 0x7f1204c9;

  public static final int record_duration_select_by_day = 0x7f1204ca;

  public static final int record_duration_select_by_month = 0x7f1204cb;

  public static final int record_duration_select_by_week = 0x7f1204cc;

  public static final int record_duration_select_by_year = 0x7f1204cd;

  /**
   * The record_list_title1_ entries include hb, hb_hct and hct in that order, then the others by
   * name. record_list_title2_ is a separate, smaller run that starts at 0x7f1204de after the last
   * title1 entry.
   */
  public static final int record_list_title1_bloodglucose = 0x7f1204ce;

  public static final int record_list_title1_bloodpressure = 0x7f1204cf;

  public static final int record_list_title1_hb = 0x7f1204d0;

  public static final int record_list_title1_hb_hct = 0x7f1204d1;

  public static final int record_list_title1_hct = 0x7f1204d2;

  public static final int record_list_title1_heartbeat = 0x7f1204d3;

  public static final int record_list_title1_how_to_takeshot = 0x7f1204d4;

  public static final int record_list_title1_keto = 0x7f1204d5;

  public static final int record_list_title1_sobriety = 0x7f1204d6;

  public static final int record_list_title1_spo2 = 0x7f1204d7;

  public static final int record_list_title1_steps = 0x7f1204d8;

  public static final int record_list_title1_synchronization = 0x7f1204d9;

  public static final int record_list_title1_tc = 0x7f1204da;

  public static final int record_list_title1_temperature = 0x7f1204db;

  public static final int record_list_title1_urine = 0x7f1204dc;

  public static final int record_list_title1_weight = 0x7f1204dd;

  public static final int record_list_title2_bloodpressure = 0x7f1204de;

  public static final int record_list_title2_sobriety_exceed = 0x7f1204df;

  public static final int record_list_title2_sobriety_standard = 0x7f1204e0;

  public static final int record_list_title2_spo2 = 0x7f1204e1;

  /**
   * The record_sharing_ strings span 0x7f1204e2 to 0x7f12051f. authorization_page_ entries come
   * before authorization_resend_ and authorization_send_, and each send_ action pairs fail with
   * success, fail first.
   */
  public static final int record_sharing_add_family_page_title = 0x7f1204e2;

  public static final int record_sharing_authorization_page_code_title = 0x7f1204e3;

  public static final int record_sharing_authorization_page_del_btn = 0x7f1204e4;

  public static final int record_sharing_authorization_page_options_title = 0x7f1204e5;

  public static final int record_sharing_authorization_page_pending_accept = 0x7f1204e6;

  public static final int record_sharing_authorization_page_resend_btn = 0x7f1204e7;

  public static final int record_sharing_authorization_page_title = 0x7f1204e8;

  public static final int record_sharing_authorization_resend_add_fail = 0x7f1204e9;

  public static final int record_sharing_authorization_resend_add_success = 0x7f1204ea;

  public static final int record_sharing_authorization_send_add_fail = 0x7f1204eb;

  public static final int record_sharing_authorization_send_add_success = 0x7f1204ec;

  public static final int record_sharing_authorization_send_btn = 0x7f1204ed;

  public static final int record_sharing_authorization_send_del_fail = 0x7f1204ee;

  public static final int record_sharing_authorization_send_del_success = 0x7f1204ef;

  public static final int record_sharing_authorization_send_update_fail = 0x7f1204f0;

  public static final int record_sharing_authorization_send_update_success = 0x7f1204f1;

  /**
   * The record_sharing_for_me_authorization_ entries keep input_placeholder before input_title_1
   * and input_title_2, then tips. The bare for_me_authorization name comes first.
   */
  public static final int record_sharing_family_friends_list = 0x7f1204f2;

  public static final int record_sharing_for_me_authorization = 0x7f1204f3;

  public static final int record_sharing_for_me_authorization_input_placeholder = 0x7f1204f4;

  public static final int record_sharing_for_me_authorization_input_title_1 = 0x7f1204f5;

  public static final int record_sharing_for_me_authorization_input_title_2 = 0x7f1204f6;

  public static final int record_sharing_for_me_authorization_tips = 0x7f1204f7;

  public static final int record_sharing_option_data_list_page_title = 0x7f1204f8;

  /**
   * The option titles are sorted as text, not as numbers. title_1 is 0x7f1204f9, title_10 is
   * 0x7f1204fa and title_14 is 0x7f1204fe, while title_2 is only 0x7f1204ff. Building the ID for
   * title_n as title_1 plus n minus 1 is wrong for every n from 2 up; each title must be reached
   * by its field.
   */
  public static final int record_sharing_option_title_1 = 0x7f1204f9;

  public static final int record_sharing_option_title_10 = 0x7f1204fa;

  public static final int record_sharing_option_title_11 = 0x7f1204fb;

  public static final int record_sharing_option_title_12 = 0x7f1204fc;

  public static final int record_sharing_option_title_13 = 0x7f1204fd;

  public static final int record_sharing_option_title_14 = 0x7f1204fe;

  public static final int record_sharing_option_title_2 = 0x7f1204ff;

  public static final int record_sharing_option_title_3 = 0x7f120500;

  public static final int record_sharing_option_title_4 = 0x7f120501;

  public static final int record_sharing_option_title_5 = 0x7f120502;

  public static final int record_sharing_option_title_6 = 0x7f120503;

  /**
   * The title_6_ sub-series sorts the same way: 6_1 is 0x7f120504, 6_10 to 6_13 are 0x7f120505 to
   * 0x7f120508 and 6_2 is 0x7f120509. It also sits inside the title_ series, between title_6 and
   * title_7.
   */
  public static final int record_sharing_option_title_6_1 = 0x7f120504;

  public static final int record_sharing_option_title_6_10 = 0x7f120505;

  public static final int record_sharing_option_title_6_11 = 0x7f120506;

  public static final int record_sharing_option_title_6_12 = 0x7f120507;

  public static final int record_sharing_option_title_6_13 = 0x7f120508;

  public static final int record_sharing_option_title_6_2 = 0x7f120509;

  public static final int record_sharing_option_title_6_3 = 0x7f12050a;

  public static final int record_sharing_option_title_6_4 = 0x7f12050b;

  public static final int record_sharing_option_title_6_5 = 0x7f12050c;

  public static final int record_sharing_option_title_6_6 = 0x7f12050d;

  public static final int record_sharing_option_title_6_7 = 0x7f12050e;

  public static final int record_sharing_option_title_6_8 = 0x7f12050f;

  public static final int record_sharing_option_title_6_9 = 0x7f120510;

  public static final int record_sharing_option_title_7 = 0x7f120511;

  public static final int record_sharing_option_title_8 = 0x7f120512;

  public static final int record_sharing_option_title_9 = 0x7f120513;

  /**
   * options_page_tips and options_page_title come after the option titles because "options" is the
   * longer name starting with "option".
   */
  public static final int record_sharing_options_page_tips = 0x7f120514;

  public static final int record_sharing_options_page_title = 0x7f120515;

  public static final int record_sharing_pending_accept = 0x7f120516;

  public static final int record_sharing_search_placeholder = 0x7f120517;

  public static final int record_sharing_share_for_me = 0x7f120518;

  public static final int record_sharing_share_to_other = 0x7f120519;

  /**
   * The record_sharing_to_other_authorization_ entries run input_placeholder_1 and _2,
   * input_title_1 and _2, page_title, tips.
   */
  public static final int record_sharing_to_other_authorization_input_placeholder_1 = 0x7f12051a;

  public static final int record_sharing_to_other_authorization_input_placeholder_2 = 0x7f12051b;

  public static final int record_sharing_to_other_authorization_input_title_1 = 0x7f12051c;

  public static final int record_sharing_to_other_authorization_input_title_2 = 0x7f12051d;

  public static final int record_sharing_to_other_authorization_page_title = 0x7f12051e;

  public static final int record_sharing_to_other_authorization_tips = 0x7f12051f;

  /**
   * Each record_tag_*_id field holds the ID of a string resource whose name ends in _id, not the
   * tag value itself. The stored text must be read through the resource lookup like any other
   * string.
   */
  public static final int record_tag_bloodglucose_id = 0x7f120520;

  public static final int record_tag_bloodpressure_id = 0x7f120521;

  public static final int record_tag_hb_id = 0x7f120522;

  public static final int record_tag_hct_id = 0x7f120523;

  public static final int record_tag_heartbeat_id = 0x7f120524;

  public static final int record_tag_keto_id = 0x7f120525;

  public static final int record_tag_sobriety_id = 0x7f120526;

  public static final int record_tag_spo2_id = 0x7f120527;

  public static final int record_tag_steps_id = 0x7f120528;

  public static final int record_tag_tc_id = 0x7f120529;

  public static final int record_tag_temperature_id = 0x7f12052a;

  public static final int record_tag_urine_id = 0x7f12052b;

  public static final int record_tag_weight_id = 0x7f12052c;

  /**
   * The register_ entries start with the register_btn_ list (cht, fb, google, line, next). Then
   * come register_checkbox and _privacy, choose_registration_type, the register_cht_ entries and
   * the register_login_type_selection_ pair, with register_title last.
   */
  public static final int register_btn_cht = 0x7f12052d;

  public static final int register_btn_fb = 0x7f12052e;

  public static final int register_btn_google = 0x7f12052f;

  public static final int register_btn_line = 0x7f120530;

  public static final int register_btn_next = 0x7f120531;

  public static final int register_checkbox = 0x7f120532;

  public static final int register_checkbox_privacy = 0x7f120533;

  public static final int register_choose_registration_type = 0x7f120534;

  /**
   * In register_cht_result_, the otp_disable form sorts before otp_enable for both content and
   * title. The content pair comes before the title pair.
   */
  public static final int register_cht_result_choose_registration = 0x7f120535;

  public static final int register_cht_result_content_otp_disable = 0x7f120536;

  public static final int register_cht_result_content_otp_enable = 0x7f120537;

  public static final int register_cht_result_go_to_cht_registration = 0x7f120538;

  public static final int register_cht_result_title_otp_disable = 0x7f120539;

  public static final int register_cht_result_title_otp_enable = 0x7f12053a;

  public static final int register_cht_result_understood = 0x7f12053b;

  public static final int register_cht_title = 0x7f12053c;

  public static final int register_cht_title_sub = 0x7f12053d;

  public static final int register_login_type_selection_message = 0x7f12053e;

  public static final int register_login_type_selection_title = 0x7f12053f;

  public static final int register_title = 0x7f120540;

  /**
   * The registration_ entries are separate from register_ because "registration" sorts after
   * "register_". They run choose_date, info and its date/empty/night/number/title forms, message_
   * entries, reserve_date and its _cancel, and the track_notify pair.
   */
  public static final int registration_choose_date = 0x7f120541;

  public static final int registration_info = 0x7f120542;

  public static final int registration_info_date = 0x7f120543;

  public static final int registration_info_empty = 0x7f120544;

  public static final int registration_info_night = 0x7f120545;

  public static final int registration_info_number = 0x7f120546;

  public static final int registration_info_title = 0x7f120547;

  public static final int registration_message_date = 0x7f120548;

  public static final int registration_message_empty = 0x7f120549;

  public static final int registration_message_month_record = 0x7f12054a;

  public static final int registration_reserve_date = 0x7f12054b;

  public static final int registration_reserve_date_cancel = 0x7f12054c;

  public static final int registration_track_notify = 0x7f12054d;

  public static final int registration_track_notify_date = 0x7f12054e;

  /**
   * The report_ strings span 0x7f12054f to 0x7f12056e. They mix report-type names with the
   * duration_ and list_ and service_ subgroups, all in character order, so type names are not one
   * contiguous block.
   */
  public static final int report_diagnostic_imaging_report = 0x7f12054f;

  public static final int report_discharge_summary = 0x7f120550;

  /**
   * report_duration_datepicker_title_end sorts before its _start form, and
   * report_duration_end_label before report_duration_start_label. The two setting_label entries
   * and setting_title sit between them.
   */
  public static final int report_duration_datepicker_title_end = 0x7f120551;

  public static final int report_duration_datepicker_title_start = 0x7f120552;

  public static final int report_duration_end_label = 0x7f120553;

  public static final int report_duration_setting_label = 0x7f120554;

  public static final int report_duration_setting_label_2 = 0x7f120555;

  public static final int report_duration_setting_title = 0x7f120556;

  public static final int report_duration_start_label = 0x7f120557;

  public static final int report_evaluation_and_management_note = 0x7f120558;

  public static final int report_functional_status_assessment = 0x7f120559;

  public static final int report_health_examination_report = 0x7f12055a;

  public static final int report_health_service_record = 0x7f12055b;

  public static final int report_history_of_medication_use = 0x7f12055c;

  public static final int report_laboratory_report = 0x7f12055d;

  public static final int report_list_duration_label = 0x7f12055e;

  public static final int report_list_duration_label_2 = 0x7f12055f;

  public static final int report_list_nodata = 0x7f120560;

  public static final int report_my_health_bank = 0x7f120561;

  public static final int report_physiological_measurement_data = 0x7f120562;

  public static final int report_prescription_for_medication = 0x7f120563;

  public static final int report_service_browse = 0x7f120564;

  public static final int report_service_current_year = 0x7f120565;

  public static final int report_service_empty = 0x7f120566;

  public static final int report_service_health = 0x7f120567;

  public static final int report_service_promotion = 0x7f120568;

  public static final int report_service_select_year = 0x7f120569;

  public static final int report_source_from = 0x7f12056a;

  public static final int report_transfer_of_care_referral_note = 0x7f12056b;

  public static final int report_transfer_summarization_note = 0x7f12056c;

  public static final int report_type_nodata = 0x7f12056d;

  public static final int report_visit_note = 0x7f12056e;

  /**
   * request_permission, request_permission_content and request_permission_title are adjacent, with
   * the bare name first.
   */
  public static final int request_permission = 0x7f12056f;

  public static final int request_permission_content = 0x7f120570;

  public static final int request_permission_title = 0x7f120571;

  /**
   * The risk_level_ IDs sort by spelling, not severity. high is 0x7f120574, low 0x7f120576, mid
   * 0x7f120578 and veryhigh 0x7f12057a, each followed by its _result form. No severity index maps
   * onto these by offset; each level needs its own field. full_content and full_content_double
   * come first.
   */
  public static final int risk_level_full_content = 0x7f120572;

  public static final int risk_level_full_content_double = 0x7f120573;

  public static final int risk_level_high = 0x7f120574;

  public static final int risk_level_high_result = 0x7f120575;

  public static final int risk_level_low = 0x7f120576;

  public static final int risk_level_low_result = 0x7f120577;

  public static final int risk_level_mid = 0x7f120578;

  public static final int risk_level_mid_result = 0x7f120579;

  public static final int risk_level_veryhigh = 0x7f12057a;

  public static final int risk_level_veryhigh_result = 0x7f12057b;

  /**
   * saturday is 0x7f12057c. See friday for the spread of weekday IDs.
   */
  public static final int saturday = 0x7f12057c;

  /**
   * The search_ entries run menu_title, no_fiend (spelled so), no_group, no_results. searchbar_
   * and the searchview_ pair follow because "search" is a prefix of them.
   */
  public static final int search_menu_title = 0x7f12057d;

  public static final int search_no_fiend = 0x7f12057e;

  public static final int search_no_group = 0x7f12057f;

  public static final int search_no_results = 0x7f120580;

  public static final int searchbar_scrolling_view_behavior = 0x7f120581;

  public static final int searchview_clear_text_content_description = 0x7f120582;

  public static final int searchview_navigation_content_description = 0x7f120583;

  /**
   * select_bt_device_type_warning_not_on, the select_tab_ pair and the select_target_ pair are in
   * name order. server_client_id follows at 0x7f120589.
   */
  public static final int select_bt_device_type_warning_not_on = 0x7f120584;

  public static final int select_tab_friends = 0x7f120585;

  public static final int select_tab_groups = 0x7f120586;

  public static final int select_target_search_hint = 0x7f120587;

  public static final int select_target_title = 0x7f120588;

  public static final int server_client_id = 0x7f120589;

  /**
   * The service_area_item_ entries pair each item with its _description. The bare item always gets
   * the lower ID, as with about at 0x7f12058a and about_description at 0x7f12058b, through sleep
   * and sleep_description at 0x7f12059a and 0x7f12059b.
   */
  public static final int service_area_item_about = 0x7f12058a;

  public static final int service_area_item_about_description = 0x7f12058b;

  public static final int service_area_item_apply = 0x7f12058c;

  public static final int service_area_item_apply_description = 0x7f12058d;

  public static final int service_area_item_barcode = 0x7f12058e;

  public static final int service_area_item_barcode_description = 0x7f12058f;

  public static final int service_area_item_common = 0x7f120590;

  public static final int service_area_item_common_description = 0x7f120591;

  public static final int service_area_item_enterprise = 0x7f120592;

  public static final int service_area_item_enterprise_description = 0x7f120593;

  public static final int service_area_item_epidemic = 0x7f120594;

  public static final int service_area_item_epidemic_description = 0x7f120595;

  public static final int service_area_item_health = 0x7f120596;

  public static final int service_area_item_health_description = 0x7f120597;

  public static final int service_area_item_institute = 0x7f120598;

  public static final int service_area_item_institute_description = 0x7f120599;

  public static final int service_area_item_sleep = 0x7f12059a;

  public static final int service_area_item_sleep_description = 0x7f12059b;

  public static final int side_sheet_accessibility_pane_title = 0x7f12059c;

  public static final int side_sheet_behavior = 0x7f12059d;

  /**
   * The sleep_analysis_ strings span 0x7f12059e to 0x7f120626, the largest group here.
   * sleep_analysis is the bare name, and advisory_ with its place names, btn_, condition,
   * content_, description, items_ and location_dialog_ follow by spelling.
   */
  public static final int sleep_analysis = 0x7f12059e;

  public static final int sleep_analysis_advisory = 0x7f12059f;

  public static final int sleep_analysis_advisory_content = 0x7f1205a0;

  public static final int sleep_analysis_advisory_introduction = 0x7f1205a1;

  public static final int sleep_analysis_advisory_location = 0x7f1205a2;

  public static final int sleep_analysis_advisory_sleep_medical_center = 0x7f1205a3;

  public static final int sleep_analysis_advisory_taipei_veterans_general_hospital = 0x7f1205a4;

  public static final int sleep_analysis_advisory_taipei_veterans_general_hospital_address = 0x7f1205a5;

  public static final int sleep_analysis_advisory_taoyuan_psychiatric_center = 0x7f1205a6;

  public static final int sleep_analysis_advisory_taoyuan_psychiatric_center_address = 0x7f1205a7;

  public static final int sleep_analysis_advisory_title = 0x7f1205a8;

  public static final int sleep_analysis_bluetooth_dialog_content = 0x7f1205a9;

  public static final int sleep_analysis_bluetooth_dialog_title = 0x7f1205aa;

  public static final int sleep_analysis_btn_analysis = 0x7f1205ab;

  public static final int sleep_analysis_btn_measure = 0x7f1205ac;

  public static final int sleep_analysis_btn_measure_record = 0x7f1205ad;

  public static final int sleep_analysis_btn_measure_record_not_complete_setting = 0x7f1205ae;

  public static final int sleep_analysis_btn_record = 0x7f1205af;

  public static final int sleep_analysis_btn_recording_get_up = 0x7f1205b0;

  public static final int sleep_analysis_btn_recording_understand = 0x7f1205b1;

  public static final int sleep_analysis_btn_sleep_disorders = 0x7f1205b2;

  public static final int sleep_analysis_condition = 0x7f1205b3;

  public static final int sleep_analysis_content_sleep_disorders = 0x7f1205b4;

  public static final int sleep_analysis_content_sleep_testing = 0x7f1205b5;

  public static final int sleep_analysis_description = 0x7f1205b6;

  public static final int sleep_analysis_items = 0x7f1205b7;

  public static final int sleep_analysis_items_content = 0x7f1205b8;

  /**
   * The items_ entries are mostly content-then-title pairs, ordered by topic name. items_ecg_title
   * and items_spo2_title have no content partner.
   */
  public static final int sleep_analysis_items_ecg_title = 0x7f1205b9;

  public static final int sleep_analysis_items_fall_asleep_time_content = 0x7f1205ba;

  public static final int sleep_analysis_items_fall_asleep_time_title = 0x7f1205bb;

  public static final int sleep_analysis_items_sleep_breathe_problem_content = 0x7f1205bc;

  public static final int sleep_analysis_items_sleep_breathe_problem_title = 0x7f1205bd;

  public static final int sleep_analysis_items_sleep_efficiency_content = 0x7f1205be;

  public static final int sleep_analysis_items_sleep_efficiency_title = 0x7f1205bf;

  public static final int sleep_analysis_items_sleep_structure_content = 0x7f1205c0;

  public static final int sleep_analysis_items_sleep_structure_title = 0x7f1205c1;

  public static final int sleep_analysis_items_sleep_time_content = 0x7f1205c2;

  public static final int sleep_analysis_items_sleep_time_title = 0x7f1205c3;

  public static final int sleep_analysis_items_sleep_wake_up_time_content = 0x7f1205c4;

  public static final int sleep_analysis_items_sleep_wake_up_time_title = 0x7f1205c5;

  public static final int sleep_analysis_items_spo2_title = 0x7f1205c6;

  public static final int sleep_analysis_items_title = 0x7f1205c7;

  public static final int sleep_analysis_location_dialog_content = 0x7f1205c8;

  public static final int sleep_analysis_location_dialog_title = 0x7f1205c9;

  public static final int sleep_analysis_measure = 0x7f1205ca;

  public static final int sleep_analysis_measure_device_connected = 0x7f1205cb;

  public static final int sleep_analysis_measure_device_guide_is_recording = 0x7f1205cc;

  public static final int sleep_analysis_measure_device_guide_prepare = 0x7f1205cd;

  public static final int sleep_analysis_measure_device_guide_start_to_record = 0x7f1205ce;

  public static final int sleep_analysis_measure_device_guide_wait_for_analysis = 0x7f1205cf;

  public static final int sleep_analysis_measure_device_guide_wait_for_upload = 0x7f1205d0;

  public static final int sleep_analysis_measure_device_not_connected = 0x7f1205d1;

  public static final int sleep_analysis_measure_ecg_title = 0x7f1205d2;

  public static final int sleep_analysis_measure_guide_accept = 0x7f1205d3;

  /**
   * The guide_ecg_content_ numbers are zero-padded, so text order matches numeric order: _01 is
   * 0x7f1205d4 and _12 is 0x7f1205df, with all twelve consecutive. Adding _13 keeps that order,
   * but dropping the padding on a new name would break it, as the record_sharing_option titles
   * show.
   */
  public static final int sleep_analysis_measure_guide_ecg_content_01 = 0x7f1205d4;

  public static final int sleep_analysis_measure_guide_ecg_content_02 = 0x7f1205d5;

  public static final int sleep_analysis_measure_guide_ecg_content_03 = 0x7f1205d6;

  public static final int sleep_analysis_measure_guide_ecg_content_04 = 0x7f1205d7;

  public static final int sleep_analysis_measure_guide_ecg_content_05 = 0x7f1205d8;

  public static final int sleep_analysis_measure_guide_ecg_content_06 = 0x7f1205d9;

  public static final int sleep_analysis_measure_guide_ecg_content_07 = 0x7f1205da;

  public static final int sleep_analysis_measure_guide_ecg_content_08 = 0x7f1205db;

  public static final int sleep_analysis_measure_guide_ecg_content_09 = 0x7f1205dc;

  public static final int sleep_analysis_measure_guide_ecg_content_10 = 0x7f1205dd;

  public static final int sleep_analysis_measure_guide_ecg_content_11 = 0x7f1205de;

  public static final int sleep_analysis_measure_guide_ecg_content_12 = 0x7f1205df;

  /**
   * guide_spo2_content_01 to _09 are also zero-padded and consecutive, 0x7f1205e0 to 0x7f1205e8,
   * followed by guide_title at 0x7f1205e9.
   */
  public static final int sleep_analysis_measure_guide_spo2_content_01 = 0x7f1205e0;

  public static final int sleep_analysis_measure_guide_spo2_content_02 = 0x7f1205e1;

  public static final int sleep_analysis_measure_guide_spo2_content_03 = 0x7f1205e2;

  public static final int sleep_analysis_measure_guide_spo2_content_04 = 0x7f1205e3;

  public static final int sleep_analysis_measure_guide_spo2_content_05 = 0x7f1205e4;

  public static final int sleep_analysis_measure_guide_spo2_content_06 = 0x7f1205e5;

  public static final int sleep_analysis_measure_guide_spo2_content_07 = 0x7f1205e6;

  public static final int sleep_analysis_measure_guide_spo2_content_08 = 0x7f1205e7;

  public static final int sleep_analysis_measure_guide_spo2_content_09 = 0x7f1205e8;

  public static final int sleep_analysis_measure_guide_title = 0x7f1205e9;

  /**
   * The instruction_ecg_ series puts content_1 to _4 before title_1 to _4, so step n's content and
   * title are four IDs apart. The spo2 series that follows does the same with three steps, three
   * IDs apart.
   */
  public static final int sleep_analysis_measure_instruction_ecg_content_1 = 0x7f1205ea;

  public static final int sleep_analysis_measure_instruction_ecg_content_2 = 0x7f1205eb;

  public static final int sleep_analysis_measure_instruction_ecg_content_3 = 0x7f1205ec;

  public static final int sleep_analysis_measure_instruction_ecg_content_4 = 0x7f1205ed;

  public static final int sleep_analysis_measure_instruction_ecg_title_1 = 0x7f1205ee;

  public static final int sleep_analysis_measure_instruction_ecg_title_2 = 0x7f1205ef;

  public static final int sleep_analysis_measure_instruction_ecg_title_3 = 0x7f1205f0;

  public static final int sleep_analysis_measure_instruction_ecg_title_4 = 0x7f1205f1;

  public static final int sleep_analysis_measure_instruction_spo2_content_1 = 0x7f1205f2;

  public static final int sleep_analysis_measure_instruction_spo2_content_2 = 0x7f1205f3;

  public static final int sleep_analysis_measure_instruction_spo2_content_3 = 0x7f1205f4;

  public static final int sleep_analysis_measure_instruction_spo2_title_1 = 0x7f1205f5;

  public static final int sleep_analysis_measure_instruction_spo2_title_2 = 0x7f1205f6;

  public static final int sleep_analysis_measure_instruction_spo2_title_3 = 0x7f1205f7;

  /**
   * The measure_ entries continue with ready_for_setting, the recording_ entries, the
   * setting_status_ run and the sync_ and upload_ runs. Inside setting_status_, connect_no and
   * connect_yes are each followed by their _text form.
   */
  public static final int sleep_analysis_measure_ready_for_setting = 0x7f1205f8;

  public static final int sleep_analysis_measure_recording_get_up_dialog_content = 0x7f1205f9;

  public static final int sleep_analysis_measure_recording_get_up_dialog_title = 0x7f1205fa;

  public static final int sleep_analysis_measure_recording_hint_1 = 0x7f1205fb;

  public static final int sleep_analysis_measure_recording_hint_2 = 0x7f1205fc;

  public static final int sleep_analysis_measure_recording_text = 0x7f1205fd;

  public static final int sleep_analysis_measure_setting_status_bluetooth_text = 0x7f1205fe;

  public static final int sleep_analysis_measure_setting_status_cancel = 0x7f1205ff;

  public static final int sleep_analysis_measure_setting_status_complete = 0x7f120600;

  public static final int sleep_analysis_measure_setting_status_connect_no = 0x7f120601;

  public static final int sleep_analysis_measure_setting_status_connect_no_text = 0x7f120602;

  public static final int sleep_analysis_measure_setting_status_connect_yes = 0x7f120603;

  public static final int sleep_analysis_measure_setting_status_connect_yes_text = 0x7f120604;

  public static final int sleep_analysis_measure_setting_status_guide = 0x7f120605;

  public static final int sleep_analysis_measure_setting_status_hint = 0x7f120606;

  public static final int sleep_analysis_measure_setting_status_network_text_1 = 0x7f120607;

  public static final int sleep_analysis_measure_setting_status_network_text_2 = 0x7f120608;

  public static final int sleep_analysis_measure_spo2_title = 0x7f120609;

  public static final int sleep_analysis_measure_start_to_record = 0x7f12060a;

  public static final int sleep_analysis_measure_sync_and_analysis = 0x7f12060b;

  public static final int sleep_analysis_measure_sync_bluetooth_is_recording = 0x7f12060c;

  public static final int sleep_analysis_measure_sync_bluetooth_transfer = 0x7f12060d;

  public static final int sleep_analysis_measure_sync_connect_hint = 0x7f12060e;

  public static final int sleep_analysis_measure_sync_please_wait = 0x7f12060f;

  public static final int sleep_analysis_measure_sync_sleep_measure_data_sync = 0x7f120610;

  public static final int sleep_analysis_measure_title = 0x7f120611;

  public static final int sleep_analysis_measure_upload_analysing = 0x7f120612;

  public static final int sleep_analysis_measure_upload_ecg = 0x7f120613;

  public static final int sleep_analysis_measure_upload_hint1 = 0x7f120614;

  public static final int sleep_analysis_measure_upload_hint2 = 0x7f120615;

  public static final int sleep_analysis_measure_upload_hint3 = 0x7f120616;

  public static final int sleep_analysis_measure_upload_small_hint_text = 0x7f120617;

  public static final int sleep_analysis_measure_upload_spo2 = 0x7f120618;

  public static final int sleep_analysis_measure_upload_sync_ecg = 0x7f120619;

  public static final int sleep_analysis_measure_upload_sync_spo2 = 0x7f12061a;

  public static final int sleep_analysis_measure_upload_watch_report_later = 0x7f12061b;

  /**
   * sleep_analysis_my_analysis_record, the network_dialog_ pair, recent_record, record, the
   * result_ entries and the two title_ entries close the group in name order.
   */
  public static final int sleep_analysis_my_analysis_record = 0x7f12061c;

  public static final int sleep_analysis_network_dialog_content = 0x7f12061d;

  public static final int sleep_analysis_network_dialog_title = 0x7f12061e;

  public static final int sleep_analysis_recent_record = 0x7f12061f;

  public static final int sleep_analysis_record = 0x7f120620;

  public static final int sleep_analysis_result = 0x7f120621;

  public static final int sleep_analysis_result_btn_analysis = 0x7f120622;

  public static final int sleep_analysis_result_btn_recognize = 0x7f120623;

  public static final int sleep_analysis_result_title = 0x7f120624;

  public static final int sleep_analysis_title_sleep_disorders = 0x7f120625;

  public static final int sleep_analysis_title_sleep_testing = 0x7f120626;

  /**
   * The sleep_questionnaire_btn_ entries run back, complete, last_question, next_question.
   */
  public static final int sleep_questionnaire_btn_back = 0x7f120627;

  public static final int sleep_questionnaire_btn_complete = 0x7f120628;

  public static final int sleep_questionnaire_btn_last_question = 0x7f120629;

  public static final int sleep_questionnaire_btn_next_question = 0x7f12062a;

  /**
   * The square_create_category_ entries sort by their last word, from all to tv. Since notselected
   * falls in the middle at 0x7f12064a, code that needs a "none" entry must name it and not assume
   * the first or last ID.
   */
  public static final int square_create_category_all = 0x7f12062b;

  public static final int square_create_category_alumnus = 0x7f12062c;

  public static final int square_create_category_ani = 0x7f12062d;

  public static final int square_create_category_art = 0x7f12062e;

  public static final int square_create_category_artculture = 0x7f12062f;

  public static final int square_create_category_baby = 0x7f120630;

  public static final int square_create_category_beauty = 0x7f120631;

  public static final int square_create_category_book = 0x7f120632;

  public static final int square_create_category_car = 0x7f120633;

  public static final int square_create_category_celebrity = 0x7f120634;

  public static final int square_create_category_company = 0x7f120635;

  public static final int square_create_category_economy = 0x7f120636;

  public static final int square_create_category_entertainer = 0x7f120637;

  public static final int square_create_category_etc = 0x7f120638;

  public static final int square_create_category_exercise = 0x7f120639;

  public static final int square_create_category_family = 0x7f12063a;

  public static final int square_create_category_fan = 0x7f12063b;

  public static final int square_create_category_fashion = 0x7f12063c;

  public static final int square_create_category_finance = 0x7f12063d;

  public static final int square_create_category_food = 0x7f12063e;

  public static final int square_create_category_friend = 0x7f12063f;

  public static final int square_create_category_game = 0x7f120640;

  public static final int square_create_category_health = 0x7f120641;

  public static final int square_create_category_history = 0x7f120642;

  public static final int square_create_category_hobby = 0x7f120643;

  public static final int square_create_category_it = 0x7f120644;

  public static final int square_create_category_jpop = 0x7f120645;

  public static final int square_create_category_kpop = 0x7f120646;

  public static final int square_create_category_medicine = 0x7f120647;

  public static final int square_create_category_movies = 0x7f120648;

  public static final int square_create_category_music = 0x7f120649;

  public static final int square_create_category_notselected = 0x7f12064a;

  public static final int square_create_category_org = 0x7f12064b;

  public static final int square_create_category_pet = 0x7f12064c;

  public static final int square_create_category_photo = 0x7f12064d;

  public static final int square_create_category_recipe = 0x7f12064e;

  public static final int square_create_category_region = 0x7f12064f;

  public static final int square_create_category_school = 0x7f120650;

  public static final int square_create_category_science = 0x7f120651;

  public static final int square_create_category_social = 0x7f120652;

  public static final int square_create_category_society = 0x7f120653;

  public static final int square_create_category_sports = 0x7f120654;

  public static final int square_create_category_study = 0x7f120655;

  public static final int square_create_category_travel = 0x7f120656;

  public static final int square_create_category_trending = 0x7f120657;

  public static final int square_create_category_tv = 0x7f120658;

  /**
   * status_bar_notification_info_overflow and sunday are single entries. sunday's ID, 0x7f12065a,
   * is below the thursday, tuesday and wednesday IDs but above saturday's.
   */
  public static final int status_bar_notification_info_overflow = 0x7f120659;

  public static final int sunday = 0x7f12065a;

  /**
   * The survey_ entries sort by field name, so form order is not kept. age_label follows
   * adv_btn_finish, and the gender_ labels run female, label, male.
   */
  public static final int survey_adv_btn_finish = 0x7f12065b;

  public static final int survey_age_label = 0x7f12065c;

  public static final int survey_base_btn_next_text = 0x7f12065d;

  public static final int survey_base_intro_text = 0x7f12065e;

  public static final int survey_diabetes_label = 0x7f12065f;

  public static final int survey_difficult_sleep_label = 0x7f120660;

  public static final int survey_eyes_uncomfortable_and_work_over_load_label = 0x7f120661;

  public static final int survey_familyhistory_label = 0x7f120662;

  public static final int survey_feeling_behind_others_label = 0x7f120663;

  public static final int survey_feeling_depressed_label = 0x7f120664;

  public static final int survey_feeling_distressed_or_angry_label = 0x7f120665;

  public static final int survey_feeling_nervous_label = 0x7f120666;

  public static final int survey_gender_female = 0x7f120667;

  public static final int survey_gender_label = 0x7f120668;

  public static final int survey_gender_male = 0x7f120669;

  public static final int survey_hdl_label = 0x7f12066a;

  public static final int survey_health_examination_label = 0x7f12066b;

  public static final int survey_height_label = 0x7f12066c;

  /**
   * survey_item_level_1 to _5 hold 0x7f12066d to 0x7f120671 with nothing between them.
   * Single-digit suffixes sort numerically, so level n is the _1 ID plus n minus 1 while no level
   * above 9 exists.
   */
  public static final int survey_item_level_1 = 0x7f12066d;

  public static final int survey_item_level_2 = 0x7f12066e;

  public static final int survey_item_level_3 = 0x7f12066f;

  public static final int survey_item_level_4 = 0x7f120670;

  public static final int survey_item_level_5 = 0x7f120671;

  public static final int survey_ldl_label = 0x7f120672;

  public static final int survey_muscles_soreand_work_over_load_label = 0x7f120673;

  public static final int survey_name_desc_text = 0x7f120674;

  public static final int survey_name_edit_hint = 0x7f120675;

  public static final int survey_name_label = 0x7f120676;

  public static final int survey_necessary_item = 0x7f120677;

  public static final int survey_next_btn_toast = 0x7f120678;

  public static final int survey_skip_dialog_message = 0x7f120679;

  public static final int survey_skip_text = 0x7f12067a;

  /**
   * survey_smoking_label, survey_smoking_no and survey_smoking_yes are adjacent, label first, so
   * no comes before yes.
   */
  public static final int survey_smoking_label = 0x7f12067b;

  public static final int survey_smoking_no = 0x7f12067c;

  public static final int survey_smoking_yes = 0x7f12067d;

  public static final int survey_taking_high_blood_pressure_drugs_label = 0x7f12067e;

  public static final int survey_title_text = 0x7f12067f;

  public static final int survey_totalcholesterol_label = 0x7f120680;

  public static final int survey_triacylglycerol_label = 0x7f120681;

  public static final int survey_waistcircum_label = 0x7f120682;

  public static final int survey_weight_label = 0x7f120683;

  /**
   * The sync_fitness_ entries group data_ outcomes. fail, fail_from_google_fit and
   * fail_with_same_record precede notfound, and success precedes success_with_same_record.
   * sync_device_data_btn_text starts the block.
   */
  public static final int sync_device_data_btn_text = 0x7f120684;

  public static final int sync_fitness_again = 0x7f120685;

  public static final int sync_fitness_data_fail = 0x7f120686;

  public static final int sync_fitness_data_fail_from_google_fit = 0x7f120687;

  public static final int sync_fitness_data_fail_with_same_record = 0x7f120688;

  public static final int sync_fitness_data_notfound = 0x7f120689;

  public static final int sync_fitness_data_success = 0x7f12068a;

  public static final int sync_fitness_data_success_with_same_record = 0x7f12068b;

  public static final int sync_fitness_dialog_message = 0x7f12068c;

  public static final int sync_fitness_permission_fail = 0x7f12068d;

  /**
   * temperature_type is the bare name. Each of axillary, ear and forehead is followed by its _eng
   * form, so a site's two labels are always adjacent, as with 0x7f12068f and 0x7f120690 for
   * axillary.
   */
  public static final int temperature_type = 0x7f12068e;

  public static final int temperature_type_axillary = 0x7f12068f;

  public static final int temperature_type_axillary_eng = 0x7f120690;

  public static final int temperature_type_ear = 0x7f120691;

  public static final int temperature_type_ear_eng = 0x7f120692;

  public static final int temperature_type_forehead = 0x7f120693;

  public static final int temperature_type_forehead_eng = 0x7f120694;

  /**
   * The text_ entries pair most measure names with a _unit form that directly follows. Extra unit
   * forms get numbers: text_heartbeat_unit2, text_height_unit2, text_weight_unit2. text_steps2 and
   * its _unit sort between text_steps and text_steps_unit because '2' is lower than '_'.
   */
  public static final int text_bloodpressure = 0x7f120695;

  public static final int text_bloodpressure_unit = 0x7f120696;

  public static final int text_bmi = 0x7f120697;

  public static final int text_bmi_unit = 0x7f120698;

  public static final int text_breath = 0x7f120699;

  public static final int text_breath_unit = 0x7f12069a;

  public static final int text_calorie = 0x7f12069b;

  public static final int text_calorie_unit = 0x7f12069c;

  public static final int text_centimeter_unit = 0x7f12069d;

  /**
   * text_default_mima_message and text_default_mima_proceed use the name segment as written. They
   * are two IDs, 0x7f12069e and 0x7f12069f.
   */
  public static final int text_default_mima_message = 0x7f12069e;

  public static final int text_default_mima_proceed = 0x7f12069f;

  public static final int text_delete_all = 0x7f1206a0;

  public static final int text_diastolic = 0x7f1206a1;

  /**
   * text_field_not_require, text_field_optional and text_field_require are three separate entries
   * in name order.
   */
  public static final int text_field_not_require = 0x7f1206a2;

  public static final int text_field_optional = 0x7f1206a3;

  public static final int text_field_require = 0x7f1206a4;

  public static final int text_finish = 0x7f1206a5;

  public static final int text_glucose = 0x7f1206a6;

  public static final int text_glucose_after = 0x7f1206a7;

  public static final int text_glucose_before = 0x7f1206a8;

  public static final int text_glucose_unit = 0x7f1206a9;

  public static final int text_hb = 0x7f1206aa;

  public static final int text_hb_unit = 0x7f1206ab;

  public static final int text_hct = 0x7f1206ac;

  public static final int text_hct_unit = 0x7f1206ad;

  public static final int text_heartbeat = 0x7f1206ae;

  public static final int text_heartbeat_unit = 0x7f1206af;

  public static final int text_heartbeat_unit2 = 0x7f1206b0;

  public static final int text_height = 0x7f1206b1;

  public static final int text_height_unit = 0x7f1206b2;

  public static final int text_height_unit2 = 0x7f1206b3;

  public static final int text_keto = 0x7f1206b4;

  public static final int text_keto_unit = 0x7f1206b5;

  public static final int text_none_input = 0x7f1206b6;

  public static final int text_note = 0x7f1206b7;

  public static final int text_pulse = 0x7f1206b8;

  public static final int text_pulse_unit = 0x7f1206b9;

  public static final int text_read_all = 0x7f1206ba;

  public static final int text_send = 0x7f1206bb;

  public static final int text_sobriety = 0x7f1206bc;

  public static final int text_sobriety_unit = 0x7f1206bd;

  public static final int text_spo2 = 0x7f1206be;

  public static final int text_spo2_unit = 0x7f1206bf;

  public static final int text_steps = 0x7f1206c0;

  public static final int text_steps2 = 0x7f1206c1;

  public static final int text_steps2_unit = 0x7f1206c2;

  public static final int text_steps_unit = 0x7f1206c3;

  public static final int text_steps_unit2 = 0x7f1206c4;

  public static final int text_systolic = 0x7f1206c5;

  public static final int text_tc = 0x7f1206c6;

  public static final int text_tc_unit = 0x7f1206c7;

  public static final int text_temperature = 0x7f1206c8;

  public static final int text_temperature_unit = 0x7f1206c9;

  public static final int text_time = 0x7f1206ca;

  public static final int text_timeslot = 0x7f1206cb;

  public static final int text_urine = 0x7f1206cc;

  public static final int text_urine_unit = 0x7f1206cd;

  /**
   * The text_version_ entries run next_time, notification_message and message2, notification_title
   * and title2, proceed.
   */
  public static final int text_version_next_time = 0x7f1206ce;

  public static final int text_version_notification_message = 0x7f1206cf;

  public static final int text_version_notification_message2 = 0x7f1206d0;

  public static final int text_version_notification_title = 0x7f1206d1;

  public static final int text_version_notification_title2 = 0x7f1206d2;

  public static final int text_version_proceed = 0x7f1206d3;

  public static final int text_weight = 0x7f1206d4;

  public static final int text_weight_unit = 0x7f1206d5;

  public static final int text_weight_unit2 = 0x7f1206d6;

  /**
   * thursday is 0x7f1206d7. See friday for the spread of weekday IDs.
   */
  public static final int thursday = 0x7f1206d7;

  /**
   * The tips_ entries, title_settings_dialog and the toast_ entries sit between thursday and
   * tuesday by spelling.
   */
  public static final int tips_add_new_record_loading = 0x7f1206d8;

  public static final int tips_add_new_record_recognition_loading = 0x7f1206d9;

  public static final int tips_dialog_loading = 0x7f1206da;

  public static final int title_settings_dialog = 0x7f1206db;

  public static final int toast_already_show_addrecode = 0x7f1206dc;

  public static final int toast_modify_nickname_fail = 0x7f1206dd;

  public static final int toast_modify_nickname_ok = 0x7f1206de;

  /**
   * tuesday is 0x7f1206df. See friday for the spread of weekday IDs.
   */
  public static final int tuesday = 0x7f1206df;

  /**
   * Each webpage_url_ field holds the ID of a string resource. Whatever address it names is read
   * through the resource lookup, not from this class.
   */
  public static final int webpage_url_forget_account = 0x7f1206e0;

  public static final int webpage_url_forget_password = 0x7f1206e1;

  public static final int webpage_url_phr_home = 0x7f1206e2;

  public static final int webpage_url_privacy_clause = 0x7f1206e3;

  /**
   * wednesday is 0x7f1206e4. See friday for the spread of weekday IDs.
   */
  public static final int wednesday = 0x7f1206e4;

  /**
   * The zone_ entries run health_helper, my_setting, other, profile, value_added_service.
   */
  public static final int zone_health_helper = 0x7f1206e5;

  public static final int zone_my_setting = 0x7f1206e6;

  public static final int zone_other = 0x7f1206e7;

  public static final int zone_profile = 0x7f1206e8;

  public static final int zone_value_added_service = 0x7f1206e9;

  /**
   * The zxing_ entries close the class. zxing_msg_default_status holds 0x7f1206ed, the highest ID
   * here, though com_google_firebase_crashlytics_mapping_file_id shows that the last field is not
   * a safe way to find the highest value.
   */
  public static final int zxing_app_name = 0x7f1206ea;

  public static final int zxing_button_ok = 0x7f1206eb;

  public static final int zxing_msg_camera_framework_bug = 0x7f1206ec;

  public static final int zxing_msg_default_status = 0x7f1206ed;

  /**
   * The private constructor keeps the class from being instantiated. All access goes through the
   * static fields, and since the class is final it cannot be subclassed to add instances either.
   */
  private R$string() {}
}
