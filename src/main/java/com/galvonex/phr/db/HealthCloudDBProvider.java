/*
 * Exposes a local SQLite database through Android content URIs, one URI per table or prepared
 * view, all under a single authority. A static UriMatcher turns each incoming URI into an int
 * code. matchTableName and matchTableClass then turn that code into a table name and a table
 * class, which the inherited generic query, insert, delete, update and bulkInsert helpers take. A
 * few codes bypass those helpers and run hand-built SQL for education video lists and for
 * institution areas. After a successful write, notifyOthers also signals URIs whose results are
 * derived from the changed table, so cursors on joined views hear of the change. initCreate must
 * set mDatabase before any other call, since every path dereferences it.
 */
package com.galvonex.phr.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.galvonex.phr.db.table.AlertMessageTable;
import com.galvonex.phr.db.table.AuthHospitalItemTable;
import com.galvonex.phr.db.table.AuthorizationHospitalTable;
import com.galvonex.phr.db.table.AuthorizationItemTable;
import com.galvonex.phr.db.table.AuthorizationTable;
import com.galvonex.phr.db.table.BTDeviceTable;
import com.galvonex.phr.db.table.DisclaimerTable;
import com.galvonex.phr.db.table.EducationDBListTable;
import com.galvonex.phr.db.table.EducationLeafletsTable;
import com.galvonex.phr.db.table.EducationVideoTable;
import com.galvonex.phr.db.table.HamiPointTable;
import com.galvonex.phr.db.table.HealthBankTable;
import com.galvonex.phr.db.table.HealthCoreBPVTable;
import com.galvonex.phr.db.table.HealthCorePPGETable;
import com.galvonex.phr.db.table.HospitalGroupTable;
import com.galvonex.phr.db.table.InstitutionServiceListTable;
import com.galvonex.phr.db.table.LandseedUserCalendarTable;
import com.galvonex.phr.db.table.LandseedUserProductTable;
import com.galvonex.phr.db.table.LatestPHRDataTable;
import com.galvonex.phr.db.table.OutPatientInfoTable;
import com.galvonex.phr.db.table.OutPatientListTable;
import com.galvonex.phr.db.table.PHRDataQuantityTable;
import com.galvonex.phr.db.table.PHRDataTable;
import com.galvonex.phr.db.table.PHRInfoTable;
import com.galvonex.phr.db.table.PHRTypeSubTagTable;
import com.galvonex.phr.db.table.PHRTypeTable;
import com.galvonex.phr.db.table.PersonalBTDeviceTable;
import com.galvonex.phr.db.table.PrivacyClauseTable;
import com.galvonex.phr.db.table.PushMessageTable;
import com.galvonex.phr.db.table.QuestionCategoryTable;
import com.galvonex.phr.db.table.QuestionTable;
import com.galvonex.phr.db.table.RSSTable;
import com.galvonex.phr.db.table.StepDataTable;
import com.galvonex.phr.db.table.StepsDataBackupTable;
import com.galvonex.phr.db.table.UserPreferencesTable;
import com.galvonex.phr.db.table.UserRegisterTable;

/**
 * Routes every ContentProvider call by URI code. The URI constants, the int codes, the matcher
 * registrations and both switch methods must stay in step: a URI missing from one of them either
 * matches nothing or resolves to no table.
 */
public class HealthCloudDBProvider extends BaseDBProvider {

    /**
     * Maps a URI to the SQLite table name used by the generic helpers, or null when the matcher
     * gives no known code; caller is only a label for the log line. Several codes share a table:
     * EducationDBList and EducationNotEmptyDBList both give EducationDBList, and EducationVideo,
     * EducationVideoAll and SearchEducationVideo all give EducationVideo. InstitutionGroupByArea
     * has no case here, so any write through that URI stops with a null name.
     */
    private String matchTableName(String caller, Uri uri) {
        int match = matcher.match(uri);
        switch (match) {
            case UserPreferences:			return "UserPreferences";
            case HealthBank:				return "HealthBank";
            case PHRType:					return "PHRType";
            case PHRTypeSubTag:				return "PHRTypeSubTag";
            case PHRInfo:					return "PHRInfo";
            case LatestPHRData:				return "LatestPHRData";
            case PHRData:					return "PHRData";
            case EducationVideo:			return "EducationVideo";
            case EducationLeaflets:			return "EducationLeaflets";
            case EducationDBList:			
            case EducationNotEmptyDBList:	return "EducationDBList";
            case PrivacyClause:				return "PrivacyClause";
            case Authorization:				return "Authorization";
            case AuthorizationItem:			return "AuthorizationItem";
            case PHRDataQuantity:			return "PHRDataQuantity";
            case AuthorizationHospital:		return "AuthorizationHospital";
            case HealthCoreBPV:				return "HealthCoreBPV";
            case HealthCorePPGE:			return "HealthCorePPGE";
            case QuestionCategory:			return "QuestionCategory";
            case Question:					return "Question";
            case RSS:						return "RSS";
            case HamiPoint:					return "HamiPoint";
            case Disclaimer:				return "Disclaimer";
            case EducationVideoAll:			return "EducationVideo";
            case HospitalGroup:				return "HospitalGroup";
            case SearchEducationVideo:		return "EducationVideo";
            case InstitutionServiceList:    return "InstitutionServiceList";
            case UserRegister:              return "UserRegister";
            case OutPatientInfo:            return "OutPatientInfo";
            case OutPatientList:            return "OutPatientList";
            // The StepsStatistics URI reads and writes the StepData table, so the URI segment and
            // the table name differ here.
            case StepsStatistics:           return "StepData";
            case BTDevice:                  return "BTDevice";
            case PersonalBTDevice:          return "PersonalBTDevice";
            case StepsDataBackup:           return "StepsDataBackup";
            case PushMessage:               return "PushMessage";
            case LandseedUserCalendar:      return "LandseedUserCalendar";
            case LandseedUserProduct:       return "LandseedUserProduct";
            case AlertMessage:              return "AlertMessage";
            case AuthHospitalItem:          return "AuthHospitalItem";
        }
        // Reached for NO_MATCH (-1), for a foreign authority or path, and for codes with no case;
        // every caller treats null as a reason to stop without touching the database.
        Log.d("DeBug", "matchTableName " + caller + ": Unknown URI " + uri);
        return null;
    }

    /**
     * Gives the table class that is handed, together with the name, to super.insert and
     * super.bulkInsert. Both lookups must succeed there, so a new URI needs a case in this switch
     * as well as in matchTableName. Unlike matchTableName, this switch does cover
     * InstitutionGroupByArea.
     */
    private Class<?> matchTableClass(String caller, Uri uri) {
        int match = matcher.match(uri);
        switch (match) {
            case UserPreferences:			return UserPreferencesTable.class;
            case HealthBank:				return HealthBankTable.class;
            case PHRType:					return PHRTypeTable.class;
            case PHRTypeSubTag:				return PHRTypeSubTagTable.class;
            case PHRInfo:					return PHRInfoTable.class;
            case PHRData:					return PHRDataTable.class;
            case LatestPHRData:				return LatestPHRDataTable.class;
            case EducationVideo:			return EducationVideoTable.class;
            case EducationLeaflets:			return EducationLeafletsTable.class;
            case EducationDBList:
            case EducationNotEmptyDBList:	return EducationDBListTable.class;
            case PrivacyClause:				return PrivacyClauseTable.class;
            case Authorization:				return AuthorizationTable.class;
            case AuthorizationItem:			return AuthorizationItemTable.class;
            case PHRDataQuantity:			return PHRDataQuantityTable.class;
            case AuthorizationHospital:		return AuthorizationHospitalTable.class;
            case HealthCoreBPV:				return HealthCoreBPVTable.class;
            case HealthCorePPGE:			return HealthCorePPGETable.class;
            case QuestionCategory:			return QuestionCategoryTable.class;
            case Question:					return QuestionTable.class;
            case RSS:						return RSSTable.class;
            case HamiPoint:					return HamiPointTable.class;
            case Disclaimer:				return DisclaimerTable.class;
            case EducationVideoAll:			return EducationVideoTable.class;
            case HospitalGroup:				return HospitalGroupTable.class;
            case SearchEducationVideo:		return EducationVideoTable.class;
            case InstitutionServiceList:    return InstitutionServiceListTable.class;
            case UserRegister:              return UserRegisterTable.class;
            case OutPatientInfo:            return OutPatientInfoTable.class;
            case OutPatientList:            return OutPatientListTable.class;
            case InstitutionGroupByArea:    return InstitutionServiceListTable.class;
            case StepsStatistics:           return StepDataTable.class;
            case BTDevice:                  return BTDeviceTable.class;
            case PersonalBTDevice:          return PersonalBTDeviceTable.class;
            case StepsDataBackup:           return StepsDataBackupTable.class;
            case PushMessage:               return PushMessageTable.class;
            case LandseedUserCalendar:      return LandseedUserCalendarTable.class;
            case LandseedUserProduct:       return LandseedUserProductTable.class;
            case AlertMessage:              return AlertMessageTable.class;
            case AuthHospitalItem:          return AuthHospitalItemTable.class;
        }
        Log.d("DeBug", "matchTableClass " + caller + ": Unknown URI " + uri);
        return null;
    }

    /**
     * Fires change notifications for URIs whose query results depend on the table just written, in
     * addition to the request URI itself. It is called only after a write reports success; codes
     * without a case send nothing extra.
     */
    private void notifyOthers(Uri uri) {
        int match = matcher.match(uri);
        switch (match) {
            // The education list queries join EducationDBList with EducationVideo, so adding or
            // removing videos can change which list rows appear, and both list URIs are told.
            // Writes through EducationVideoAll or SearchEducationVideo reach the same table but
            // carry different codes, so they skip this case.
            case EducationVideo:
                getContext().getContentResolver().notifyChange(URI_EducationDBList, null);
                getContext().getContentResolver().notifyChange(URI_EducationNotEmptyDBList, null);
                break;
            // A write to AuthorizationItem also tells observers of the Authorization URI to
            // re-query.
            case AuthorizationItem:
                getContext().getContentResolver().notifyChange(URI_Authorization, null);
                break;
            default:
                break;
        }
    }

    /**
     * This authority is shared by all the URIs below and by every matcher registration; a URI with
     * any other authority resolves to NO_MATCH.
     */
    private static final String AUTHORITY = "com.galvonex.app.phr.db.HealthCloudDBProvider";
    public static final Uri URI_UserPreferences = Uri.parse("content://" + AUTHORITY + "/" + "UserPreferences");
    public static final Uri URI_HealthBank = Uri.parse("content://" + AUTHORITY + "/" + "HealthBank");
    public static final Uri URI_PHRType = Uri.parse("content://" + AUTHORITY + "/" + "PHRType");
    public static final Uri URI_PHRTypeSubTag = Uri.parse("content://" + AUTHORITY + "/" + "PHRTypeSubTag");
    public static final Uri URI_PHRInfo = Uri.parse("content://" + AUTHORITY + "/" + "PHRInfo");
    public static final Uri URI_LatestPHRData = Uri.parse("content://" + AUTHORITY + "/" + "LatestPHRData");
    public static final Uri URI_PHRData = Uri.parse("content://" + AUTHORITY + "/" + "PHRData");
    public static final Uri URI_EducationVideo = Uri.parse("content://" + AUTHORITY + "/" + "EducationVideo");
    public static final Uri URI_EducationLeaflets = Uri.parse("content://" + AUTHORITY + "/" + "EducationLeaflets");
    public static final Uri URI_Authorization = Uri.parse("content://" + AUTHORITY + "/" + "Authorization");
    public static final Uri URI_EducationDBList = Uri.parse("content://" + AUTHORITY + "/" + "EducationDBList");
    public static final Uri URI_EducationNotEmptyDBList = Uri.parse("content://" + AUTHORITY + "/" + "EducationNotEmptyDBList");
    public static final Uri URI_PrivacyClause = Uri.parse("content://" + AUTHORITY + "/" + "PrivacyClause");
    public static final Uri URI_AuthorizationItem = Uri.parse("content://" + AUTHORITY + "/" + "AuthorizationItem");
    public static final Uri URI_PHRDataQuantity = Uri.parse("content://" + AUTHORITY + "/" + "PHRDataQuantity");
    public static final Uri URI_AuthorizationHospital = Uri.parse("content://" + AUTHORITY + "/" + "AuthorizationHospital");
    public static final Uri URI_HealthCoreBPV = Uri.parse("content://" + AUTHORITY + "/" + "HealthCoreBPV");
    public static final Uri URI_HealthCorePPGE = Uri.parse("content://" + AUTHORITY + "/" + "HealthCorePPGE");
    public static final Uri URI_QuestionCategory = Uri.parse("content://" + AUTHORITY + "/" + "QuestionCategory");
    public static final Uri URI_Question = Uri.parse("content://" + AUTHORITY + "/" + "Question");
    public static final Uri URI_RSS = Uri.parse("content://" + AUTHORITY + "/" + "RSS");
    public static final Uri URI_HamiPoint = Uri.parse("content://" + AUTHORITY + "/" + "HamiPoint");
    public static final Uri URI_Disclaimer = Uri.parse("content://" + AUTHORITY + "/" + "Disclaimer");
    public static final Uri URI_EducationVideoAll = Uri.parse("content://" + AUTHORITY + "/" + "EducationVideoAll");
    public static final Uri URI_HospitalGroup = Uri.parse("content://" + AUTHORITY + "/" + "HospitalGroup");
    public static final Uri URI_SearchEducationVideo = Uri.parse("content://" + AUTHORITY + "/" + "SearchEducationVideo");
    public static final Uri URI_InstitutionServiceList = Uri.parse("content://" + AUTHORITY + "/" + "InstitutionServiceList");
    public static final Uri URI_UserRegister = Uri.parse("content://" + AUTHORITY + "/" + "UserRegister");
    public static final Uri URI_OutPatientInfo = Uri.parse("content://" + AUTHORITY + "/" + "OutPatientInfo");
    public static final Uri URI_OutPatientList = Uri.parse("content://" + AUTHORITY + "/" + "OutPatientList");
    public static final Uri URI_InstitutionGroupByArea = Uri.parse("content://" + AUTHORITY + "/" + "InstitutionGroupByArea");
    public static final Uri URI_StepsStatistics = Uri.parse("content://" + AUTHORITY + "/" + "StepsStatistics");
    public static final Uri URI_BTDevice = Uri.parse("content://" + AUTHORITY + "/" + "BTDevice");
    public static final Uri URI_PersonalBTDevice = Uri.parse("content://" + AUTHORITY + "/" + "PersonalBTDevice");
    public static final Uri URI_StepsDataBackup = Uri.parse("content://" + AUTHORITY + "/" + "StepsDataBackup");
    public static final Uri URI_PushMessage = Uri.parse("content://" + AUTHORITY + "/" + "PushMessage");
    public static final Uri URI_LandseedUserCalendar = Uri.parse("content://" + AUTHORITY + "/" + "LandseedUserCalendar");
    public static final Uri URI_LandseedUserProduct = Uri.parse("content://" + AUTHORITY + "/" + "LandseedUserProduct");
    public static final Uri URI_AlertMessage = Uri.parse("content://" + AUTHORITY + "/" + "AlertMessage");
    public static final Uri URI_AuthHospitalItem = Uri.parse("content://" + AUTHORITY + "/" + "AuthHospitalItem");


    /**
     * Match codes returned by the matcher. Each value from 1 to 40 is used exactly once, and none
     * is -1, the value UriMatcher.NO_MATCH uses. Declaration order does not matter, as
     * LatestPHRData (6) declared after PHRData (7) shows.
     */
    public static final int UserPreferences = 1;
    public static final int HealthBank = 2;
    public static final int PHRType = 3;
    public static final int PHRTypeSubTag = 4;
    public static final int PHRInfo = 5;
    public static final int PHRData = 7;
    public static final int LatestPHRData = 6;
    public static final int EducationVideo = 8;
    public static final int EducationLeaflets = 9;
    public static final int EducationDBList = 10;
    public static final int PrivacyClause = 11;
    public static final int Authorization = 12;
    public static final int AuthorizationItem = 13;
    public static final int PHRDataQuantity = 14;
    public static final int AuthorizationHospital = 15;
    public static final int HealthCoreBPV = 16;
    public static final int HealthCorePPGE = 17;
    public static final int QuestionCategory = 18;
    public static final int Question = 19;
    public static final int EducationNotEmptyDBList = 20;
    public static final int RSS = 21;
    public static final int HamiPoint = 22;
    public static final int Disclaimer = 23;
    public static final int EducationVideoAll = 24;
    public static final int HospitalGroup = 25;
    public static final int SearchEducationVideo = 26;
    public static final int InstitutionServiceList = 27;
    public static final int UserRegister = 28;
    public static final int OutPatientInfo = 29;
    public static final int OutPatientList = 30;
    public static final int InstitutionGroupByArea = 31;
    public static final int StepsStatistics = 32;
    public static final int BTDevice = 33;
    public static final int PersonalBTDevice = 34;
    public static final int StepsDataBackup = 35;
    public static final int PushMessage = 36;
    public static final int LandseedUserCalendar = 37;
    public static final int LandseedUserProduct = 38;
    public static final int AlertMessage = 39;
    public static final int AuthHospitalItem = 40;

    /**
     * Shared by all instances and filled once in the static block, before any provider method can
     * run.
     */
    private static final UriMatcher matcher;

    static {
        // The root code NO_MATCH makes an unregistered URI return -1 from match, and no switch in
        // this class has a case for -1.
        matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Registers each URI's path, as returned by GetUriPath, with its code; all 40 URI
        // constants are registered. A new URI constant needs its own line here, or match returns
        // NO_MATCH for it.
        matcher.addURI(AUTHORITY, GetUriPath(URI_UserPreferences), UserPreferences);
        matcher.addURI(AUTHORITY, GetUriPath(URI_HealthBank), HealthBank);
        matcher.addURI(AUTHORITY, GetUriPath(URI_PHRType), PHRType);
        matcher.addURI(AUTHORITY, GetUriPath(URI_PHRTypeSubTag), PHRTypeSubTag);
        matcher.addURI(AUTHORITY, GetUriPath(URI_PHRInfo), PHRInfo);
        matcher.addURI(AUTHORITY, GetUriPath(URI_PHRData), PHRData);
        matcher.addURI(AUTHORITY, GetUriPath(URI_LatestPHRData), LatestPHRData);
        matcher.addURI(AUTHORITY, GetUriPath(URI_EducationVideo), EducationVideo);
        matcher.addURI(AUTHORITY, GetUriPath(URI_EducationLeaflets), EducationLeaflets);
        matcher.addURI(AUTHORITY, GetUriPath(URI_EducationDBList), EducationDBList);
        matcher.addURI(AUTHORITY, GetUriPath(URI_EducationNotEmptyDBList), EducationNotEmptyDBList);
        matcher.addURI(AUTHORITY, GetUriPath(URI_PrivacyClause), PrivacyClause);
        matcher.addURI(AUTHORITY, GetUriPath(URI_Authorization), Authorization);
        matcher.addURI(AUTHORITY, GetUriPath(URI_AuthorizationItem), AuthorizationItem);
        matcher.addURI(AUTHORITY, GetUriPath(URI_PHRDataQuantity), PHRDataQuantity);
        matcher.addURI(AUTHORITY, GetUriPath(URI_AuthorizationHospital), AuthorizationHospital);
        matcher.addURI(AUTHORITY, GetUriPath(URI_HealthCoreBPV), HealthCoreBPV);
        matcher.addURI(AUTHORITY, GetUriPath(URI_HealthCorePPGE), HealthCorePPGE);
        matcher.addURI(AUTHORITY, GetUriPath(URI_QuestionCategory), QuestionCategory);
        matcher.addURI(AUTHORITY, GetUriPath(URI_Question), Question);
        matcher.addURI(AUTHORITY, GetUriPath(URI_RSS), RSS);
        matcher.addURI(AUTHORITY, GetUriPath(URI_HamiPoint), HamiPoint);
        matcher.addURI(AUTHORITY, GetUriPath(URI_Disclaimer), Disclaimer);
        matcher.addURI(AUTHORITY, GetUriPath(URI_EducationVideoAll), EducationVideoAll);
        matcher.addURI(AUTHORITY, GetUriPath(URI_HospitalGroup), HospitalGroup);
        matcher.addURI(AUTHORITY, GetUriPath(URI_SearchEducationVideo), SearchEducationVideo);
        matcher.addURI(AUTHORITY, GetUriPath(URI_InstitutionServiceList), InstitutionServiceList);
        matcher.addURI(AUTHORITY, GetUriPath(URI_UserRegister), UserRegister);
        matcher.addURI(AUTHORITY, GetUriPath(URI_OutPatientInfo), OutPatientInfo);
        matcher.addURI(AUTHORITY, GetUriPath(URI_OutPatientList), OutPatientList);
        matcher.addURI(AUTHORITY, GetUriPath(URI_InstitutionGroupByArea), InstitutionGroupByArea);
        matcher.addURI(AUTHORITY, GetUriPath(URI_StepsStatistics), StepsStatistics);
        matcher.addURI(AUTHORITY, GetUriPath(URI_BTDevice), BTDevice);
        matcher.addURI(AUTHORITY, GetUriPath(URI_PersonalBTDevice), PersonalBTDevice);
        matcher.addURI(AUTHORITY, GetUriPath(URI_StepsDataBackup), StepsDataBackup);
        matcher.addURI(AUTHORITY, GetUriPath(URI_PushMessage), PushMessage);
        matcher.addURI(AUTHORITY, GetUriPath(URI_LandseedUserCalendar), LandseedUserCalendar);
        matcher.addURI(AUTHORITY, GetUriPath(URI_LandseedUserProduct), LandseedUserProduct);
        matcher.addURI(AUTHORITY, GetUriPath(URI_AlertMessage), AlertMessage);
        matcher.addURI(AUTHORITY, GetUriPath(URI_AuthHospitalItem), AuthHospitalItem);
    }

    /**
     * Database helper set by initCreate; each query and write below obtains its readable or
     * writable SQLiteDatabase from it on every call.
     */
    private BaseDB mDatabase;

    /**
     * Gets the database object for this context from HealthCloudDB and returns false when it is
     * null.
     */
    @Override
    public boolean initCreate() {
        mDatabase = HealthCloudDB.getDatabase(getContext());
        return mDatabase != null;
    }

    /**
     * Builds the SELECT for the EducationVideo URI: videos joined to their list row by
     * subcategory, optionally filtered by an exact subcategory and by a substring of the title.
     * Because of the inner join, a video whose subcategory has no EducationDBList row never
     * appears. Both values are quoted with sqlEscapeString, so the query runs with no bind
     * arguments.
     */
    private String getEducationVideoList(String subcategory, String title) {
        // An empty subcategory counts as no filter, the same as null.
        if(subcategory != null && subcategory.length() <= 0) {
            subcategory = null;
        }
        // The title becomes a LIKE pattern that matches anywhere in the title; an empty or null
        // title means no title filter. Example: "flu" becomes '%flu%' after quoting.
        if(title != null && title.length() > 0) {
            title = "%" +title + "%";
        } else {
            title = null;
        }

        String sql = "";
        sql += "SELECT m.* ";
        sql += "FROM `EducationVideo` m JOIN `EducationDBList` n ";
        sql += "ON m.`subcategory` = n.`name` ";
        // WHERE is added only when at least one filter is present. Example: subcategory "A" and
        // title "flu" give WHERE m.`subcategory` = 'A' AND m.`title` LIKE '%flu%'. A title alone
        // gives just the LIKE clause, with no leading AND.
        if(subcategory != null || title != null) {
            sql += "WHERE ";
            if(subcategory != null) {
                sql += "m.`subcategory` = "+ DatabaseUtils.sqlEscapeString(subcategory) +" ";
            }
            if(title != null) {
                if(subcategory != null) {
                    sql += "AND ";
                }
                sql += "m.`title` LIKE "+ DatabaseUtils.sqlEscapeString(title) +" ";
            }
        }
        // Videos come grouped by the list's sort column in ascending order, and within a list the
        // newest pTimpStamp comes first; this order holds for every filter combination.
        sql += "ORDER BY n.`sort` ASC, m.`pTimpStamp` DESC";

        return sql;
    }

    /**
     * Builds the SELECT for the SearchEducationVideo URI. It works like getEducationVideoList but
     * has no subcategory filter, and it always excludes one fixed subcategory. Example: title
     * "flu" gives WHERE m.`title` LIKE '%flu%' AND the exclusion; a null or empty title leaves
     * only the exclusion.
     */
    public String getSearchEducationVideoList(String title) {
        if(title != null && title.length() > 0) {
            title = "%" +title + "%";
        } else {
            title = null;
        }

        String sql = "";
        sql += "SELECT m.* ";
        sql += "FROM `EducationVideo` m JOIN `EducationDBList` n ";
        sql += "ON m.`subcategory` = n.`name` ";
        // WHERE is emitted unconditionally because the subcategory exclusion below always follows
        // it.
        sql += "WHERE ";
        if(title != null) {
            sql += "m.`title` LIKE "+ DatabaseUtils.sqlEscapeString(title) +" ";
        }
        // AND is needed only when the title clause came first.
        if(title != null) {
            sql += "AND ";
        }
        // Rows whose subcategory equals this literal are left out of every search result, whatever
        // the title.
        sql += "m.`subcategory` != '最新影片' ";
        sql += "ORDER BY n.`sort` ASC, m.`pTimpStamp` DESC";

        return sql;
    }

    /**
     * Lists the EducationDBList rows that have at least one video, ordered by sort. The inner join
     * already drops lists with no video, so each group counts at least 1, and grouping by name
     * returns one row per list even when many videos share it. Example: list X with 3 videos and
     * list Y with none gives just X.
     */
    private String getEducationDBList() {
        String sql = "";
        sql += "SELECT m.*";
        sql += " FROM `EducationDBList` m JOIN `EducationVideo` n";
        sql += " ON m.`name` = n.`subcategory`";
        sql += " GROUP BY m.`name`";
        sql += " HAVING COUNT(n.`subcategory`) > 0";
        sql += " ORDER BY m.`sort` ASC";
        return sql;
    }

    /**
     * Serves four URIs with custom SQL and sends the rest to the inherited generic query. For the
     * custom cases, projection, selection and sortOrder are not used, and selectionArgs is read
     * only for the two video URIs. Each returned cursor is registered on the request URI, so
     * observers of the cursor hear of a notifyChange on that URI, including the extra ones sent by
     * notifyOthers.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = matcher.match(uri);
        switch (match) {
            case EducationVideo: {
                String sql;
                // selectionArgs carries the filters by position. Two values mean subcategory then
                // title, one means subcategory only, and any other count, or null, means no
                // filter. Example: {"A", ""} filters on subcategory A only, since
                // getEducationVideoList drops the empty title.
                if(selectionArgs != null && selectionArgs.length == 2) {
                    sql = getEducationVideoList(selectionArgs[0], selectionArgs[1]);
                } else if(selectionArgs != null && selectionArgs.length == 1) {
                    sql = getEducationVideoList(selectionArgs[0], null);
                } else {
                    sql = getEducationVideoList(null, null);
                }
                // rawQuery gets no bind arguments because the filter values are already quoted
                // into the SQL text.
                Cursor rs = mDatabase.getReadableDatabase().rawQuery(sql, null);
                rs.setNotificationUri(getContext().getContentResolver(), uri);
                return rs;
            }
            // Only the first selectionArgs element is used, as the title; null or an empty array
            // searches with no title filter.
            case SearchEducationVideo: {
                String sql = getSearchEducationVideoList(
                        selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : null);
                Cursor rs = mDatabase.getReadableDatabase().rawQuery(sql, null);
                rs.setNotificationUri(getContext().getContentResolver(), uri);
                return rs;
            }
            // Only the EducationDBList code runs the non-empty join. EducationNotEmptyDBList has
            // no case here, so it falls to default and reads the EducationDBList table through the
            // generic query, with the caller's selection.
            case EducationDBList: {
                String sql = getEducationDBList();
                Cursor rs = mDatabase.getReadableDatabase().rawQuery(sql, null);
                rs.setNotificationUri(getContext().getContentResolver(), uri);
                return rs;
            }
            // Returns one row per distinct areaName from InstitutionServiceList, with the single
            // column areaName. The local sql holds only the ORDER BY text, built from
            // InstitutionServiceListTable._id in ascending order.
            case InstitutionGroupByArea: {
                String sql = InstitutionServiceListTable._id + " ASC";
                // The arguments, in order, are: distinct true, the table, the columns, no
                // selection, no selection arguments, group by areaName, no having, the order, and
                // no limit.
                Cursor rs = mDatabase.getReadableDatabase().query(true, "InstitutionServiceList", new String[]{"areaName"},
                        null, null, "areaName", null, sql, null);
                rs.setNotificationUri(getContext().getContentResolver(), uri);
                return rs;
            }
            // Every other code goes through the base class query for the mapped table; an unknown
            // URI returns null instead of throwing.
            default: {
                String tableName = matchTableName("query", uri);
                if (tableName == null)
                    return null;
                return query(mDatabase, tableName, uri, projection, selection, selectionArgs,
                        sortOrder, true);
            }
        }
    }

    /**
     * Inserts one row and returns the new row's URI. It returns null when the URI is unknown or
     * the base insert gives null. If an exception is caught, it is printed and whatever rurl held
     * when it was thrown is returned.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri rurl = null;
        try {
            // PersonalBTDevice rows go straight to SQLite with CONFLICT_REPLACE, so a row that
            // clashes with an existing one on a unique or primary key replaces it instead of
            // failing; the table definition decides which columns are unique. "btcode" is the
            // null-column hack, used only when values is empty.
            if(matcher.match(uri) == PersonalBTDevice) {
                long lrc = mDatabase.getWritableDatabase().insertWithOnConflict("PersonalBTDevice", "btcode", values, SQLiteDatabase.CONFLICT_REPLACE);
                // The returned row id is appended to the request URI. Example: id 12 gives
                // PersonalBTDevice/12, and the error id -1 gives PersonalBTDevice/-1.
                rurl = ContentUris.withAppendedId(uri, lrc);
                if(rurl != null) {
                    // notifyOthers has no case for PersonalBTDevice, so this sends nothing extra.
                    notifyOthers(uri);
                }
                return rurl;
            }
            // Every other code needs both the table name and its class; if either lookup fails,
            // nothing is written.
            String tableName = matchTableName("insert", uri);
            Class<?> cls = matchTableClass("insert", uri);
            if(tableName == null || cls == null) {
                return null;
            }
            rurl = super.insert(mDatabase, tableName, cls, uri, values, true);
            if(rurl != null) {
                notifyOthers(uri);
            }
            return rurl;
        } catch (Exception e) {
            e.printStackTrace();
            return rurl;

        }
    }

    /**
     * Deletes matching rows in the mapped table and returns the count from the base helper. A
     * result of -1 means an unknown URI or a caught exception, which is distinct from 0 rows
     * deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rc = -1;
        try {
            int match = matcher.match(uri);
            String tableName = matchTableName("delete", uri);
            if (tableName == null)
                return rc;
            rc = super.delete(mDatabase, tableName, uri, selection, selectionArgs, true);
            // Extra notifications go out only when rows were actually removed; a result of 0 or -1
            // sends none.
            if(rc > 0) {
                notifyOthers(uri);
            }
            return rc;
        } catch (Exception e) {
            e.printStackTrace();
            return rc;
        }
    }

    /**
     * Updates rows in the mapped table with values and returns the base helper's count, using the
     * same -1 convention as delete. InstitutionGroupByArea and unknown URIs return -1 because no
     * table name resolves for them.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rc = -1;
        try {
            int match = matcher.match(uri);
            String tableName = matchTableName("delete", uri);
            if (tableName == null)
                return rc;
            rc = super.update(mDatabase, tableName, uri, values, selection, selectionArgs, true);
            // As in delete, notifyOthers runs only when at least one row changed.
            if(rc > 0) {
                notifyOthers(uri);
            }
            return rc;
        } catch (Exception e) {
            e.printStackTrace();
            return rc;
        }
    }

    /**
     * Inserts an array of rows through the base bulkInsert for the mapped table and class, and
     * returns its count. It returns -1 for an unknown URI or a caught exception. notifyOthers runs
     * once for the whole batch, and only when the count is positive.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int rc = -1;
        try {
            int match = matcher.match(uri);
            String tableName = matchTableName("bulkInsert", uri);
            Class<?> cls = matchTableClass("bulkInsert", uri);
            if(tableName == null || cls == null) {
                return rc;
            }
            rc = super.bulkInsert(mDatabase, tableName, cls, uri, values, true);
            if(rc > 0) {
                notifyOthers(uri);
            }
            return rc;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

}
