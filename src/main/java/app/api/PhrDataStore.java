/*
 * Maps server lists, XML payloads and key-value settings onto the tables of HealthCloudDBProvider
 * through the ContentResolver, and reads them back as Cursors, lists or DataRow objects. A single
 * lazily created instance is shared, and setContext must run before any method that uses
 * this.context, otherwise those calls throw NullPointerException. Most insert methods follow one
 * order: delete or clear the old rows for the target scope, build one ContentValues per record,
 * then bulkInsert and return the provider's count, with -1 for rejected input. Rows are tagged
 * with BaseApplication.getToken() as userId, while settings live in a preferences table where a
 * fixed set of keys is stored under the userId "DUMMY" instead. XML is read with jsoup's XML
 * parser, and numbered children such as Disclaimer00, Disclaimer01 are read in order until the
 * first missing index.
 */
package app.api;

import app.event.MemberChangedEvent;
import app.model.DataRow;
import app.model.EntryStore;
import app.util.AppUtils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.business.data.AuthorizationData;
import com.galvonex.phr.connection.request.feed.param.UploadPersonalBTDeviceDataParam;
import com.galvonex.phr.connection.request.feed.resultObject.ServerHospitalConfig;
import com.galvonex.phr.db.HealthCloudDBProvider;
import com.galvonex.phr.db.table.AuthHospitalItemTable;
import com.galvonex.phr.db.table.AuthorizationHospitalTable;
import com.galvonex.phr.db.table.AuthorizationItemTable;
import com.galvonex.phr.db.table.AuthorizationTable;
import com.galvonex.phr.db.table.InstitutionServiceListTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import org.apache.commons.lang3.StringUtils;

import steps.StepsRecord2;

import app.phr.response.BloodPressureResponse;
import app.phr.response.EducationVitalSignResponse;
import app.phr.response.HealthBankResponse;
import app.phr.response.LatestPhrRequest;
import app.phr.response.MeasureDataResponse;
import app.phr.response.MessageListResponse;
import app.phr.response.NotificationListResponse;
import app.phr.response.NotificationListResponse2;
import app.phr.response.PhrDataListResponse;
import app.phr.response.PhrSubTagListResponse;
import app.phr.response.PhrTypeListResponse;
import app.phr.response.RegisterListResponse;
import app.phr.response.ResultValuesResponse;
import app.phr.response.RssFeedParser;
import app.phr.response.StepRecordResponse;
import app.phr.response.TicketListRequest;
import app.phr.response.TopFiveResponse;
import org.greenrobot.eventbus.EventBus;

public class PhrDataStore {
   /**
    * Created on the first getInstance call; the same object then serves every caller for the life
    * of the process.
    */
   private static PhrDataStore instance;
   /**
    * Supplies the ContentResolver, string lookups, resources and system services. It stays null
    * until setContext runs, so every resolver-based method depends on setContext having been
    * called first.
    */
   private Context context;

   /**
    * Private so that instances come only from getInstance. Calling EntryStore.getInstance here
    * makes that singleton exist before insertPhrTypeSubTags fills it.
    */
   private PhrDataStore() {
      EntryStore.getInstance();
   }

   /**
    * synchronized guards the null check, so two threads calling at the same moment cannot each
    * create their own instance.
    */
   public static synchronized PhrDataStore getInstance() {

      if (instance == null) {
         instance = new PhrDataStore();
      }

      return instance;
   }

   /**
    * Deletes every PHRData row for all users, since no selection is given, and returns the
    * provider's deleted-row count.
    */
   public int clearPhrData() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_PHRData, null, null);

   }

   /**
    * Returns the raw MemberInfo preference row written by updateMemberInfo, or null when none
    * exists for the current token.
    */
   public DataRow getMemberInfo() {
      return this.getPreference("MemberInfo");
   }

   /**
    * Replaces the push-message table with messageList. An empty list returns -1 before anything is
    * deleted, so old messages stay. A non-empty list first wipes every row, not only this user's,
    * then bulk inserts one row per message and returns the inserted count.
    */
   public int insertPushMessages(List<MessageListResponse.MessageItem> messageList) {
      if (messageList.size() == 0) {
         return -1;
      } else {
         clearPushMessages();
         ArrayList<ContentValues> cvArray = new ArrayList();

         for(int i = 0; i < messageList.size(); ++i) {
            MessageListResponse.MessageItem messageItem = messageList.get(i);
            ContentValues cv = new ContentValues();
            // Each row is tied to the token current at insert time; queryPushMessages and
            // queryUnreadPushMessages filter on that value.
            cv.put("userId", BaseApplication.getToken());
            cv.put("msg_id", messageItem.getMsgId());
            cv.put("m_title", messageItem.getTitle());
            cv.put("message", messageItem.getMessage());
            cv.put("active", messageItem.getActive());
            cv.put("type", messageItem.getType());
            cv.put("click_action", messageItem.getClickAction());
            cv.put("message_send_time", messageItem.getSendTime());
            cv.put("url", messageItem.getUrl());
            cvArray.add(cv);
         }

         if (cvArray.size() > 0) {
            ContentValues[] cvA = new ContentValues[cvArray.size()];
            cvArray.toArray(cvA);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_PushMessage, cvA);
         } else {
            return 0;
         }
      }
   }

   /**
    * A null name returns -1 with no delete. Otherwise every PHRData row with this AccessPHRName is
    * removed; the selection has no userId term, so rows stored under other tokens with the same
    * name are removed too.
    */
   public int deletePhrDataByName(String accessPhrName) {
      if (accessPhrName == null) {
         return -1;
      } else {
         String[] args = new String[]{accessPhrName};
         return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_PHRData, "AccessPHRName = ? ", args);
      }
   }

   /**
    * Returns PHRDataQuantity rows whose PHRType is "6" and whose SortDate equals sortDate exactly.
    * insertPhrQuantity writes SortDate as yyyy-MM-dd HH:mm:ss, so the argument must use that full
    * form to match. The caller owns and must close the cursor.
    */
   public Cursor queryPhrQuantityByType(String sortDate) {
      String selection = "PHRType =? AND SortDate =? ";
      String[] selectionArgs = new String[]{"6", sortDate};
      Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_PHRDataQuantity, null, selection, selectionArgs, null);
      return c;
   }

   /**
    * Rebuilds the fixed questionnaire: clearQuestions empties both tables, then two categories
    * (dataId 1 and 2) and four questions are inserted, questions 1 and 2 under category 1,
    * questions 3 and 4 under category 2. The return sums both bulkInsert counts, so full success
    * gives 2 + 4 = 6.
    */
   public int insertQuestionnaire() {
      this.clearQuestions();
      ArrayList<ContentValues> cvArrayForCategory = new ArrayList();
      ArrayList<ContentValues> cvArrayForQuestion = new ArrayList();
      ContentValues cv = new ContentValues();
      cv.put("dataId", "1");
      cv.put("title", BaseApplication.getAppContext().getString(R.string.labelHBPInfo));
      cvArrayForCategory.add(cv);
      // A fresh ContentValues is created before each row; reusing one object would make earlier
      // list entries share the values put for later rows.
      cv = new ContentValues();
      cv.put("dataId", "2");
      cv.put("title", BaseApplication.getAppContext().getString(R.string.labelEatHabit));
      cvArrayForCategory.add(cv);
      cv = new ContentValues();
      cv.put("categoryId", "1");
      cv.put("dataId", "1");
      cv.put("title", BaseApplication.getAppContext().getString(R.string.msgIsHBP));
      cv.put("answer", BaseApplication.getAppContext().getString(2131887245));
      cvArrayForQuestion.add(cv);
      cv = new ContentValues();
      cv.put("categoryId", "1");
      cv.put("dataId", "2");
      cv.put("title", BaseApplication.getAppContext().getString(R.string.msgHBPMedication));
      cv.put("answer", BaseApplication.getAppContext().getString(2131887246));
      cvArrayForQuestion.add(cv);
      cv = new ContentValues();
      cv.put("categoryId", "2");
      cv.put("dataId", "3");
      cv.put("title", BaseApplication.getAppContext().getString(R.string.msgHabitFO));
      cv.put("answer", BaseApplication.getAppContext().getString(2131887247));
      cvArrayForQuestion.add(cv);
      cv = new ContentValues();
      cv.put("categoryId", "2");
      cv.put("dataId", "4");
      cv.put("title", BaseApplication.getAppContext().getString(R.string.msgHabitNoFO));
      cv.put("answer", BaseApplication.getAppContext().getString(2131887248));
      cvArrayForQuestion.add(cv);
      ContentValues[] cvArrayFC = new ContentValues[cvArrayForCategory.size()];
      cvArrayForCategory.toArray(cvArrayFC);
      int ret = this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_QuestionCategory, cvArrayFC);
      ContentValues[] cvArrayFQ = new ContentValues[cvArrayForQuestion.size()];
      cvArrayForQuestion.toArray(cvArrayFQ);
      ret += this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_Question, cvArrayFQ);
      return ret;
   }

   /**
    * Deletes every PHRDataQuantity row for all users and returns the count.
    */
   public int clearPhrDataQuantity() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_PHRDataQuantity, (String)null, (String[])null);
   }

   /**
    * Looks up the current user's device with this MAC address. Rows come sorted by datalasttime
    * ascending and the loop takes the first whose btmacaddress equals the argument ignoring case,
    * so among duplicates the row with the earliest datalasttime wins. Returns null when the cursor
    * is null, empty or has no match.
    */
   public UploadPersonalBTDeviceDataParam.PersonBTDevice getPersonalBtDevice(String btmacaddress) {
      UploadPersonalBTDeviceDataParam.PersonBTDevice pbtd = null;
      String selection = "userId = ? AND btmacaddress = ? ";
      String[] selectionArgs = new String[]{BaseApplication.getToken(), btmacaddress};
      String sortOrder = "datalasttime ASC";
      Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_PersonalBTDevice, null, selection, selectionArgs, sortOrder);
      if (c != null) {
         if (c.getCount() > 0) {
            c.moveToFirst();

            do {
               if (c.getString(c.getColumnIndex("btmacaddress")).equalsIgnoreCase(btmacaddress)) {
                  pbtd = new UploadPersonalBTDeviceDataParam.PersonBTDevice();
                  pbtd.setBtcode(c.getString(c.getColumnIndex("btcode")));
                  pbtd.setBtmacaddress(c.getString(c.getColumnIndex("btmacaddress")));
                  pbtd.setPhoneid(c.getString(c.getColumnIndex("phoneid")));
                  pbtd.setDeviceid(c.getString(c.getColumnIndex("deviceid")));
                  pbtd.setDatalasttime(c.getString(c.getColumnIndex("datalasttime")));
                  pbtd.setDatasynctime(c.getString(c.getColumnIndex("datasynctime")));
                  pbtd.setCategoryname(c.getString(c.getColumnIndex("categoryname")));
                  pbtd.setItemtype(c.getString(c.getColumnIndex("itemtype")));
                  pbtd.setDatatype(c.getString(c.getColumnIndex("datatype")));
                  pbtd.setConnect(c.getString(c.getColumnIndex("connect")));
                  pbtd.setCategoryimg(c.getString(c.getColumnIndex("categoryimg")));
                  pbtd.setCategory(c.getString(c.getColumnIndex("category")));
                  pbtd.setItemimg(c.getString(c.getColumnIndex("itemimg")));
                  pbtd.setOperationimg(c.getString(c.getColumnIndex("operationimg")));
                  pbtd.setDesignate(c.getString(c.getColumnIndex("designate")));
                  pbtd.setItem(c.getString(c.getColumnIndex("item")));
                  pbtd.setSerialNumber(c.getString(c.getColumnIndex("serialNumber")));
                  // break leaves the loop at the first match; the cursor is still closed below.
                  break;
               }
            } while(c.moveToNext());
         }

         // Reached for both empty and non-empty results, so any non-null cursor is closed before
         // returning.
         c.close();
      }

      return pbtd;
   }

   /**
    * Replaces RSS rows of one dataType. Null or empty items return -1 and delete nothing;
    * otherwise deleteRssByType removes the old rows first. The delete filters on the dataType
    * argument while each new row's dataType comes from rssItem.source, so the two must agree for a
    * later call to remove these rows.
    */
   public int insertRssItems(String dataType, List<RssFeedParser.FeedItem> items) {
      if (items != null && items.size() != 0) {
         this.deleteRssByType(dataType);
         ArrayList<ContentValues> cvArray = new ArrayList();

         for(int i = 0; i < items.size(); ++i) {
            RssFeedParser.FeedItem rssItem = items.get(i);
            ContentValues cv = new ContentValues();
            cv.put("dataId", rssItem.guid);
            cv.put("dataType", rssItem.source);
            cv.put("category", rssItem.category);
            cv.put("title", rssItem.title);
            cv.put("contents", rssItem.description);
            cv.put("pubDate", rssItem.pubDate);
            cv.put("coverUrl", rssItem.imageUrl);
            cv.put("creator", rssItem.creator);
            cvArray.add(cv);
         }

         if (cvArray.size() > 0) {
            ContentValues[] cvA = new ContentValues[cvArray.size()];
            cvArray.toArray(cvA);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_RSS, cvA);
         } else {
            return 0;
         }
      } else {
         return -1;
      }
   }

   /**
    * With a null name, deletes every PHRDataQuantity row of every user and type. Otherwise deletes
    * only the current user's rows for this name and phrType, which is what lets insertPhrQuantity
    * replace one type's list without touching others.
    */
   public int deletePhrQuantity(String accessPHRName, String phrType) {
      if (accessPHRName == null) {
         return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_PHRDataQuantity, (String)null, (String[])null);
      } else {
         String selection = "userId =? AND AccessPHRName =? AND PHRType = ? ";
         String[] selectionArgs = new String[]{BaseApplication.getToken(), accessPHRName, phrType};
         return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_PHRDataQuantity, selection, selectionArgs);
      }
   }

   /**
    * All privacy clauses ordered by the index parsePrivacy assigned, so Privacy00 comes first,
    * then Privacy01 and so on. The caller closes the cursor.
    */
   public Cursor queryPrivacyClauses() {
      String sortOrder = "privacyIndex ASC ";
      Cursor cursor = this.context.getContentResolver().query(HealthCloudDBProvider.URI_PrivacyClause, null, null, null, sortOrder);
      return cursor;
   }

   /**
    * Replaces step statistics for one person and period type. An empty list returns -1 with no
    * delete. startTime and endTime go through AppUtils.parseTime and are passed as strings, so the
    * delete covers rows of this AccessPHRName and Type whose TimeStamp lies between them, both
    * ends included.
    */
   public int insertStepsStatistics(List<StepRecordResponse.StepRecord> recordList, String startTime, String endTime, String type, String accessPHRName) {
      if (recordList.size() == 0) {
         return -1;
      } else {
         this.deleteStepsStatistics(type, "" + AppUtils.parseTime(startTime, "", null), "" + AppUtils.parseTime(endTime, "", null), accessPHRName);
         ArrayList<ContentValues> cvArray = new ArrayList();

         for(int i = 0; i < recordList.size(); ++i) {
            StepRecordResponse.StepRecord record = recordList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("userId", BaseApplication.getToken());
            cv.put("AccessPHRName", accessPHRName);
            cv.put("RecordTime", record.recordTime);
            // TimeStamp depends on type: "0" parses recordTime as it is, "1" appends " 00:00:00"
            // so a day value becomes that day's midnight, and any other type appends "/01
            // 00:00:00" so a month value becomes its first day at midnight. The long is turned
            // into text and parsed back, which leaves it unchanged.
            cv.put("TimeStamp", Long.parseLong("" + (type.equalsIgnoreCase("0") ? AppUtils.parseTime(record.recordTime, "", null) : (type.equalsIgnoreCase("1") ? AppUtils.parseTime(record.recordTime + " 00:00:00", "", null) : AppUtils.parseTime(record.recordTime + "/01 00:00:00", "", null)))));
            cv.put("Source", record.source);
            cv.put("Steps", record.steps);
            cv.put("Type", type);
            cvArray.add(cv);
         }

         if (cvArray.size() > 0) {
            ContentValues[] cvA = new ContentValues[cvArray.size()];
            cvArray.toArray(cvA);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_StepsStatistics, cvA);
         } else {
            return 0;
         }
      }
   }

   /**
    * Deletes every PHRInfo row for all users.
    */
   public int clearPhrInfo() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_PHRInfo, null, null);

   }

   /**
    * Returns data_1 of the privacyClauseVersion preference, or "NA" when no row exists for the
    * current token; a row with a null data1 returns null.
    */
   public String getPrivacyClauseVersion() {
      DataRow row = this.getPreference("privacyClauseVersion");
      return row != null ? row.data1 : "NA";
   }

   /**
    * Replaces all registrations. clearUserRegister runs before the empty check, so an empty list
    * still wipes the table and returns 0, unlike insertPushMessages which keeps old rows on empty
    * input. opdDate must have three parts separated by '-' in year, month, day order; fewer parts
    * throw ArrayIndexOutOfBoundsException.
    */
   public int insertOutPatientSchedules(List<RegisterListResponse.Registration> scheduleList) {
      this.clearUserRegister();
      if (scheduleList.size() == 0) {
         return 0;
      } else {
         ArrayList<ContentValues> cvArray = new ArrayList();

         for(int i = 0; i < scheduleList.size(); ++i) {
            RegisterListResponse.Registration schedule = scheduleList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("userId", BaseApplication.getToken());
            cv.put("hospitalId", schedule.getHospitalId());
            cv.put("hospitalName", schedule.getHospitalName());
            String opdDate = schedule.getOpdDate();
            cv.put("opdDate", opdDate);
            String[] dateParts = opdDate.split("-");
            // weekDay is derived once from the three date parts and stored next to the date, so
            // readers need not compute it.
            cv.put("weekDay", AppUtils.weekdayName(dateParts[0], dateParts[1], dateParts[2]));
            cv.put("dptName", schedule.getDptName());
            cv.put("careRoom", schedule.getCareRoom());
            cv.put("drName", schedule.getDrName());
            String timeSlot = schedule.getTimeSlot();
            cv.put("timeSolt", timeSlot);
            // timeSlot "1" maps to 08:30, "2" to 13:30, and every other value, including unknown
            // ones, to 20:00. opdDate_t holds AppUtils.toMillis of that moment, so rows can be
            // ordered or compared as numbers. A null timeSlot throws NullPointerException here.
            if (timeSlot.equalsIgnoreCase("1")) {
               cv.put("timeSoltName", this.context.getString(R.string.labelForenoon));
               cv.put("opdDate_t", AppUtils.toMillis(dateParts[0], dateParts[1], dateParts[2], "8", "30"));
            } else if (timeSlot.equalsIgnoreCase("2")) {
               cv.put("timeSoltName", this.context.getString(R.string.labelAfternoon));
               cv.put("opdDate_t", AppUtils.toMillis(dateParts[0], dateParts[1], dateParts[2], "13", "30"));
            } else {
               cv.put("timeSoltName", this.context.getString(R.string.labelNight));
               cv.put("opdDate_t", AppUtils.toMillis(dateParts[0], dateParts[1], dateParts[2], "20", "0"));
            }

            cv.put("seeSeq", schedule.getSeeSeq());
            cvArray.add(cv);
         }

         if (cvArray.size() > 0) {
            ContentValues[] cvA = new ContentValues[cvArray.size()];
            cvArray.toArray(cvA);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_UserRegister, cvA);
         } else {
            return 0;
         }
      }
   }

   /**
    * Deletes every PHRTypeSubTag row for all users.
    */
   public int clearPhrTypeSubTags() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_PHRTypeSubTag, (String)null, (String[])null);

   }

   /**
    * Maps a PHR type and tag to a menu id by case-insensitive comparison. phrTypeId "0" covers
    * tags such as bp_day, report_n and ehs_questionnaire_n; "1" covers video, leaflet, message and
    * education tags; any other type or unmatched tag returns -1. Examples: ("0", "REPORT_3") gives
    * 14, ("1", "education_news") gives 30, ("2", anything) gives -1. The ids have gaps, so they
    * cannot be derived arithmetically from the tag.
    */
   public int getPhrMenuId(String phrTypeId, String tag) {
      if (phrTypeId.equalsIgnoreCase("0")) {
         if (tag.equalsIgnoreCase("bp_day")) {
            return 1;
         } else if (tag.equalsIgnoreCase("bg_day")) {
            return 2;
         } else if (tag.equalsIgnoreCase("basic")) {
            return 3;
         } else if (tag.equalsIgnoreCase("basic")) {
            return 4;
         } else if (tag.equalsIgnoreCase("record")) {
            return 5;
         } else if (tag.equalsIgnoreCase("members")) {
            return 6;
         } else if (tag.equalsIgnoreCase("record")) {
            return 7;
         } else if (tag.equalsIgnoreCase("hamipoint")) {
            return 11;
         } else if (tag.equalsIgnoreCase("report_1")) {
            return 12;
         } else if (tag.equalsIgnoreCase("report_2")) {
            return 13;
         } else if (tag.equalsIgnoreCase("report_3")) {
            return 14;
         } else if (tag.equalsIgnoreCase("report_4")) {
            return 15;
         } else if (tag.equalsIgnoreCase("report_5")) {
            return 16;
         } else if (tag.equalsIgnoreCase("report_6")) {
            return 17;
         } else if (tag.equalsIgnoreCase("report_7")) {
            return 18;
         } else if (tag.equalsIgnoreCase("report_8")) {
            return 19;
         } else if (tag.equalsIgnoreCase("report_9")) {
            return 20;
         } else if (tag.equalsIgnoreCase("report_10")) {
            return 21;
         } else if (tag.equalsIgnoreCase("report_11")) {
            return 22;
         } else if (tag.equalsIgnoreCase("report_12")) {
            return 23;
         } else if (tag.equalsIgnoreCase("report_13")) {
            return 24;
         } else if (tag.equalsIgnoreCase("progress")) {
            return 25;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_1")) {
            return 26;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_2")) {
            return 27;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_3")) {
            return 28;
         } else if (tag.equalsIgnoreCase("spo2_day")) {
            return 31;
         } else if (tag.equalsIgnoreCase("sobriety_day")) {
            return 32;
         } else if (tag.equalsIgnoreCase("epidemic_RapidTest")) {
            return 33;
         } else if (tag.equalsIgnoreCase("epidemic_Vaccination")) {
            return 34;
         } else if (tag.equalsIgnoreCase("epidemic_SelfPerceived")) {
            return 35;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_4")) {
            return 36;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_5")) {
            return 37;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_6")) {
            return 38;
         } else if (tag.equalsIgnoreCase("consultation")) {
            return 39;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_8")) {
            return 42;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_9")) {
            return 43;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_10")) {
            return 44;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_11")) {
            return 45;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_12")) {
            return 46;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_13")) {
            return 47;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_14")) {
            return 48;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_15")) {
            return 49;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_16")) {
            return 50;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_17")) {
            return 51;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_18")) {
            return 52;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_19")) {
            return 53;
         } else if (tag.equalsIgnoreCase("ehs_questionnaire_20")) {
            return 54;
         } else {
            return -1;
         }
      } else if (phrTypeId.equalsIgnoreCase("1")) {
         if (tag.equalsIgnoreCase("video")) {
            return 8;
         } else if (tag.equalsIgnoreCase("leaflet")) {
            return 9;
         } else if (tag.equalsIgnoreCase("message")) {
            return 10;
         } else if (tag.equalsIgnoreCase("education_video")) {
            return 29;
         } else {
            return tag.equalsIgnoreCase("education_news") ? 30 : -1;
         }
      } else {
         return -1;
      }
   }

   /**
    * Parses one hospital's outpatient XML into two tables. Both tables are cleared before parsing,
    * so a document without the DataInfo element leaves them empty and returns -1. Otherwise one
    * summary row and one row per clinic element are inserted, and the return is only the
    * clinic-row count, 0 when there are none. Element names come from string resources rather than
    * literals, so the expected tags follow those resources.
    */
   public int parseOutPatientInfo(String xmlData, String hospitalId) {
      clearOutPatientInfo();
      clearOutPatientList();
      ArrayList<ContentValues> cvArray1 = new ArrayList();
      ArrayList<ContentValues> cvArray2 = new ArrayList();
      // Parser.xmlParser parses without HTML rules, so no html or body wrapper elements are added
      // around the data.
      Document doc = Jsoup.parse(xmlData, "", Parser.xmlParser());
      Element dataInfo = doc.selectFirst(BaseApplication.getAppContext().getString(R.string.tagDataInfo));
      if (dataInfo == null) {
         return -1;
      } else {
         ContentValues cv = new ContentValues();
         // Every optional element below is written only when present; a missing element leaves
         // that column out of the summary row instead of storing an empty string.
         cv.put("hospitalId", hospitalId);
         Element hosInfo = dataInfo.selectFirst(BaseApplication.getAppContext().getString(R.string.tagHosInfo));
         if (hosInfo != null) {
            Element hosId = hosInfo.selectFirst(BaseApplication.getAppContext().getString(R.string.tagHosId));
            if (hosId != null) {
               cv.put("institutionId", hosId.text());
            }

            Element hosName = hosInfo.selectFirst(BaseApplication.getAppContext().getString(R.string.tagHosName));
            if (hosName != null) {
               cv.put("institutionName", hosName.text());
            }
         }

         Element timeInfo = dataInfo.selectFirst(BaseApplication.getAppContext().getString(R.string.tagTIMEInfo));
         if (timeInfo != null) {
            Element registerTime = timeInfo.selectFirst(BaseApplication.getAppContext().getString(R.string.tagRegisTime));
            if (registerTime != null) {
               // Check-in values are stored prefixed by the tag string and a space, so each column
               // reads as label plus value; with tag text T and element text 12:00 the column
               // holds "T 12:00".
               cv.put("checkInDeadlineForenoon", BaseApplication.getAppContext().getString(R.string.tagRegisTime) + " " + registerTime.text());
            }

            registerTime = timeInfo.selectFirst(BaseApplication.getAppContext().getString(R.string.tagAftRegisTime));
            if (registerTime != null) {
               cv.put("checkInDeadlineAfternoon", BaseApplication.getAppContext().getString(R.string.tagAftRegisTime) + " " + registerTime.text());
            }

            registerTime = timeInfo.selectFirst(BaseApplication.getAppContext().getString(R.string.tagNightRegisTime));
            if (registerTime != null) {
               cv.put("checkInDeadlineNight", BaseApplication.getAppContext().getString(R.string.tagNightRegisTime) + " " + registerTime.text());
            }

            registerTime = timeInfo.selectFirst(BaseApplication.getAppContext().getString(R.string.tagSatRegisTime));
            if (registerTime != null) {
               cv.put("checkInDeadlineSaturday", BaseApplication.getAppContext().getString(R.string.tagSatRegisTime) + " " + registerTime.text());
            }
         }

         Element registration = dataInfo.selectFirst(BaseApplication.getAppContext().getString(2131887176));
         // Registration sub-elements use the same prefix-and-value format as the check-in times
         // above.
         if (registration != null) {
            Element registrationTime = registration.selectFirst(BaseApplication.getAppContext().getString(2131887178));
            if (registrationTime != null) {
               cv.put("registrationForenoon", BaseApplication.getAppContext().getString(2131887178) + " " + registrationTime.text());
            }

            registrationTime = registration.selectFirst(BaseApplication.getAppContext().getString(2131887177));
            if (registrationTime != null) {
               cv.put("registrationAfternoon", BaseApplication.getAppContext().getString(2131887177) + " " + registrationTime.text());
            }

            registrationTime = registration.selectFirst(BaseApplication.getAppContext().getString(2131887179));
            if (registrationTime != null) {
               cv.put("registrationNight", BaseApplication.getAppContext().getString(2131887179) + " " + registrationTime.text());
            }

            registrationTime = registration.selectFirst(BaseApplication.getAppContext().getString(2131887180));
            if (registrationTime != null) {
               cv.put("registrationSaturday", BaseApplication.getAppContext().getString(2131887180) + " " + registrationTime.text());
            }
         }

         Element outPatientTime = dataInfo.selectFirst(BaseApplication.getAppContext().getString(R.string.tagOpdInfo));
         if (outPatientTime != null) {
            // The outpatient time children are found by the forenoon, afternoon and night label
            // strings, and those same strings prefix the stored values.
            Element opdForenoon = outPatientTime.selectFirst(BaseApplication.getAppContext().getString(R.string.labelForenoon));
            if (opdForenoon != null) {
               cv.put("outPatientTimeForenoon", BaseApplication.getAppContext().getString(R.string.labelForenoon) + " " + opdForenoon.text());
            }

            opdForenoon = outPatientTime.selectFirst(BaseApplication.getAppContext().getString(R.string.labelAfternoon));
            if (opdForenoon != null) {
               cv.put("outPatientTimeAfternoon", BaseApplication.getAppContext().getString(R.string.labelAfternoon) + " " + opdForenoon.text());
            }

            opdForenoon = outPatientTime.selectFirst(BaseApplication.getAppContext().getString(R.string.labelNight));
            if (opdForenoon != null) {
               cv.put("outPatientTimeNight", BaseApplication.getAppContext().getString(R.string.labelNight) + " " + opdForenoon.text());
            }
         }

         if (dataInfo.selectFirst(BaseApplication.getAppContext().getString(R.string.tagGETNUMInfo)) != null) {
            Element outPatientNumber = dataInfo.selectFirst(BaseApplication.getAppContext().getString(R.string.tagGETNUMInfo));
            if (outPatientNumber != null) {
               // Odd and even number values are stored as plain element text, without a prefix.
               Element oddNumber = outPatientNumber.selectFirst(BaseApplication.getAppContext().getString(R.string.tagNumOdd));
               if (oddNumber != null) {
                  cv.put("dragOddNumber", oddNumber.text());
               }

               Element evenNumber = outPatientNumber.selectFirst(BaseApplication.getAppContext().getString(R.string.tagNumEven));
               if (evenNumber != null) {
                  cv.put("dragEvenNumber", evenNumber.text());
               }
            }
         }

         // refreshTime records when this parse ran, formatted yyyy/MM/dd HH:mm in the device's
         // default locale.
         cv.put("refreshTime", (new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())).format(new Date()));
         // The summary row is queued before the clinic list is read, so it is inserted even when
         // no clinic elements exist.
         cvArray2.add(cv);
         Element outPatientList = dataInfo.selectFirst(BaseApplication.getAppContext().getString(R.string.tagClinicList));
         if (outPatientList != null) {
            Elements oplElements = outPatientList.select(BaseApplication.getAppContext().getString(R.string.tagClinic));

            // Each clinic element yields one row tagged with hospitalId; children that are missing
            // are left out of that row.
            for (Element oplElem : oplElements) {
               cv = new ContentValues();
               cv.put("hospitalId", hospitalId);
               Element roomId = oplElem.selectFirst(BaseApplication.getAppContext().getString(R.string.tagRoomAddr));
               if (roomId != null) {
                  cv.put("roomId", roomId.text());
               }

               Element timeSlot = oplElem.selectFirst(BaseApplication.getAppContext().getString(R.string.tagTime));
               if (timeSlot != null) {
                  cv.put("timeSlot", timeSlot.text());
               }

               Element depart = oplElem.selectFirst(BaseApplication.getAppContext().getString(R.string.tagDiv));
               if (depart != null) {
                  cv.put("depart", depart.text());
               }

               Element doctor = oplElem.selectFirst(BaseApplication.getAppContext().getString(R.string.tagDoctor));
               if (doctor != null) {
                  cv.put("doctor", doctor.text());
               }

               Element seq = oplElem.selectFirst(BaseApplication.getAppContext().getString(R.string.tagSeq));
               if (seq != null) {
                  cv.put("seq", seq.text());
               }

               Element location = oplElem.selectFirst(BaseApplication.getAppContext().getString(R.string.tagLoc));
               if (location != null) {
                  cv.put("location", location.text());
               }

               Element status = oplElem.selectFirst(BaseApplication.getAppContext().getString(R.string.tagSta));
               if (status != null) {
                  cv.put("status", status.text());
               }

               Element countNumber = oplElem.selectFirst(BaseApplication.getAppContext().getString(R.string.tagCurNum));
               if (countNumber != null) {
                  cv.put("countNumber", countNumber.text());
               }

               cvArray1.add(cv);
            }
         }

         // The summary insert count is not part of the return value; only the clinic insert below
         // decides it.
         if (cvArray2.size() > 0) {
            ContentValues[] cvA2 = new ContentValues[cvArray2.size()];
            cvArray2.toArray(cvA2);
            this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_OutPatientInfo, cvA2);
         }

         if (cvArray1.size() > 0) {
            ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA1);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_OutPatientList, cvA1);
         } else {
            return 0;
         }
      }
   }

   /**
    * Deletes the current user's sub-tags of one PHR type; insertPhrTypeSubTags calls it before
    * reinserting that type.
    */
   public int deletePhrTypeSubTagsByType(String phrTypeId) {
      String selection = "userId = ? AND phrTypeID = ? ";
      String[] selectionArgs = new String[]{BaseApplication.getToken(), phrTypeId};
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_PHRTypeSubTag, selection, selectionArgs);
   }

   /**
    * Reads the e-mail saved by saveRegisterEmail under the key "RegisterEmail_" + phr. A null or
    * empty phr, a missing row or a null data_1 all give null.
    */
   public String getRegisterEmail(String phr) {
      if (phr != null && phr.length() != 0) {
         String key = "RegisterEmail_" + phr;
         DataRow row = this.getPreference(key);
         if (row != null) {
            String s = row.data1;
            if (s != null) {
               return s;
            }
         }
      }

      return null;
   }

   /**
    * Replaces the "Main" authorization items for one family id. A null or empty phrId, or a null
    * list, returns -1 before any delete; an empty list deletes the old items and returns 0. Each
    * dashboard becomes a parent row with PhrId "" and dataId set to the dashboard's PhrId,
    * followed by one child row per item whose PhrId holds that parent id; one dashboard with two
    * items gives three rows.
    */
   public int insertShareItems(String phrId, List<AuthorizationData.ShareDashboard> myDashboards) {
      if (phrId != null && !"".equals(phrId) && myDashboards != null) {
         this.deleteAuthorizationItems(true, phrId);
         if (myDashboards.size() == 0) {
            return 0;
         } else {
            ArrayList<ContentValues> cvArray1 = new ArrayList();

            for(int i = 0; i < myDashboards.size(); ++i) {
               AuthorizationData.ShareDashboard dashboard = myDashboards.get(i);
               ContentValues cv = new ContentValues();
               cv.put("userId", BaseApplication.getToken());
               cv.put("dataType", "Main");
               cv.put("familyId", phrId);
               cv.put("PhrId", "");
               cv.put("dataId", dashboard.PhrId);
               cv.put("dataName", dashboard.PhrName);
               // Booleans are stored as the strings "1" and "0", the same encoding
               // updateHospitalItemStates writes for hospital items.
               cv.put("status", dashboard.Status ? "1" : "0");
               cvArray1.add(cv);
               List<AuthorizationData.ShareDashboard.Item> itemList = dashboard.itemList;
               if (itemList != null && itemList.size() != 0) {
                  for(int j = 0; j < itemList.size(); ++j) {
                     AuthorizationData.ShareDashboard.Item item = itemList.get(j);
                     cv = new ContentValues();
                     cv.put("userId", BaseApplication.getToken());
                     cv.put("dataType", "Main");
                     cv.put("familyId", phrId);
                     cv.put("PhrId", dashboard.PhrId);
                     cv.put("dataId", item.SubTagId);
                     cv.put("dataName", item.SubName);
                     cv.put("status", item.Status ? "1" : "0");
                     cvArray1.add(cv);
                  }
               }
            }

            if (cvArray1.size() > 0) {
               ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
               cvArray1.toArray(cvA1);
               return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_AuthorizationItem, cvA1);
            } else {
               return 0;
            }
         }
      } else {
         return -1;
      }
   }

   /**
    * Deletes every PHRType row for all users.
    */
   public int clearPhrTypes() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_PHRType, null, null);
   }

   /**
    * Collects the FileName column of every PHRDataQuantity row for the current token, in cursor
    * order, keeping duplicates. A null cursor or no rows gives an empty list.
    */
   public List getPhrFileNames() {
      String selection = "userId = ?";
      String[] selectionArgs = new String[]{BaseApplication.getToken()};
      Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_PHRDataQuantity, null, selection, selectionArgs, null);
      List result = new ArrayList();
      if (c != null && c.getCount() > 0) {
         if (c.moveToFirst()) {
            do {
               result.add(c.getString(c.getColumnIndex("FileName")));
            } while(c.moveToNext());

            c.close();
         }
      } else if (c != null) {
         c.close();
      }

      return result;
   }

   /**
    * Issues one update per map entry, setting State to integer 1 or 0 on the current user's row
    * for that hospitalId. Entries with no matching row change nothing, and the update counts are
    * ignored.
    */
   public void updateHospitalAuthStates(HashMap<String, Boolean> stateMap) {
      Iterator<Map.Entry<String, Boolean>> iterator = stateMap.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<String, Boolean> entry = iterator.next();
         ContentValues cv = new ContentValues();
         cv.put("State", entry.getValue() ? 1 : 0);
         String where = "userId=? AND hospitalId=?";
         String[] whereArgs = new String[]{BaseApplication.getToken(), entry.getKey()};
         this.context.getContentResolver().update(HealthCloudDBProvider.URI_AuthorizationHospital, cv, where, whereArgs);
      }

   }

   /**
    * Deletes every privacy clause; parsePrivacy calls it before inserting.
    */
   public int clearPrivacyClauses() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_PrivacyClause, null, null);
   }

   /**
    * Builds StepsRecord2 objects for one tag between startDate and endDate, ascending by
    * TimeStamp. An empty source drops the Source filter; otherwise only that source matches.
    * endDate is bound before startDate because the clause tests TimeStamp <= ? first, so swapping
    * them would match nothing when startDate is below endDate.
    */
   public List queryPhrValueHistory(String accessPhrName, String tag, String startDate, String endDate, String source) {
      String userId = BaseApplication.getToken();
      String[] projection = new String[]{"Distinct Tag", "Source", "TimeStamp", "Note", "Value"};
      String whereClause = StringUtils.isEmpty(source) ? "userId = ? AND AccessPHRName = ? AND Tag = ? AND TimeStamp <= ? AND TimeStamp >= ? " : "userId = ? AND AccessPHRName = ? AND Tag = ? AND Source = ? AND TimeStamp <= ? AND TimeStamp >= ? ";
      String[] whereArgs = StringUtils.isEmpty(source) ? new String[]{userId, accessPhrName, tag, endDate, startDate} : new String[]{userId, accessPhrName, tag, source, endDate, startDate};
      String sortOrder = "TimeStamp ASC";
      Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_PHRData, projection, whereClause, whereArgs, sortOrder);
      List recordList = new ArrayList();
      if (c != null && c.getCount() > 0 && c.moveToFirst()) {
         do {
            StepsRecord2 record = new StepsRecord2();
            record.setSource(c.getString(c.getColumnIndex("Source")));

            // A value containing '|' keeps the part before the first '|', so "130|85" gives 130;
            // otherwise every character except digits and '.' is removed, so "6,523 steps" gives
            // 6523. "72.5" still fails Integer.parseInt; the exception is logged and the record is
            // added without a value set here. A bad TimeStamp skips the value parsing too, since
            // both share this try.
            try {
               record.setTimeStamp(Long.parseLong(c.getString(c.getColumnIndex("TimeStamp"))));
               String value = c.getString(c.getColumnIndex("Value"));
               if (StringUtils.contains(value, "|")) {
                  record.setValue(Integer.parseInt(StringUtils.substringBefore(value, "|")));
               } else {
                  record.setValue(Integer.parseInt(value.trim().replaceAll("[^0-9.]", "")));
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            record.setNote(c.getString(c.getColumnIndex("Note")));
            record.setTag(c.getString(c.getColumnIndex("Tag")));
            recordList.add(record);
         } while(c.moveToNext());

         c.close();
      } else if (c != null) {
         c.close();
      }

      return recordList;
   }

   /**
    * Sets status to "1" or "0" on AuthHospitalItem rows matched by hospitalId and dataId. The
    * filter has no userId term, so matching rows of any user are updated.
    */
   public void updateHospitalItemStates(String hospitalId, HashMap<String, Boolean> stateMap) {
      Iterator<Map.Entry<String, Boolean>> iterator = stateMap.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<String, Boolean> state = iterator.next();
         ContentValues cv = new ContentValues();
         cv.put("status", state.getValue() ? "1" : "0");
         String where = "hospitalId=? AND dataId=?";
         String[] whereArgs = new String[]{hospitalId, state.getKey()};
         this.context.getContentResolver().update(HealthCloudDBProvider.URI_AuthHospitalItem, cv, where, whereArgs);
      }

   }

   /**
    * Deletes every push message for all users.
    */
   public int clearPushMessages() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_PushMessage, null, null);
   }

   /**
    * Same result shape and value parsing as queryPhrValueHistory, but instead of selecting one
    * source it drops rows whose Source equals either excluded value. Rows with a NULL Source are
    * not returned either, because != against NULL is never true in SQL.
    */
   public List queryPhrValueHistoryExcluding(String accessPhrName, String tag, String startDate, String endDate, String excludeSource1, String excludeSource2) {
      String[] whereArgs = new String[]{BaseApplication.getToken(), accessPhrName, tag, excludeSource1, excludeSource2, endDate, startDate};
      String[] projection = new String[]{"Distinct Tag", "Source", "TimeStamp", "Note", "Value"};
      String selection = "userId = ? AND AccessPHRName = ? AND Tag = ? AND Source != ? AND Source != ? AND TimeStamp <= ? AND TimeStamp >= ? ";
      String sortOrder = "TimeStamp ASC";
      Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_PHRData, projection, selection, whereArgs, sortOrder);
      List recordList = new ArrayList();
      if (c != null && c.getCount() > 0 && c.moveToFirst()) {
         do {
            StepsRecord2 record = new StepsRecord2();
            record.setSource(c.getString(c.getColumnIndex("Source")));

            try {
               record.setTimeStamp(Long.parseLong(c.getString(c.getColumnIndex("TimeStamp"))));
               String value = c.getString(c.getColumnIndex("Value"));
               if (StringUtils.contains(value, "|")) {
                  record.setValue(Integer.parseInt(StringUtils.substringBefore(value, "|")));
               } else {
                  record.setValue(Integer.parseInt(value.trim().replaceAll("[^0-9.]", "")));
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            record.setNote(c.getString(c.getColumnIndex("Note")));
            record.setTag(c.getString(c.getColumnIndex("Tag")));
            recordList.add(record);
         } while(c.moveToNext());

         c.close();
      } else if (c != null) {
         c.close();
      }

      return recordList;
   }

   /**
    * Saves the raw info under MemberInfo, then posts MemberChangedEvent(true) on the default
    * EventBus; because the save comes first, subscribers that read getMemberInfo see the new
    * value.
    */
   public void updateMemberInfo(String info) {
      this.savePreference("MemberInfo", info);
      EventBus.getDefault().post(new MemberChangedEvent(true));
   }

   /**
    * Empties both questionnaire tables and returns the sum of the two deleted counts.
    */
   public int clearQuestions() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_QuestionCategory, null, null) + this.context.getContentResolver().delete(HealthCloudDBProvider.URI_Question, null, null);
   }

   /**
    * Returns data_1 of UnReadAlertCount as an int, or 0 when no row exists. The stored text must
    * be a decimal integer, which setUnReadAlertCount guarantees for its own writes via
    * String.valueOf.
    */
   public int getUnReadAlertCount() {
      DataRow row = this.getPreference("UnReadAlertCount");
      return row != null ? Integer.valueOf(row.data1) : 0;
   }

   /**
    * Updates States only for a non-empty fileName and state at most 1, so 0 and 1 are written
    * while 2 is ignored. queryUnreadPhr treats States "0" as unread.
    */
   public void updatePhrStatus(String fileName, int state) {
      if (!StringUtils.isEmpty(fileName) && state <= 1) {
         ContentValues cv = new ContentValues();
         cv.put("States", state);
         String where = "userId=? AND phrFileName=?";
         String[] args = new String[]{BaseApplication.getToken(), String.valueOf(fileName)};
         this.context.getContentResolver().update(HealthCloudDBProvider.URI_PHRInfo, cv, where, args);
      }
   }

   /**
    * Deletes every RSS row of every type.
    */
   public int clearRss() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_RSS, null, null);
   }

   /**
    * Current user's alert messages with active "0"; the caller closes the cursor and can use its
    * count as the unread total.
    */
   public Cursor queryUnreadAlerts() {
      String selection = "userId = ? AND active = ? ";
      String[] selectionArgs = new String[]{BaseApplication.getToken(), "0"};
      Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_AlertMessage, null, selection, selectionArgs, null);
      return c;
   }

   /**
    * Stored as text in data_1; getUnReadAlertCount parses it back.
    */
   public void setUnReadAlertCount(int count) {
      this.savePreference("UnReadAlertCount", String.valueOf(count));
   }

   /**
    * An empty dataType deletes every RSS row; any other value deletes only rows with that
    * dataType.
    */
   public int deleteRssByType(String dataType) {
      String selection = null;
      String[] selectionArgs = null;
      if (!"".equals(dataType)) {
         selectionArgs = new String[]{dataType};
         selection = "dataType =?";
      }

      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_RSS, selection, selectionArgs);
   }

   /**
    * Current user's PHRInfo rows whose States is "0"; updatePhrStatus with state 1 moves a file
    * out of this set.
    */
   public Cursor queryUnreadPhr() {
      String selection = "userId = ? AND States = ? ";
      String[] selectionArgs = new String[]{BaseApplication.getToken(), "0"};
      Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_PHRInfo, null, selection, selectionArgs, null);
      return c;
   }

   public void setUnReadPhrCount(int count) {
      this.savePreference("UnReadPHRCount", String.valueOf(count));
   }

   /**
    * A null accessPHRName returns -1 without deleting. Both bounds are inclusive and compared as
    * passed, in the string form insertStepsStatistics produces from parseTime.
    */
   public int deleteStepsStatistics(String type, String startTimestamp, String endTimestamp, String accessPHRName) {
      if (accessPHRName == null) {
         return -1;
      } else {
         String selection = "AccessPHRName = ? AND Type = ? AND TimeStamp >= ? AND TimeStamp <= ? ";
         String[] selectionArgs = new String[]{accessPHRName, type, startTimestamp, endTimestamp};
         return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_StepsStatistics, selection, selectionArgs);
      }
   }

   /**
    * Unread push messages for the current token, filtered the same way as queryUnreadAlerts.
    */
   public Cursor queryUnreadPushMessages() {
      String selection = "userId = ? AND active = ? ";
      String[] selectionArgs = new String[]{BaseApplication.getToken(), "0"};
      Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_PushMessage, null, selection, selectionArgs, null);
      return c;
   }

   public void setUnReadPersonalNotificationCount(int count) {
      this.savePreference("UnReadPersonalNotificationCount", String.valueOf(count));
   }

   /**
    * Deletes every preference row, including the "DUMMY" rows that hold tokens and other common
    * keys.
    */
   public void clearUserPreferences() {
     this.context.getContentResolver().delete(HealthCloudDBProvider.URI_UserPreferences, null, null);

   }

   /**
    * Same parsing rule as getUnReadAlertCount, applied to the UnReadPHRCount key.
    */
   public int getUnReadPhrCount() {
      DataRow row = this.getPreference("UnReadPHRCount");
      return row != null ? Integer.valueOf(row.data1) : 0;
   }

   /**
    * Upserts a preference row; a null key or no values does nothing. Values go to data_1, data_2
    * and on in argument order, at most 40, extras dropped. An update only sets the columns passed,
    * so saving one value over a row that held three leaves data_2 and data_3 as they were;
    * saveUserData and saveRegisterEmail delete first to get a fresh row.
    */
   public void savePreference(String prefKey, String... data) {
      if (prefKey != null && data.length != 0) {
         // These keys are stored independently of the signed-in user.
         boolean isCommon = false;
         // This key list must stay identical to the lists in getPreference and deletePreference,
         // or a key would be written under one userId and read or deleted under another.
         if (prefKey.equalsIgnoreCase("ap_token") || prefKey.equalsIgnoreCase("keeplogin") || prefKey.equalsIgnoreCase("bt_device_latest_ver") || prefKey.equalsIgnoreCase("access_token") || prefKey.equalsIgnoreCase("account_token") || prefKey.equalsIgnoreCase("FCMToken") || prefKey.equalsIgnoreCase("UserData")) {
            isCommon = true;
         }

         ContentValues cv = new ContentValues();
         cv.put("userId", isCommon ? "DUMMY" : BaseApplication.getToken());
         cv.put("dataType", prefKey);

         // Example: savePreference("phrinfo", title, content) writes data_1 = title and data_2 =
         // content and leaves other columns untouched.
         for(int i = 0; i < data.length && i < 40; ++i) {
            int columnIndex = i + 1;
            cv.put("data_" + columnIndex, data[i]);
         }

         // The lookup applies the same isCommon rule, so a common key finds its DUMMY row and the
         // update hits that row.
         DataRow row = this.getPreference(prefKey);
         if (row != null) {
            String where = "userId = ? AND dataType = ?";
            String[] whereArgs = new String[]{isCommon ? "DUMMY" : BaseApplication.getToken(), prefKey};
            this.context.getContentResolver().update(HealthCloudDBProvider.URI_UserPreferences, cv, where, whereArgs);
         } else {
            this.context.getContentResolver().insert(HealthCloudDBProvider.URI_UserPreferences, cv);
         }
      }

   }

   /**
    * Deletes every registration row for all users.
    */
   public int clearUserRegister() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_UserRegister, null, null);
   }

   /**
    * Same parsing rule as getUnReadAlertCount, for UnReadPersonalNotificationCount.
    */
   public int getUnReadPersonalNotificationCount() {
      DataRow row = this.getPreference("UnReadPersonalNotificationCount");
      return row != null ? Integer.valueOf(row.data1) : 0;
   }

   /**
    * Stores email under "RegisterEmail_" + phr after deleting any previous row, so the new row
    * holds only data_1. A null or empty phr or email is ignored.
    */
   public void saveRegisterEmail(String phr, String email) {
      if (phr != null && phr.length() != 0 && email != null && email.length() != 0) {
         String key = "RegisterEmail_" + phr;
         this.deletePreference(key);
         this.savePreference(key, email);
      }
   }

   /**
    * Deletes the current user's alert message with this msg_id; a null or empty id does nothing.
    */
   public void deleteAlertMessage(String messageId) {
      if (!StringUtils.isEmpty(messageId)) {
         String where = "userId=? AND msg_id=?";
         String[] args = new String[]{BaseApplication.getToken(), messageId};
         this.context.getContentResolver().delete(HealthCloudDBProvider.URI_AlertMessage, where, args);
      }
   }

   /**
    * Reads data_3 of the "access_token" row, not data_1 as getAccessToken does. Returns an empty
    * string when the row is missing or when isNotEmpty rejects the value.
    */
   public String getAccessTokenValue() {
      DataRow row = this.getPreference("access_token");
      String token = row != null ? row.data3 : "";
      return StringUtils.isNotEmpty(token) ? token : "";
   }

   /**
    * Posts a system notification that opens cls with the push data in its extras. The builder uses
    * the context argument while the PendingIntent, colour lookup and NotificationManager use
    * this.context, so both must be valid.
    */
   public void showNotification(Context context, Class<?> cls, String title, String message, String messageId, int pushType, String pushContent) {
      Intent i = new Intent(context, cls);
      i.addFlags(335544320);
      Bundle bd = new Bundle();
      bd.putInt("pushType", pushType);
      bd.putString("pushContent", pushContent);
      bd.putBoolean("fromService", true);
      bd.putString("__MESSAGEID__", messageId);
      i.putExtras(bd);
      // The request code is the low 8 bits of the current time, 0 to 255; a time whose low bits
      // are 1_0000_0101 (261) gives 5. PendingIntents with the same request code and an equal
      // intent are one object, and FLAG_UPDATE_CURRENT then replaces its extras. FLAG_IMMUTABLE is
      // added from API 31, where a mutability flag is required.
      PendingIntent pi = PendingIntent.getActivity(this.context, (int)(System.currentTimeMillis() & 255L), i, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
      Uri defaultSoundUri = RingtoneManager.getDefaultUri(2);
      // nextInt with Integer.MAX_VALUE as bound gives a non-negative id, so each call normally
      // posts a separate notification rather than replacing an earlier one.
      int rng = (new Random()).nextInt(2147483647);
      // The channel id is the class's simple name, "PhrDataStore", so every notification from this
      // method shares one channel.
      String channelId = PhrDataStore.class.getSimpleName();
      NotificationCompat.Builder notificationBuilder = (new NotificationCompat.Builder(context, channelId)).setSmallIcon(2131231613).setColor(this.context.getResources().getColor(R.color.colorPrimary)).setContentTitle(title).setContentText(message).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pi);
      NotificationManager notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
      // The channel is created on every call; Android keeps a single channel per id, so repeated
      // creation does not add channels.
      NotificationChannel channel = new NotificationChannel(channelId, "Default FCM Channel", 4);
      if (notificationManager != null) {
         notificationManager.createNotificationChannel(channel);
      }

      if (notificationManager != null) {
         notificationManager.notify(rng, notificationBuilder.build());
      }

   }

   /**
    * Deletes rows from both the authorization and the authorization-item tables matching user,
    * Main or Family type and familyId, returning the sum of both counts.
    */
   public int deleteAuthorizations(boolean isMe, String familyNickName) {
      String dataType = isMe ? "Main" : "Family";
      String where = "userId=? and dataType=? and familyId=?";
      String[] whereArgs = new String[]{BaseApplication.getToken(), dataType, familyNickName};
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_Authorization, where, whereArgs) + this.context.getContentResolver().delete(HealthCloudDBProvider.URI_AuthorizationItem, where, whereArgs);
   }

   /**
    * Returns data_1 of the common UserData row passed through AppUtils.decrypt with the same
    * "UserID" argument saveUserData encrypts with; a missing row or empty data gives "".
    */
   public String getUserId() {
      DataRow row = this.getPreference("UserData");
      return row != null && row.data1 != null && !"".equals(row.data1) ? AppUtils.decrypt(row.data1, "UserID") : "";
   }

   /**
    * Must run before any resolver call, since getInstance never sets the context.
    */
   public void setContext(Context context) {
      this.context = context;
   }

   /**
    * Same filter as deleteAuthorizations but on the item table only; insertShareItems uses it to
    * clear before rewriting.
    */
   public int deleteAuthorizationItems(boolean isMe, String familyNickName) {
      String dataType = isMe ? "Main" : "Family";
      String where = "userId=? and dataType=? and familyId=?";
      String[] whereArgs = new String[]{BaseApplication.getToken(), dataType, familyNickName};
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_AuthorizationItem, where, whereArgs);
   }

   /**
    * Reads one preference row for the key, under "DUMMY" for common keys and the current token
    * otherwise; a null key returns null. The cursor is closed right after DataRow is built, so the
    * returned object holds only what its constructor read. A row whose dataType stayed null is
    * reported as missing.
    */
   public DataRow getPreference(String key) {
      if (key == null) {
         return null;
      } else {
         boolean isCommon = false;
         if (key.equalsIgnoreCase("ap_token") || key.equalsIgnoreCase("keeplogin") || key.equalsIgnoreCase("bt_device_latest_ver") || key.equalsIgnoreCase("access_token") || key.equalsIgnoreCase("account_token") || key.equalsIgnoreCase("FCMToken") || key.equalsIgnoreCase("UserData")) {
            isCommon = true;
         }

         String selection = "userId = ? AND dataType = ?";
         String[] selectionArgs = new String[]{isCommon ? "DUMMY" : BaseApplication.getToken(), key};
         Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_UserPreferences, null, selection, selectionArgs, null);
         DataRow row = new DataRow(c);
         if (c != null) {
            c.close();
         }
         return row.dataType != null ? row : null;
      }
   }

   /**
    * Ignores null or empty data. Otherwise deletes the old UserData row, stores the data encrypted
    * with AppUtils.encrypt(data, "UserID") as the only column, then sets BaseApplication's token
    * from getAccessTokenValue, which reads data_3 of access_token, not UserData.
    */
   public void saveUserData(String data) {
      if (data != null && !"".equals(data)) {
         this.deletePreference("UserData");
         this.savePreference("UserData", AppUtils.encrypt(data, "UserID"));
         BaseApplication.setToken(getInstance().getAccessTokenValue());
      }
   }

   /**
    * Deletes the current user's PHRInfo row for fileName; a null or empty name is ignored.
    */
   public void deletePhrInfo(String fileName) {
      if (!StringUtils.isEmpty(fileName)) {
         String where = "userId=? AND phrFileName=?";
         String[] args = new String[]{BaseApplication.getToken(), String.valueOf(fileName)};
         this.context.getContentResolver().delete(HealthCloudDBProvider.URI_PHRInfo, where, args);
      }
   }

   /**
    * Saves Title and Content of APPInfo/About/PHRInfo/PHRInfo00 as data_1 and data_2 of the
    * phrinfo preference. Any missing level skips the save; a PHRInfo00 without Title or Content
    * throws NullPointerException, because selectFirst returns null for an absent element.
    * saveContactPhrInfo writes the same key with four values from a MODInfo layout.
    */
   public void saveAboutPhrInfo(String xml) {
      if (xml != null && xml.length() != 0) {
         Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
         Element appInfo = doc.selectFirst("APPInfo");
         if (appInfo != null) {
            Element about = appInfo.selectFirst("About");
            if (about != null) {
               Element phrInfo = about.selectFirst("PHRInfo");
               if (phrInfo != null) {
                  Element phrInfo00 = phrInfo.selectFirst("PHRInfo00");
                  if (phrInfo00 != null) {
                     String title = phrInfo00.selectFirst("Title").text();
                     String content = phrInfo00.selectFirst("Content").text();
                     String[] data = new String[]{title, content};
                     getInstance().savePreference("phrinfo", data);
                  }
               }
            }
         }
      }
   }

   /**
    * Deletes the current user's device row for this MAC using SQL equality, which is
    * case-sensitive by default, unlike the case-insensitive check in getPersonalBtDevice.
    */
   public int deletePersonalBtDevice(String btmacaddress) {
      String selection = "btmacaddress = ? AND userId = ? ";
      String[] selectionArgs = new String[]{btmacaddress, BaseApplication.getToken()};
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_PersonalBTDevice, selection, selectionArgs);
   }

   /**
    * Replaces all alert messages following the same flow as insertPushMessages: an empty list
    * returns -1 and keeps old rows, otherwise every row of every user is deleted first.
    */
   public int insertAlertMessages(List<NotificationListResponse2.NotificationItem> messageList) {
      if (messageList.size() == 0) {
         return -1;
      } else {
         this.clearAlertMessages();
         ArrayList<ContentValues> cvArray = new ArrayList();

         for(int i = 0; i < messageList.size(); ++i) {
            NotificationListResponse2.NotificationItem messageItem = messageList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("userId", BaseApplication.getToken());
            cv.put("msg_id", messageItem.getMsgId());
            cv.put("m_title", messageItem.getTitle());
            cv.put("message", messageItem.getMessage());
            cv.put("active", messageItem.getActive());
            cv.put("type", messageItem.getType());
            cv.put("click_action", messageItem.getClickAction());
            cv.put("message_send_time", messageItem.getSendTime());
            cv.put("url", messageItem.getUrl());
            cvArray.add(cv);
         }

         if (cvArray.size() > 0) {
            ContentValues[] cvA = new ContentValues[cvArray.size()];
            cvArray.toArray(cvA);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_AlertMessage, cvA);
         } else {
            return 0;
         }
      }
   }

   /**
    * Deletes one push message of the current user by msg_id; a null or empty id is ignored.
    */
   public void deletePushMessage(String messageId) {
      if (!StringUtils.isEmpty(messageId)) {
         String where = "userId=? AND msg_id=?";
         String[] args = new String[]{BaseApplication.getToken(), messageId};
         this.context.getContentResolver().delete(HealthCloudDBProvider.URI_PushMessage, where, args);
      }
   }

   /**
    * Replaces all Main or Family authorizations of the current user; an empty list returns -1
    * without deleting. Each AuthorizationData gives one authorization row, and its dashboards and
    * items go to the item table in the parent/child PhrId layout of insertShareItems, keyed by the
    * entry's familyId. The return adds both counts: one family with one dashboard of two items
    * gives 1 + 3 = 4.
    */
   public int insertAuthorizations(boolean isMe, List<AuthorizationData> authDataList) {
      if (authDataList.size() == 0) {
         return -1;
      } else {
         String dataType = isMe ? "Main" : "Family";
         this.clearAuthorizationsByType(isMe);
         ArrayList<ContentValues> cvArray1 = new ArrayList();
         ArrayList<ContentValues> cvArray2 = new ArrayList();

         for(int i = 0; i < authDataList.size(); ++i) {
            AuthorizationData authData = authDataList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("userId", BaseApplication.getToken());
            cv.put("dataType", dataType);
            cv.put("nickName", authData.nickName);
            cv.put("familyId", authData.familyId);
            cv.put("shareState", authData.shareState);
            cv.put("family_Satate", authData.familyState);
            cv.put("family_CreateDate", authData.familyCreateDate);
            cv.put("Rcode", authData.rcode);
            cv.put("RcodeDate", authData.rcodeDate);
            cvArray1.add(cv);
            List<AuthorizationData.ShareDashboard> myDashboards = authData.shareDashboards;
            if (myDashboards != null && myDashboards.size() != 0) {
               for(int j = 0; j < myDashboards.size(); ++j) {
                  AuthorizationData.ShareDashboard dashboard = myDashboards.get(j);
                  cv = new ContentValues();
                  cv.put("userId", BaseApplication.getToken());
                  cv.put("dataType", dataType);
                  cv.put("familyId", authData.familyId);
                  cv.put("PhrId", "");
                  cv.put("dataId", dashboard.PhrId);
                  cv.put("dataName", dashboard.PhrName);
                  cv.put("status", dashboard.Status ? "1" : "0");
                  cvArray2.add(cv);
                  List<AuthorizationData.ShareDashboard.Item> itemList = dashboard.itemList;
                  if (itemList != null && itemList.size() != 0) {
                     for(int k = 0; k < itemList.size(); ++k) {
                        AuthorizationData.ShareDashboard.Item item = itemList.get(k);
                        cv = new ContentValues();
                        cv.put("userId", BaseApplication.getToken());
                        cv.put("dataType", dataType);
                        cv.put("familyId", authData.familyId);
                        cv.put("PhrId", dashboard.PhrId);
                        cv.put("dataId", item.SubTagId);
                        cv.put("dataName", item.SubName);
                        cv.put("status", item.Status ? "1" : "0");
                        cvArray2.add(cv);
                     }
                  }
               }
            }
         }

         // ret starts at 0 and item rows are added on top, so the two inserts are reported as one
         // total.
         int ret = 0;
         if (cvArray1.size() > 0) {
            ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA1);
            ret = this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_Authorization, cvA1);
         }

         if (cvArray2.size() > 0) {
            ContentValues[] cvA2 = new ContentValues[cvArray2.size()];
            cvArray2.toArray(cvA2);
            ret += this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_AuthorizationItem, cvA2);
         }

         return ret;
      }
   }

   /**
    * Deletes one preference row under the same DUMMY-or-token rule as savePreference; a null or
    * empty key is ignored.
    */
   public void deletePreference(String prefKey) {
      if (prefKey != null && !"".equals(prefKey)) {
         boolean isCommon = false;
         if (prefKey.equalsIgnoreCase("ap_token") || prefKey.equalsIgnoreCase("keeplogin") || prefKey.equalsIgnoreCase("bt_device_latest_ver") || prefKey.equalsIgnoreCase("access_token") || prefKey.equalsIgnoreCase("account_token") || prefKey.equalsIgnoreCase("FCMToken") || prefKey.equalsIgnoreCase("UserData")) {
            isCommon = true;
         }

         String selection = "userId = ? AND dataType=?";
         String[] selectionArgs = new String[]{isCommon ? "DUMMY" : BaseApplication.getToken(), prefKey};
         this.context.getContentResolver().delete(HealthCloudDBProvider.URI_UserPreferences, selection, selectionArgs);
      }
   }

   /**
    * Replaces all hospital authorizations; an empty list returns -1 without deleting, otherwise
    * clearAuthHospitals empties both tables for all users. A hospital row is queued only when it
    * has at least one dashboard, while every dashboard and item becomes an AuthHospitalItem row.
    * Status here is a string compared with "true" exactly, so "TRUE" is stored as "0" and not
    * counted.
    */
   public int insertHospitalAuthorizations(List<ServerHospitalConfig.HospitalEntry> authHospitalList) {
      if (authHospitalList.size() == 0) {
         return -1;
      } else {
         this.clearAuthHospitals();
         ArrayList<ContentValues> cvArray1 = new ArrayList();
         ArrayList<ContentValues> cvArray2 = new ArrayList();

         for(int i = 0; i < authHospitalList.size(); ++i) {
            ServerHospitalConfig.HospitalEntry authHospital = authHospitalList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("userId", BaseApplication.getToken());
            cv.put("dataId", authHospital.getId());
            cv.put("hospitalId", authHospital.getHospitalId());
            cv.put("hospitalName", authHospital.getHospitalName());
            cv.put("State", authHospital.isState() ? 1 : 0);
            List<ServerHospitalConfig.ShareDashboard> authDashboardList = authHospital.getDashboards();
            if (authDashboardList != null && authDashboardList.size() != 0) {
               int authCount = 0;
               int itemCount = 0;

               for(int j = 0; j < authDashboardList.size(); ++j) {
                  ServerHospitalConfig.ShareDashboard dashboard = authDashboardList.get(j);
                  ContentValues cv2 = new ContentValues();
                  cv2.put("userId", BaseApplication.getToken());
                  cv2.put("hospitalId", authHospital.getHospitalId());
                  cv2.put("PhrId", "");
                  cv2.put("dataId", dashboard.PhrId);
                  cv2.put("dataName", dashboard.PhrName);
                  cv2.put("status", dashboard.Status.equals("true") ? "1" : "0");
                  if (dashboard.Status.equals("true")) {
                     ++authCount;
                  }

                  cvArray2.add(cv2);
                  List<ServerHospitalConfig.ShareDashboard.Item> items = dashboard.items;
                  if (items != null && items.size() != 0) {
                     int itemCountTemp = itemCount;

                     for(int k = 0; k < items.size(); ++k) {
                        ServerHospitalConfig.ShareDashboard.Item item = items.get(k);
                        cv2 = new ContentValues();
                        cv2.put("userId", BaseApplication.getToken());
                        cv2.put("hospitalId", authHospital.getHospitalId());
                        cv2.put("PhrId", dashboard.PhrId);
                        cv2.put("dataId", item.SubTagId);
                        cv2.put("dataName", item.SubName);
                        cv2.put("status", item.Status.equals("true") ? "1" : "0");
                        if (item.Status.equals("true")) {
                           ++itemCountTemp;
                        }

                        cvArray2.add(cv2);
                     }

                     // An authorized dashboard is counted through its items instead of itself.
                     if (itemCountTemp > itemCount && dashboard.Status.equals("true") || itemCountTemp == 0 && dashboard.Status.equals("true")) {
                        --authCount;
                     }

                     itemCount = itemCountTemp;
                  }
               }

               // Example: dashboard A true with items true, false, true takes authCount to 1, then
               // back to 0, and itemCount to 2; dashboard B true with no items brings authCount to
               // 1; the stored value is 1 + 2 = 3.
               cv.put("authCount", authCount + itemCount);
               cvArray1.add(cv);
            }
         }

         int ret = 0;
         if (cvArray1.size() > 0) {
            ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA1);
            ret = this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_AuthorizationHospital, cvA1);
         }

         if (cvArray2.size() > 0) {
            ContentValues[] cvA2 = new ContentValues[cvArray2.size()];
            cvArray2.toArray(cvA2);
            ret += this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_AuthHospitalItem, cvA2);
         }

         return ret;
      }
   }

   /**
    * Deletes the current user's step backup rows for one GenDate value.
    */
   public int deleteStepsBackup(String genDate) {
      String[] selectionArgs = new String[]{BaseApplication.getToken(), genDate};
      String selection = "userId =? AND GenDate =? ";
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_StepsDataBackup, selection, selectionArgs);
   }

   /**
    * Replaces the Bluetooth device catalogue from devicedb XML. Null or empty input returns -1
    * before clearing; any other input clears the table first, so a document without devicedb
    * leaves it empty and returns 0. version and lastModifiedTime are read once and copied into
    * every device row.
    */
   public int parseBtDevices(String xmlData) {
      if (xmlData != null && xmlData.length() != 0) {
         this.clearBtDevices();
         ArrayList<ContentValues> cvArray1 = new ArrayList();
         Document doc = Jsoup.parse(xmlData, "", Parser.xmlParser());
         String lastModifiedTime = "";
         Element deviceDb = doc.selectFirst("devicedb");
         if (deviceDb != null) {
            Element vs = deviceDb.selectFirst("version");
            String version = vs != null ? vs.text() : "";
            vs = deviceDb.selectFirst("lastModifiedTime");
            if (vs != null) {
               lastModifiedTime = vs.text();
            }

            Elements btDevices = deviceDb.select("device");

            for (Element device : btDevices) {
               ContentValues cv = new ContentValues();
               cv.put("version", version);
               cv.put("lastModifiedTime", lastModifiedTime);
               Element tmp = device.selectFirst("sequence");
               if (tmp != null) {
                  cv.put("sequence", tmp.text());
               }

               tmp = device.selectFirst("item");
               if (tmp != null) {
                  cv.put("item", tmp.text());
               }

               tmp = device.selectFirst("category");
               if (tmp != null) {
                  cv.put("category", tmp.text());
               }

               tmp = device.selectFirst("btcode");
               if (tmp != null) {
                  cv.put("btcode", tmp.text());
               }

               tmp = device.selectFirst("categoryname");
               if (tmp != null) {
                  cv.put("categoryname", tmp.text());
               }

               tmp = device.selectFirst("itemtype");
               if (tmp != null) {
                  cv.put("itemtype", tmp.text());
               }

               tmp = device.selectFirst("datatype");
               if (tmp != null) {
                  cv.put("datatype", tmp.text());
               }

               tmp = device.selectFirst("connect");
               if (tmp != null) {
                  cv.put("connect", tmp.text());
               }

               // Image columns store the element's url attribute, not its text.
               tmp = device.selectFirst("categoryimg");
               if (tmp != null) {
                  cv.put("categoryimg", tmp.attr("url"));
               }

               tmp = device.selectFirst("itemimg");
               if (tmp != null) {
                  cv.put("itemimg", tmp.attr("url"));
               }

               tmp = device.selectFirst("operationGroup");
               if (tmp != null) {
                  // All operationimg urls are joined with "||" and no trailing separator, so urls
                  // a, b, c give "a||b||c" and a single url is stored as is.
                  Elements operationImgs = tmp.select("operationimg");
                  if (operationImgs.size() > 0) {
                     StringBuilder builder = new StringBuilder();

                     for(int j = 0; j < operationImgs.size(); ++j) {
                        builder.append(operationImgs.get(j).attr("url"));
                        if (j < operationImgs.size() - 1) {
                           builder.append("||");
                        }
                     }

                     cv.put("operationimg", builder.toString());
                  }
               }

               cvArray1.add(cv);
            }
         }

         if (cvArray1.size() > 0) {
            ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA1);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_BTDevice, cvA1);
         } else {
            return 0;
         }
      } else {
         return -1;
      }
   }

   /**
    * Returns data_1 of ap_token only while its expiry in data_2, converted by AppUtils.parseTime,
    * is later than now; an empty token, a missing row or an expiry at or before now gives "". The
    * expiry is logged at debug level on every call.
    */
   public String getApToken() {
      String token = "";
      String expiredDate = "";
      DataRow row = this.getPreference("ap_token");
      if (row != null) {
         token = row.data1;
         expiredDate = row.data2;
      }

      Log.d("###", "getAPToken expire:" + expiredDate);
      return token != null && token.length() != 0 && AppUtils.parseTime(expiredDate, "", null) > System.currentTimeMillis() ? token : "";
   }

   /**
    * Saves Title and Content of APPInfo/About/ContactTel/ContactTel00 as the contactTel
    * preference; a missing level skips the save. saveContactTel2 writes the same key from a
    * MODInfo layout, so whichever runs last decides the stored values.
    */
   public void saveContactTel(String xml) {
      if (xml != null && xml.length() != 0) {
         Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
         Element appInfo = doc.selectFirst("APPInfo");
         if (appInfo != null) {
            Element about = appInfo.selectFirst("About");
            if (about != null) {
               Element contactTel = about.selectFirst("ContactTel");
               if (contactTel != null) {
                  Element contactTel00 = contactTel.selectFirst("ContactTel00");
                  if (contactTel00 != null) {
                     String title = contactTel00.selectFirst("Title").text();
                     String content = contactTel00.selectFirst("Content").text();
                     String[] data = new String[]{title, content};
                     getInstance().savePreference("contactTel", data);
                  }
               }
            }
         }
      }
   }

   /**
    * Same expiry rule as getApToken, applied to data_1 and data_2 of access_token;
    * getAccessTokenValue reads data_3 of the same row with no expiry check.
    */
   public String getAccessToken() {
      String token = "";
      String expiredDate = "";
      DataRow row = this.getPreference("access_token");
      if (row != null) {
         token = row.data1;
         expiredDate = row.data2;
      }

      Log.d("###", "getAccessToken expire:" + expiredDate);
      return token != null && token.length() != 0 && AppUtils.parseTime(expiredDate, "", null) > System.currentTimeMillis() ? token : "";
   }

   /**
    * Returns -1 for empty input or when APPInfo, About or Disclaimer is missing, leaving the table
    * untouched; only when all three exist does insertDisclaimerElements clear and reload it.
    */
   public int parseDisclaimer(String xmlData) {
      if (xmlData != null && xmlData.length() != 0) {
         Document doc = Jsoup.parse(xmlData, "", Parser.xmlParser());
         Element appInfo = doc.selectFirst("APPInfo");
         if (appInfo == null) {
            return -1;
         } else {
            Element about = appInfo.selectFirst("About");
            if (about == null) {
               return -1;
            } else {
               Element disclaimer = about.selectFirst("Disclaimer");
               if (disclaimer == null) {
                  return -1;
               } else {
                  return this.insertDisclaimerElements(disclaimer);
               }
            }
         }
      } else {
         return -1;
      }
   }

   /**
    * Clears the disclaimer table, then reads children Disclaimer00, Disclaimer01 and on, stopping
    * at the first missing index: with 00, 01 and 03 present only 00 and 01 are stored, as
    * disclaimerIndex 0 and 1. Each row joins all Content texts with "||"; a child without Title
    * throws NullPointerException after the clear. parseDisclaimerMod also calls this.
    */
   public int insertDisclaimerElements(Element doc) {
      this.clearDisclaimers();
      ArrayList<ContentValues> cvArray1 = new ArrayList();
      int i = 0;

      Element disclaimerI;
      do {
         // %02d pads to at least two digits: 0 gives "Disclaimer00", 9 gives "Disclaimer09", 10
         // gives "Disclaimer10".
         disclaimerI = doc.selectFirst(String.format("Disclaimer%02d", i));
         if (disclaimerI != null) {
            ContentValues cv = new ContentValues();
            cv.put("disclaimerIndex", i);
            cv.put("title", disclaimerI.selectFirst("Title").text());
            Elements contents = disclaimerI.select("Content");
            StringBuilder builder = new StringBuilder();

            for(int j = 0; j < contents.size(); ++j) {
               builder.append(contents.get(j).text());
               if (j < contents.size() - 1) {
                  builder.append("||");
               }
            }

            cv.put("content", builder.toString());
            cvArray1.add(cv);
            ++i;
         }
      } while(disclaimerI != null);

      if (cvArray1.size() > 0) {
         ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
         cvArray1.toArray(cvA1);
         return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_Disclaimer, cvA1);
      } else {
         return 0;
      }
   }

   /**
    * Every row from the provider's all-videos URI, unfiltered and in provider order; the caller
    * closes the cursor.
    */
   public Cursor queryEducationVideoAll() {
      Cursor cursor = this.context.getContentResolver().query(HealthCloudDBProvider.URI_EducationVideoAll, null, null, null,
              null);
      return cursor;
   }

   /**
    * Replaces the education category list; empty input returns -1 without clearing. Every
    * FilmCategory must contain Name, Sort and Number: a missing one throws NullPointerException
    * and a non-integer Sort throws NumberFormatException, both after the table was cleared.
    */
   public int parseFilmCategories(String xmlData) {
      if (xmlData != null && xmlData.length() != 0) {
         this.clearEducationDbList();
         ArrayList<ContentValues> cvArray1 = new ArrayList();
         Document doc = Jsoup.parse(xmlData, "", Parser.xmlParser());
         Elements filmCategories = doc.select("FilmCategory");

         for (Element filmCategory : filmCategories) {
            ContentValues cv = new ContentValues();
            cv.put("name", filmCategory.selectFirst("Name").text());
            // sort is stored as an integer, so queryEducationList's "sort ASC" orders numerically,
            // 2 before 10.
            cv.put("sort", Integer.parseInt(filmCategory.selectFirst("Sort").text()));
            cv.put("Number", filmCategory.selectFirst("Number").text());
            cvArray1.add(cv);
         }

         if (cvArray1.size() > 0) {
            ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA1);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_EducationDBList, cvA1);
         } else {
            return 0;
         }
      } else {
         return -1;
      }
   }

   /**
    * Boolean.parseBoolean is true only for "true" in any case; a missing row, null data or any
    * other text gives false.
    */
   public boolean isKeepLogin() {
      DataRow row = this.getPreference("keeplogin");
      return row != null && row.data1 != null ? Boolean.parseBoolean(row.data1) : false;
   }

   /**
    * All push messages of the current token, in provider order; the caller closes the cursor.
    */
   public Cursor queryPushMessages() {
      String selection = "userId = ? ";
      String[] selectionArgs = new String[]{BaseApplication.getToken()};
      Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_PushMessage, null, selection, selectionArgs, null);
      return c;
   }

   /**
    * Replaces education leaflets from item XML; empty input returns -1 without clearing. Unlike
    * parseEducationVideos, every item must have pubdate, lastModifiedTime, title, url and the
    * media description, thumbnail, category and subcategory; one missing element throws
    * NullPointerException after the table was cleared.
    */
   public int parseEducationLeaflets(String xmlData) {
      if (xmlData != null && xmlData.length() != 0) {
         this.clearEducationLeaflets();
         ArrayList<ContentValues> cvArray1 = new ArrayList();
         Document doc = Jsoup.parse(xmlData, "", Parser.xmlParser());
         Elements items = doc.select("item");

         for (Element item : items) {
            ContentValues cv = new ContentValues();
            String publishDate = item.selectFirst("pubdate").text();
            String modifiedDate = item.selectFirst("lastModifiedTime").text();
            cv.put("publishDate", publishDate);
            cv.put("modifiedDate", modifiedDate);
            // Both dates are kept as text and as AppUtils.parseTime values with the given pattern,
            // so rows can be sorted by number rather than by text.
            cv.put("pTimpStamp", AppUtils.parseTime(publishDate, "yyyy-MM-dd hh:mm:ss", null));
            cv.put("mTimeStamp", AppUtils.parseTime(modifiedDate, "yyyy-MM-dd hh:mm:ss", null));
            cv.put("title", item.selectFirst("title").text());
            // In jsoup selectors "media|description" matches the namespaced element
            // media:description.
            cv.put("description", item.selectFirst("media|description").text());
            cv.put("thumbnail", item.selectFirst("media|thumbnail").attr("url"));
            cv.put("category", item.selectFirst("media|category").text());
            cv.put("subcategory", item.selectFirst("media|subcategory").text());
            cv.put("url", item.selectFirst("url").text());
            Elements credits = item.select("media|credit");

            // The first credit whose role is producer, ignoring case, fills producer; an item
            // without one leaves that column out.
            for (Element credit : credits) {
               if (credit.attr("role").equalsIgnoreCase("producer")) {
                  cv.put("producer", credit.text());
                  break;
               }
            }

            cvArray1.add(cv);
         }

         if (cvArray1.size() > 0) {
            ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA1);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_EducationLeaflets, cvA1);
         } else {
            return 0;
         }
      } else {
         return -1;
      }
   }

   /**
    * Deletes every alert message for all users.
    */
   public int clearAlertMessages() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_AlertMessage, null, null);
   }

   /**
    * Current user's Main or Family authorizations; a non-empty familyNickName adds a familyId
    * filter. Sorted by the table's _id ascending; the caller closes the cursor.
    */
   public Cursor queryAuthorizations(boolean isMe, String familyNickName) {
      String dataType = isMe ? "Main" : "Family";
      String selection = "userId=? AND dataType=?";
      String[] selectionArgs = new String[]{BaseApplication.getToken(), dataType};
      if (familyNickName != null && familyNickName.length() > 0) {
         selection = selection + " and familyId=?";
         selectionArgs = new String[]{BaseApplication.getToken(), dataType, familyNickName};
      }

      String sortOrder = AuthorizationTable._id + " ASC ";
      Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_Authorization, null, selection, selectionArgs, sortOrder);
      return c;
   }

   /**
    * Replaces education videos; empty input returns -1 without clearing. Every child element is
    * optional and missing ones are left out of the row, so even a bare item produces a row.
    */
   public int parseEducationVideos(String xmlData) {
      if (xmlData != null && xmlData.length() != 0) {
         this.clearEducationVideos();
         ArrayList<ContentValues> cvArray1 = new ArrayList();
         Document doc = Jsoup.parse(xmlData, "", Parser.xmlParser());
         Elements items = doc.select("item");

         for (Element item : items) {
            ContentValues cv = new ContentValues();
            Element vs = item.selectFirst("pubdate");
            if (vs != null) {
               String publishDate = vs.text();
               cv.put("publishDate", publishDate);
               cv.put("pTimpStamp", AppUtils.parseTime(publishDate, "yyyy-MM-dd hh:mm:ss", null));
            }

            vs = item.selectFirst("lastModifiedTime");
            if (vs != null) {
               String modifiedDate = vs.text();
               cv.put("modifiedDate", modifiedDate);
               cv.put("mTimeStamp", AppUtils.parseTime(modifiedDate, "yyyy-MM-dd hh:mm:ss", null));
            }

            vs = item.selectFirst("title");
            if (vs != null) {
               cv.put("title", vs.text());
            }

            // hash is read only by this parser; the leaflet parser does not store it.
            vs = item.selectFirst("media|hash");
            if (vs != null) {
               cv.put("hash", vs.text());
            }

            vs = item.selectFirst("media|description");
            if (vs != null) {
               cv.put("description", vs.text());
            }

            vs = item.selectFirst("media|thumbnail");
            if (vs != null) {
               cv.put("thumbnail", vs.attr("url"));
            }

            vs = item.selectFirst("media|category");
            if (vs != null) {
               cv.put("category", vs.text());
            }

            vs = item.selectFirst("media|subcategory");
            if (vs != null) {
               cv.put("subcategory", vs.text());
            }

            vs = item.selectFirst("url");
            if (vs != null) {
               cv.put("url", vs.text());
            }

            Elements credits = item.select("media|credit");

            for (Element credit : credits) {
               if (credit.attr("role").equalsIgnoreCase("producer")) {
                  cv.put("producer", credit.text());
                  break;
               }
            }

            cvArray1.add(cv);
         }

         if (cvArray1.size() > 0) {
            ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA1);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_EducationVideo, cvA1);
         } else {
            return 0;
         }
      } else {
         return -1;
      }
   }

   /**
    * Overwrites the listed preference keys with empty strings instead of deleting them, then
    * resets BaseApplication's token to "". Token keys are common keys, so their DUMMY rows are
    * blanked, and getApToken and getAccessToken then return "" because data_1 is empty. A trailing
    * "false" sets that key's last column: DmriskData gets five empty strings and data_6 = "false".
    */
   public void clearAllPreferences() {
      this.savePreference("ap_token", "", "");
      this.savePreference("access_token", "", "", "");
      this.savePreference("account_token", "", "");
      this.savePreference("DmriskData", "", "", "", "", "", "false");
      this.savePreference("DmriskAssess", "", "", "");
      this.savePreference("FRSData", "", "", "", "", "", "", "", "", "false");
      this.savePreference("FRSAssess", "", "", "", "");
      this.savePreference("healthcore_bpv", "", "", "", "", "", "", "", "");
      this.savePreference("healthcore_ppge", "", "", "");
      this.savePreference("HealthRedLightData", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "false");
      this.savePreference("HealthRedLightAssess", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
      this.saveUserData("");
      BaseApplication.setToken("");
   }

   /**
    * Current user's hospital authorizations ordered by hospitalId. A non-empty name becomes a LIKE
    * pattern with % on both sides, so "city" matches any hospitalName containing it; SQLite LIKE
    * ignores case only for ASCII letters.
    */
   public Cursor queryAuthorizationHospitals(String hospitalName) {
      String selection = "userId = ?";
      String[] selectionArgs = new String[]{BaseApplication.getToken()};
      if (hospitalName != null && hospitalName.length() > 0) {
         hospitalName = "%" + hospitalName + "%";
         selection = "userId = ? AND hospitalName like ?";
         selectionArgs = new String[]{BaseApplication.getToken(), hospitalName};
      }

      Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_AuthorizationHospital, null, selection, selectionArgs, "hospitalId ASC ");
      return c;
   }

   /**
    * Replaces all personal devices with pbtdList. Null or empty input returns -1 and keeps old
    * rows; otherwise every row of every user is deleted first and each device is stored under the
    * current token.
    */
   public int insertPersonalBtDevices(List<UploadPersonalBTDeviceDataParam.PersonBTDevice> pbtdList) {
      if (pbtdList != null && pbtdList.size() != 0) {
         this.clearPersonalBtDevices();
         ArrayList<ContentValues> cvArray1 = new ArrayList();

         for(int i = 0; i < pbtdList.size(); ++i) {
            UploadPersonalBTDeviceDataParam.PersonBTDevice device = pbtdList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("userId", BaseApplication.getToken());
            cv.put("btcode", device.getBtcode());
            cv.put("btmacaddress", device.getBtmacaddress());
            cv.put("designate", device.getDesignate());
            cv.put("phoneid", device.getPhoneid());
            cv.put("deviceid", device.getDeviceid());
            cv.put("datalasttime", device.getDatalasttime());
            cv.put("datasynctime", device.getDatasynctime());
            cv.put("serialNumber", device.getSerialNumber());
            cv.put("item", device.getItem());
            cv.put("category", device.getCategory());
            cv.put("categoryname", device.getCategoryname());
            cv.put("itemtype", device.getItemtype());
            cv.put("datatype", device.getDatatype());
            cv.put("connect", device.getConnect());
            cv.put("categoryimg", device.getCategoryimg());
            cv.put("itemimg", device.getItemimg());
            cv.put("operationimg", device.getOperationimg());
            cvArray1.add(cv);
         }

         if (cvArray1.size() > 0) {
            ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA1);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_PersonalBTDevice, cvA1);
         } else {
            return 0;
         }
      } else {
         return -1;
      }
   }

   /**
    * Deletes all rows of the listed tables for every user, preferences first. The calls run one
    * after another, so an exception in one leaves the later tables untouched.
    */
   public void clearAllTables() {
      this.clearUserPreferences();
      this.clearPhrTypes();
      this.clearPhrTypeSubTags();
      this.clearEducationVideos();
      this.clearEducationLeaflets();
      this.clearEducationDbList();
      this.clearPrivacyClauses();
      this.clearHamiPoints();
      this.clearDisclaimers();
      this.clearHospitalGroups();
      this.clearBpvData();
      this.clearPpgeData();
      this.clearPhrData();
      this.clearHealthBank();
      this.clearLatestPhr();
      this.clearPhrInfo();
      this.clearPushMessages();
      this.clearAlertMessages();
      this.clearAuthorizations();
      this.clearPhrDataQuantity();
      this.clearAuthHospitals();
      this.clearRss();
      this.clearCalendar();
      this.clearProducts();
      this.clearPersonalBtDevices();
   }

   /**
    * Returns the authCount text of the current user's row for hospitalId. If several rows match,
    * the loop keeps the last one in _id order; no row or a null cursor gives "0".
    */
   public String getAuthCount(String hospitalId) {
      String authCount = "0";
      String selection = "userId = ? AND hospitalId =? ";
      String[] selectionArgs = new String[]{BaseApplication.getToken(), hospitalId};
      String orderMsg = AuthorizationHospitalTable._id + " ASC ";
      Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_AuthorizationHospital, null, selection, selectionArgs, orderMsg);
      if (c != null && c.getCount() > 0 && c.moveToFirst()) {
         do {
            authCount = c.getString(c.getColumnIndex("authCount"));
         } while(c.moveToNext());

         c.close();
         return authCount;
      } else {
         if (c != null) {
            c.close();
         }
         return authCount;
      }
   }

   /**
    * Replaces HamiPoint rows from APPInfo/HamiPoint with children HamiPoint00, 01 and on, stopping
    * at the first gap and joining contents with "||". The table is cleared as soon as the input is
    * non-empty, so a document missing APPInfo or HamiPoint returns -1 with the table already
    * empty.
    */
   public int parseHamiPoints(String xmlData) {
      if (xmlData != null && xmlData.length() != 0) {
         this.clearHamiPoints();
         ArrayList<ContentValues> cvArray1 = new ArrayList();
         Document doc = Jsoup.parse(xmlData, "", Parser.xmlParser());
         Element appInfo = doc.selectFirst("APPInfo");
         if (appInfo == null) {
            return -1;
         } else {
            Element hamiPoint = appInfo.selectFirst("HamiPoint");
            if (hamiPoint == null) {
               return -1;
            } else {
               int i = 0;

               Element hamiPointI;
               do {
                  hamiPointI = hamiPoint.selectFirst(String.format("HamiPoint%02d", i));
                  if (hamiPointI != null) {
                     ContentValues cv = new ContentValues();
                     cv.put("hamiPointIndex", i);
                     cv.put("title", hamiPointI.selectFirst("Title").text());
                     Elements contents = hamiPointI.select("Content");
                     StringBuilder builder = new StringBuilder();

                     for(int j = 0; j < contents.size(); ++j) {
                        builder.append(contents.get(j).text());
                        if (j < contents.size() - 1) {
                           builder.append("||");
                        }
                     }

                     cv.put("content", builder.toString());
                     cvArray1.add(cv);
                     ++i;
                  }
               } while(hamiPointI != null);

               if (cvArray1.size() > 0) {
                  ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
                  cvArray1.toArray(cvA1);
                  return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_HamiPoint, cvA1);
               } else {
                  return 0;
               }
            }
         }
      } else {
         return -1;
      }
   }

   /**
    * Deletes both authorization tables completely and sums the two counts.
    */
   public int clearAuthorizations() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_Authorization, null, null) + this.context.getContentResolver().delete(HealthCloudDBProvider.URI_AuthorizationItem, null, null);
   }

   /**
    * Current user's authorization items for one hospital, sorted by the table's _id ascending; the
    * caller closes the cursor.
    */
   public Cursor queryAuthHospitalItems(String hospitalId) {
      String selection = "userId = ? AND hospitalId =? ";
      String[] selectionArgs = new String[]{BaseApplication.getToken(), hospitalId};
      String orderMsg = AuthHospitalItemTable._id + " ASC ";
      Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_AuthHospitalItem, null, selection, selectionArgs, orderMsg);
      return c;
   }

   /**
    * Replaces all HealthBank rows of one person; an empty list returns -1 with no delete,
    * otherwise deleteHealthBank(accessPHRName, -1) removes every mainId for that person first.
    * Each bank item becomes one row holding up to five details in the numbered column groups _1 to
    * _5. A bank item whose detail list is null produces no row.
    */
   public int insertHealthBank(List<HealthBankResponse.HealthBankItem> healthBankList, String accessPHRName) {
      if (healthBankList.size() == 0) {
         return -1;
      } else {
         this.deleteHealthBank(accessPHRName, -1);
         ArrayList<ContentValues> cvArray = new ArrayList();

         for(int i = 0; i < healthBankList.size(); ++i) {
            HealthBankResponse.HealthBankItem bankItem = healthBankList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("userId", BaseApplication.getToken());
            cv.put("accessPHRName", accessPHRName);
            cv.put("mainId", bankItem.getId());
            cv.put("mainNameTW", bankItem.getNameTw());
            cv.put("mainNameEN", bankItem.getNameEn());
            List<HealthBankResponse.HealthBankItem.HealthBankItemDetail> details = bankItem.getItems();
            if (details != null) {
               // j < 5 bounds the loop to the five column groups, so seven details fill _1 to _5
               // and the last two are dropped.
               for(int j = 0; j < details.size() && j < 5; ++j) {
                  HealthBankResponse.HealthBankItem.HealthBankItemDetail detail = details.get(j);
                  switch (j) {
                     case 0:
                        cv.put("itemId_1", detail.getId());
                        cv.put("itemNameTW_1", detail.getNameTw());
                        cv.put("itemQuantity_1", detail.getQuantity());
                        cv.put("itemPercentage_1", detail.getPercentage());
                        break;
                     case 1:
                        cv.put("itemId_2", detail.getId());
                        cv.put("itemNameTW_2", detail.getNameTw());
                        cv.put("itemQuantity_2", detail.getQuantity());
                        cv.put("itemPercentage_2", detail.getPercentage());
                        break;
                     case 2:
                        cv.put("itemId_3", detail.getId());
                        cv.put("itemNameTW_3", detail.getNameTw());
                        cv.put("itemQuantity_3", detail.getQuantity());
                        cv.put("itemPercentage_3", detail.getPercentage());
                        break;
                     case 3:
                        cv.put("itemId_4", detail.getId());
                        cv.put("itemNameTW_4", detail.getNameTw());
                        cv.put("itemQuantity_4", detail.getQuantity());
                        cv.put("itemPercentage_4", detail.getPercentage());
                        break;
                     case 4:
                        cv.put("itemId_5", detail.getId());
                        cv.put("itemNameTW_5", detail.getNameTw());
                        cv.put("itemQuantity_5", detail.getQuantity());
                        cv.put("itemPercentage_5", detail.getPercentage());
                  }
               }

               cvArray.add(cv);
            }
         }

         if (cvArray.size() > 0) {
            ContentValues[] cvA = new ContentValues[cvArray.size()];
            cvArray.toArray(cvA);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_HealthBank, cvA);
         } else {
            return 0;
         }
      }
   }

   /**
    * Deletes all Main or Family rows of the current user from both authorization tables;
    * insertAuthorizations runs it before inserting.
    */
   public int clearAuthorizationsByType(boolean isMe) {
      String dataType = isMe ? "Main" : "Family";
      String where = "userId=? AND dataType=?";
      String[] whereArgs = new String[]{BaseApplication.getToken(), dataType};
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_Authorization, where, whereArgs) + this.context.getContentResolver().delete(HealthCloudDBProvider.URI_AuthorizationItem, where, whereArgs);
   }

   /**
    * Returns null rather than a cursor for a null or empty familyNickName, so callers must check;
    * otherwise the current user's items for that family and type, ordered by _id.
    */
   public Cursor queryAuthorizationItems(boolean isMe, String familyNickName) {
      if (familyNickName != null && !"".equals(familyNickName)) {
         String dataType = isMe ? "Main" : "Family";
         String selection = "userId=? AND dataType=? AND familyId=?";
         String[] selectionArgs = new String[]{BaseApplication.getToken(), dataType, familyNickName};
         String sortOrder = AuthorizationItemTable._id + " ASC";
         Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_AuthorizationItem, null, selection, selectionArgs, sortOrder);
         return c;
      } else {
         return null;
      }
   }

   /**
    * Replaces one mainId's HealthBank row of a person with a single row built from the list; an
    * empty list returns -1. Items fill the _1 to _5 column groups by index, and the switch has no
    * default, so a sixth item onward is ignored. A null accessPHRName makes the delete return -1,
    * yet the insert still happens.
    */
   public int insertHealthBankItems(List<TopFiveResponse.TopFiveItem> healthBankItemList, String accessPHRName, int mainId, String mainNameTW, String mainNameEN) {
      if (healthBankItemList.size() == 0) {
         return -1;
      } else {
         this.deleteHealthBank(accessPHRName, mainId);
         ArrayList<ContentValues> cvArray = new ArrayList();
         ContentValues cv = new ContentValues();
         cv.put("userId", BaseApplication.getToken());
         cv.put("accessPHRName", accessPHRName);
         cv.put("mainId", mainId);
         cv.put("mainNameTW", mainNameTW);
         cv.put("mainNameEN", mainNameEN);

         for(int i = 0; i < healthBankItemList.size(); ++i) {
            TopFiveResponse.TopFiveItem detail = healthBankItemList.get(i);
            switch (i) {
               case 0:
                  cv.put("itemId_1", detail.getId());
                  cv.put("itemNameTW_1", detail.getNameTw());
                  cv.put("itemQuantity_1", detail.getQuantity());
                  cv.put("itemPercentage_1", detail.getPercentage());
                  break;
               case 1:
                  cv.put("itemId_2", detail.getId());
                  cv.put("itemNameTW_2", detail.getNameTw());
                  cv.put("itemQuantity_2", detail.getQuantity());
                  cv.put("itemPercentage_2", detail.getPercentage());
                  break;
               case 2:
                  cv.put("itemId_3", detail.getId());
                  cv.put("itemNameTW_3", detail.getNameTw());
                  cv.put("itemQuantity_3", detail.getQuantity());
                  cv.put("itemPercentage_3", detail.getPercentage());
                  break;
               case 3:
                  cv.put("itemId_4", detail.getId());
                  cv.put("itemNameTW_4", detail.getNameTw());
                  cv.put("itemQuantity_4", detail.getQuantity());
                  cv.put("itemPercentage_4", detail.getPercentage());
                  break;
               case 4:
                  cv.put("itemId_5", detail.getId());
                  cv.put("itemNameTW_5", detail.getNameTw());
                  cv.put("itemQuantity_5", detail.getQuantity());
                  cv.put("itemPercentage_5", detail.getPercentage());
            }
         }

         cvArray.add(cv);
         if (cvArray.size() > 0) {
            ContentValues[] cvA = new ContentValues[cvArray.size()];
            cvArray.toArray(cvA);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_HealthBank, cvA);
         } else {
            return 0;
         }
      }
   }

   /**
    * Deletes both hospital authorization tables for all users and sums the counts.
    */
   public int clearAuthHospitals() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_AuthorizationHospital, null, null) + this.context.getContentResolver().delete(HealthCloudDBProvider.URI_AuthHospitalItem, null, null);
   }

   /**
    * Raw DmriskAssess row or null; clearAllPreferences blanks it with three empty values.
    */
   public DataRow getDmriskAssess() {
      return this.getPreference("DmriskAssess");
   }

   /**
    * Replaces all blood-pressure rows for every user with the response's vital signs. An empty
    * list returns -1 without clearing. Every row repeats the response's start and end date, and
    * timestamp holds parseTime of measure_time as text.
    */
   public int insertBloodPressureData(BloodPressureResponse responseData) {
      if (responseData.getVitalSigns().size() == 0) {
         return -1;
      } else {
         this.clearBpvData();
         ArrayList<ContentValues> cvArray = new ArrayList();
         List<BloodPressureResponse.VitalSignItem> recordList = responseData.getVitalSigns();

         for(int i = 0; i < recordList.size(); ++i) {
            BloodPressureResponse.VitalSignItem record = recordList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("userId", BaseApplication.getToken());
            cv.put("start_date", responseData.getStartDate());
            cv.put("end_date", responseData.getEndDate());
            cv.put("measure_time", record.getMeasureTime());
            cv.put("blood_sys", record.getBloodSys());
            cv.put("blood_dia", record.getBloodDia());
            cv.put("pressure_difference", record.getPressureDifference());
            cv.put("msg", record.getMsg());
            cv.put("timestamp", "" + AppUtils.parseTime(record.getMeasureTime(), "", null));
            cvArray.add(cv);
         }

         if (cvArray.size() > 0) {
            ContentValues[] cvA = new ContentValues[cvArray.size()];
            cvArray.toArray(cvA);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_HealthCoreBPV, cvA);
         } else {
            return 0;
         }
      }
   }

   /**
    * Deletes the whole Bluetooth device catalogue; parseBtDevices calls it before reloading.
    */
   public int clearBtDevices() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_BTDevice, null, null);
   }

   public DataRow getDmriskData() {
      return this.getPreference("DmriskData");
   }

   /**
    * Same layout as insertBloodPressureData for PPGE records; measure_date is a day value, so "
    * 00:00:00" is appended before parsing to get that day's midnight.
    */
   public int insertPpgeData(EducationVitalSignResponse responseData) {
      if (responseData.getVitalSigns().size() == 0) {
         return -1;
      } else {
         this.clearPpgeData();
         ArrayList<ContentValues> cvArray = new ArrayList();
         List<EducationVitalSignResponse.VitalSignRecord> recordList = responseData.getVitalSigns();

         for(int i = 0; i < recordList.size(); ++i) {
            EducationVitalSignResponse.VitalSignRecord record = recordList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("userId", BaseApplication.getToken());
            cv.put("start_date", responseData.getStartDate());
            cv.put("end_date", responseData.getEndDate());
            cv.put("measure_date", record.getMeasureDate());
            cv.put("data_status", record.getDataStatus());
            cv.put("ppge", record.getPpge());
            cv.put("msg", record.getMsg());
            cv.put("timestamp", "" + AppUtils.parseTime(record.getMeasureDate() + " 00:00:00", "", null));
            cvArray.add(cv);
         }

         if (cvArray.size() > 0) {
            ContentValues[] cvA = new ContentValues[cvArray.size()];
            cvArray.toArray(cvA);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_HealthCorePPGE, cvA);
         } else {
            return 0;
         }
      }
   }

   /**
    * Deletes every disclaimer row; insertDisclaimerElements calls it before reloading.
    */
   public int clearDisclaimers() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_Disclaimer, null, null);

   }

   public DataRow getFrsAssess() {
      return this.getPreference("FRSAssess");
   }

   /**
    * Replaces hospital groups from APPInfo/About/Group, reading Group00, Group01 and on until the
    * first gap, contents joined with "||". The table is cleared before the structure is checked,
    * so a document without APPInfo, About or Group returns -1 with the table emptied.
    */
   public int parseHospitalGroups(String xmlData) {
      if (xmlData != null && xmlData.length() != 0) {
         this.clearHospitalGroups();
         ArrayList<ContentValues> cvArray1 = new ArrayList();
         Document doc = Jsoup.parse(xmlData, "", Parser.xmlParser());
         Element appInfo = doc.selectFirst("APPInfo");
         if (appInfo == null) {
            return -1;
         } else {
            Element about = appInfo.selectFirst("About");
            if (about == null) {
               return -1;
            } else {
               Element group = about.selectFirst("Group");
               if (group == null) {
                  return -1;
               } else {
                  int i = 0;

                  Element groupI;
                  do {
                     groupI = group.selectFirst(String.format("Group%02d", i));
                     if (groupI != null) {
                        ContentValues cv = new ContentValues();
                        cv.put("hospitalGroupIndex", i);
                        cv.put("title", groupI.selectFirst("Title").text());
                        Elements contents = groupI.select("Content");
                        StringBuilder builder = new StringBuilder();

                        for(int j = 0; j < contents.size(); ++j) {
                           builder.append(contents.get(j).text());
                           if (j < contents.size() - 1) {
                              builder.append("||");
                           }
                        }

                        cv.put("content", builder.toString());
                        cvArray1.add(cv);
                        ++i;
                     }
                  } while(groupI != null);

                  if (cvArray1.size() > 0) {
                     ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
                     cvArray1.toArray(cvA1);
                     return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_HospitalGroup, cvA1);
                  } else {
                     return 0;
                  }
               }
            }
         }
      } else {
         return -1;
      }
   }

   /**
    * Deletes every education category row; parseFilmCategories calls it first.
    */
   public int clearEducationDbList() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_EducationDBList, null, null);
   }

   public DataRow getFrsData() {
      return this.getPreference("FRSData");
   }

   /**
    * Replaces the institution service list. An element without a hospital child yields one row
    * holding only areaName, and only when an area exists. An element with a hospital child yields
    * one row per hospital item, each repeating the element's areaName; items under an element
    * without area are skipped. Returns the inserted count.
    */
   public int parseInstitutionServices(String xmlData) {
      if (xmlData != null && xmlData.length() != 0) {
         this.clearInstitutionServices();
         ArrayList<ContentValues> cvArray1 = new ArrayList();
         Document doc = Jsoup.parse(xmlData, "", Parser.xmlParser());
         doc.selectFirst("menu_list");
         Elements elements = doc.select("element");

         for(int i = 0; i < elements.size(); ++i) {
            Element element = elements.get(i);
            Element hItem = element.selectFirst("hospital");
            if (hItem == null) {
               ContentValues cv = new ContentValues();
               Element area = element.selectFirst("area");
               if (area != null) {
                  cv.put("areaName", area.selectFirst("name").text());
                  cvArray1.add(cv);
               }
            } else {
               Elements hospitals = hItem.select("item");

               for(int j = 0; j < hospitals.size(); ++j) {
                  ContentValues cv = new ContentValues();
                  Element area = element.selectFirst("area");
                  if (area != null) {
                     cv.put("areaName", area.selectFirst("name").text());
                     Element hospital = hospitals.get(j);
                     Element n = hospital.selectFirst("hospitalID");
                     if (n != null) {
                        cv.put("hospitalID", n.text());
                     }

                     n = hospital.selectFirst("name");
                     if (n != null) {
                        cv.put("hospitalName", n.text());
                     }

                     n = hospital.selectFirst("applogo");
                     if (n != null) {
                        cv.put("logo", n.text());
                     }

                     n = hospital.selectFirst("service");
                     if (n != null) {
                        Elements items = n.select("s_item");
                        if (items.size() > 0) {
                           for (Element item : items) {
                              // priority must be an integer attribute of the s_item; jsoup's attr
                              // returns "" when absent, and parseInt then throws
                              // NumberFormatException.
                              int priority = Integer.parseInt(item.attr("priority"));
                              n = item.selectFirst("VisitingService");
                              if (n != null) {
                                 // Each service present in an s_item writes its priority, name and
                                 // the item's appicon text, so appicon must exist whenever a
                                 // service element does. All s_items of one hospital share one
                                 // ContentValues, so a later s_item with the same service
                                 // overwrites the earlier columns.
                                 cv.put("visitingService", priority);
                                 cv.put("visitingServiceName", n.text());
                                 cv.put("visitingServiceIcon", item.selectFirst("appicon").text());
                              }

                              n = item.selectFirst("Information");
                              if (n != null) {
                                 cv.put("informationService", priority);
                                 cv.put("informationServiceName", n.text());
                                 cv.put("informationServiceIcon", item.selectFirst("appicon").text());
                                 Element f = item.selectFirst("function");
                                 if (f != null) {
                                    Element fb = f.selectFirst("Cancel");
                                    if (fb != null) {
                                       priority = Integer.parseInt(fb.attr("priority"));
                                       cv.put("registeredCancel", priority);
                                       if (fb.selectFirst("ulink") != null) {
                                          cv.put("registeredCancelUrl", fb.selectFirst("ulink").text());
                                       }
                                    }
                                 }
                              }

                              n = item.selectFirst("Memberservice");
                              if (n != null) {
                                 cv.put("memberService", priority);
                                 cv.put("memberServiceName", n.text());
                                 cv.put("memberServiceIcon", item.selectFirst("appicon").text());
                                 Element f = item.selectFirst("function");
                                 if (f != null) {
                                    Element fb = f.selectFirst("Voucher");
                                    if (fb != null) {
                                       priority = Integer.parseInt(fb.attr("priority"));
                                       cv.put("voucher", priority);
                                       cv.put("voucherName", fb.text());
                                    }

                                    fb = f.selectFirst("Coupon");
                                    if (fb != null) {
                                       priority = Integer.parseInt(fb.attr("priority"));
                                       cv.put("coupon", priority);
                                       cv.put("couponName", fb.text());
                                       if (fb.selectFirst("tel") != null) {
                                          cv.put("couponTel", fb.selectFirst("tel").text());
                                       }
                                    }

                                    fb = f.selectFirst("Examination");
                                    if (fb != null) {
                                       priority = Integer.parseInt(fb.attr("priority"));
                                       cv.put("examination", priority);
                                       cv.put("examinationName", fb.text());
                                    }
                                 }
                              }

                              n = item.selectFirst("Reservation");
                              if (n != null) {
                                 cv.put("reservationService", priority);
                                 cv.put("reservationServiceName", n.text());
                                 cv.put("reservationServiceIcon", item.selectFirst("appicon").text());
                                 Element f = item.selectFirst("function");
                                 if (f != null) {
                                    Element fb = f.selectFirst("Reservation");
                                    if (fb != null) {
                                       priority = Integer.parseInt(fb.attr("priority"));
                                       cv.put("reservation", priority);
                                       cv.put("reservationName", fb.text());
                                       Element ulink = fb.selectFirst("ulink");
                                       if (ulink != null) {
                                          cv.put("ulinkReservation", ulink.text());
                                       }

                                       if (fb.selectFirst("tel") != null) {
                                          cv.put("telReservation", fb.selectFirst("tel").text());
                                       }
                                    }
                                 }
                              }

                              n = item.selectFirst("OutpatientRegistration");
                              if (n != null) {
                                 cv.put("outpatientRegistrationService", priority);
                                 cv.put("outpatientRegistrationServiceName", n.text());
                                 cv.put("outpatientRegistrationServiceIcon", item.selectFirst("appicon").text());
                                 Element f = item.selectFirst("function");
                                 if (f != null) {
                                    Element fb = f.selectFirst("OutpatientRegistration");
                                    if (fb != null) {
                                       priority = Integer.parseInt(fb.attr("priority"));
                                       cv.put("outpatientRegistration", priority);
                                       cv.put("outpatientRegistrationName", fb.text());
                                       Element ulink = fb.selectFirst("ulink");
                                       if (ulink != null) {
                                          cv.put("ulinkOutpatientRegistration", ulink.text());
                                       }

                                       if (fb.selectFirst("tel") != null) {
                                          cv.put("telOutpatientRegistration", fb.selectFirst("tel").text());
                                       }
                                    }
                                 }
                              }

                              n = item.selectFirst("ContactUs");
                              if (n != null) {
                                 cv.put("contactUsService", priority);
                                 cv.put("contactUsServiceName", n.text());
                                 cv.put("contactUsServiceIcon", item.selectFirst("appicon").text());
                                 Element f = item.selectFirst("function");
                                 if (f != null) {
                                    Element fb = f.selectFirst("ContactUs");
                                    if (fb != null) {
                                       priority = Integer.parseInt(fb.attr("priority"));
                                       cv.put("contactUs", priority);
                                       cv.put("contactUsName", fb.text());
                                       Element tel = fb.selectFirst("tel");
                                       if (tel != null) {
                                          cv.put("contactUsTel", tel.text());
                                       }
                                    }
                                 }
                              }

                              // PromotionReport and HealthReport store their own priority
                              // attributes directly.
                              Element fReport = item.selectFirst("Report");
                              if (fReport != null) {
                                 cv.put("reportService", priority);
                                 cv.put("reportServiceName", fReport.text());
                                 cv.put("reportServiceIcon", item.selectFirst("appicon").text());
                                 Element f = item.selectFirst("function");
                                 if (f != null) {
                                    Element fbReport = f.selectFirst("PromotionReport");
                                    if (fbReport != null) {
                                       cv.put("promotionReport", Integer.parseInt(fbReport.attr("priority")));
                                       cv.put("promotionReportName", fbReport.text());
                                    }

                                    fbReport = f.selectFirst("HealthReport");
                                    if (fbReport != null) {
                                       cv.put("healthReport", Integer.parseInt(fbReport.attr("priority")));
                                       cv.put("healthReportName", fbReport.text());
                                       Element ulink = fbReport.selectFirst("ulink");
                                       if (ulink != null) {
                                          cv.put("ulinkHealthReport", ulink.text());
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }

                     cvArray1.add(cv);
                  }
               }
            }
         }

         if (cvArray1.size() > 0) {
            ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA1);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_InstitutionServiceList, cvA1);
         } else {
            return 0;
         }
      } else {
         return -1;
      }
   }

   /**
    * Deletes every education leaflet row; parseEducationLeaflets calls it first.
    */
   public int clearEducationLeaflets() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_EducationLeaflets, null, null);
   }

   public DataRow getHealthRedLightAssess() {
      return this.getPreference("HealthRedLightAssess");
   }

   /**
    * Replaces all calendar rows for every user. A null list returns -1 with the table untouched;
    * an empty list clears it and returns 0.
    */
   public int insertCalendar(List<NotificationListResponse.Notification2> datas) {
      if (datas == null) {
         return -1;
      } else {
         this.clearCalendar();
         ArrayList<ContentValues> cvArray1 = new ArrayList();

         for (NotificationListResponse.Notification2 data : datas) {
            ContentValues cv = new ContentValues();
            cv.put("identifykey", data.getIdentifyKey());
            cv.put("time", data.getTime());
            cv.put("title", data.getTitle());
            cv.put("content", data.getContent());
            cv.put("type", data.getType());
            cv.put("propertyCode", data.getPropertyCode());
            cv.put("propertyHospital", data.getPropertyHospital());
            cv.put("propertyDivision", data.getPropertyDivision());
            cv.put("propertyClinic", data.getPropertyClinic());
            cv.put("propertyApn", data.getPropertyApn());
            cv.put("propertyDate", data.getPropertyDate());
            cv.put("propertyTime", data.getPropertyTime());
            cv.put("propertyNumber", data.getPropertyNumber());
            cvArray1.add(cv);
         }

         if (cvArray1.size() > 0) {
            ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA1);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_LandseedUserCalendar, cvA1);
         } else {
            return 0;
         }
      }
   }

   /**
    * Deletes every education video row; parseEducationVideos calls it first.
    */
   public int clearEducationVideos() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_EducationVideo, null, null);
   }

   public DataRow getHealthRedLightData() {
      return this.getPreference("HealthRedLightData");
   }

   /**
    * Same replace rule as insertCalendar, for tickets. expiretimeInt stores toExpireValue of the
    * expiry text next to the text itself.
    */
   public int insertProducts(List<TicketListRequest.Ticket> datas) {
      if (datas == null) {
         return -1;
      } else {
         this.clearProducts();
         ArrayList<ContentValues> cvArray1 = new ArrayList();

         for (TicketListRequest.Ticket data : datas) {
            ContentValues cv = new ContentValues();
            cv.put("type", data.getType());
            cv.put("status", data.getStatus());
            cv.put("qrcode", data.getQrcode());
            cv.put("title", data.getTitle());
            cv.put("content", data.getContent());
            cv.put("price", data.getPrice());
            cv.put("checkin", data.getCheckin());
            cv.put("expiretime", data.getExpireTime());
            cv.put("usedatetime", data.getUseDateTime());
            cv.put("expiretimeInt", data.toExpireValue(data.getExpireTime()));
            cvArray1.add(cv);
         }

         if (cvArray1.size() > 0) {
            ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA1);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_LandseedUserProduct, cvA1);
         } else {
            return 0;
         }
      }
   }

   /**
    * Deletes every personal device row for all users.
    */
   public int clearPersonalBtDevices() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_PersonalBTDevice, null, null);
   }

   /**
    * Disclaimers ordered by the index insertDisclaimerElements assigned; the caller closes the
    * cursor.
    */
   public Cursor queryDisclaimers() {
      String sortOrder = "disclaimerIndex ASC ";
      Cursor cursor = this.context.getContentResolver().query(HealthCloudDBProvider.URI_Disclaimer, null, null, null, sortOrder);
      return cursor;
   }

   /**
    * Replaces all latest-PHR rows for every user; empty input returns -1 without clearing. The
    * counted parts follow these cases: "130|85|72" gives 3, a value with no '|' gives 1, and
    * "130|" gives 2. A null value throws NullPointerException. ret stays 0 when nothing is
    * inserted.
    */
   public int insertLatestPhr(List<LatestPhrRequest.PhrRecord> phrRecordList) {
      if (phrRecordList.size() == 0) {
         return -1;
      } else {
         this.clearLatestPhr();
         ArrayList<ContentValues> cvArray1 = new ArrayList();
         int ret = 0;

         for(int i = 0; i < phrRecordList.size(); ++i) {
            LatestPhrRequest.PhrRecord record = phrRecordList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("userId", BaseApplication.getToken());
            cv.put("Tag", record.getTag());
            cv.put("Value", record.getValue());
            cv.put("Unit", record.getUnit());
            cv.put("Date", record.getMeasurementDate());
            cv.put("TimeStamp", "" + AppUtils.parseTime(record.getMeasurementDate(), "", null));
            cv.put("Type", record.getType());
            // Count the "|"-separated parts of the value.
            String value = record.getValue();
            int count = 1;
            int end;
            do {
               end = value.indexOf("|");
               if (end != -1) {
                  ++count;
                  try {
                     value = value.substring(end + 1);
                  } catch (StringIndexOutOfBoundsException e) {
                     e.printStackTrace();
                     end = -1;
                  }
               }
            } while (end != -1);

            cv.put("count", count);
            cvArray1.add(cv);
         }

         if (cvArray1.size() > 0) {
            ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA1);
            ret = this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_LatestPHRData, cvA1);
         }

         return ret;
      }
   }

   /**
    * Deletes every HamiPoint row; parseHamiPoints calls it first.
    */
   public int clearHamiPoints() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_HamiPoint, null, null);
   }

   /**
    * With a non-empty number, returns categories with that Number from the provider's not-empty
    * list URI, sorted by sort; otherwise every category row in provider order.
    */
   public Cursor queryEducationList(String number) {
      if (number != null && !"".equals(number)) {
         String selection = "Number=?";
         String[] selectionArgs = new String[]{number};
         String sortOrder = "sort ASC";
         Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_EducationNotEmptyDBList, null, selection, selectionArgs, sortOrder);
         return c;
      } else {
         Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_EducationDBList, null, null, null, null);
         return c;
      }
   }

   /**
    * Stores groups from MODInfo/Group as preferences, after clearing the hospital-group table even
    * when false is returned. Group00 gives key "Group00" with title and icon; Group01, Group02 and
    * on give one key each with title, icon and "||"-joined contents, stopping at the first gap.
    * Empty input or a missing MODInfo, Group or Group00 returns false; a missing Title or Icon
    * throws NullPointerException.
    */
   public boolean saveGroups(String xmlData) {
      if (xmlData != null && xmlData.length() != 0) {
         this.clearHospitalGroups();
         Document doc = Jsoup.parse(xmlData, "", Parser.xmlParser());
         Element modInfo = doc.selectFirst("MODInfo");
         if (modInfo == null) {
            return false;
         } else {
            Element group = modInfo.selectFirst("Group");
            if (group == null) {
               return false;
            } else {
               Element group00 = group.selectFirst("Group00");
               if (group00 == null) {
                  return false;
               } else {
                  String[] data = new String[]{group00.selectFirst("Title").text(), group00.selectFirst("Icon").text()};
                  // getInstance returns this same object, since the constructor is private and
                  // only getInstance creates one, so this equals calling savePreference directly.
                  getInstance().savePreference("Group00", data);
                  int i = 1;

                  Element groupI;
                  do {
                     String key = String.format("Group%02d", i);
                     groupI = group.selectFirst(key);
                     if (groupI != null) {
                        String title = groupI.selectFirst("Title").text();
                        String logo = groupI.selectFirst("Icon").text();
                        Elements contents = groupI.select("Content");
                        StringBuilder builder = new StringBuilder();

                        for(int j = 0; j < contents.size(); ++j) {
                           builder.append(contents.get(j).text());
                           if (j < contents.size() - 1) {
                              builder.append("||");
                           }
                        }

                        String[] data2 = new String[]{title, logo, builder.toString()};
                        getInstance().savePreference(key, data2);
                        ++i;
                     }
                  } while(groupI != null);

                  return true;
               }
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Deletes every HealthBank row for all users.
    */
   public int clearHealthBank() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_HealthBank, null, null);
   }

   /**
    * Returns null for a null or empty subcategory; otherwise matching videos ascending by
    * pTimpStamp, the parsed publish time.
    */
   public Cursor queryEducationVideosBySubcategory(String subcategory) {
      if (subcategory != null && subcategory.length() != 0) {
         String selection = "subcategory = ? ";
         String[] selectionArgs = new String[]{subcategory};
         String sortOrder = "pTimpStamp ASC ";
         Cursor cursor = this.context.getContentResolver().query(HealthCloudDBProvider.URI_EducationVideo, null, selection, selectionArgs, sortOrder);
         return cursor;
      } else {
         return null;
      }
   }

   /**
    * Saves four values under phrinfo: PHRInfo00 Title and Icon, then PHRInfo01 Title and Content,
    * only when both elements exist. saveAboutPhrInfo writes only data_1 and data_2 of the same
    * key, so after this method ran, a later saveAboutPhrInfo leaves data_3 and data_4 from here.
    */
   public void saveContactPhrInfo(String xmlData) {
      if (xmlData != null && xmlData.length() != 0) {
         Document doc = Jsoup.parse(xmlData, "", Parser.xmlParser());
         Element modInfo = doc.selectFirst("MODInfo");
         if (modInfo != null) {
            Element phrInfo = modInfo.selectFirst("PHRInfo");
            if (phrInfo != null) {
               Element phrInfo00 = phrInfo.selectFirst("PHRInfo00");
               if (phrInfo00 != null) {
                  String title = phrInfo00.selectFirst("Title").text();
                  String logo = phrInfo00.selectFirst("Icon").text();
                  Element phrInfo01 = phrInfo.selectFirst("PHRInfo01");
                  if (phrInfo01 != null) {
                     String title2 = phrInfo01.selectFirst("Title").text();
                     String content = phrInfo01.selectFirst("Content").text();
                     String[] data = new String[]{title, logo, title2, content};
                     getInstance().savePreference("phrinfo", data);
                  }
               }
            }
         }
      }
   }

   /**
    * A null accessPHRName returns -1 without deleting. mainId -1 removes all of the person's rows;
    * any other value removes only that mainId, passed as text, so 7 becomes "7".
    */
   public int deleteHealthBank(String accessPHRName, int mainId) {
      if (accessPHRName == null) {
         return -1;
      } else {
         String selection;
         String[] selectionArgs;
         String userId = BaseApplication.getToken();
         if (mainId != -1) {
            selectionArgs = new String[]{userId, accessPHRName, "" + mainId};
            selection = "userId = ? AND accessPHRName = ? AND mainId = ? ";
         } else {
            selectionArgs = new String[]{userId, accessPHRName};
            selection = "userId = ? AND accessPHRName = ? ";
         }

         return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_HealthBank, selection, selectionArgs);
      }
   }

   public DataRow getHealthcoreBpv() {
      return this.getPreference("healthcore_bpv");
   }

   /**
    * Saves PHRInfo02 Title and Content under contactTel, the key saveContactTel also writes; a
    * missing level skips the save.
    */
   public void saveContactTel2(String xmlData) {
      if (xmlData != null && xmlData.length() != 0) {
         Document doc = Jsoup.parse(xmlData, "", Parser.xmlParser());
         Element modInfo = doc.selectFirst("MODInfo");
         if (modInfo != null) {
            Element phrInfo = modInfo.selectFirst("PHRInfo");
            if (phrInfo != null) {
               Element phrInfo02 = phrInfo.selectFirst("PHRInfo02");
               if (phrInfo02 != null) {
                  String title = phrInfo02.selectFirst("Title").text();
                  String content = phrInfo02.selectFirst("Content").text();
                  String[] data = new String[]{title, content};
                  getInstance().savePreference("contactTel", data);
               }
            }
         }
      }
   }

   /**
    * Deletes every blood-pressure row; insertBloodPressureData calls it first.
    */
   public int clearBpvData() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_HealthCoreBPV, null, null);
   }

   public DataRow getHealthcorePpge() {
      return this.getPreference("healthcore_ppge");
   }

   /**
    * MODInfo variant of parseDisclaimer: it needs MODInfo/Disclaimer, then reloads through
    * insertDisclaimerElements; a missing level returns -1 with the table untouched.
    */
   public int parseDisclaimerMod(String xmlData) {
      if (xmlData != null && xmlData.length() != 0) {
         Document doc = Jsoup.parse(xmlData, "", Parser.xmlParser());
         Element appInfo = doc.selectFirst("MODInfo");
         if (appInfo == null) {
            return -1;
         } else {
            Element disclaimer = appInfo.selectFirst("Disclaimer");
            if (disclaimer == null) {
               return -1;
            } else {
               return this.insertDisclaimerElements(disclaimer);
            }
         }
      } else {
         return -1;
      }
   }

   /**
    * Deletes every PPGE row; insertPpgeData calls it first.
    */
   public int clearPpgeData() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_HealthCorePPGE, null, null);
   }

   /**
    * Groups ordered by the hospitalGroupIndex parseHospitalGroups assigned; the caller closes the
    * cursor.
    */
   public Cursor queryHospitalGroups() {
      Cursor cursor = this.context.getContentResolver().query(HealthCloudDBProvider.URI_HospitalGroup, null, null, null, "hospitalGroupIndex ASC ");
      return cursor;
   }

   /**
    * Stores MODInfo/Plan under the Plan preference as 23 values in data_1 to data_23: Plan00 title
    * and icon; PlanA title, icon, joined intros, PlanA01 name, icon and monthly price; PlanB
    * title, icon, joined intros; then name, icon, device price and monthly price for PlanB01,
    * PlanB02 and PlanB013. Only empty input or a missing MODInfo, Plan or Plan00 returns false;
    * any other missing element throws NullPointerException.
    */
   public boolean parsePlans(String xmlData) {
      if (xmlData != null && xmlData.length() != 0) {
         Document doc = Jsoup.parse(xmlData, "", Parser.xmlParser());
         Element modInfo = doc.selectFirst("MODInfo");
         if (modInfo == null) {
            return false;
         } else {
            Element plan = modInfo.selectFirst("Plan");
            if (plan == null) {
               return false;
            } else {
               Element plan00 = plan.selectFirst("Plan00");
               if (plan00 == null) {
                  return false;
               } else {
                  String title00 = plan00.selectFirst("Title").text();
                  String logo00 = plan00.selectFirst("Icon").text();
                  Element planA = plan.selectFirst("PlanA");
                  String titleA00 = planA.selectFirst("Title").text();
                  String logoA00 = planA.selectFirst("Icon").text();
                  Elements introAs = planA.select("Intro");
                  StringBuilder builder = new StringBuilder();

                  // Intro texts are joined with "||", so three intros x, y, z give "x||y||z".
                  for(int j = 0; j < introAs.size(); ++j) {
                     builder.append(introAs.get(j).text());
                     if (j < introAs.size() - 1) {
                        builder.append("||");
                     }
                  }

                  String introA = builder.toString();
                  Element planA01 = planA.selectFirst("PlanA01");
                  String planA01Name = planA01.selectFirst("Name").text();
                  String planA01Logo = planA01.selectFirst("Icon").text();
                  String planA01PriceMonth = planA01.selectFirst("priceMonth").text();
                  Element planB = plan.selectFirst("PlanB");
                  String titleB00 = planB.selectFirst("Title").text();
                  String logoB00 = planB.selectFirst("Icon").text();
                  Elements introBs = planB.select("Intro");
                  StringBuilder builderIntroBs = new StringBuilder();

                  for(int j = 0; j < introBs.size(); ++j) {
                     builderIntroBs.append(introBs.get(j).text());
                     if (j < introBs.size() - 1) {
                        builderIntroBs.append("||");
                     }
                  }

                  String introBs2 = builderIntroBs.toString();
                  Element planB01 = planB.selectFirst("PlanB01");
                  String planB01Name = planB01.selectFirst("Name").text();
                  String planB01Logo = planB01.selectFirst("Icon").text();
                  String planB01PriceDevice = planB01.selectFirst("priceDevice").text();
                  String planB01PriceMonth = planB01.selectFirst("priceMonth").text();
                  Element planB02 = planB.selectFirst("PlanB02");
                  String planB02Name = planB02.selectFirst("Name").text();
                  String planB02Logo = planB02.selectFirst("Icon").text();
                  String planB02PriceDevice = planB02.selectFirst("priceDevice").text();
                  String planB02PriceMonth = planB02.selectFirst("priceMonth").text();
                  Element planB013 = planB.selectFirst("PlanB013");
                  String planB013Name = planB013.selectFirst("Name").text();
                  String planB013Logo = planB013.selectFirst("Icon").text();
                  String planB013PriceDevice = planB013.selectFirst("priceDevice").text();
                  String planB013PriceMonth = planB013.selectFirst("priceMonth").text();
                  String[] data = new String[]{title00, logo00, titleA00, logoA00, introA, planA01Name, planA01Logo, planA01PriceMonth, titleB00, logoB00, introBs2, planB01Name, planB01Logo, planB01PriceDevice, planB01PriceMonth, planB02Name, planB02Logo, planB02PriceDevice, planB02PriceMonth, planB013Name, planB013Logo, planB013PriceDevice, planB013PriceMonth};
                  getInstance().savePreference("Plan", data);
                  return true;
               }
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Deletes every hospital-group row; parseHospitalGroups and saveGroups call it first.
    */
   public int clearHospitalGroups() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_HospitalGroup, null, null);
   }

   /**
    * Inserts measurement rows for one person; an empty list returns -1. With isNotKeepOldData the
    * person's rows are deleted first by name only, otherwise the new rows are added beside the old
    * ones. TimeStamp is parseTime of Date stored as text, and a value such as "120|80" gets count
    * 2.
    */
   public int insertPhrData(List<MeasureDataResponse.MeasureDataItem> phrDataList, String accessPHRName, boolean isNotKeepOldData) {
      if (phrDataList.size() == 0) {
         return -1;
      } else {
         if (isNotKeepOldData) {
            this.deletePhrDataByName(accessPHRName);
         }

         ArrayList<ContentValues> cvArray1 = new ArrayList();
         int ret = 0;

         for(int i = 0; i < phrDataList.size(); ++i) {
            MeasureDataResponse.MeasureDataItem item = phrDataList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("userId", BaseApplication.getToken());
            cv.put("AccessPHRName", accessPHRName);
            cv.put("Tag", item.getTag());
            cv.put("Value", item.getValue());
            cv.put("Unit", item.getUnit());
            cv.put("Date", item.getDate());
            cv.put("TimeStamp", "" + AppUtils.parseTime(item.getDate(), "", null));
            cv.put("Source", item.getSource());
            cv.put("Note", item.getNote());
            cv.put("Warning", item.getWarning());
            cv.put("ReferenceRange", item.getReferenceRange());
            cv.put("Type", item.getType());
            // Count the "|"-separated parts of the value.
            String value = item.getValue();
            int count = 1;
            int end;
            do {
               end = value.indexOf("|");
               if (end != -1) {
                  ++count;
                  try {
                     value = value.substring(end + 1);
                  } catch (StringIndexOutOfBoundsException e) {
                     e.printStackTrace();
                     end = -1;
                  }
               }
            } while (end != -1);

            cv.put("count", count);
            cvArray1.add(cv);
         }

         if (cvArray1.size() > 0) {
            ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA1);
            ret = this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_PHRData, cvA1);
         }

         return ret;
      }
   }

   /**
    * Deletes every institution service row; parseInstitutionServices calls it first.
    */
   public int clearInstitutionServices() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_InstitutionServiceList, null, null);
   }

   /**
    * Services of one hospital in one area, ordered by hospitalID; both arguments must match
    * exactly, and rows are not filtered by user.
    */
   public Cursor queryInstitutionServices(String areaName, String hospitalID) {
      BaseApplication.getToken();
      String sortOrder = "hospitalID ASC";
      String selection = "areaName = ? AND hospitalID = ? ";
      String[] selectionArgs = new String[]{areaName, hospitalID};
      Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_InstitutionServiceList, null, selection, selectionArgs, sortOrder);
      return c;
   }

   /**
    * Replaces one person's quantity list for phrType; an empty list returns -1 with no delete.
    * SortDate rewrites create_Time through parseTime into yyyy-MM-dd HH:mm:ss in the device's time
    * zone, so every row has one text form that queryPhrQuantityByType can match exactly.
    */
   public int insertPhrQuantity(String accessPHRName, List<PhrDataListResponse.PhrDataItem> phrDataQuantityList, String phrType) {
      if (phrDataQuantityList.size() == 0) {
         return -1;
      } else {
         this.deletePhrQuantity(accessPHRName, phrType);
         ArrayList<ContentValues> cvArray1 = new ArrayList();

         for(int i = 0; i < phrDataQuantityList.size(); ++i) {
            PhrDataListResponse.PhrDataItem item = phrDataQuantityList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("userId", BaseApplication.getToken());
            cv.put("AccessPHRName", accessPHRName);
            cv.put("PHRType", phrType);
            cv.put("FileName", item.getFileName());
            cv.put("phR_Name", item.getPhrName());
            cv.put("Tag", item.getTag());
            cv.put("Source", item.getSource());
            cv.put("create_Time", item.getCreateTime());
            long timeMillis = AppUtils.parseTime(item.getCreateTime(), "", null);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            cv.put("SortDate", format.format(calendar.getTime()));
            cvArray1.add(cv);
         }

         if (cvArray1.size() > 0) {
            ContentValues[] cvA = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_PHRDataQuantity, cvA);
         } else {
            return 0;
         }
      }
   }

   /**
    * Deletes every calendar row; insertCalendar calls it first.
    */
   public int clearCalendar() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_LandseedUserCalendar, null, null);
   }

   /**
    * Every service row of an area, ordered by the table's _id ascending.
    */
   public Cursor queryInstitutionServicesByArea(String areaName) {
      String sortOrder = InstitutionServiceListTable._id + " ASC";
      BaseApplication.getToken();
      String selection = "areaName = ? ";
      String[] selectionArgs = new String[]{areaName};
      Cursor c = this.context.getContentResolver().query(HealthCloudDBProvider.URI_InstitutionServiceList, null, selection, selectionArgs, sortOrder);
      return c;
   }

   /**
    * Replaces all PHRInfo rows for every user; an empty list returns -1 and keeps them. States is
    * stored as received, so queryUnreadPhr's "0" test applies to the server value until
    * updatePhrStatus changes it.
    */
   public int insertPhrInfo(List<ResultValuesResponse.ResultValue> phrInfoList) {
      if (phrInfoList.size() == 0) {
         return -1;
      } else {
         this.clearPhrInfo();
         ArrayList<ContentValues> cvArray1 = new ArrayList();

         for(int i = 0; i < phrInfoList.size(); ++i) {
            ResultValuesResponse.ResultValue item = phrInfoList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("userId", BaseApplication.getToken());
            cv.put("nickName", item.getNickName());
            cv.put("type_NameTW", item.getTypeNameTw());
            cv.put("type_NameEN", item.getTypeNameEn());
            cv.put("genTime", item.getGenTime());
            cv.put("saveTime", item.getSaveTime());
            cv.put("phrFileName", item.getPhrFileName());
            cv.put("States", item.getStates());
            cv.put("phr_owner_id", item.getPhrOwnerId());
            cv.put("message", item.getMessage());
            cvArray1.add(cv);
         }

         if (cvArray1.size() > 0) {
            ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA1);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_PHRInfo, cvA1);
         } else {
            return 0;
         }
      }
   }

   /**
    * Deletes every ticket row; insertProducts calls it first.
    */
   public int clearProducts() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_LandseedUserProduct, null, null);
   }

   /**
    * Reads dates from calendar rows of one type: type "1" uses the propertyDate column, any other
    * type the time column. Each text is parsed as yyyy/MM/dd with Locale.TAIWAN; a text that does
    * not parse is logged and skipped, and the list keeps cursor order.
    */
   public ArrayList queryCalendarDates(String type) {
      SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
      String selection = type.equals("1") ? "type =? AND propertyDate" : "type =? AND time";
      String[] selectionArgs = new String[]{type};

      Cursor cursor = this.context.getContentResolver().query(HealthCloudDBProvider.URI_LandseedUserCalendar, null, selection, selectionArgs, null);
      ArrayList list = new ArrayList();
      if (cursor != null && cursor.moveToFirst()) {
         do {
            try {
               if (type.equals("1")) {
                  list.add(dateFormatter.parse(cursor.getString(cursor.getColumnIndex("propertyDate"))));
               } else {
                  list.add(dateFormatter.parse(cursor.getString(cursor.getColumnIndex("time"))));
               }
            } catch (ParseException e) {
               e.printStackTrace();
            }
         } while(cursor.moveToNext());

         cursor.close();
      } else if (cursor != null) {
         cursor.close();
      }

      return list;
   }

   /**
    * Replaces the current user's sub-tags of phrTypeId and refills EntryStore from this list; an
    * empty list returns -1 with no change. EntryStore.clear is called once before the loop, then
    * addEntry receives each tag id with getNameEn and getNameTw.
    */
   public int insertPhrTypeSubTags(List<PhrSubTagListResponse.PhrSubTag> phrSubTagList, String phrTypeId) {
      if (phrSubTagList.size() == 0) {
         return -1;
      } else {
         this.deletePhrTypeSubTagsByType(phrTypeId);
         ArrayList<ContentValues> cvArray1 = new ArrayList();
         EntryStore.getInstance().clear();

         for(int i = 0; i < phrSubTagList.size(); ++i) {
            PhrSubTagListResponse.PhrSubTag item = phrSubTagList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("userId", BaseApplication.getToken());
            cv.put("phrTypeID", item.getPhrTypeId());
            cv.put("tagID", item.getTagId());
            cv.put("subTagID", item.getSubTagId());
            cv.put("nameTW", item.getNameTw());
            cv.put("nameEN", item.getNameEn());
            cv.put("createTime", item.getCreateTime());
            cv.put("modifyTime", item.getModifyTime());
            cvArray1.add(cv);
            EntryStore.getInstance().addEntry(item.getTagId(), item.getNameEn(), item.getNameTw());
         }

         if (cvArray1.size() > 0) {
            ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
            cvArray1.toArray(cvA1);
            return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_PHRTypeSubTag, cvA1);
         } else {
            return 0;
         }
      }
   }

   /**
    * Deletes every latest-PHR row; insertLatestPhr calls it first.
    */
   public int clearLatestPhr() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_LatestPHRData, null, null);
   }

   public DataRow getLastBriefSymptomResult() {
      return this.getPreference("lastBriefSymptomRatingScaleResult");
   }

   /**
    * Replaces all PHR types for every user; empty input returns -1 and keeps the old rows.
    */
   public int insertPhrTypes(List<PhrTypeListResponse.PhrType> phrTypeList) {
      if (phrTypeList.size() == 0) {
         return -1;
      }

      this.clearPhrTypes();
      ArrayList<ContentValues> cvArray1 = new ArrayList();

      for(int i = 0; i < phrTypeList.size(); ++i) {
         PhrTypeListResponse.PhrType item = phrTypeList.get(i);
         ContentValues cv = new ContentValues();
         cv.put("userId", BaseApplication.getToken());
         cv.put("phrTypeID", item.getPhrType());
         cv.put("nameTW", item.getNameTw());
         cv.put("nameEN", item.getNameEn());
         cv.put("createTime", item.getCreateTime());
         cvArray1.add(cv);
      }

      if (cvArray1.size() > 0) {
         ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
         cvArray1.toArray(cvA1);
         return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_PHRType, cvA1);
      } else {
         return 0;
      }
   }

   /**
    * Deletes every outpatient summary row; parseOutPatientInfo calls it first.
    */
   public int clearOutPatientInfo() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_OutPatientInfo, null, null);
   }

   public DataRow getLastHealthResult() {
      return this.getPreference("lastHealthResult");
   }

   /**
    * Adds one device row for the current token without removing others, so two calls for one MAC
    * leave two rows. Returns the provider's Uri for the new row, which ContentResolver.insert may
    * give as null.
    */
   public Uri insertPersonalBtDevice(UploadPersonalBTDeviceDataParam.PersonBTDevice pbtd) {
      ContentValues cv = new ContentValues();
      cv.put("userId", BaseApplication.getToken());
      cv.put("btcode", pbtd.getBtcode());
      cv.put("btmacaddress", pbtd.getBtmacaddress());
      cv.put("designate", pbtd.getDesignate());
      cv.put("phoneid", pbtd.getPhoneid());
      cv.put("deviceid", pbtd.getDeviceid());
      cv.put("datalasttime", pbtd.getDatalasttime());
      cv.put("datasynctime", pbtd.getDatasynctime());
      cv.put("serialNumber", pbtd.getSerialNumber());
      cv.put("item", pbtd.getItem());
      cv.put("category", pbtd.getCategory());
      cv.put("categoryname", pbtd.getCategoryname());
      cv.put("itemtype", pbtd.getItemtype());
      cv.put("datatype", pbtd.getDatatype());
      cv.put("connect", pbtd.getConnect());
      cv.put("categoryimg", pbtd.getCategoryimg());
      cv.put("itemimg", pbtd.getItemimg());
      cv.put("operationimg", pbtd.getOperationimg());
      Uri number = this.context.getContentResolver().insert(HealthCloudDBProvider.URI_PersonalBTDevice, cv);
      return number;
   }

   /**
    * Deletes every clinic row; parseOutPatientInfo calls it together with clearOutPatientInfo.
    */
   public int clearOutPatientList() {
      return this.context.getContentResolver().delete(HealthCloudDBProvider.URI_OutPatientList, null, null);
   }

   /**
    * StringUtils.isNotEmpty(tag) decides whether the Tag filter applies. order true sorts by Date descending. Date is
    * compared as text, so the order is chronological only for year-first, zero-padded values. The
    * selection has no userId term.
    */
   public Cursor queryPhrData(String accessPHRName, String tag, boolean order) {
      String selection;
      String[] selectionArgs;
      if (StringUtils.isNotEmpty(tag)) {
         selection = "AccessPHRName =? AND Tag =? ";
         selectionArgs = new String[]{accessPHRName, tag};
      } else {
         selection = "AccessPHRName =? ";
         selectionArgs = new String[]{accessPHRName};
      }

      String sortOrder = order ? "Date DESC " : "Date ASC ";
      Cursor cursor = this.context.getContentResolver().query(HealthCloudDBProvider.URI_PHRData, null, selection, selectionArgs, sortOrder);
      return cursor;
   }

   /**
    * Replaces privacy clauses from Privacy with children Privacy00, 01 and on until the first gap,
    * contents joined with "||" and privacyIndex set to the child's number. The table is cleared as
    * soon as input is non-empty, so a document without Privacy returns -1 with the table already
    * empty.
    */
   public int parsePrivacy(String xmlData) {
      if (xmlData != null && xmlData.length() != 0) {
         this.clearPrivacyClauses();
         ArrayList<ContentValues> cvArray1 = new ArrayList();
         Document doc = Jsoup.parse(xmlData, "", Parser.xmlParser());
         if (doc == null) {
            return -1;
         } else {
            Element privacy = doc.selectFirst("Privacy");
            if (privacy == null) {
               return -1;
            } else {
               int i = 0;

               Element privacyI;
               do {
                  privacyI = privacy.selectFirst(String.format("Privacy%02d", i));
                  if (privacyI != null) {
                     ContentValues cv = new ContentValues();
                     cv.put("privacyIndex", i);
                     cv.put("title", privacyI.selectFirst("title").text());
                     Elements contents = privacyI.select("Content");
                     StringBuilder builder = new StringBuilder();

                     for(int j = 0; j < contents.size(); ++j) {
                        builder.append(contents.get(j).text());
                        if (j < contents.size() - 1) {
                           builder.append("||");
                        }
                     }

                     cv.put("content", builder.toString());
                     cvArray1.add(cv);
                     ++i;
                  }
               } while(privacyI != null);

               if (cvArray1.size() > 0) {
                  ContentValues[] cvA1 = new ContentValues[cvArray1.size()];
                  cvArray1.toArray(cvA1);
                  return this.context.getContentResolver().bulkInsert(HealthCloudDBProvider.URI_PrivacyClause, cvA1);
               } else {
                  return 0;
               }
            }
         }
      } else {
         return -1;
      }
   }
}
