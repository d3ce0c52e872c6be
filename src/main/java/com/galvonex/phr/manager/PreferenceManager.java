/*
 * Stores app settings and small cached lists in one private SharedPreferences file, exposed as
 * typed getters and setters through a lazily created shared instance. Simple values use fixed key
 * constants, with a default returned for a missing key. List values are stored as Gson JSON
 * strings and parsed again on every read. The friends-remind helpers read, change and rewrite the
 * whole MeasurementSettings list, matched by family id in each entry's name, and they log and
 * report exceptions rather than throw them. clearPreferences wipes the file but carries over the
 * login-page flag and the last login type.
 */
package com.galvonex.phr.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;

import app.family.MeasurementSettings;

import com.galvonex.app.phr.fragment.management.monitor.MyCardData;
import com.galvonex.phr.BaseApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import config.AppConfig;

public class PreferenceManager {
    private static PreferenceManager instance;
    private Context context;
    /**
     * Opened once in the constructor. Every getter and setter goes through this object, so an edit
     * is visible in memory to the next read even before it reaches disk.
     */
    SharedPreferences sharedPreferences;

    /**
     * BaseApplication.getAppContext() must already be available at the first getInstance() call,
     * because the preferences file is opened here.
     */
    private PreferenceManager() {
        this.context = BaseApplication.getAppContext();
        sharedPreferences = this.context.getSharedPreferences("com.galvonex.app.phr", Context.MODE_PRIVATE);
    }

    public synchronized static PreferenceManager getInstance() {
        if (null == instance) {
            instance = new PreferenceManager();
        }
        return instance;
    }

    /**
     * Selects which tip flag isTipsShown and setTipsShown use; SHARE is its only constant.
     */
    public enum TIPS_MODE {
        SHARE
    }

    /**
     * These strings are the keys saved on the device. Changing one leaves any value stored under
     * the old key unread.
     */
    private static final String PREF_APP_LATEST_VERSION = "pref_app_latest_version";
    private static final String PREF_APP_MINIMUM_VERSION = "pref_app_minimum_version";
    private static final String PREF_AUTH_CONSENT_NOT_TO_SHOW = "pref_auth_consent_not_to_show";
    private static final String PREF_CHT_LOGIN_PAGE = "pref_cht_login_page";
    private static final String PREF_EPIDEMIC_AUTH_IS_SKIP = "pref_epidemic_auth_is_skip";
    private static final String PREF_EPIDEMIC_UTOKEN = "pref_epidemic_utoken";
    private static final String PREF_EPIDEMIC_UUID = "pref_epidemic_uuid";
    private static final String PREF_FRIENDS_REMIND_DATA_LIST = "pref_friends_remind_data_list";
    private static final String PREF_FRIENDS_REMIND_HINT_NOT_TO_SHOW = "pref_friends_remind_hint_not_to_show";
    private static final String PREF_HAS_UNDERSTAND_HOW_TO_TAKE_SHOT_AND_UPLOAD = "pref_has_understand_how_to_take_shot_and_upload";
    private static final String PREF_HEALTH_BANK_PRIVACY_AGREE = "pref_health_bank_privacy_agree";
    private static final String PREF_IS_FINISHED_EHS_AUTH_PAGE = "pref_is_finished_ehs_auth_page";
    private static final String PREF_LAST_UPDATE_HEALTH_BANK_DATE = "pref_last_update_health_bank_date";
    private static final String PREF_LAST_LOGIN_TYPE = "pref_last_login_type";
    private static final String PREF_LAST_OPEN_DASHBOARD_SUB_TAB = "pref_last_open_dashboard_sub_tab";
    private static final String PREF_LAST_OPEN_EDUCATION_SUB_TAB = "pref_last_open_education_sub_tab";
    private static final String PREF_LAST_OPEN_MAIN_TAB = "pref_last_open_main_tab";
    private static final String PREF_LAST_OPEN_MANAGE_SUB_TAB = "pref_last_open_manage_sub_tab";
    private static final String PREF_LAST_SYNC_GOOGLE_FIT_RECORD = "pref_last_sync_google_fit_record";
    private static final String PREF_MQTT_TIMEOUT = "pref_mqtt_timeout";
    private static final String PREF_MY_CARD_DATA_SHOW_LIST = "pref_my_card_data_show_list";
    private static final String PREF_NAVIGATION_PAGE_LAUNCHED = "pref_navigation_page_launched";
    private static final String PREF_NOTIFICATION_BODY = "pref_notification_body";
    private static final String PREF_NOTIFICATION_TITLE = "pref_notification_title";
    private static final String PREF_NOTIFICATION_URL = "pref_notification_url";
    private static final String PREF_SET_PUSH_REGISTRATION_STATUS = "pref_set_push_registration_status";

    private static final String PREF_TIPS_SHARED_SHOWN = "pref_tips_shared_shown";
    private static final String PREF_MY_CARD_DATA_LIST = "pref_my_card_data_list";


    public String getAppLatestVersion() {
        return sharedPreferences.getString(PREF_APP_LATEST_VERSION, "");
    }

    public void setLatestVersion(String appLatestVersion) {
        // apply() updates memory at once and writes to disk in the background. Setters that use
        // commit() write synchronously instead, and their boolean result is ignored.
        sharedPreferences.edit().putString(PREF_APP_LATEST_VERSION, appLatestVersion).apply();
    }

    public String getAppMinimumVersion() {
        return sharedPreferences.getString(PREF_APP_MINIMUM_VERSION, "");
    }

    public void setMinimumVersion(String appMinimumVersion) {
        sharedPreferences.edit().putString(PREF_APP_MINIMUM_VERSION, appMinimumVersion).apply();
    }

    public boolean isAuthConsentNotToShow() {
        return sharedPreferences.getBoolean(PREF_AUTH_CONSENT_NOT_TO_SHOW, false);
    }

    public void setAuthConsentNotToShow(boolean authConsentNotToShow) {
        sharedPreferences.edit().putBoolean(PREF_AUTH_CONSENT_NOT_TO_SHOW, authConsentNotToShow).commit();
    }

    public boolean isChtLoginPage() {
        return sharedPreferences.getBoolean(PREF_CHT_LOGIN_PAGE, false);
    }

    public void setChtLoginPage(boolean chtLoginPage) {
        sharedPreferences.edit().putBoolean(PREF_CHT_LOGIN_PAGE, chtLoginPage).apply();
    }

    public void setEpidemicAuthSkip(boolean epidemicAuthSkip) {
        sharedPreferences.edit().putBoolean(PREF_EPIDEMIC_AUTH_IS_SKIP, epidemicAuthSkip).apply();
    }

    public String getEpidemicUtoken() {
        return sharedPreferences.getString(PREF_EPIDEMIC_UTOKEN, "");
    }

    public void setEpidemicUtoken(String epidemicUtoken) {
        sharedPreferences.edit().putString(PREF_EPIDEMIC_UTOKEN, epidemicUtoken).apply();
    }

    public String getEpidemicUuid() {
        return sharedPreferences.getString(PREF_EPIDEMIC_UUID, "");
    }

    public void setEpidemicUuid(String epidemicUuid) {
        sharedPreferences.edit().putString(PREF_EPIDEMIC_UUID, epidemicUuid).apply();
    }

    /**
     * A missing or empty value yields null, not an empty list, so callers must handle null.
     * Otherwise the JSON is parsed into a new ArrayList of MeasurementSettings on each call, so
     * changing the result does not change storage until it is saved.
     */
    public ArrayList getFriendsRemindList() {
        String saveArrStr = sharedPreferences.getString(PREF_FRIENDS_REMIND_DATA_LIST, "");
        if (StringUtils.isEmpty(saveArrStr)) {
            return null;
        } else {
            Type type = new TypeToken<ArrayList<MeasurementSettings>>() {
            }.getType();
            return new Gson().fromJson(saveArrStr, type);
        }
    }

    public void saveFriendsRemindList(ArrayList<MeasurementSettings> list) {
        // Serialises the whole list. Passing null stores the JSON text "null", which
        // getFriendsRemindList then reads back as null.
        sharedPreferences.edit().putString(PREF_FRIENDS_REMIND_DATA_LIST, new Gson().toJson(list)).commit();
    }

    public void setFriendsRemindHintNotToShow(boolean friendsRemindHintNotToShow) {
        sharedPreferences.edit().putBoolean(PREF_FRIENDS_REMIND_HINT_NOT_TO_SHOW, friendsRemindHintNotToShow).commit();
    }

    public boolean isFriendsRemindHintNotToShow() {
        return sharedPreferences.getBoolean(PREF_FRIENDS_REMIND_HINT_NOT_TO_SHOW, false);
    }

    public void setHasUnderstoodShotUpload(boolean hasUnderstoodShotUpload) {
        sharedPreferences.edit().putBoolean(PREF_HAS_UNDERSTAND_HOW_TO_TAKE_SHOT_AND_UPLOAD, hasUnderstoodShotUpload).commit();
    }

    public boolean hasUnderstoodShotUpload() {
        return sharedPreferences.getBoolean(PREF_HAS_UNDERSTAND_HOW_TO_TAKE_SHOT_AND_UPLOAD, false);
    }

    public void setHealthBankPrivacyAgree(boolean agree) {
        sharedPreferences.edit().putBoolean(PREF_HEALTH_BANK_PRIVACY_AGREE, agree).commit();
    }

    public void setEhsAuthPageFinished(boolean authPageFinished) {
        sharedPreferences.edit().putBoolean(PREF_IS_FINISHED_EHS_AUTH_PAGE, authPageFinished).apply();
    }

    public boolean isEhsAuthPageFinished() {
        return sharedPreferences.getBoolean(PREF_IS_FINISHED_EHS_AUTH_PAGE, true); // default: true
    }

    public String getLastUpdateHealthBankDate() {
        return sharedPreferences.getString(PREF_LAST_UPDATE_HEALTH_BANK_DATE, "");
    }

    public String getLastLoginType() {
        return sharedPreferences.getString(PREF_LAST_LOGIN_TYPE, "");
    }

    public void setLastLoginType(String lastLoginType) {
        sharedPreferences.edit().putString(PREF_LAST_LOGIN_TYPE, lastLoginType).apply();
    }

    public int getLastDashboardSubTab() {
        return sharedPreferences.getInt(PREF_LAST_OPEN_DASHBOARD_SUB_TAB, 0);
    }

    public void setLastDashboardSubTab(int lastDashboardSubTab) {
        sharedPreferences.edit().putInt(PREF_LAST_OPEN_DASHBOARD_SUB_TAB, lastDashboardSubTab).commit();
    }

    public int getLastEducationSubTab() {
        return sharedPreferences.getInt(PREF_LAST_OPEN_EDUCATION_SUB_TAB, 0);
    }

    public void setLastEducationSubTab(int lastEducationSubTab) {
        sharedPreferences.edit().putInt(PREF_LAST_OPEN_EDUCATION_SUB_TAB, lastEducationSubTab).commit();
    }

    public int getLastMainTab() {
        // A stored 5 is returned as 1, while values from 3 down, including negatives, are returned
        // unchanged. A missing key also gives 1.
        int tab = sharedPreferences.getInt(PREF_LAST_OPEN_MAIN_TAB, 1);
        if (tab > 3) { // 超出範圍時回到預設分頁
            tab = 1;
        }
        return tab;
    }

    public void setLastMainTab(int lastMainTab) {
        sharedPreferences.edit().putInt(PREF_LAST_OPEN_MAIN_TAB, lastMainTab).commit();
    }

    public int getLastManageSubTab() {
        // A stored 3 is returned as 0, values up to 2 pass through unchanged, and a missing key
        // gives 0.
        int tab = sharedPreferences.getInt(PREF_LAST_OPEN_MANAGE_SUB_TAB, 0);
        if (tab > 2) { // 超出範圍時回到預設分頁
            tab = 0;
        }
        return tab;
    }

    public void setLastManageSubTab(int lastManageSubTab) {
        sharedPreferences.edit().putInt(PREF_LAST_OPEN_MANAGE_SUB_TAB, lastManageSubTab).commit();
    }

    public long getLastGoogleFitSyncTime(String subFix) {
        // The key is the constant with subFix appended, so each suffix keeps its own time; for
        // example, subFix "Steps" reads "pref_last_sync_google_fit_recordSteps". A suffix never
        // set returns 0.
        return sharedPreferences.getLong(PREF_LAST_SYNC_GOOGLE_FIT_RECORD + subFix, 0);
    }

    public void setLastGoogleFitSyncTime(String subFix, long lastGoogleFitSyncTime) {
        sharedPreferences.edit().putLong(PREF_LAST_SYNC_GOOGLE_FIT_RECORD + subFix, lastGoogleFitSyncTime).commit();
    }

    public String getMqttTimeout() {
        return sharedPreferences.getString(PREF_MQTT_TIMEOUT, "");
    }

    public void setMqttTimeout(String mqttTimeout) {
        sharedPreferences.edit().putString(PREF_MQTT_TIMEOUT, mqttTimeout).apply();
    }

    /**
     * Same JSON-list handling as getFriendsRemindList, but for MyCardData under its own key.
     * getMyCardDataList uses a different key, so the two lists are stored independently.
     */
    public ArrayList getMyCardDataShowList() {
        String saveArrStr = sharedPreferences.getString(PREF_MY_CARD_DATA_SHOW_LIST, "");
        if (StringUtils.isEmpty(saveArrStr)) {
            return null;
        } else {
            Type type = new TypeToken<ArrayList<MyCardData>>() {
            }.getType();
            return new Gson().fromJson(saveArrStr, type);
        }
    }

    public void setMyCardDataShowList(ArrayList<MyCardData> myCardDataShowList) {
        sharedPreferences.edit().putString(PREF_MY_CARD_DATA_SHOW_LIST, new Gson().toJson(myCardDataShowList)).commit();
    }

    public boolean isNavigationPageLaunched() {
        return sharedPreferences.getBoolean(PREF_NAVIGATION_PAGE_LAUNCHED, false);
    }

    public void setNavigationPageLaunched(boolean navigationPageLaunched) {
        sharedPreferences.edit().putBoolean(PREF_NAVIGATION_PAGE_LAUNCHED, navigationPageLaunched).commit();
    }

    public String getNotificationBody() {
        return sharedPreferences.getString(PREF_NOTIFICATION_BODY, "");
    }

    public void setNotificationBody(String notificationBody) {
        sharedPreferences.edit().putString(PREF_NOTIFICATION_BODY, notificationBody).commit();
    }

    public String getNotificationTitle() {
        return sharedPreferences.getString(PREF_NOTIFICATION_TITLE, "");
    }

    public void setNotificationTitle(String notificationTitle) {
        sharedPreferences.edit().putString(PREF_NOTIFICATION_TITLE, notificationTitle).commit();
    }

    public String getNotificationUrl() {
        return sharedPreferences.getString(PREF_NOTIFICATION_URL, "");
    }

    public void setNotificationUrl(String notificationUrl) {
        sharedPreferences.edit().putString(PREF_NOTIFICATION_URL, notificationUrl).commit();
    }

    public boolean isPushRegistered() {
        return sharedPreferences.getBoolean(PREF_SET_PUSH_REGISTRATION_STATUS, false);
    }

    public void setPushRegistrationStatus(boolean pushRegistrationStatus) {
        sharedPreferences.edit().putBoolean(PREF_SET_PUSH_REGISTRATION_STATUS, pushRegistrationStatus).apply();
    }

    public boolean isTipsShown(TIPS_MODE mode) {
        // When tips are turned off in AppConfig, every tip reports as already shown and the stored
        // flag is not read.
        if (!AppConfig.showTips) {
            return true;

        }
        String key;

        switch (mode) {
            case SHARE: {
                key = PREF_TIPS_SHARED_SHOWN;
                break;
            }
            default: {
                key = "";
                break;
            }
        }
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Unlike isTipsShown, this writes the flag whatever AppConfig.showTips is.
     */
    public void setTipsShown(TIPS_MODE mode, boolean shown) {
        String key;
        switch (mode) {
            case SHARE:
                key = PREF_TIPS_SHARED_SHOWN;
                break;
            default:
                key = "";
                break;
        }
        sharedPreferences.edit().putBoolean(key, shown).commit();
    }

    public ArrayList getMyCardDataList() {
        String saveArrStr = sharedPreferences.getString(PREF_MY_CARD_DATA_LIST, "");
        if (StringUtils.isEmpty(saveArrStr)) {
            return null;
        } else {
            Type type = new TypeToken<ArrayList<MyCardData>>() {
            }.getType();
            return new Gson().fromJson(saveArrStr, type);
        }
    }

    public void setMyCardDataList(ArrayList<MyCardData> myCardDataList) {
        sharedPreferences.edit().putString(PREF_MY_CARD_DATA_LIST, new Gson().toJson(myCardDataList)).commit();
    }


    public void clearPreferences() {
        // The carried-over values are read before the clear, because afterwards their getters
        // would return only defaults.
        boolean chtLoginPage = isChtLoginPage();
        String lastLoginType = getLastLoginType();
        sharedPreferences.edit().clear().apply();
        // These writes run after the clear on the same SharedPreferences, so they survive it. The
        // navigation page is marked as launched even if it was not before.
        setNavigationPageLaunched(true);
        setChtLoginPage(chtLoginPage);
        setLastLoginType(lastLoginType);
    }


    public void deleteFamilyRemind(String familyId) {
        try {
            // Only the first entry whose name equals familyId is removed; any later duplicates
            // stay.
            ArrayList<MeasurementSettings> tmpArr = getInstance().getFriendsRemindList();
            if (null != tmpArr && 0 < tmpArr.size()) {
                for (int i = 0; i < tmpArr.size(); i++) {
                    if (StringUtils.equals(familyId, tmpArr.get(i).getName())) {
                        tmpArr.remove(i);
                        break;
                    }
                }
            }
            // The list is written back even when nothing matched. A null list is stored as JSON
            // "null".
            saveFriendsRemindList(tmpArr);
        } catch (Exception e) {
            // Any exception, such as a Gson parse failure, is logged and sent to Crashlytics; if
            // it happens before the save, the stored list is left unchanged.
            Log.e("###", "deleteFamilyIdInFriendsRemind: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void updateFriendsRemindStatus(String familyId, String str) {
        // A null or empty familyId or kind string returns without touching storage.
        if (StringUtils.isEmpty(familyId) || StringUtils.isEmpty(str)) {
            return;
        }
        try {
            ArrayList<MeasurementSettings> remindArr = getInstance().getFriendsRemindList();
            if (null != remindArr && 0 < remindArr.size()) {
                MeasurementSettings tmpData = null;
                // The search runs from the end, so when several entries share the name, the last
                // one is updated. It is removed and re-added at the end with kind str enabled and
                // its timestamp set to now, which also makes it count as dated today.
                for (int i = remindArr.size() - 1; i >= 0; i--) {
                    if (StringUtils.equals(familyId, remindArr.get(i).getName())) {
                        tmpData = remindArr.get(i);
                        remindArr.remove(i);
                        break;
                    }
                }
                if (null != tmpData) {
                    tmpData.setEnabled(str, true);
                    tmpData.setTimestamp(System.currentTimeMillis());
                    remindArr.add(tmpData);
                }
                // Saved whenever the list was non-empty, even if no entry matched.
                saveFriendsRemindList(remindArr);
            }
        } catch (Exception e) {
            Log.e("###", "saveFriendsRemindStatus: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Entries not dated today are skipped, and the result stays false unless a matching entry
     * dated today is found.
     */
    public boolean checkFamilyRemindStatus(String familyId, String kind) {
        boolean result = false;
        try {
            ArrayList<MeasurementSettings> friendsRemindList = getInstance().getFriendsRemindList();
            if (null != friendsRemindList) {
                for (int i = 0; i < friendsRemindList.size(); i++) {
                    // DateUtils.isToday compares the millisecond timestamp with the current day in
                    // the device's time zone.
                    if (!DateUtils.isToday(friendsRemindList.get(i).getTimestamp())) {
                        continue;
                    }
                    // The first today-dated entry with this name decides the result through
                    // isEnabled(kind); later entries with the same name are not checked.
                    if (StringUtils.equals(friendsRemindList.get(i).getName(), familyId)) {
                        result = friendsRemindList.get(i).isEnabled(kind);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("###", "checkFamilyRemindStatus: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    public ArrayList getFriendsRemindToday() {
        ArrayList<MeasurementSettings> remindArr = new ArrayList<>();
        try {
            // This replaces the empty list created above, so the method returns null when nothing
            // is stored or the stored JSON is "null".
            remindArr = getInstance().getFriendsRemindList();
            if (null != remindArr && 0 < remindArr.size()) {
                // Iterating backwards means removing an entry does not shift the index of entries
                // still to be checked.
                for (int i = remindArr.size() - 1; i >= 0; i--) {
                    if (!DateUtils.isToday(remindArr.get(i).getTimestamp())) {
                        remindArr.remove(i);
                    }
                }
            }
            // The pruned list overwrites storage, so entries from earlier days are deleted for
            // good, not just left out of this result. With three stored entries of which one is
            // dated today, one entry is returned and one remains stored.
            saveFriendsRemindList(remindArr);
        } catch (Exception e) {
            Log.e("###", "checkFriendsRemindNotToday: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return remindArr;
    }

    public void addFriendsRemindEntry(List friendsStatusList, String familyId) {
        try {
            // An entry is added only when familyId is non-empty, no entry of any date already has
            // that name, and friendsStatusList is non-null and non-empty.
            if (StringUtils.isNotEmpty(familyId) && !getInstance().containsFamilyRemind(familyId)) {
                if (null != friendsStatusList && friendsStatusList.size() > 0) {
                    // The new entry holds only the family id as its name and the current time;
                    // kinds can be enabled afterwards with updateFriendsRemindStatus.
                    MeasurementSettings remindData = new MeasurementSettings();
                    remindData.setTimestamp(System.currentTimeMillis());
                    remindData.setName(familyId);

                    ArrayList<MeasurementSettings> tmpArr = getInstance().getFriendsRemindList();
                    // No stored list yet, so a new one is started and the first entry can be
                    // saved.
                    if (null == tmpArr) {
                        tmpArr = new ArrayList<>();
                    }
                    tmpArr.add(remindData);
                    saveFriendsRemindList(tmpArr);
                }
            }
        } catch (Exception e) {
            Log.e("###", "prepareFriendsRemindDataList: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public boolean containsFamilyRemind(String familyId) {
        boolean result = false;
        try {
            // Matches entries of any date, unlike checkFamilyRemindStatus, which looks only at
            // entries dated today.
            ArrayList<MeasurementSettings> friendsRemindList = getInstance().getFriendsRemindList();
            if (null != friendsRemindList && 0 < friendsRemindList.size()) {
                for (int i = 0; i < friendsRemindList.size(); i++) {
                    if (StringUtils.equals(familyId, friendsRemindList.get(i).getName())) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("###", "findFamilyIdInFriendsRemind: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    public void resetLastTabs() {
        // Writes the values the getters use as defaults, main tab 1 and manage sub tab 0; each
        // write is a separate synchronous commit.
        sharedPreferences.edit().putInt(PREF_LAST_OPEN_MAIN_TAB, 1).commit();
        sharedPreferences.edit().putInt(PREF_LAST_OPEN_MANAGE_SUB_TAB, 0).commit();
    }
}
