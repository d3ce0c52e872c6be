/*
 * Defines the schema of the app's local SQLite store, health_cloud.db, and hands out one shared
 * helper for it. A fresh install builds every table from its table class in initCreateTable, then
 * adds one index per table in initCreateFinish. An existing install instead replays the anonymous
 * Patch objects one version step at a time through initUpgradeTable, using the PATCHES array as a
 * table indexed by old version. The schema version number, the PATCHES array and the table classes
 * have to move together: adding a version means appending one patch and adding any new table to
 * both the create and the upgrade paths.
 */
package com.galvonex.phr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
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
 * A private constructor plus getDatabase keep a single instance for the process. The schema hooks
 * are overrides called from BaseDB.
 */
public class HealthCloudDB extends BaseDB {
	/**
	 * Holds the one shared instance. It is written only inside the synchronized getDatabase, so
	 * two threads cannot each build their own.
	 */
	private static BaseDB openHelper;
	/**
	 * Log tag used when an upgrade patch throws.
	 */
	private static final String TAG = "HealthCloudDB";
	
	/**
	 * Must equal PATCHES.length + 1. With 15 patches, an upgrade to 16 ends at PATCHES[14], which
	 * is PATCH_V_16. Raising this without appending a patch would index past the end of the array.
	 */
	public static final int DATABASE_VER = 16;
    /**
     * File name of the database in the app's private storage. Changing it starts a new, empty
     * database rather than upgrading the old one.
     */
    public static final String DATABASE_NAME = "health_cloud.db";
    
    /**
     * Passes a null cursor factory, so the default cursors are used.
     */
    private HealthCloudDB(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VER);
    }

    /**
     * Lazily creates the shared helper on the first call and returns the same object afterwards.
     * Only the first caller's Context is kept; the Contexts passed on later calls are ignored.
     */
    public static synchronized BaseDB getDatabase(Context context) {
        // The null check runs under the class lock, which is what makes creation happen only once.
        if (openHelper == null) {
        	openHelper = new HealthCloudDB(context);
        	// Opens the database right away, so table creation or patching happens during this
        	// first call instead of at the first query.
        	openHelper.getReadableDatabase();
        }
        
        return openHelper;
    }

	/**
	 * Queues one index per table, named after the table plus "_index", then runs the queue against
	 * the new database. On the upgrade path nothing here is re-issued, so a table created by a
	 * patch gets no index from this class.
	 */
	@Override
	protected void initCreateFinish(SQLiteDatabase sqLiteDatabase) {
		setTableIndex("UserPreferences" + "_index", "UserPreferences", UserPreferencesTable._id);
		setTableIndex("HealthBank" + "_index", "HealthBank", HealthBankTable._id);
		setTableIndex("PHRType" + "_index", "PHRType", PHRTypeTable._id);
		setTableIndex("PHRTypeSubTag" + "_index", "PHRTypeSubTag", PHRTypeSubTagTable._id);
		setTableIndex("PHRInfo" + "_index", "PHRInfo", PHRInfoTable._id);
		setTableIndex("LatestPHRData" + "_index", "LatestPHRData", LatestPHRDataTable._id);
		setTableIndex("PHRData" + "_index", "PHRData", PHRDataTable._id);
		setTableIndex("EducationVideo" + "_index", "EducationVideo", EducationVideoTable._id);
		setTableIndex("EducationLeaflets" + "_index", "EducationLeaflets", EducationLeafletsTable._id);
		setTableIndex("EducationDBList" + "_index", "EducationDBList", EducationDBListTable._id);
		setTableIndex("PrivacyClause" + "_index", "PrivacyClause", PrivacyClauseTable._id);
		setTableIndex("Authorization" + "_index", "Authorization", AuthorizationTable._id);
		setTableIndex("AuthorizationItem" + "_index", "AuthorizationItem", AuthorizationItemTable._id);
		setTableIndex("PHRDataQuantity" + "_index", "PHRDataQuantity", PHRDataQuantityTable._id);
		setTableIndex("AuthorizationHospital" + "_index", "AuthorizationHospital", AuthorizationHospitalTable._id);
		setTableIndex("HealthCoreBPV" + "_index", "HealthCoreBPV", HealthCoreBPVTable._id);
		setTableIndex("HealthCorePPGE" + "_index", "HealthCorePPGE", HealthCorePPGETable._id);
		setTableIndex("QuestionCategory" + "_index", "QuestionCategory", QuestionCategoryTable._id);
		setTableIndex("Question" + "_index", "Question", QuestionTable._id);
		setTableIndex("RSS" + "_index", "RSS", RSSTable._id);
		setTableIndex("HamiPoint" + "_index", "HamiPoint", HamiPointTable._id);
		setTableIndex("Disclaimer" + "_index", "Disclaimer", DisclaimerTable._id);
		setTableIndex("HospitalGroup" + "_index", "HospitalGroup", HospitalGroupTable._id);
		setTableIndex("InstitutionServiceList" + "_index", "InstitutionServiceList", InstitutionServiceListTable._id);
		setTableIndex("UserRegister" + "_index", "UserRegister", UserRegisterTable._id);
		setTableIndex("OutPatientInfo" + "_index", "OutPatientInfo", OutPatientInfoTable._id);
		setTableIndex("OutPatientList" + "_index", "OutPatientList", OutPatientListTable._id);
		setTableIndex("StepData" + "_index", "StepData", StepDataTable._id);
		setTableIndex("StepsDataBackup" + "_index", "StepsDataBackup", StepsDataBackupTable._id);
		setTableIndex("BTDevice" + "_index", "BTDevice", BTDeviceTable._id);
		// PersonalBTDevice is the one table indexed on its btmacaddress column rather than on _id,
		// so lookups by device address go through the index.
		setTableIndex("PersonalBTDevice" + "_index", "PersonalBTDevice", "btmacaddress");
		setTableIndex("PushMessage" + "_index", "PushMessage", PushMessageTable._id);
		setTableIndex("LandseedUserCalendar" + "_index", "LandseedUserCalendar", LandseedUserCalendarTable._id);
		setTableIndex("LandseedUserProduct" + "_index", "LandseedUserProduct", LandseedUserProductTable._id);
		setTableIndex("AlertMessage" + "_index", "AlertMessage", AlertMessageTable._id);
		setTableIndex("AuthHospitalItem" + "_index", "AuthHospitalItem", AuthHospitalItemTable._id);

		// Runs the statements queued by the setTableIndex calls above, using the database handle
		// passed to this hook.
		execSQL(sqLiteDatabase);
	}

	/**
	 * Registers each table definition, with this helper as its owner, for the create step. Patches
	 * run only on upgrade, so the schema a fresh install gets comes from these table classes
	 * alone. A column added by a patch therefore has to exist in its table class too, or new and
	 * upgraded installs will differ.
	 */
	@Override
	protected void initCreateTable(SQLiteDatabase sqLiteDatabase) {
		addCreateTable(new UserPreferencesTable(this));
		addCreateTable(new HealthBankTable(this));
		addCreateTable(new PHRTypeTable(this));
		addCreateTable(new PHRTypeSubTagTable(this));
		addCreateTable(new PHRInfoTable(this));
		addCreateTable(new LatestPHRDataTable(this));
		addCreateTable(new PHRDataTable(this));
		addCreateTable(new EducationVideoTable(this));
		addCreateTable(new EducationLeafletsTable(this));
		addCreateTable(new EducationDBListTable(this));
		addCreateTable(new PrivacyClauseTable(this));
		addCreateTable(new AuthorizationTable(this));
		addCreateTable(new AuthorizationItemTable(this));
		addCreateTable(new PHRDataQuantityTable(this));
		addCreateTable(new AuthorizationHospitalTable(this));
		addCreateTable(new HealthCoreBPVTable(this));
		addCreateTable(new HealthCorePPGETable(this));
		addCreateTable(new QuestionCategoryTable(this));
		addCreateTable(new QuestionTable(this));
		addCreateTable(new RSSTable(this));
		addCreateTable(new HamiPointTable(this));
		addCreateTable(new DisclaimerTable(this));
		addCreateTable(new HospitalGroupTable(this));
		addCreateTable(new InstitutionServiceListTable(this));
		addCreateTable(new UserRegisterTable(this));
		addCreateTable(new OutPatientInfoTable(this));
		addCreateTable(new OutPatientListTable(this));
		addCreateTable(new StepDataTable(this));
		addCreateTable(new StepsDataBackupTable(this));
		addCreateTable(new BTDeviceTable(this));
		addCreateTable(new PersonalBTDeviceTable(this));
		addCreateTable(new PushMessageTable(this));
		addCreateTable(new LandseedUserCalendarTable(this));
		addCreateTable(new LandseedUserProductTable(this));
		addCreateTable(new AlertMessageTable(this));
		addCreateTable(new AuthHospitalItemTable(this));
	}

	/**
	 * 改變 DB Table 結構
	 */
	private Patch PATCH_V_2 = new Patch(){
		
		@Override
		public void apply(SQLiteDatabase db) {
			// Each table's own create command is reused here, so an upgraded install gets the same
			// column set the table class defines today. The statements run one at a time, so if
			// one throws, the tables after it in this patch are not created.
			db.execSQL(new InstitutionServiceListTable(HealthCloudDB.this).getCreateTableCMD());
			db.execSQL(new UserRegisterTable(HealthCloudDB.this).getCreateTableCMD());
			db.execSQL(new OutPatientInfoTable(HealthCloudDB.this).getCreateTableCMD());
			db.execSQL(new OutPatientListTable(HealthCloudDB.this).getCreateTableCMD());
		}
		
	};
	
	/**
	 * 新增PHRData column  (Warning, ReferenceRange)
	 */
	private Patch PATCH_V_3 = new Patch(){
		
		@Override
		public void apply(SQLiteDatabase db) {
			// ALTER TABLE ADD COLUMN with no default leaves the existing PHRData rows with NULL in
			// both new columns.
			db.execSQL("ALTER TABLE PHRData ADD COLUMN Warning text;");
			db.execSQL("ALTER TABLE PHRData ADD COLUMN ReferenceRange text;");
		}
		
	};
	
	/**
	 * 新增UserId 欄位
	 */
	private Patch PATCH_V_4 = new Patch(){
		
		@Override
		public void apply(SQLiteDatabase db) {
			// Unlike the other patches, this one queues its statements through addSQL and runs
			// them together with execSQL(db), the same pair initCreateFinish uses for indexes.
			addSQL("ALTER TABLE AuthorizationHospital ADD COLUMN userId text;");
			addSQL("ALTER TABLE AuthorizationItem ADD COLUMN userId text;");
			addSQL("ALTER TABLE Authorization ADD COLUMN userId text;");
			addSQL("ALTER TABLE HealthCoreBPV ADD COLUMN userId text;");
			addSQL("ALTER TABLE HealthCorePPGE ADD COLUMN userId text;");
			addSQL("ALTER TABLE PHRDataQuantity ADD COLUMN userId text;");
			addSQL("ALTER TABLE PHRInfo ADD COLUMN userId text;");
			addSQL("ALTER TABLE PHRTypeSubTag ADD COLUMN userId text;");
			addSQL("ALTER TABLE PHRType ADD COLUMN userId text;");
			addSQL("ALTER TABLE UserPreferences ADD COLUMN userId text;");
			// Without this call the ten queued ALTER statements would only be collected and never
			// applied to db.
			execSQL(db);
		}
		
	};
	
	/**
	 * 新增 StepDataTable, StepsDataBackupTable
	 */
	private Patch PATCH_V_5 = new Patch(){
		
		@Override
		public void apply(SQLiteDatabase db) {
			// Creates the two step tables from their current definitions rather than from fixed
			// SQL text.
			db.execSQL(new StepDataTable(HealthCloudDB.this).getCreateTableCMD());
			db.execSQL(new StepsDataBackupTable(HealthCloudDB.this).getCreateTableCMD());
		}
		
	};
	
	/**
	 * 新增 BTDeviceTable, PersonalBTDeviceTable, 推播訊息暫存數據表 PushMessage
	 */
	private Patch PATCH_V_6 = new Patch(){
		
		@Override
		public void apply(SQLiteDatabase db) {
			// All three new tables come from their table classes' create commands, so they match a
			// fresh install's layout at this point.
			db.execSQL(new BTDeviceTable(HealthCloudDB.this).getCreateTableCMD());
			db.execSQL(new PersonalBTDeviceTable(HealthCloudDB.this).getCreateTableCMD());
			db.execSQL(new PushMessageTable(HealthCloudDB.this).getCreateTableCMD());
		}
		
	};
	
	private Patch PATCH_V_7 = new Patch(){
		
		@Override
		public void apply(SQLiteDatabase db) {
			// The two new tables are created before the column changes. If either create throws,
			// every ALTER below is skipped for this patch, because initUpgradeTable catches only
			// around the whole apply call.
			db.execSQL(new LandseedUserCalendarTable(HealthCloudDB.this).getCreateTableCMD());
			db.execSQL(new LandseedUserProductTable(HealthCloudDB.this).getCreateTableCMD());
			// Adds three text columns to OutPatientList; existing rows read NULL for each until
			// rewritten.
			db.execSQL("ALTER TABLE OutPatientList ADD COLUMN location text;");
			db.execSQL("ALTER TABLE OutPatientList ADD COLUMN status text;");
			db.execSQL("ALTER TABLE OutPatientList ADD COLUMN countNumber text;");
			// 儲存醫療院所的最後資訊更新作業時間
			db.execSQL("ALTER TABLE OutPatientInfo ADD COLUMN refreshTime text;");
			// 院所服務資訊欄位
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN informationService text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN informationServiceName text;");
			// 掛號資訊欄位
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN registeredInfo text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN trackingReminder text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN registeredInfoName text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN trackingReminderName text;");
			// 會員服務欄位
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN memberService text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN memberServiceName text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN voucher text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN coupon text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN examination text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN voucherName text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN couponName text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN examinationName text;");
			// 預約服務 欄位
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN reservationService text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN reservationServiceName text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN reservation text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN reservationName text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN ulinkReservation text;");
			// 門診掛號 欄位
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN outpatientRegistrationService text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN outpatientRegistrationServiceName text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN outpatientRegistration text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN outpatientRegistrationName text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN ulinkOutpatientRegistration text;");
		}
		
	};
	
	/**
	 * 新增 聯絡我們 欄位
	 */
	private Patch PATCH_V_8 = new Patch(){
		
		@Override
		public void apply(SQLiteDatabase db) {
			// Five text columns for the contact-us service are added to InstitutionServiceList, in
			// the same name, label and target pattern the earlier service groups use.
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN contactUsService text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN contactUsServiceName text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN contactUs text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN contactUsName text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN contactUsTel text;");
		}
		
	};
	
	/**
	 * 新增 報告服務、服務icon 與 電話 欄位
	 */
	private Patch PATCH_V_9 = new Patch(){
		
		@Override
		public void apply(SQLiteDatabase db) {
			// Adds report-service columns first, then one icon column per service group, then
			// telephone columns. A failure part way through leaves only the earlier columns in
			// place.
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN reportService text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN reportServiceName text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN promotionReport text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN healthReport text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN promotionReportName text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN healthReportName text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN ulinkHealthReport text;");

			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN visitingServiceIcon text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN registrationServiceIcon text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN informationServiceIcon text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN memberServiceIcon text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN reservationServiceIcon text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN outpatientRegistrationServiceIcon text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN contactUsServiceIcon text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN reportServiceIcon text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN couponTel text;");

			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN telReservation text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN telOutpatientRegistration text;");
		}
		
	};
	
	/**
	 * 增加 取消掛號 欄位
	 */
	private Patch PATCH_V_10 = new Patch(){
		
		@Override
		public void apply(SQLiteDatabase db) {
			// Two text columns for registration cancellation; rows stored before the upgrade hold
			// NULL for both.
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN registeredCancel text;");
			db.execSQL("ALTER TABLE InstitutionServiceList ADD COLUMN registeredCancelUrl text;");
		}
		
	};
	
	/**
	 * 新增 AlertMessage 表
	 * 修改 PHRInfo 表加上監測對象
	 * 修改PushMessageTable的表結構
	 * 推播通知新增「類別」、「通知擴充檔」、「訊息通知時間」
	 */
	private Patch PATCH_V_11 = new Patch(){
		
		@Override
		public void apply(SQLiteDatabase db) {
			// The new AlertMessage table is created before the PHRInfo and PushMessage columns are
			// added, so an exception on the create skips all four ALTER statements.
			db.execSQL(new AlertMessageTable(HealthCloudDB.this).getCreateTableCMD());

			// 監測對象
			db.execSQL("ALTER TABLE PHRInfo ADD COLUMN phr_owner_id text;");
			db.execSQL("ALTER TABLE PushMessage ADD COLUMN type text;");
			db.execSQL("ALTER TABLE PushMessage ADD COLUMN click_action text;");
			db.execSQL("ALTER TABLE PushMessage ADD COLUMN message_send_time text;");
		}
		
	};
	
	/**
	 * 新增 PHRInfoTable 的 message 欄位
	 */
	private Patch PATCH_V_12 = new Patch(){
		
		@Override
		public void apply(SQLiteDatabase db) {
			// Single column addition, reached through PATCHES[10] when upgrading from version 11.
			db.execSQL("ALTER TABLE PHRInfo ADD COLUMN message text;");
		}
		
	};
	
	/**
	 * 新增 PushMessageTable 的 url、userId 欄位 與 新增 PHRDataTable 的 Type 欄位
	 */
	private Patch PATCH_V_13 = new Patch(){
		
		@Override
		public void apply(SQLiteDatabase db) {
			// Reached through PATCHES[11] when upgrading from version 12. The three statements run
			// in order, so the userId column is added only if the first two succeed.
			db.execSQL("ALTER TABLE PushMessage ADD COLUMN url text;");
			db.execSQL("ALTER TABLE PHRData ADD COLUMN Type text;");
			db.execSQL("ALTER TABLE PushMessage ADD COLUMN userId text;");
		}
		
	};

	private Patch PATCH_V_14 = new Patch(){
		
		@Override
		public void apply(SQLiteDatabase db) {
			// Reached through PATCHES[12] when upgrading from version 13, whose starting schema
			// comes from whichever patches ran before.
			db.execSQL("ALTER TABLE PHRData ADD COLUMN Type text;");
			db.execSQL("ALTER TABLE PushMessage ADD COLUMN url text;");
		}
		
	};
	
	private Patch PATCH_V_15 = new Patch(){
		
		@Override
		public void apply(SQLiteDatabase db) {
			// Adds the Type column to LatestPHRData, which PATCH_V_13 and PATCH_V_14 did not
			// touch. Rows already stored read NULL for it.
			db.execSQL("ALTER TABLE LatestPHRData ADD COLUMN Type text;");
		}
		
	};
	
	private Patch PATCH_V_16 = new Patch(){
		
		@Override
		public void apply(SQLiteDatabase db) {
			// The column is added before the new AuthHospitalItem table is created. As the last
			// entry in PATCHES, this is PATCHES[14], run for the step from version 15 to 16.
			db.execSQL("ALTER TABLE AuthorizationHospital ADD COLUMN authCount text;");
			db.execSQL(new AuthHospitalItemTable(HealthCloudDB.this).getCreateTableCMD());
		}
		
	};
	
	/**
	 * Declared after every PATCH_V_ field on purpose: instance field initializers run in source
	 * order, so placed earlier this array would hold nulls. Position i holds the patch that moves
	 * the schema from version i + 1 to i + 2.
	 */
	private Patch[] PATCHES = new Patch[]{
			PATCH_V_2,
			PATCH_V_3,
			PATCH_V_4,
			PATCH_V_5,
			PATCH_V_6,
			PATCH_V_7,
			PATCH_V_8,
			PATCH_V_9,
			PATCH_V_10,
			PATCH_V_11,
			PATCH_V_12,
			PATCH_V_13,
			PATCH_V_14,
			PATCH_V_15,
			PATCH_V_16,
	};
	
	/**
	 * Left empty, so an upgrade ends once the last patch has run, with no follow-up step such as
	 * indexing.
	 */
	@Override
	protected void initUpgradeFinish(SQLiteDatabase db, int oldVer, int newVer) {
		
	}

	/**
	 * Runs one patch per version step, from oldVer up to but not including newVer. When oldVer is
	 * not below newVer, the loop does nothing.
	 */
	@Override
	protected void initUpgradeTable(SQLiteDatabase db, int oldVer, int newVer) {
		// Example: with oldVer 12 and newVer 16, i takes 12, 13, 14 and 15, which picks
		// PATCHES[11] through PATCHES[14], that is PATCH_V_13 to PATCH_V_16, in that order.
		for (int i = oldVer; i < newVer; i++) {
			try {
				// The subtraction maps version 1 to PATCHES[0], which is PATCH_V_2. An oldVer of
				// 0, or a newVer above DATABASE_VER, would step outside the array, and that
				// exception would also land in the catch below.
				PATCHES[i - 1].apply(db);
				
			} catch(Exception ex) {
				ex.printStackTrace();
				Log.e(TAG, "initUpgradeTable: exception", ex);
			}
		}
	}
	
}
