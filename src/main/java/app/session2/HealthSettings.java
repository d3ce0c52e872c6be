/*
 * Holds one process-wide set of app settings and fixed lookup lists, reached through getInstance,
 * and checks whether the device shows signs of root access. The constructor fills measureTypes, so
 * that list is ready before any caller sees the instance. The record-query and report date strings
 * stay empty until initQueryDates or initReportQueryDates runs; updateReportDates can later change
 * fromDate and toDate and posts a ReportDurationChangedEvent on the default EventBus. Getters hand
 * back the internal lists and arrays themselves, so a change made by one caller is seen by every
 * other user.
 */
package app.session2;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import app.report.ReportDurationChangedEvent;

public class HealthSettings {
    private static final String TAG = "a";
    private String deviceName = "";
    private boolean weeklyMode = true;
    private String reportEndDate = "";
    private String reportStartDate = "";
    private String fromDate = "";
    private String toDate = "";
    private String queryEndDate = "";
    private String queryStartDate = "";
    private String patientKey;
    private List measureTypes = new ArrayList();
    private boolean autoUpload = true;

    private HealthSettings() {
        initMeasureTypes();
    }

    /**
     * Declared volatile so that a thread reading instance outside the lock in getInstance sees a
     * fully built object, not a partly written one.
     */
    private static volatile HealthSettings instance = null;
    private ArrayList selectedItems = new ArrayList<>();
    private boolean loaded = false;
    /**
     * Twelve names; measureTypes holds these same twelve plus Heartbeat.
     */
    private ArrayList measureNames = new ArrayList(Arrays.asList(new String[]{"Blood_Pressure", "Blood_Glucose", "SpO2", "Weight", "Steps",
            "Temperature", "Sobriety", "Hb", "HCT", "Keto", "Urine", "TC"}));
    private ArrayList diseaseCodes = new ArrayList(Arrays.asList(new String[]{"OPDM", "HPDM", "DTDM", "ALDM", "DADM",
            "VADM", "EADM", "IADM", "TCDM", "PVDM"}));
    private String[] symptoms = {"發燒",
            "頭痛",
            "咳嗽",
            "喉嚨痛",
            "流鼻涕及鼻塞",
            "肌肉痠痛",
            "疲勞及全身無力",
            "噁心或嘔吐",
            "腹瀉以及腹痛",
            "嗅覺異常或味覺異常",
            "呼吸急促或呼吸困難"};

    private String[] vitalSigns = {"" + '\u9AD4' + '\u6EAB', "" + '\u9AD4' + '\u6EAB' + '\u985E' + '\u578B', "" + '\u8108' + '\u640F', "" + '\u8840' + '\u6C27', "" + '\u547C' + '\u5438' + '\u6B21' + '\u6578'};
    private String[] testTypes = {"" + '\u75AB' + '\u82D7', "" + '\u5FEB' + '\u7BE9' + '\u7AD9', "" + '\u81EA' + '\u4E3B' + '\u5FEB' + '\u7BE9', "" + '\u5C45' + '\u5BB6' + '\u5FEB' + '\u7BE9', "" + '\u81EA' + '\u89BA'};

    // ************ Detect if device is rooted (start) *************************************
    private boolean hasSuFile() {
        // The scan stops with true at the first of these paths that exists, and returns false when
        // none exists.
        String[] files = {
                "/system/app/Superuser.apk",
                "/system/bin/su",
                "/system/xbin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/data/local/bin/su",
                "/data/local/xbin/su"
        };
        for (String file : files) {
            if (new File(file).exists()) {
                Log.d(TAG, "Root file detected: " + file);
                return true;
            }
        }
        return false;
    }

    private boolean hasSuCommand() {
        Process process = null;
        try {
            // Runs which su, which prints a location only when su is found on the path; any first
            // line of output counts as found, and no output gives null and falls through to false.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = in.readLine();
            if (line != null) {
                Log.d(TAG, "su command is available.");
                return true;
            }
        } catch (Exception e) {
            // A failure to start or read the process is logged and treated as not found.
            Log.e(TAG, "Error executing su command", e);
        } finally {
            // Destroying in finally ends the child process whether the check returned early,
            // failed or found nothing.
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    private boolean hasSuperuserApp() {
        List<String> suspiciousApps = new ArrayList<>();
        suspiciousApps.add("com.noshufou.android.su");
        suspiciousApps.add("eu.chainfire.supersu");
        suspiciousApps.add("com.koushikdutta.superuser");
        suspiciousApps.add("com.thirdparty.superuser");
        suspiciousApps.add("com.yellowes.su");

        for (String packageName : suspiciousApps) {
            try {
                // A name counts as present only if Class.forName can load a class of exactly that
                // name; ClassNotFoundException moves on to the next name.
                Class.forName(packageName);
                Log.d(TAG, "Suspicious app detected: " + packageName);
                return true;
            } catch (ClassNotFoundException e) {
                // Continue checking other apps
            }
        }
        return false;
    }

    public static HealthSettings getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each building an instance.
        if (null == instance) {
            synchronized (HealthSettings.class) {
                if (null == instance) {
                    instance = new HealthSettings();
                }
            }

        }
        return instance;
    }

    public void setAutoUpload(boolean flag){
        autoUpload=flag;
    }

    public void setWeeklyMode(boolean flag){
        weeklyMode=flag;
    }

    public void setPatientKey(String patientKey) {
        this.patientKey = patientKey;
    }

    /**
     * A null or empty argument leaves that stored date unchanged, so passing only fromDate keeps
     * the old toDate; the event is posted even when neither value changed.
     */
    public void updateReportDates(String fromDate,String toDate){
        if (null != fromDate && fromDate.length()>0)
            this.fromDate=fromDate;
        if (null != toDate && toDate.length()>0)
            this.toDate=toDate;
        EventBus.getDefault().post(new ReportDurationChangedEvent());

    }
    public void clearPatientKey() {
        // Sets an empty string, while a fresh instance starts with patientKey null, so callers may
        // see either value.
        this.patientKey = "";
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String[] getTestTypes() {
        return testTypes;
    }

    public String[] getVitalSigns() {
        return vitalSigns;
    }

    public String[] getSymptoms() {
        return symptoms;
    }

    public ArrayList<String> getDiseaseCodes() {
        return diseaseCodes;
    }

    public ArrayList getAllItems() {
        // Builds a new list on each call, the 12 measure names followed by the 10 disease codes,
        // 22 entries in all; changing it leaves the stored lists untouched.
        ArrayList allItems = new ArrayList();
        allItems.addAll(measureNames);
        allItems.addAll(diseaseCodes);
        return allItems;
    }

    public ArrayList<String> getMeasureNames() {
        return measureNames;
    }

    public String getPatientKey() {
        return patientKey;
    }

    public List getMeasureTypes() {
        return measureTypes;
    }

    public String getQueryEndDate() {
        return queryEndDate;
    }

    public String getQueryStartDate() {
        return queryStartDate;
    }

    public String getReportEndDate() {
        return reportEndDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getReportStartDate() {
        return reportStartDate;
    }
    public String getFromDate() {
        return fromDate;
    }
    /**
     * Appends rather than replaces: the constructor already calls this, so each further call adds
     * the same 13 names again as duplicates.
     */
    public void initMeasureTypes() {
        measureTypes.add("Blood_Pressure");
        measureTypes.add("Blood_Glucose");
        measureTypes.add("SpO2");
        measureTypes.add("Weight");
        measureTypes.add("Steps");
        measureTypes.add("Temperature");
        measureTypes.add("Sobriety");
        measureTypes.add("Hb");
        measureTypes.add("HCT");
        measureTypes.add("Keto");
        measureTypes.add("Urine");
        measureTypes.add("TC");
        measureTypes.add("Heartbeat");
    }

    public void initQueryDates() {

        Calendar endCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // The end bound is today with the time pinned to the last second of the day.
        queryEndDate = sdf.format(endCal.getTime())+" 23:59:59";

        //兩年前一月一日
        endCal.add(Calendar.YEAR,-2 );
        // After moving back two years, month 0 and day 1 select January 1, so for a current year Y
        // the start is Y-2/01/01 00:00:00.
        endCal.set(Calendar.MONTH, 0);
        endCal.set(Calendar.DATE, 1);
        queryStartDate = sdf.format(endCal.getTime())+" 00:00:00";
        Log.d("###","initRecordQueryDuration reportStartDate:"+queryStartDate+" reportEndDate:"+queryEndDate);
    }

    public void initReportQueryDates() {

        Calendar endCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        reportEndDate = sdf.format(endCal.getTime())+" 23:59:59";
        // Weekly mode looks back 6 months, otherwise 5 years, keeping today's day of month;
        // Calendar clamps that day when the target month is shorter, so a 31st moved into a 30-day
        // month becomes the 30th.
        if (weeklyMode)
            endCal.add(Calendar.MONTH,-6);
        else
            endCal.add(Calendar.YEAR,-5);

        reportStartDate = sdf.format(endCal.getTime())+" 00:00:00";
        // Resets fromDate and toDate to the full report window, discarding any earlier change from
        // updateReportDates, and posts no event.
        fromDate = reportStartDate;
        toDate = reportEndDate;
        Log.d("###","initReportQueryDuration reportStartDate:"+ reportStartDate+" reportEndDate:"+reportEndDate);
    }

    public boolean isRooted() {
        try {
            // The checks run in this order and stop at the first hit; an unexpected exception from
            // any of them reports not rooted.
            return hasSuFile() || hasSuCommand() || hasSuperuserApp();
        } catch (Exception e) {
            Log.e(TAG, "isDeviceRooted: ", e);
            return false;
        }
    }

    public boolean isAutoUpload() {
        return autoUpload;
    }

    public boolean isWeeklyMode(){
        return weeklyMode;
    }
}
