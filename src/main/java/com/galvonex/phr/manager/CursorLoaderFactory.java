/*
 * Builds androidx CursorLoaders that query HealthCloudDBProvider content URIs, one create method
 * per table or filter combination. A single shared instance comes from getInstance(), and
 * setContext must be called before any create method because every loader is built with that
 * stored context. Many loaders bind the current BaseApplication.getToken() value to a userId
 * placeholder, while others filter only by the caller's arguments or return every row. Every
 * loader is given the same one-second update throttle before it is returned.
 */
package com.galvonex.phr.manager;

import android.content.Context;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.db.HealthCloudDBProvider;

import org.apache.commons.lang3.StringUtils;

public class CursorLoaderFactory {

    /**
     * Created lazily by getInstance() and then reused for the life of the process.
     */
    private static CursorLoaderFactory instance;
    /**
     * Each loader receives whatever this holds when it is built, so a later setContext call
     * affects only loaders created afterwards.
     */
    private Context context;

    private CursorLoaderFactory() {
    }

    /**
     * The class lock covers both the null check and the creation, so concurrent first calls still
     * yield one instance.
     */
    public static synchronized CursorLoaderFactory getInstance() {
        if (instance == null) {
            instance = new CursorLoaderFactory();
        }
        return instance;
    }

    /**
     * Must run before any create method, since each one passes this field straight to the
     * CursorLoader constructor.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    // 授權封閉圈
    public Loader createAuthorizationLoader() {
        // "Distinct Rcode" leads the projection, so the query returns distinct rows across all
        // six columns.
        String[] projection = new String[]{
                "Distinct Rcode",
                "dataType",
                "familyId",
                "family_Satate",
                "nickName",
                "family_CreateDate"
        };
        // The single value fills the userId placeholder, so only rows stored for the current token
        // are returned.
        String[] selectionArgs = {
                BaseApplication.getToken()
        };

        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_Authorization,
                projection,
                "userId = ?",
                selectionArgs,
                "familyId ASC");
        // After a content change the loader waits at least 1000 ms between reloads, so a burst of
        // provider notifications produces at most one new cursor per second. Every loader in this
        // class uses the same throttle.
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // BPV資料
    public Loader createHealthCoreBpvLoader(String startDate, String endDate) {

        // The order must follow the placeholders: token, startDate, endDate. Both dates are
        // compared for equality with start_date and end_date, so only rows stored for exactly that
        // period match, not rows that fall inside it.
        String[] selectionArgs = {
                BaseApplication.getToken(),
                startDate,
                endDate
        };

        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_HealthCoreBPV,
                null, // Return all columns
                "userId = ? AND start_date = ? AND end_date = ? ",
                selectionArgs,
                "timestamp ASC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // PPGE資料
    public Loader createHealthCorePpgeLoader(String startDate, String endDate) {

        // Same binding as the BPV loader, but against the PPGE URI: exact start_date and end_date
        // match for the current token.
        String[] selectionArgs = {
                BaseApplication.getToken(),
                startDate,
                endDate
        };

        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_HealthCorePPGE,
                null, // Return all columns
                "userId = ? AND start_date = ? AND end_date = ? ",
                selectionArgs,
                "timestamp ASC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // 家人授權
    public Loader createFamilyAuthorizationLoader(boolean isFamilyList, String nickName) {

        String dataType = isFamilyList == true ? "Family" : "Main";

        String selection = "userId = ? AND dataType = ? ";
        String[] selectionArgs = null;

        // A null or empty nickName adds no name filter and uses two arguments. Otherwise the name
        // is wrapped in % for a substring match, so "abc" becomes "%abc%" and matches a nickName
        // of "xabcx". Each branch builds its own array because the argument count must equal the
        // number of ? in selection.
        if (nickName != null && nickName.length() > 0) {
            nickName = "%" + nickName + "%";
            selection += " AND nickName like ?";
            selectionArgs = new String[]{
                    BaseApplication.getToken(),
                    dataType, nickName
            };
        } else {
            selectionArgs = new String[]{
                    BaseApplication.getToken(),
                    dataType
            };
        }

        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_Authorization,
                null, // Return all columns
                selection,
                selectionArgs,
                "familyId ASC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // 授權醫療
    public Loader createAuthorizationHospitalLoader() {

        String[] selectionArgs = {
                BaseApplication.getToken(),
        };

        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_AuthorizationHospital,
                null, // Return all columns
                "userId = ?",
                selectionArgs,
                "hospitalId ASC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // 醫療院所
    public Loader createInstitutionLoader() {
        String token = BaseApplication.getToken();
        // No selection, arguments or sort order are passed, so which rows come back and in what
        // order is left to the provider for this URI.
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_InstitutionGroupByArea,
                null,
                null,
                null,
                null
        );
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // 健康存摺
    public Loader createPhrInfoLoader() {
        String[] selectionArgs = {
                BaseApplication.getToken()
        };

        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_PHRInfo,
                null, // Return all columns
                "userId = ?",
                selectionArgs,
                "genTime DESC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // 最新健康存摺
    public Loader createLatestPhrDataLoader() {
        String[] selectionArgs = {
                BaseApplication.getToken()
        };

        // Same token filter as createPhrInfoLoader, but over the latest-data URI and ordered by
        // TimeStamp descending instead of genTime.
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_LatestPHRData,
                null, // Return all columns
                "userId = ? ",
                selectionArgs,
                "TimeStamp DESC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // 問題分類
    public Loader createQuestionCategoryLoader() {
        // Not filtered by token. Categories come back in dataId order, the same order
        // createQuestionLoader uses for the questions of one category.
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_QuestionCategory,
                null, // Return all columns
                null, // Return all rows
                null,
                "dataId ASC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }


    // 健康存摺資料
    public Loader createPhrDataLoader(String userId, String phrType, String startTime, String endTime) {

        // Returns null instead of a loader when any of the four arguments is null, so callers must
        // check the result before using it.
        if (userId == null || phrType == null || startTime == null || endTime == null) {

            return null;
        }

        // Binding order: the token goes to userId, the userId argument to AccessPHRName, phrType
        // to Tag, endTime to the upper TimeStamp bound and startTime to the lower one. Both bounds
        // are inclusive, so a row whose TimeStamp equals startTime or endTime is returned.
        String[] selectionArgs = {
                BaseApplication.getToken(),
                userId,
                phrType,
                endTime,
                startTime
        };

        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_PHRData,
                null, // Return all columns
                "userId = ? AND AccessPHRName = ? AND Tag = ? AND TimeStamp <= ? AND TimeStamp >= ? ",
                selectionArgs,
                "TimeStamp ASC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // 健康存摺獲得數量
    public Loader createPhrDataQuantityLoader(String phrType, String tag, String userId) {
        String selection = "";

        // Both arrays are built up front. The one passed to the constructor must be picked by the
        // same tag test as the selection, because the Steps selection has five placeholders and
        // the other has four.
        String[] selectionArgs = new String[]{
                BaseApplication.getToken(),
                phrType,
                tag,
                userId
        };

        // For tag "Steps" the two Tag placeholders bind "Steps" and "StepManual", so rows of
        // either tag are returned together. In both arrays the userId argument fills the
        // AccessPHRName placeholder.
        String[] selectionArgsFor72 = new String[]{
                BaseApplication.getToken(),
                phrType,
                tag,
                "StepManual",
                userId
        };

        // StringUtils.equals is null-safe, so a null tag takes the four-placeholder branch.
        if (StringUtils.equals(tag, "Steps")) {
            selection = "userId =? AND PHRType =? AND (Tag =? OR Tag =?) AND AccessPHRName =? ";
        } else {
            selection = "userId =? AND PHRType =? AND Tag =? AND AccessPHRName =? ";
        }


        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_PHRDataQuantity,
                null, // Return all columns
                selection,
                StringUtils.equals(tag, "Steps") ? selectionArgsFor72 : selectionArgs,
                "SortDate DESC ");
        cursorLoader.setUpdateThrottle(1000);

        return cursorLoader;
    }

    // 健康存摺資料(依類型)
    public Loader createPhrDataByTypeLoader(String userId, String phrType, String type, String startTime, String endTime) {

        // Same null handling as createPhrDataLoader: a null userId, phrType, startTime or endTime
        // yields a null loader, while type is bound as given.
        if (userId == null || phrType == null || startTime == null || endTime == null) {

            return null;
        }

        // Same binding as createPhrDataLoader, with type inserted for the Type column between Tag
        // and the two inclusive TimeStamp bounds.
        String[] selectionArgs = {
                BaseApplication.getToken(),
                userId,
                phrType,
                type,
                endTime,
                startTime
        };

        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_PHRData,
                null, // Return all columns
                "userId = ? AND AccessPHRName = ? AND Tag = ? AND Type = ? AND TimeStamp <= ? AND TimeStamp >= ? ",
                selectionArgs,
                "TimeStamp ASC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // 依分類查詢問題
    public Loader createQuestionLoader(String categoryId) {
        String categoryIdStr = categoryId;

        // Filtered only by categoryId. No token is bound, so every user gets the same result.
        String[] selectionArgs = {categoryIdStr};

        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_Question,
                null, // Return all columns
                "categoryId = ?",
                selectionArgs,
                "dataId ASC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // RSS
    public Loader createRssLoader() {
        // No user filter: every stored row is returned, ordered by pubDate descending.
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_RSS,
                null, // Return all columns
                null,
                null,
                "pubDate DESC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // AlertMessage
    public Loader createAlertMessageLoader() {
        String[] selectionArgs = {
                BaseApplication.getToken()
        };
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_AlertMessage,
                null, // Return all columns
                "userId = ?",
                selectionArgs,
                "message_send_time DESC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // PushMessage
    public Loader createPushMessageLoader() {
        String[] selectionArgs = {
                BaseApplication.getToken()
        };
        // Same shape as the alert-message loader (current token, newest send time first) but over
        // the push-message URI.
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_PushMessage,
                null, // Return all columns
                "userId = ?",
                selectionArgs,
                "message_send_time DESC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // PersonalBTDevice
    public Loader createPersonalBtDeviceLoader() {
        // The second value is bound to "btcode != ?", so rows whose btcode equals it are excluded.
        // Under SQL rules, rows with a NULL btcode are excluded too, because the comparison then
        // yields NULL rather than true.
        String[] selectionArgs = {
                BaseApplication.getToken(),
                ""
        };
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_PersonalBTDevice,
                null, // Return all columns
                "userId = ? AND btcode != ?",
                selectionArgs,
                "datalasttime ASC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // OutPatientInfo
    public Loader createOutPatientInfoLoader(String hospitalId) {
        String[] selectionArgs = {
                hospitalId
        };
        // Filtered only by hospitalId, with no token and no sort order, so the provider decides
        // the row order.
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_OutPatientInfo,
                null, // Return all columns
                "hospitalId = ? ",
                selectionArgs,null);
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // OutPatientList
    public Loader createOutPatientListLoader(String hospitalId) {
        String[] selectionArgs = {
                hospitalId
        };
        // The four out-patient list loaders share this URI and roomId order. They differ only in
        // which of hospitalId, depart and timeSlot they filter on, and each argument array follows
        // its placeholder order.
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_OutPatientList,
                null, // Return all columns
                "hospitalId = ? ",
                selectionArgs,
                "roomId ASC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // OutPatientList by Depart
    public Loader createOutPatientListByDepartLoader(String hospitalId, String depart) {
        String[] selectionArgs = {
                hospitalId,
                depart
        };
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_OutPatientList,
                null, // Return all columns
                "hospitalId = ? AND depart = ?",
                selectionArgs,
                "roomId ASC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // OutPatientList by Depart Slot
    public Loader createOutPatientListByDepartSlotLoader(String hospitalId, String depart, String timeSlot) {
        String[] selectionArgs = {
                hospitalId,
                depart,
                timeSlot
        };
        // The arguments are hospitalId, depart and timeSlot in that order, matching the three
        // placeholders. All three must match for a room to be listed.
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_OutPatientList,
                null, // Return all columns
                "hospitalId = ? AND depart = ? AND timeSlot = ? ",
                selectionArgs,
                "roomId ASC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // OutPatientList by Slot
    public Loader createOutPatientListBySlotLoader(String hospitalId, String timeSlot) {
        String[] selectionArgs = {
                hospitalId,
                timeSlot
        };
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_OutPatientList,
                null, // Return all columns
                "hospitalId = ? AND timeSlot = ?",
                selectionArgs,
                "roomId ASC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }


    // education_video
    public Loader createEducationVideoLoader(String programId, String episodeId) {
        String[] selectionArgs = {
                programId,
                episodeId
        };
        // The selection is null, so programId and then episodeId reach the provider only as
        // selection arguments. How they narrow the rows depends on the provider's handling of this
        // URI.
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_EducationVideo,
                null,
                null,
                selectionArgs,
                null);
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // search education_video
    public Loader createSearchEducationVideoLoader(String keyword) {
        String[] selectionArgs = {
                keyword
        };
        // As with the video loader, the keyword is passed only as a selection argument with no
        // selection, so the provider for this URI decides how it is matched.
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_SearchEducationVideo,
                null,
                null,
                selectionArgs,
                null);
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // education_leaflets
    public Loader createEducationLeafletLoader(String keyword) {
        String selection = null;
        String[] selectionArgs = null;
        // A null or empty keyword leaves both selection and arguments null, so every leaflet is
        // returned. Otherwise "abc" becomes "%abc%" and matches any title that contains it.
        if (keyword != null && keyword.length() > 0) {
            keyword = "%" + keyword + "%";
            selection = "title like ? ";
            selectionArgs = new String[]{keyword};
        }
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_EducationLeaflets,
                null,
                selection,
                selectionArgs,
                "publishDate DESC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // Landseed_user_product
    public Loader createLandseedProductLoader(String type, String status) {
        String selection = "";
        String[] selectionArgs = null;

        // status is dereferenced here, so it must not be null. The value "all" drops the status
        // filter and matches on type alone; any other value must equal the status column.
        if (status.equals("all")) {
            selection = "type = ? ";
            selectionArgs = new String[]{
                    type
            };
        } else {
            selection = "type = ? AND status = ? ";
            selectionArgs = new String[]{
                    type,
                    status
            };
        }

        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_LandseedUserProduct,
                null,
                selection,
                selectionArgs,
                null);
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // Landseed_user_calendar
    public Loader createLandseedCalendarLoader(String type, String year) {

        // The year is used as a prefix: a year value Y binds "Y%", matching every time value that
        // starts with Y.
        String selection = "type = ? AND time LIKE ? ";
        String[] selectionArgs = new String[]{
                type,
                year + "%"
        };

        String sortOrder = "time";
        // type "1" sorts by time ascending; any other type sorts by time descending. type must not
        // be null.
        if (type.equals("1")) {
            sortOrder += " ASC";
        } else {
            sortOrder += " DESC";
        }

        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_LandseedUserCalendar,
                null,
                selection,
                selectionArgs,
                sortOrder);
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // hami point
    public Loader createHamiPointLoader() {
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_HamiPoint,
                null,
                null,
                null,
                "hamiPointIndex ASC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // bt device
    public Loader createBtDeviceLoader(String category) {
        String[] selectionArgs = {
                category
        };
        // Only devices of the given category are returned, in sequence order.
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_BTDevice,
                null,
                "category = ? ",
                selectionArgs,
                "sequence ASC ");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    // bt device all
    public Loader createAllBtDeviceLoader() {
        // Same URI and sequence order as createBtDeviceLoader, but with no filter, so devices of
        // every category are returned.
        CursorLoader cursorLoader = new CursorLoader(context,
                HealthCloudDBProvider.URI_BTDevice,
                null,
                null,
                null,
                "sequence ASC ");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }
}
