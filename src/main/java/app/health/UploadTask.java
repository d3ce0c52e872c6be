/*
 * Turns one text summary of device readings into XML measurement documents and sends each one to
 * the health-record upload service from a background thread. doInBackground picks one parse path
 * from the device markers the string contains. It splits records on ";" and fields on ",", then
 * fills either the template fields below or HealthXmlBuilder methods. Each upload carries a
 * running three-digit sequence number. Afterwards it stores sync and data times on the saved
 * personal device entry, posts a BluetoothFragmentEvent and returns the declared record count,
 * which onPostExecute hands to showResult. The template strings are the only instance state;
 * everything else is local to one run.
 */
package app.health;

import app.event.BluetoothFragmentEvent;
import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.session2.HealthSettings;
import app.util.AppUtils;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.feed.param.UploadPersonalBTDeviceDataParam;
import com.galvonex.phr.manager.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.greenrobot.eventbus.EventBus;

/**
 * Execute with eight strings in the order doInBackground reads them: record string, device serial
 * used for the stored-device lookup, device name, device type, user SN, account, access token and
 * device MAC. Fewer than eight throws at the first missing index.
 */
public class UploadTask extends AsyncTask<String, Void, Integer> {

    /**
     * Log tag, the simple class name.
     */
    private final String tag = UploadTask.class.getSimpleName();

    /**
     * Every template uses the same argument order. The first two %s take one shared value (the
     * order number after "cht" and the document time), then come SN, source code, source serial,
     * measurement time and the reading values. The source name is fixed text.
     */
    private String bloodPressureTemplate = "<生理量測資料><單張單號>cht%s</單張單號><文件產生日期時間>%s</文件產生日期時間><用戶資訊><SN>%s</SN></用戶資訊><資料來源><來源代碼>%s</來源代碼><來源名稱>Google</來源名稱><來源序號>%s</來源序號></資料來源><血壓><量測日期時間>%s</量測日期時間><收縮壓><結果值>%s</結果值><單位>mmHg</單位></收縮壓><舒張壓><結果值>%s</結果值><單位>mmHg</單位></舒張壓><脈搏><結果值>%s</結果值><單位>bpm</單位></脈搏><備註></備註></血壓></生理量測資料>\n";

    private String glucoseTemplate = "<生理量測資料><單張單號>cht%s</單張單號><文件產生日期時間>%s</文件產生日期時間><用戶資訊><SN>%s</SN></用戶資訊><資料來源><來源代碼>%s</來源代碼><來源名稱>Google</來源名稱><來源序號>%s</來源序號></資料來源><血糖><量測日期時間>%s</量測日期時間><結果值>%s</結果值><參考值下限>70</參考值下限><參考值上限>110</參考值上限><單位>mg/dL</單位><備註></備註></血糖></生理量測資料>";

    private String temperatureTemplate = "<生理量測資料><單張單號>cht%s</單張單號><文件產生日期時間>%s</文件產生日期時間><用戶資訊><SN>%s</SN></用戶資訊><資料來源><來源代碼>%s</來源代碼><來源名稱>Google</來源名稱><來源序號>%s</來源序號></資料來源><體溫><量測日期時間>%s</量測日期時間><結果值>%s</結果值><單位>°C</單位><類型>%s</類型><備註></備註></體溫></生理量測資料>";

    private String ketoneTemplate = "<生理量測資料><單張單號>cht%s</單張單號><文件產生日期時間>%s</文件產生日期時間><用戶資訊><SN>%s</SN></用戶資訊><資料來源><來源代碼>%s</來源代碼><來源名稱>Google</來源名稱><來源序號>%s</來源序號></資料來源><酮體><量測日期時間>%s</量測日期時間><結果值>%s</結果值><單位>mmol/L</單位><備註 /></酮體></生理量測資料>";

    private String uricAcidTemplate = "<生理量測資料><單張單號>cht%s</單張單號><文件產生日期時間>%s</文件產生日期時間><用戶資訊><SN>%s</SN></用戶資訊><資料來源><來源代碼>%s</來源代碼><來源名稱>Google</來源名稱><來源序號>%s</來源序號></資料來源><尿酸><量測日期時間>%s</量測日期時間><結果值>%s</結果值><單位>\u03bcmol/L</單位><備註 /></尿酸></生理量測資料>";

    private String cholesterolTemplate = "<生理量測資料><單張單號>cht%s</單張單號><文件產生日期時間>%s</文件產生日期時間><用戶資訊><SN>%s</SN></用戶資訊><資料來源><來源代碼>%s</來源代碼><來源名稱>Google</來源名稱><來源序號>%s</來源序號></資料來源><總膽固醇><量測日期時間>%s</量測日期時間><結果值>%s</結果值><單位>mg/dL</單位><備註 /></總膽固醇></生理量測資料>";

    /**
     * Two sections share the measurement time. The percent unit is written %% so that
     * String.format emits a single %.
     */
    private String hemoglobinTemplate = "<生理量測資料><單張單號>cht%s</單張單號><文件產生日期時間>%s</文件產生日期時間><用戶資訊><SN>%s</SN></用戶資訊><資料來源><來源代碼>%s</來源代碼><來源名稱>Google</來源名稱><來源序號>%s</來源序號></資料來源><血紅素><量測日期時間>%s</量測日期時間><結果值>%s</結果值><單位>g/dL</單位><備註 /></血紅素><紅血球容積比><量測日期時間>%s</量測日期時間><結果值>%s</結果值><單位>%%</單位><備註 /></紅血球容積比></生理量測資料>";

    /**
     * The format helpers share a positional contract: value0 fills both the order number and the
     * document time, value1 to value3 fill SN, source code and source serial, and value4 becomes
     * the measurement time after everything but digits and dots is stripped. For example, a value4
     * of "08:30" becomes "0830".
     */
    private String formatBloodPressure(String value0, String value1, String value2, String value3, String value4, String sys, String dia, String pulse) {
        return String.format(bloodPressureTemplate, value0, value0, value1, value2, value3, value4.replaceAll("[^0-9.]", ""), sys, dia, pulse);
    }

    private String formatCholesterol(String value0, String value1, String value2, String value3, String value4, String total) {
        return String.format(cholesterolTemplate, value0, value0, value1, value2, value3, value4.replaceAll("[^0-9.]", ""), total);
    }

    private String formatGlucose(String value0, String value1, String value2, String value3, String value4, String glucose) {
        return String.format(glucoseTemplate, value0, value0, value1, value2, value3, value4.replaceAll("[^0-9.]", ""), glucose);
    }

    /**
     * type fills the tag that follows the °C unit. The IB101 path uses a different builder rather
     * than this helper.
     */
    private String formatTemperature(String value0, String value1, String value2, String value3, String value4, String temperature, String type) {
        return String.format(temperatureTemplate, value0, value0, value1, value2, value3, value4.replaceAll("[^0-9.]", ""), temperature, type);
    }

    private String formatHemoglobin(String value0, String value1, String value2, String value3, String value4, String hemoglobin, String hematocrit) {
        // value4 is reduced twice, once for the hemoglobin section and once for the hematocrit
        // section, so both carry the same time.
        return String.format(hemoglobinTemplate, value0, value0, value1, value2, value3, value4.replaceAll("[^0-9.]", ""), hemoglobin, value4.replaceAll("[^0-9.]", ""), hematocrit);
    }

    private String formatKetone(String value0, String value1, String value2, String value3, String value4, String ketone) {
        return String.format(ketoneTemplate, value0, value0, value1, value2, value3, value4.replaceAll("[^0-9.]", ""), ketone);
    }

    private String formatUricAcid(String value0, String value1, String value2, String value3, String value4, String uricAcid) {
        return String.format(uricAcidTemplate, value0, value0, value1, value2, value3, value4.replaceAll("[^0-9.]", ""), uricAcid);
    }

    protected Integer doInBackground(String... params) {
        String jsonData = params[0];
        String bpmSn = params[1];
        String deviceName = params[2];
        String deviceType = params[3];
        String sn = params[4];
        String account = params[5];
        String accessToken = params[6];
        String deviceMac = params[7];
        // 取得日期時間
        Calendar calendar = Calendar.getInstance();
        // All three formats read one Calendar instant, so the order number (minute precision),
        // sync time and default location time describe the same moment.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.TAIWAN);
        String date = simpleDateFormat.format(calendar.getTime());
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        String synctime = simpleDateFormat2.format(calendar.getTime());
        SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        String datetime = simpleDateFormat3.format(calendar.getTime());
        // Upload sequence counter shared by every branch. Each upload sends j+1 padded to three
        // digits, so the first is "001".
        int j = 0;
        String[] bpmData = null;
        String epidemicData = "";
        String latestBpmDateTime = "";
        String latestGlmDateTime = "";
        String latestHtmDateTime = "";
        String latestBcmDateTime = "";
        String latestMd6DateTime = "";
        String latestIb101DateTime = "";

        // records combine and use ";" to split each device
        jsonData = jsonData.replace("筆", "");
        // Drops the final character. An empty string after the replace throws, because the end
        // index becomes -1.
        jsonData = jsonData.substring(0, jsonData.length() - 1);

        // Only the first occurrence of each marker counts, and these positions choose the single
        // branch below.
        int idxBPM = jsonData.indexOf("BPM");
        int idxGLM = jsonData.indexOf("GLM");
        int idxHTM = jsonData.indexOf("HTM");
        int idxBCM = jsonData.indexOf("BCM");
        int idxMD6 = jsonData.indexOf("MD6");
        int idxIB101 = jsonData.indexOf("IB101");
        int idxEpidemic = jsonData.indexOf("Epidemic");

        String[] bpmGlmData = null;
        String[] htmData = null;
        String[] bcmData = null;
        String[] md6Data = null;
        String[] ib101Data = null;
        String[] epidemicArray = null;

        int numberOfBpm = 0;
        int numberOfGlm = 0;
        int numberOfHtm = 0;
        int numberOfBcm = 0;
        int numberOfMd6 = 0;
        int numberOfIb101 = 0;
        int numberOfEpidemic = 0;

        // After splitting, [1] must parse as an int count and the records sit at [2] onward, so
        // the array needs count+2 entries. [0] is not read.
        if (idxBPM != -1 && idxGLM == -1) {
            bpmData = jsonData.split(";");
            numberOfBpm = Integer.parseInt(bpmData[1]);
        } else if (idxBPM == -1 && idxGLM != -1) {
            bpmGlmData = jsonData.split(";");
            numberOfGlm = Integer.parseInt(bpmGlmData[1]);
        } else if (idxBPM < idxGLM) {
            String jsonData1 = jsonData.substring(0, jsonData.indexOf(";GLM"));
            String jsonData2 = jsonData.substring(jsonData.indexOf("GLM"));

            bpmData = jsonData1.split(";");
            bpmGlmData = jsonData2.split(";");

            numberOfBpm = Integer.parseInt(bpmData[1]);
            numberOfGlm = Integer.parseInt(bpmGlmData[1]);
        } else if (idxBPM > idxGLM) {
            Log.d("UploadIOTDataTask", "doInBackground: idxBPM > idxGLM");
        } else if (idxHTM != -1) {
            htmData = jsonData.split(";");
            numberOfHtm = Integer.parseInt(htmData[1]);
        } else if (idxBCM != -1) {
            bcmData = jsonData.split(";");
            numberOfBcm = Integer.parseInt(bcmData[1]);
        } else if (idxMD6 != -1) {
            md6Data = jsonData.split(";");
            numberOfMd6 = Integer.parseInt(md6Data[1]);
        } else if (idxIB101 != -1) {
            ib101Data = jsonData.split(";");
            numberOfIb101 = Integer.parseInt(ib101Data[1]);
        } else if (idxEpidemic != -1) {
            // splitPreserveAllTokens keeps empty fields, including trailing ones that String.split
            // would drop, so every field stays at its fixed index.
            epidemicArray = org.apache.commons.lang3.StringUtils.splitPreserveAllTokens(jsonData, ";");

            // An epidemic report counts as one record, however many fields it has.
            numberOfEpidemic = 1;
        }

        // With fewer than five tokens no epidemic upload happens. With exactly five, reading [5]
        // throws into the catch, so the result and every later field stay empty.
        if (epidemicArray != null && epidemicArray.length >= 5) {
            // The layout SelfPerceivedFragment and RapidTestFragment write: [1] symptoms joined by
            // "、", [2] fever flag, [3] kit type, [4] test time, [5] result, [6] source code, [7]
            // source name, [8] longitude, [9] latitude, [10] GPS time, [11] temperature, [12] its
            // type, [13] its time, [14] pulse, [15] SpO2, [16] its time, [17] respiration and, for
            // a self report, [18] the medical visit state.
            String symptomsToken = "";
            String commentsToken = "";
            String kitToken = "";
            String testTimeToken = "";
            String resultToken = "";
            String sourceCodeToken = "";
            String sourceNameToken = "";
            String longitudeToken = "";
            String latitudeToken = "";
            String locationTimeToken = "";
            String temperatureToken = "";
            String temperatureTypeToken = "";
            String temperatureTimeToken = "";
            String heartRateToken = "";
            String sPO2Token = "";
            String sPO2TimeToken = "";
            String respiratoryToken = "";
            String visitToken = "";

            // a missing field stops parsing; the remaining tokens stay empty
            try {
                symptomsToken = epidemicArray[1];
                commentsToken = epidemicArray[2];
                kitToken = epidemicArray[3];
                testTimeToken = epidemicArray[4];
                resultToken = epidemicArray[5];
                sourceCodeToken = epidemicArray[6];
                sourceNameToken = epidemicArray[7];
                longitudeToken = epidemicArray[8];
                latitudeToken = epidemicArray[9];
                locationTimeToken = epidemicArray[10];
                // Runs only once index 10 has been read. If either coordinate is present and the
                // location time is blank, the current yyyyMMddHHmmss stamp is used instead.
                if ((org.apache.commons.lang3.StringUtils.isNotEmpty(longitudeToken) || org.apache.commons.lang3.StringUtils.isNotEmpty(latitudeToken)) && org.apache.commons.lang3.StringUtils.isEmpty(locationTimeToken)) {
                    locationTimeToken = datetime;
                }
                temperatureToken = epidemicArray[11];
                temperatureTypeToken = epidemicArray[12];
                temperatureTimeToken = epidemicArray[13];
                heartRateToken = epidemicArray[14];
                sPO2Token = epidemicArray[15];
                sPO2TimeToken = epidemicArray[16];
                respiratoryToken = epidemicArray[17];
                // Index 18 is checked explicitly, so its absence (a rapid test) does not end
                // parsing through the catch.
                visitToken = (epidemicArray.length > 18) ? epidemicArray[18] : "";
            } catch (Exception e) {
                Log.e(tag, "parse epidemicToken exception: ", e);
            }

            // Built even when parsing stopped early, using whatever tokens were read. The symptom
            // and comment fields are merged through AppUtils.parseSymptoms, and the eight trailing
            // empty strings fill the builder's remaining parameters.
            epidemicData = HealthXmlBuilder.buildScreeningReportXml(
                PreferenceManager.getInstance().getEpidemicUuid(),
                synctime,
                sourceCodeToken,
                sourceNameToken,
                sn,
                kitToken,
                testTimeToken,
                resultToken,
                longitudeToken,
                latitudeToken,
                locationTimeToken,
                AppUtils.parseSymptoms(symptomsToken, commentsToken),
                visitToken,
                temperatureToken,
                temperatureTypeToken,
                temperatureTimeToken,
                heartRateToken,
                sPO2Token,
                sPO2TimeToken,
                respiratoryToken,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
            );

            // Clears the auto-upload setting that showResult reads when deciding whether to show
            // the completion toast.
            HealthSettings.getInstance().setAutoUpload(false);
            // The epidemic branch excludes every device branch and j is still 0 here, so this
            // upload always goes as "001".
            PhrRequestService.getInstance().uploadEpidemicData(account, accessToken, synctime, String.format(Locale.TAIWAN, "%03d", j + 1), epidemicData);
            j++;
        }

        if (numberOfBpm > 0) {
            // Iterates over the header count, not the array length, reading [2] through [count+1].
            for (int i = 2; i < numberOfBpm + 2; i++) {
                String[] bpmTmp = bpmData[i].split(",");

                // Records with four to six fields are accepted, but only fields 0 to 3 are read.
                // Other records are skipped silently yet still counted in the return value.
                if (bpmTmp.length == 4 || bpmTmp.length == 5 || bpmTmp.length == 6) {
                    // Keeps the time of the first accepted record only.
                    if (latestBpmDateTime.length() == 0) {
                        latestBpmDateTime = bpmTmp[0];
                    }
                    // Each value field must split into exactly three space-separated words, and
                    // the middle one is taken: "label 120 unit" gives "120". Any other word count
                    // gives an empty value.
                    String[] snbpm = bpmTmp[1].trim().split(" ");
                    String strSnBpm = (snbpm.length == 3) ? snbpm[1] : "";

                    String[] bpmbpm = bpmTmp[2].trim().split(" ");
                    String strBpmLively = (bpmbpm.length == 3) ? bpmbpm[1] : "";

                    String[] bpmlively = bpmTmp[3].trim().split(" ");
                    String tdate1 = (bpmlively.length == 3) ? bpmlively[1] : "";

                    // Fields 1, 2 and 3 map by position to the template's systolic, diastolic and
                    // pulse slots.
                    String treeElements = formatBloodPressure(date, sn, deviceType, deviceMac, bpmTmp[0], strSnBpm, strBpmLively, tdate1);
                    PhrRequestService.getInstance().uploadEpidemicData(account, accessToken, synctime, String.format(Locale.TAIWAN, "%03d", j + 1), treeElements);
                    j++;
                }
            }
        }

        if (numberOfGlm > 0) {
            for (int i = 2; i < numberOfGlm + 2; i++) {
                String[] glmTmp = bpmGlmData[i].split(",");

                // Glucose records must have exactly two fields, the time and one value field read
                // like the blood-pressure values.
                if (glmTmp.length == 2) {
                    if (latestGlmDateTime.length() == 0) {
                        latestGlmDateTime = glmTmp[0];
                    }
                    String[] glmglm = glmTmp[1].trim().split(" ");
                    String strGlm = (glmglm.length == 3) ? glmglm[1] : "";
                    String treeElements = formatGlucose(date, sn, deviceType, deviceMac, glmTmp[0], strGlm);
                    PhrRequestService.getInstance().uploadEpidemicData(account, accessToken, synctime, String.format(Locale.TAIWAN, "%03d", j + 1), treeElements);
                    j++;
                }
            }
        }

        // All accepted records are wrapped into one batch and sent in a single upload. j still
        // rises per record, so the batch goes with records+1: three records send "004". If none
        // are accepted, an empty wrapper is still sent.
        if (numberOfHtm > 0) {
            StringBuilder sb = new StringBuilder();
            String treeElements = "";

            sb.append("<批次資料集合>");
            for (int i = 2; i < numberOfHtm + 2; i++) {
                String[] snbuf = htmData[i].split(",");
                String strNumeric;

                if (snbuf.length == 2) {
                    if (latestHtmDateTime.length() == 0) {
                        latestHtmDateTime = snbuf[0];
                    }

                    String[] bpmbpm = snbuf[1].trim().split(" ");
                    // The value field must be exactly two words, with the second losing its ℃
                    // sign: "label 36.5℃" gives "36.5".
                    strNumeric = (bpmbpm.length == 2) ? bpmbpm[1].replace("℃", "") : "";
                    treeElements = formatTemperature(date, sn, deviceType, deviceMac, snbuf[0], strNumeric, "額溫");
                    sb.append(treeElements);
                    j++;
                }
            }
            treeElements = sb.append("</批次資料集合>").toString();
            PhrRequestService.getInstance().uploadEpidemicData(account, accessToken, synctime, String.format(Locale.TAIWAN, "%03d", j + 1), treeElements);
        }

        if (numberOfIb101 > 0) {
            StringBuilder sb = new StringBuilder();
            String treeElements;

            sb.append("<批次資料集合>");
            for (int i = 2; i < numberOfIb101 + 2; i++) {
                String[] snbuf = ib101Data[i].split(",");

                // IB101 records need exactly three fields. Field 1 is read like an HTM
                // temperature, and field 2 keeps only digits and dots.
                if (snbuf.length == 3) {
                    if (latestIb101DateTime.length() == 0) {
                        latestIb101DateTime = snbuf[0];
                    }

                    String snbpmi = "";
                    String[] bpmbpm = snbuf[1].trim().split(" ");
                    snbpmi = (bpmbpm.length == 2) ? bpmbpm[1].replace("℃", "") : "";
                    String tdatei = snbuf[2].replaceAll("[^0-9.]", "");
                    // Unlike the template helpers, this builder is not given the device MAC.
                    treeElements = HealthXmlBuilder.buildTemperatureAndPulseXml(
                        date,
                        sn,
                        deviceType,
                        snbuf[0],
                        snbpmi,
                        "體表溫度",
                        tdatei
                    );
                    sb.append(treeElements);
                    j++;
                }
            }
            treeElements = sb.append("</批次資料集合>").toString();
            PhrRequestService.getInstance().uploadEpidemicData(account, accessToken, synctime, String.format(Locale.TAIWAN, "%03d", j + 1), treeElements);
        }

        // This batch does not advance j, and no other branch has run, so it always uploads as
        // "001".
        if (numberOfBcm > 0) {
            StringBuilder sb = new StringBuilder();
            String treeElements;

            sb.append("<批次資料集合>");
            for (int i = 2; i < numberOfBcm + 2; i++) {
                String[] snbuf = bcmData[i].split(",");

                // Only records with exactly ten fields are used, and field 1 is never read.
                if (snbuf.length == 10) {
                    if (latestBcmDateTime.length() == 0) {
                        latestBcmDateTime = snbuf[0];
                    }

                    // Each of fields 2 to 9 keeps only its digits and dots.
                    String snbpmi = snbuf[2].replaceAll("[^0-9.]", "");
                    String snbpm2 = snbuf[3].replaceAll("[^0-9.]", "");
                    String snlively = snbuf[4].replaceAll("[^0-9.]", "");
                    String snlivelycat = snbuf[5].replaceAll("[^0-9.]", "");
                    String bmii = snbuf[6].replaceAll("[^0-9.]", "");
                    String tdatei = snbuf[7].replaceAll("[^0-9.]", "");
                    String tdate2 = snbuf[8].replaceAll("[^0-9.]", "");
                    String tdate3 = snbuf[9].replaceAll("[^0-9.]", "");

                    // The builder's argument order differs from the field order: fields 2, 4, 5,
                    // 6, 8, 3, 9, 7. Keep this mapping when changing either side.
                    treeElements = HealthXmlBuilder.buildMeasurementXml(
                        date,
                        sn,
                        deviceType,
                        snbuf[0],
                        snbpmi,
                        snlively,
                        snlivelycat,
                        bmii,
                        tdate2,
                        snbpm2,
                        tdate3,
                        tdatei
                    );
                    sb.append(treeElements);
                }
            }
            treeElements = sb.append("</批次資料集合>").toString();
            PhrRequestService.getInstance().uploadEpidemicData(account, accessToken, synctime, String.format(Locale.TAIWAN, "%03d", j + 1), treeElements);
        }

        // MD6 records have no field-count check: each needs at least two fields, and three for the
        // 紅血球 case, or the index access throws.
        if (numberOfMd6 > 0) {
            for (int i = 2; i < numberOfMd6 + 2; i++) {
                String[] snbuf = md6Data[i].split(",");
                String treeElements;

                // Taken from the first record whatever its kind.
                if (latestMd6DateTime.length() == 0) {
                    latestMd6DateTime = snbuf[0];
                }

                // The five checks are independent ifs, not else-ifs. A field containing several
                // keywords uploads once per match, each with its own sequence number. Every digit
                // and dot in the field is kept: "酮體 1.2" gives "1.2".
                if (snbuf[1].contains("酮體")) {
                    String snbpmi = snbuf[1].replaceAll("[^0-9.]", "");
                    treeElements = formatKetone(date, sn, deviceType, deviceMac, snbuf[0], snbpmi);
                    PhrRequestService.getInstance().uploadEpidemicData(account, accessToken, synctime, String.format(Locale.TAIWAN, "%03d", j + 1), treeElements);
                    j++;
                    Log.i(tag, "FORA_MD6 (ketone) " + snbuf[1]);
                }

                if (snbuf[1].contains("尿酸")) {
                    String snbpmi = snbuf[1].replaceAll("[^0-9.]", "");
                    treeElements = formatUricAcid(date, sn, deviceType, deviceMac, snbuf[0], snbpmi);
                    PhrRequestService.getInstance().uploadEpidemicData(account, accessToken, synctime, String.format(Locale.TAIWAN, "%03d", j + 1), treeElements);
                    j++;
                    Log.i(tag, "FORA_MD6 (uricAcid) " + snbuf[1]);
                }

                if (snbuf[1].contains("膽固醇")) {
                    String snbpmi = snbuf[1].replaceAll("[^0-9.]", "");
                    treeElements = formatCholesterol(date, sn, deviceType, deviceMac, snbuf[0], snbpmi);
                    PhrRequestService.getInstance().uploadEpidemicData(account, accessToken, synctime, String.format(Locale.TAIWAN, "%03d", j + 1), treeElements);
                    j++;
                    Log.i(tag, "FORA_MD6 (cholesterol) " + snbuf[1]);
                }

                // This record kind carries hemoglobin in field 1 and hematocrit in field 2, sent
                // together in one document.
                if (snbuf[1].contains("紅血球")) {
                    String hemoglobin = snbuf[1].replaceAll("[^0-9.]", "");
                    String hematocrit = snbuf[2].replaceAll("[^0-9.]", "");
                    treeElements = formatHemoglobin(date, sn, deviceType, deviceMac, snbuf[0], hemoglobin, hematocrit);
                    PhrRequestService.getInstance().uploadEpidemicData(account, accessToken, synctime, String.format(Locale.TAIWAN, "%03d", j + 1), treeElements);
                    j++;
                    Log.i(tag, "FORA_MD6 (hemoglobin) " + snbuf[1]);
                    Log.i(tag, "FORA_MD6 (hematocrit) " + snbuf[2]);
                }

                if (snbuf[1].contains("血糖")) {
                    String snbpmi = snbuf[1].replaceAll("[^0-9.]", "");
                    treeElements = formatGlucose(date, sn, deviceType, deviceMac, snbuf[0], snbpmi);
                    PhrRequestService.getInstance().uploadEpidemicData(account, accessToken, synctime, String.format(Locale.TAIWAN, "%03d", j + 1), treeElements);
                    j++;
                    Log.i(tag, "FORA_MD6 (glucose) " + snbuf[1]);
                }
            }
        }

        // Only device readings update the stored entry; an epidemic-only run skips it.
        if (numberOfBpm > 0 || numberOfGlm > 0 || numberOfHtm > 0 || numberOfIb101 > 0 || numberOfBcm > 0 || numberOfMd6 > 0) {
            // update last time for history
            UploadPersonalBTDeviceDataParam.PersonBTDevice pbd = PhrDataStore.getInstance().getPersonalBtDevice(bpmSn);
            if (pbd != null) {
                String datatime;
                pbd.setDatasynctime(synctime);
                if (numberOfBpm > 0 && numberOfGlm > 0) {
                    // Compares strings, which orders times correctly only when both use the same
                    // fixed-width digit layout. Apart from BPM with GLM, at most one count can be
                    // positive, so the first positive count in this chain picks the time.
                    datatime = (latestBpmDateTime.compareTo(latestGlmDateTime) > 0) ? latestBpmDateTime : latestGlmDateTime;
                } else if (numberOfBpm > 0) {
                    datatime = latestBpmDateTime;
                } else if (numberOfGlm > 0) {
                    datatime = latestGlmDateTime;
                } else if (numberOfHtm > 0) {
                    datatime = latestHtmDateTime;
                } else if (numberOfIb101 > 0) {
                    datatime = latestIb101DateTime;
                } else if (numberOfMd6 > 0) {
                    datatime = latestMd6DateTime;
                } else {
                    datatime = latestBcmDateTime;
                }
                pbd.setDatalasttime(datatime);

                // store to db
                PhrDataStore.getInstance().insertPersonalBtDevice(pbd);
            }
        }

        // Posted on every run, even when nothing was parsed or uploaded.
        EventBus.getDefault().post(new BluetoothFragmentEvent());

        // Sums header counts plus one for an epidemic report, so records rejected by the field
        // checks are still included.
        return numberOfBpm + numberOfGlm + numberOfHtm + numberOfIb101 + numberOfBcm + numberOfMd6 + numberOfEpidemic;
    }

    /**
     * Calls AsyncTask's own onPostExecute, then posts FlagHolder(true). The toast with the count
     * appears only while auto-upload is on.
     */
    protected void showResult(Integer result) {
        super.onPostExecute(result);

        EventBus.getDefault().post(new FlagHolder(true));
        if (HealthSettings.getInstance().isAutoUpload()) {
            Toast.makeText(BaseApplication.getAppContext(), "同步完成，總共上傳 " + result + " 筆量測資料。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * AsyncTask calls this on the main thread with doInBackground's return value, and it only
     * delegates to showResult.
     */
    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }
}
