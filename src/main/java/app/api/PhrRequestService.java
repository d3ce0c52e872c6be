/*
 * Turns app-level requests into parameter objects and hands each one to the shared JobQueueManager
 * under a matching QueueType, returning the String that addJob gives back. Two upload paths skip
 * the queue: they encrypt the payload with a fresh AES key and IV, RSA-encrypt that key and IV,
 * and start a dedicated upload thread. Three requestTokenThen* methods first post a
 * client-credentials form to the token URL with OkHttp, asynchronously. When the reply is 200,
 * they pull access_token from the JSON body and queue a push delete, registration or report job.
 * The private push senders read ANDROID_ID through the stored Context, so setContext must run
 * before any token reply arrives, and several methods read the account value from the
 * "access_token" row in PhrDataStore.
 */
package app.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.JobQueueManager;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.OkHttpUploadThread;
import com.galvonex.phr.connection.request.feed.PhrDataUploadThread;
import com.galvonex.phr.connection.request.feed.VolleyRequestThread;
import com.galvonex.phr.connection.request.feed.param.AccessTokenParam;
import com.galvonex.phr.connection.request.feed.param.AccessTokenParam2;
import com.galvonex.phr.connection.request.feed.param.AccessTokenParam3;
import com.galvonex.phr.connection.request.feed.param.AccessTokenParam4;
import com.galvonex.phr.connection.request.feed.param.AccessTokenPairParam;
import com.galvonex.phr.connection.request.feed.param.AccessPairParam;
import com.galvonex.phr.connection.request.feed.param.ApTokenAccessParam;
import com.galvonex.phr.connection.request.feed.param.ApTokenParam;
import com.galvonex.phr.connection.request.feed.param.ApTokenParam2;
import com.galvonex.phr.connection.request.feed.param.ApTokenParam3;
import com.galvonex.phr.connection.request.feed.param.ApTokenParam4;
import com.galvonex.phr.connection.request.feed.param.ApTokenParam5;
import com.galvonex.phr.connection.request.feed.param.AuthParam;
import com.galvonex.phr.connection.request.feed.param.AuthTokenParam;
import com.galvonex.phr.connection.request.feed.param.BasicTokenParam;
import com.galvonex.phr.connection.request.feed.param.BindParam;
import com.galvonex.phr.connection.request.feed.param.BriefSymptomParam;
import com.galvonex.phr.connection.request.feed.param.CardioRiskParam;
import com.galvonex.phr.connection.request.feed.param.ChangePinCodeParam;
import com.galvonex.phr.connection.request.feed.param.CommonStage2OtpParam;
import com.galvonex.phr.connection.request.feed.param.ConnectParam;
import com.galvonex.phr.connection.request.feed.param.DateRangeParam;
import com.galvonex.phr.connection.request.feed.param.DeviceParam;
import com.galvonex.phr.connection.request.feed.param.DrugCodeParam;
import com.galvonex.phr.connection.request.feed.param.EpidemicDataParam;
import com.galvonex.phr.connection.request.feed.param.ErrorReportParam;
import com.galvonex.phr.connection.request.feed.param.EventParam;
import com.galvonex.phr.connection.request.feed.param.EventParam2;
import com.galvonex.phr.connection.request.feed.param.FamilyIdTokenParam;
import com.galvonex.phr.connection.request.feed.param.FamilyInviteParam;
import com.galvonex.phr.connection.request.feed.param.FamilyMemberParam;
import com.galvonex.phr.connection.request.feed.param.FamilyNickNameParam;
import com.galvonex.phr.connection.request.feed.param.FamilyQrcodeParam;
import com.galvonex.phr.connection.request.feed.param.FileNameParam;
import com.galvonex.phr.connection.request.feed.param.FileQueryParam;
import com.galvonex.phr.connection.request.feed.param.HealthAnswerParam;
import com.galvonex.phr.connection.request.feed.param.HealthProfileParam;
import com.galvonex.phr.connection.request.feed.param.HospitalParam;
import com.galvonex.phr.connection.request.feed.param.HospitalShareParam;
import com.galvonex.phr.connection.request.feed.param.IdTypeParam;
import com.galvonex.phr.connection.request.feed.param.ImageUploadParam;
import com.galvonex.phr.connection.request.feed.param.LocationParam;
import com.galvonex.phr.connection.request.feed.param.LoginParam;
import com.galvonex.phr.connection.request.feed.param.LoginParam2;
import com.galvonex.phr.connection.request.feed.param.LoginTokenParam;
import com.galvonex.phr.connection.request.feed.param.LoginTokenParam2;
import com.galvonex.phr.connection.request.feed.param.MarkParam;
import com.galvonex.phr.connection.request.feed.param.MessageActiveParam;
import com.galvonex.phr.connection.request.feed.param.MessageStatusParam;
import com.galvonex.phr.connection.request.feed.param.MultiLoginParam;
import com.galvonex.phr.connection.request.feed.param.MultipleFileParam;
import com.galvonex.phr.connection.request.feed.param.NicknameParam;
import com.galvonex.phr.connection.request.feed.param.OtpParam;
import com.galvonex.phr.connection.request.feed.param.OtpParam2;
import com.galvonex.phr.connection.request.feed.param.OtpVerifyParam;
import com.galvonex.phr.connection.request.feed.param.OtpVerifyParam2;
import com.galvonex.phr.connection.request.feed.param.PasswordLoginParam;
import com.galvonex.phr.connection.request.feed.param.PhotoUploadParam;
import com.galvonex.phr.connection.request.feed.param.PhrDataParam;
import com.galvonex.phr.connection.request.feed.param.PhrDataParam2;
import com.galvonex.phr.connection.request.feed.param.PhrTagQueryParam;
import com.galvonex.phr.connection.request.feed.param.PhrFileParam;
import com.galvonex.phr.connection.request.feed.param.PhrFileParam2;
import com.galvonex.phr.connection.request.feed.param.PhrQueryParam2;
import com.galvonex.phr.connection.request.feed.param.PhrTypeParam;
import com.galvonex.phr.connection.request.feed.param.PidParam;
import com.galvonex.phr.connection.request.feed.param.ProfileParam;
import com.galvonex.phr.connection.request.feed.param.QrCodeParam;
import com.galvonex.phr.connection.request.feed.param.QueryParam;
import com.galvonex.phr.connection.request.feed.param.RecordParam;
import com.galvonex.phr.connection.request.feed.param.ReportParam;
import com.galvonex.phr.connection.request.feed.param.RiskAssessmentParam;
import com.galvonex.phr.connection.request.feed.param.SendMessageToFamilyParam;
import com.galvonex.phr.connection.request.feed.param.SessionParam;
import com.galvonex.phr.connection.request.feed.param.SessionParam2;
import com.galvonex.phr.connection.request.feed.param.SessionTokenParam;
import com.galvonex.phr.connection.request.feed.param.SessionTokenParam2;
import com.galvonex.phr.connection.request.feed.param.SetPushDeleteParam;
import com.galvonex.phr.connection.request.feed.param.DeviceInfoParam;
import com.galvonex.phr.connection.request.feed.param.SetPushReportParam;
import com.galvonex.phr.connection.request.feed.param.ShareDashboardParam;
import com.galvonex.phr.connection.request.feed.param.SimpleTokenParam;
import com.galvonex.phr.connection.request.feed.param.SingleTokenParam;
import com.galvonex.phr.connection.request.feed.param.SingleTokenParam2;
import com.galvonex.phr.connection.request.feed.param.SingleTokenParam3;
import com.galvonex.phr.connection.request.feed.param.PhrQueryParam;
import com.galvonex.phr.connection.request.feed.param.Top5HeaderParam;
import com.galvonex.phr.connection.request.feed.param.TokenCopyParam;
import com.galvonex.phr.connection.request.feed.param.TokenOnlyParam;
import com.galvonex.phr.connection.request.feed.param.TokenParam;
import com.galvonex.phr.connection.request.feed.param.TokenParam2;
import com.galvonex.phr.connection.request.feed.param.TokenParam3;
import com.galvonex.phr.connection.request.feed.param.TokenQueryParam;
import com.galvonex.phr.connection.request.feed.param.TokenRequestParam;
import com.galvonex.phr.connection.request.feed.param.TokenSimpleParam;
import com.galvonex.phr.connection.request.feed.param.TypeStatusParam;
import com.galvonex.phr.connection.request.feed.param.UploadPersonalBTDeviceDataParam;
import com.galvonex.phr.connection.request.feed.param.UserProfileParam;
import com.galvonex.phr.manager.FirebaseLogManager;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

import app.event.IntHolder;
import app.model.DataRow;
import app.phr.response.HealthQuestionnaireResponse;
import app.phr.response.MetabolicRiskFormResponse;
import app.phr.response.RiskAssessmentResponse;
import app.session2.HealthSettings;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import crypto.Encryptor;
import app.health.RsaUtils;

/**
 * One process-wide instance reached through getInstance, and the constructor is private. Apart
 * from the Context set through setContext, it keeps no per-request state, so each public method
 * builds its own parameter object and queues or sends it independently.
 */
public class PhrRequestService {

    /**
     * Set once in the static block below and used as the tag for every Log.e call in the class,
     * including those inside the OkHttp callbacks.
     */
    private static final String logTag;
    /**
     * Created lazily by getInstance and never reset, so every caller shares the same Context
     * field.
     */
    private static PhrRequestService instance = null;
    /**
     * Stays null until setContext is called. sendPushDelete, sendPushRegistration and
     * sendPushReport dereference it to reach the content resolver, so a token reply arriving
     * before setContext ends in a NullPointerException on the OkHttp callback thread.
     */
    private Context context;

    static {
        logTag = "a";
    }

    private PhrRequestService(){ }

    /**
     * Called only from the requestTokenThenPushDelete callback, with the freshly fetched access
     * token. The device identifier is "FA" followed by ANDROID_ID, built the same way in the
     * registration and report senders, so all three identify the device identically.
     */
    private void sendPushDelete(String accessToken, String pushToken) {

        SetPushDeleteParam param = new SetPushDeleteParam(
                "FA" + Settings.Secure.getString( this.context.getContentResolver(), Settings.Secure.ANDROID_ID),
                pushToken,
                accessToken);

        // The String returned by addJob is discarded, because the caller is an asynchronous
        // callback with nobody to hand it to.
        JobQueueManager.getInstance().addJob(QueueType.SET_PUSH_DELETE, param);
    }

    /**
     * Called from the requestTokenThenPushRegister callback. It needs three things: a non-empty
     * token, a stored "access_token" row, and a non-empty data3 in that row, which is the account
     * value sent as Account.
     */
    private void sendPushRegistration(String accessToken, String pushId, String appShortVersion) {

        DataRow accountRow = PhrDataStore.getInstance().getPreference("access_token");

        // If any one of the three checks fails, nothing is queued and the else branch marks push
        // registration as not done. A user who has not logged in therefore never registers a push
        // id.
        if (StringUtils.isNotEmpty(accessToken) && accountRow != null && accountRow.data3 != null && accountRow.data3.length() > 0) {

            // Saves the push id under the "account_token" key, paired with the account value,
            // before the registration job is queued, so the local record exists even if the queued
            // job later fails.
            PhrDataStore.getInstance().savePreference("account_token", accountRow.data3, pushId);

            // The device identifier uses the same "FA" plus ANDROID_ID form as the other push
            // senders. DeviceNo is the current time in the pattern yyyy-MM-dd'T'HH:mm:ss.SSSZ,
            // using the default locale and time zone, so the offset looks like +0800 on a device
            // set to UTC+8. DeviceId carries the token fetched from the token URL, not a hardware
            // id.
            DeviceInfoParam param = new DeviceInfoParam()
                    .setAccount(accountRow.data3)
                    .setAppVersion(appShortVersion)
                    .setBundleId(BaseApplication.getAppContext().getPackageName())
                    .setDeviceIdentifier("FA" + Settings.Secure.getString( this.context.getContentResolver(), Settings.Secure.ANDROID_ID))
                    .setOsType("Android")
                    .setOsVersion(android.os.Build.VERSION.RELEASE)
                    .setPushId(pushId)
                    .setDeviceNo(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()))
                    .setDeviceId(accessToken);

            JobQueueManager.getInstance().addJob(QueueType.SET_PUSH_REGISTRATION, param);
        } else {
            // This flag is also cleared by the network-failure, non-200 and JSON-error paths in
            // requestTokenThenPushRegister, so every failed attempt leaves the status false.
            PreferenceManager.getInstance().setPushRegistrationStatus(false);
        }
    }

    /**
     * Called from the requestTokenThenPushReport callback. Unlike registration, it does not check
     * for a stored account row and queues the report whenever a token was obtained.
     */
    private void sendPushReport(String accessToken, String pushToken, String appShortVersion) {

        SetPushReportParam param = new SetPushReportParam(
                "FA" + Settings.Secure.getString( this.context.getContentResolver(), Settings.Secure.ANDROID_ID),
                pushToken, appShortVersion, accessToken);

        JobQueueManager.getInstance().addJob(QueueType.SET_PUSH_REPORT, param);
    }

    /**
     * synchronized keeps two threads from each seeing null and creating separate instances, which
     * would split the Context field between them.
     */
    public static synchronized PhrRequestService getInstance() {
        if (PhrRequestService.instance == null) {
            PhrRequestService.instance = new PhrRequestService();
        }
        return PhrRequestService.instance;
    }

    /**
     * The same pattern repeats in most public methods below: wrap the arguments in one parameter
     * class, queue it under one QueueType, and return what addJob returns. The parameter class
     * decides how the arguments reach the request.
     */
    public String getPatientEducationDbList(String civilAbbr) {
        ApTokenParam2 _civilAbbr = new ApTokenParam2(civilAbbr);
        return JobQueueManager.getInstance().addJob(QueueType.GET_PATIENT_EDUCATION_DB_LIST, _civilAbbr);
    }
    /**
     * Argument order matters here: beearly is passed before bat to PhrDataParam, while
     * uploadMeasureDataAsync passes bat first, so check the constructor's order before changing
     * either call.
     */
    public String storeMeasureList(String format, String imSn, boolean isdigit, boolean Family, List beearly, List bat) {
        PhrDataParam _phrDataParam = new PhrDataParam(format, imSn, isdigit, Family, beearly, bat);
        return JobQueueManager.getInstance().addJob(QueueType.STORE_MEASURE_LIST_DATA, _phrDataParam);
    }
    public String getPatientEducationLeaflets(String civilAbbr) {
        SingleTokenParam _civilAbbr = new SingleTokenParam(civilAbbr);
        return JobQueueManager.getInstance().addJob(QueueType.GET_PATIENT_EDUCATION_LEAFLETS, _civilAbbr);
    }
    public String updateModPinCode(String imSn, String imToken, String banner, String sendBack) {
        ChangePinCodeParam _changePinCodeParam = new ChangePinCodeParam(imSn, imToken, banner, sendBack);
        return JobQueueManager.getInstance().addJob(QueueType.UPDATE_MOD_PIN_CODE, _changePinCodeParam);
    }
    public String getHealthcoreBpv(String courier, String allow) {
        LoginParam _loginParam = new LoginParam(courier, allow);
        return JobQueueManager.getInstance().addJob(QueueType.GET_HEALTHCORE_BPV, _loginParam);
    }
    public String updateHospitalConfig(String imSn, String imToken, String info, boolean broadcast) {
        // The boolean is turned into the text "true" or "false" before it reaches
        // HospitalShareParam, which takes it as a String.
        HospitalShareParam _hospitalShareParam = new HospitalShareParam(imSn, imToken, info, Boolean.toString(broadcast));
        return JobQueueManager.getInstance().addJob(QueueType.UPDATE_HOSPITAL_CONFIG, _hospitalShareParam);
    }
    public String getHealthcorePpge(String cy, String ut) {
        TokenParam2 _tokenParam2 = new TokenParam2(cy, ut);
        return JobQueueManager.getInstance().addJob(QueueType.GET_HEALTHCORE_PPGE, _tokenParam2);
    }
    public String updateHospitalConfigWithList(String local, String track, String phrservice, boolean ebe, List boolean1) {
        // Queues under the same UPDATE_HOSPITAL_CONFIG type as updateHospitalConfig, but uses the
        // HospitalShareParam constructor that also takes a list.
        HospitalShareParam _hospitalShareParam2 = new HospitalShareParam(local, track, phrservice, Boolean.toString(ebe), boolean1);
        return JobQueueManager.getInstance().addJob(QueueType.UPDATE_HOSPITAL_CONFIG, _hospitalShareParam2);
    }
    /**
     * Ten arguments are passed in their given order to PhrQueryParam2, including the two ints and
     * the boolean, so reordering parameters here silently changes what the request carries.
     */
    public String accessPhrDataByDate(String Installed, String sPatientName, int string, String beginDate, String device, List FINE_LOCATION, String defaults, String imToken, boolean height, int number) {
        PhrQueryParam2 _phrQueryParam2 = new PhrQueryParam2(Installed, sPatientName, string, beginDate, device, FINE_LOCATION, defaults, imToken, height, number);
        return JobQueueManager.getInstance().addJob(QueueType.ACCESS_PHR_DATA_BY_DATE, _phrQueryParam2);
    }

    /**
     * Encrypts epidemicData and uploads it on a new thread instead of the job queue, and returns
     * nothing. Any exception leaves the parameter object null, so nothing is uploaded and the
     * caller is not told.
     */
    public void uploadEpidemicData(String carNo, String phr, String spit, String strTime, String epidemicData){

        // Stays null unless every step in the try block succeeds, and the null check after the
        // catches relies on that.
        EpidemicDataParam _epidemicDataParam = null;

        try {
            // Rebuilds a UTC-style stamp from spit, which must have a date part and a time part
            // separated by a space, plus the fraction in strTime. For example, "D T" with strTime
            // "123" gives "DT.123Z". Without a space, index 1 throws
            // ArrayIndexOutOfBoundsException, which the Throwable catch logs, so nothing is
            // uploaded.
            String timeUtc = spit.split(" ")[0]+"T"+spit.split(" ")[1]+"."+strTime+"Z";

            // 產生AES金鑰，iv
            Encryptor encryptor = new Encryptor();
            // A new AES key and IV are made on every call, so no two uploads share a key.
            SecretKey aesKey = encryptor.generateKey();
            IvParameterSpec iv = encryptor.generateIv();

            // AES金鑰 Base64轉換
            String base64Key = encryptor.encodeKey(aesKey);
            String base64Iv = encryptor.encodeIv(iv);

            // 產生RSA公、私鑰
            KeyPair rsaKey = RsaUtils.generateKeyPair();

            // The Base64 text of the AES key is encrypted, not the raw key bytes, and getBytes
            // uses the platform default charset. The IV is treated the same way on the next step.
            byte[] rsaKeyEncoded = RsaUtils.encryptToBytes(
                    base64Key.getBytes(),
                    rsaKey.getPublic());

            byte[] rsaIvEncoded = RsaUtils.encryptToBytes(
                    base64Iv.getBytes(),
                    rsaKey.getPublic());

            // RSA加密後AES金鑰，iv Base64轉換
            String key = Base64.encodeToString(rsaKeyEncoded, Base64.NO_WRAP);
            // Both RSA outputs are Base64-encoded with NO_WRAP, so the values carry no line breaks
            // when placed in the parameter's JSON.
            String reviews = Base64.encodeToString(rsaIvEncoded, Base64.NO_WRAP);

            // 原資料進行AES加密
            String hsb = encryptor.encrypt(epidemicData, aesKey, iv);

            // Field order is carNo, phr, the rebuilt time stamp, the wrapped key, the wrapped IV,
            // and the AES ciphertext. uploadMeasureDataAsync fills the same class in the same
            // order.
            _epidemicDataParam = new EpidemicDataParam(carNo, phr, timeUtc, key, reviews, hsb);

            // The Firebase log line is written only when auto upload is off, which is also the
            // branch that later uploads through OkHttpUploadThread.
            if (!HealthSettings.getInstance().isAutoUpload()) {
                // Falls back to an empty string when no account row or account value is stored, so
                // the log line is still written.
                String imToken = "";
                DataRow accountRow = PhrDataStore.getInstance().getPreference("access_token");
                if (accountRow != null && StringUtils.isNotEmpty(accountRow.data3)) {
                    imToken = accountRow.data3;
                }

                String errorMessage = String.format(Locale.TAIWAN,
                        "SN：%s, Time：%s, epidemicRawData：%s",
                        imToken, timeUtc, _epidemicDataParam.toJson());

                FirebaseLogManager.getInstance().log(errorMessage);
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            Log.e(logTag, "uploadEpidemicData: ", throwable);
        }

        // Reached after both success and failure, and the null check separates the two.
        if (_epidemicDataParam != null) {

            // The transport follows the same setting that gated the log line: auto upload off uses
            // OkHttpUploadThread, on uses VolleyRequestThread. Each call starts its own thread, so
            // repeated calls run uploads in parallel.
            if (!HealthSettings.getInstance().isAutoUpload()) {

                OkHttpUploadThread thread = new OkHttpUploadThread(_epidemicDataParam);
                thread.start();

            }else{

                // 資料上傳執行緒啟動
                VolleyRequestThread thread = new VolleyRequestThread(_epidemicDataParam);
                thread.start();
            }
        }
    }
    public String getPrivacyClause(String file) {
        ApTokenParam3 _apTokenParam3 = new ApTokenParam3(file);
        return JobQueueManager.getInstance().addJob(QueueType.GET_PRIVACY_CLAUSE, _apTokenParam3);
    }

    /**
     * Encrypts the measurement payload the same way uploadEpidemicData does, then hands it to
     * PhrDataUploadThread together with the original flags and lists. Unlike uploadEpidemicData,
     * every catch returns at once, so no thread starts after a failure.
     */
    public void uploadMeasureDataAsync(String Installed, String sPatientName, String spit, String strTime, ArrayList beearly,boolean isdigit, boolean Family, ArrayList bat, boolean showProgress) {
        PhrDataUploadThread _phrDataUploadThread;
        EpidemicDataParam _encryptedUploadParam;

        try {
            // Built only to be serialized with toJson and encrypted. Note that bat is passed
            // before beearly here, the opposite of storeMeasureList.
            PhrDataParam _phrDataParam = new PhrDataParam(Installed, sPatientName, isdigit, Family, bat, beearly);
            // Same date-space-time rule as in uploadEpidemicData. A value without a space throws,
            // is logged by the Throwable catch, and the method returns with nothing uploaded.
            String timeUtc = spit.split(" ")[0]+"T"+spit.split(" ")[1]+"."+strTime+"Z";

            // 產生AES金鑰，iv
            Encryptor encryptor = new Encryptor();
            SecretKey aesKey = encryptor.generateKey();
            IvParameterSpec iv = encryptor.generateIv();

            // AES金鑰 Base64轉換
            String base64Key = encryptor.encodeKey(aesKey);
            String base64Iv = encryptor.encodeIv(iv);

            // 產生RSA公、私鑰
            KeyPair rsaKey = RsaUtils.generateKeyPair();

            byte[] rsaKeyEncoded = RsaUtils.encryptToBytes(
                    base64Key.getBytes(),
                    rsaKey.getPublic());

            byte[] rsaIvEncoded = RsaUtils.encryptToBytes(
                    base64Iv.getBytes(),
                    rsaKey.getPublic());

            // RSA加密後AES金鑰，iv Base64轉換
            String key = Base64.encodeToString(rsaKeyEncoded, Base64.NO_WRAP);
            String reviews = Base64.encodeToString(rsaIvEncoded, Base64.NO_WRAP);

            // 原資料進行AES加密
            String hsb = encryptor.encrypt(_phrDataParam.toJson(), aesKey, iv);

            // Installed and sPatientName fill the first two fields that uploadEpidemicData fills
            // with carNo and phr.
            _encryptedUploadParam = new EpidemicDataParam(Installed, sPatientName, timeUtc, key, reviews, hsb);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return;
        } catch (Throwable throwable) {
            Log.e(logTag, "uploadMeasureDataAsync: ", throwable);
            return;
        }

        // Reached only when the try block finished, since every catch returns. That is why the
        // encrypted parameter is always set here, while the raw lists and flags are passed again
        // alongside it.
        _phrDataUploadThread = new PhrDataUploadThread(_encryptedUploadParam, isdigit, Family, beearly, bat, showProgress);
        _phrDataUploadThread.start();
    }



    public String getPatientEducationVideo(String civilAbbr) {
        SingleTokenParam2 _civilAbbr = new SingleTokenParam2(civilAbbr);
        return JobQueueManager.getInstance().addJob(QueueType.GET_PATIENT_EDUCATION_VIDEO, _civilAbbr);
    }

    /**
     * Returns null without queuing anything when no account value is stored, so callers must
     * accept a null result as well as whatever addJob returns.
     */
    public String uploadPersonalBtDeviceData(String scannedName, String categoryId, List arr) {
        String deviceId;
        DataRow accountRow = PhrDataStore.getInstance().getPreference("access_token");
        if (accountRow != null && accountRow.data3 != null && accountRow.data3.length() > 0) {
            deviceId = accountRow.data3;
        } else {
            return null;
        }
        // Adds the stored account value and AppUtils.deviceIdentifier() to the caller's arguments.
        UploadPersonalBTDeviceDataParam _uploadPersonalBTDeviceDataParam = new UploadPersonalBTDeviceDataParam(scannedName, categoryId, deviceId, AppUtils.deviceIdentifier(), arr);
        return JobQueueManager.getInstance().addJob(QueueType.UPLOAD_PERSONAL_BT_DEVICE_DATA, _uploadPersonalBTDeviceDataParam);
    }


    public String getEventLogApp(String deviceInfo, String deviceId, String date, boolean longitude) {
        EventParam _eventParam = new EventParam(deviceInfo, deviceId, date, longitude);
        return JobQueueManager.getInstance().addJob(QueueType.GET_EVENT_LOG_APP, _eventParam);
    }


    public String uploadPersonalPhoto(String deviceInfo, String deviceId, String name) {
        PhotoUploadParam _photoUploadParam = new PhotoUploadParam(deviceInfo, deviceId, name);
        return JobQueueManager.getInstance().addJob(QueueType.UPLOAD_PERSONAL_PHOTO, _photoUploadParam);
    }


    public String getHamiPoint(String deviceInfo, String appKey) {
        SessionTokenParam2 _sessionTokenParam2 = new SessionTokenParam2(deviceInfo, appKey);
        return JobQueueManager.getInstance().addJob(QueueType.GET_HAMI_POINT, _sessionTokenParam2);
    }


    public String userLogoutApp(String deviceInfo, String deviceId) {
        ReportParam _reportParam = new ReportParam(deviceInfo, deviceId);
        return JobQueueManager.getInstance().addJob(QueueType.USER_LOGOUT_APP, _reportParam);
    }


    public String getHospitalConfig(String deviceInfo, String deviceId) {
        AccessTokenParam4 _accessTokenParam4 = new AccessTokenParam4(deviceInfo, deviceId);
        return JobQueueManager.getInstance().addJob(QueueType.HOSPITAL_CONFIG, _accessTokenParam4);
    }


    public String verifyMobileOtp(String deviceInfo, String deviceId, String accessToken) {
        OtpVerifyParam _otpVerifyParam = new OtpVerifyParam(deviceInfo, deviceId, accessToken);
        return JobQueueManager.getInstance().addJob(QueueType.VERIFY_MOBILE_OTP, _otpVerifyParam);
    }


    public String getInstitutionServiceList(String deviceInfo) {
        TokenParam3 _tokenParam3 = new TokenParam3(deviceInfo);
        return JobQueueManager.getInstance().addJob(QueueType.GET_INSTITUTION_SERVICE_LIST, _tokenParam3);
    }


    public String getSelectLandseedUserHealthcalendar(String deviceInfo, String deviceId, String date, String validTime) {
        DateRangeParam _dateRangeParam = new DateRangeParam(deviceInfo, deviceId, date, validTime);
        return JobQueueManager.getInstance().addJob(QueueType.GET_SELECT_LANDSEED_USER_HEALTHCALENDAR, _dateRangeParam);
    }

    public String getSelectLandseedUserHealthproduct(String deviceInfo, String deviceId, String landseedType, String imType) {
        TypeStatusParam _typeStatusParam = new TypeStatusParam(deviceInfo, deviceId, landseedType, imType);
        return JobQueueManager.getInstance().addJob(QueueType.GET_SELECT_LANDSEED_USER_HEALTHPRODUCT, _typeStatusParam);
    }

    public String getLastBriefSymptomRatingScaleResult(String deviceInfo, String deviceId) {
        ApTokenAccessParam _apTokenAccessParam = new ApTokenAccessParam(deviceInfo, deviceId);
        return JobQueueManager.getInstance().addJob(QueueType.GET_LAST_BRIEF_SYMPTOM_RATING_SCALE_RESULT, _apTokenAccessParam);
    }

    public String getLastHealthResult(String deviceInfo, String deviceId) {
        SessionParam2 _sessionParam2 = new SessionParam2(deviceInfo, deviceId);
        return JobQueueManager.getInstance().addJob(QueueType.GET_LAST_HEALTH_RESULT, _sessionParam2);
    }

    public String accessMyHealthBankTop5Data(String deviceInfo, String deviceId, String appInfo, int deviceSerial, String context, String phrType) {
        Top5HeaderParam _top5HeaderParam = new Top5HeaderParam(deviceInfo, deviceId, appInfo, deviceSerial, context, phrType);
        return JobQueueManager.getInstance().addJob(QueueType.ACCESS_MY_HEALTH_BANK_TOP_5_DATA, _top5HeaderParam);
    }

    public String getMembersInfo(String deviceInfo, String deviceHash) {
        AccessTokenPairParam _accessTokenPairStringObject = new AccessTokenPairParam(deviceInfo, deviceHash);
        return JobQueueManager.getInstance().addJob(QueueType.GET_MEMBERS_INFO, _accessTokenPairStringObject);
    }

    public String getOrganReport(String file, String deviceToken) {
        TokenSimpleParam _tokenSimpleParam = new TokenSimpleParam(file, deviceToken);
        return JobQueueManager.getInstance().addJob(QueueType.GET_ORGAN_REPORT, _tokenSimpleParam);
    }


    public String deleteAllPersonalPushMessageState(String device, String devicePlatform) {
        TokenOnlyParam _tokenOnlyParam = new TokenOnlyParam(device, devicePlatform);
        return JobQueueManager.getInstance().addJob(QueueType.DELETE_ALL_PERSONAL_PUSH_MESSAGE_STATE, _tokenOnlyParam);
    }


    public String getPersonalDeviceData(String service, String endPoint) {
        // Adds AppUtils.deviceIdentifier() as a third value, so callers pass only two.
        DeviceParam _deviceParam = new DeviceParam(service, endPoint, AppUtils.deviceIdentifier());
        return JobQueueManager.getInstance().addJob(QueueType.GET_PERSONAL_DEVICE_DATA, _deviceParam);
    }


    public String deleteAllUserAnnouncementState(String client, String token) {
        LoginTokenParam _loginTokenParam = new LoginTokenParam(client, token);
        return JobQueueManager.getInstance().addJob(QueueType.DELETE_ALL_USER_ANNOUNCEMENT_STATE, _loginTokenParam);
    }


    public String getPersonalPhoto(String token, String os) {
        AuthTokenParam _authTokenParam = new AuthTokenParam(token, os);
        return JobQueueManager.getInstance().addJob(QueueType.GET_PERSONAL_PHOTO, _authTokenParam);
    }


    public String getAccessToken(String value, String channel) {
        OtpParam2 _otpParam2 = new OtpParam2(value, channel);
        return JobQueueManager.getInstance().addJob(QueueType.GET_ACCESS_TOKEN, _otpParam2);
    }


    public String getPersonalPushMessageCount(String phone, String accessToken) {
        AccessTokenParam3 _accessTokenParam3 = new AccessTokenParam3(phone, accessToken);
        return JobQueueManager.getInstance().addJob(QueueType.GET_PERSONAL_PUSH_MESSAGE_COUNT, _accessTokenParam3);
    }


    public String getChtMemberOtpw(String url, String bid) {
        LoginParam2 _loginParam2 = new LoginParam2(url, bid);
        return JobQueueManager.getInstance().addJob(QueueType.GET_CHT_MEMBER_OTPW, _loginParam2);
    }


    public String getPersonalPushMessageList(String device, String os) {
        RecordParam _recordParam = new RecordParam(device, os);
        return JobQueueManager.getInstance().addJob(QueueType.GET_PERSONAL_PUSH_MESSAGE_LIST, _recordParam);
    }


    public String getChtStage1Otpw(String apToken) {
        ApTokenParam5 _apTokenParam5 = new ApTokenParam5(apToken);
        return JobQueueManager.getInstance().addJob(QueueType.GET_CHT_STAGE_1_OTPW, _apTokenParam5);
    }


    public String getRss() {
        // Uses the addJob overload that takes only a QueueType, because this request needs no
        // parameter object.
        return JobQueueManager.getInstance().addJob(QueueType.GET_RSS);
    }


    public String getChtStage2Otpw(String doc_name, String status, String phephim) {
        // The fixed "217" and "json" are always sent in the first and last positions, and the
        // caller's three arguments fill the middle in the order phephim, doc_name, status.
        CommonStage2OtpParam _commonStage2OtpParam = new CommonStage2OtpParam("217", phephim, doc_name, status, "json");
        return JobQueueManager.getInstance().addJob(QueueType.GET_CHT_STAGE_2_OTPW, _commonStage2OtpParam);
    }


    public String registerChtFamilyMembers(String canalAbbr, String secretToken, String cooperation, String eventCompetence) {
        ProfileParam _profileParam = new ProfileParam(canalAbbr, secretToken, cooperation, eventCompetence);
        return JobQueueManager.getInstance().addJob(QueueType.REGISTER_CHT_FAMILY_MEMBERS, _profileParam);
    }


    public String getApToken(String pid, String cookie) {
        // Always sends the literal "Password" as the second constructor argument, between the two
        // caller values.
        PasswordLoginParam _param = new PasswordLoginParam(pid, "Password", cookie);
        return JobQueueManager.getInstance().addJob(QueueType.GET_AP_TOKEN, _param);
    }


    public String selectChtMembersByFamilyId(String pinCode, String phoneToken) {
        AccessPairParam _phoneTokenStringObject = new AccessPairParam(pinCode, phoneToken);
        return JobQueueManager.getInstance().addJob(QueueType.SELECT_CHT_MEMBERS_BY_FAMILY_ID, _phoneTokenStringObject);
    }


    public String getDmriskAssess(String deviceResolution, String nd, MetabolicRiskFormResponse.FormData normal) {
        RiskAssessmentParam _param = new RiskAssessmentParam(deviceResolution, nd, normal);
        return JobQueueManager.getInstance().addJob(QueueType.GET_DMRISK_ASSESS, _param);
    }


    public String selectChtFamilyMembersByMainId(String cs, String ctoken) {
        AccessTokenParam2 _accessTokenParam2 = new AccessTokenParam2(cs, ctoken);
        return JobQueueManager.getInstance().addJob(QueueType.SELECT_CHT_FAMILY_MEMBERS_BY_MAIN_ID, _accessTokenParam2);
    }


    public String getFrsAssess(String namespace, String secret, RiskAssessmentResponse.RiskInput entity) {
        CardioRiskParam _param = new CardioRiskParam(namespace, secret, entity);
        return JobQueueManager.getInstance().addJob(QueueType.GET_FRS_ASSESS, _param);
    }


    public String accessDrugLicenseInfo(String accessToken, String token, String No) {
        DrugCodeParam _param = new DrugCodeParam(accessToken, token, No);
        return JobQueueManager.getInstance().addJob(QueueType.ACCESS_DRUG_LICENSE_INFO, _param);
    }

    /**
     * Queues GET_USER_ANNOUNCEMENT_MESSAGE_COUNT with a TokenParam, the same parameter class
     * getUserAnnouncementMessageList uses for its own queue type.
     */
    public String getBlankTokenStub(String _imSn, String _imToken) {
        TokenParam _tokenParam = new TokenParam(_imSn, _imToken);
        return JobQueueManager.getInstance().addJob(QueueType.GET_USER_ANNOUNCEMENT_MESSAGE_COUNT, _tokenParam);
    }

    public String getHealthRedlightAssess(String name, String btnText, HealthQuestionnaireResponse.QuestionnaireAnswers path) {
        HealthProfileParam _healthProfileParam = new HealthProfileParam(name, btnText, path);
        return JobQueueManager.getInstance().addJob(QueueType.GET_HEALTH_REDLIGHT_ASSESS, _healthProfileParam);
    }


    public String accessTimeseriesPhrData(String accessToken, String cSeatId, List orgId, String groupName, String getGroupId, String phrStatus) {
        PhrQueryParam _param = new PhrQueryParam(accessToken, cSeatId, orgId, groupName, getGroupId, phrStatus);
        return JobQueueManager.getInstance().addJob(QueueType.ACCESS_TIMESERIES_PHR_DATA, _param);
    }


    public String getUserAnnouncementMessageList(String accessToken, String imToken) {
        TokenParam _tokenParam = new TokenParam(accessToken, imToken);
        return JobQueueManager.getInstance().addJob(QueueType.GET_USER_ANNOUNCEMENT_MESSAGE_LIST, _tokenParam);
    }

    public String addFamilysQrCode(String uid, String pinCode, String employeeImpl) {
        FamilyQrcodeParam _param = new FamilyQrcodeParam(uid, pinCode, employeeImpl);
        return JobQueueManager.getInstance().addJob(QueueType.ADD_FAMILYS_QR_CODE, _param);
    }

    public String getWaitingList(String localBip, String itemSn) {
        HospitalParam _param = new HospitalParam(localBip, itemSn);
        return JobQueueManager.getInstance().addJob(QueueType.GET_WAITING_LIST, _param);
    }

    public String getDmriskData(String format, String path) {
        SessionTokenParam _sessionTokenStringObject = new SessionTokenParam(format, path);
        return JobQueueManager.getInstance().addJob(QueueType.GET_DMRISK_DATA, _sessionTokenStringObject);
    }

    public String bindQrCodeByUser(String type, String itemSn, String scannedName) {
        QrCodeParam _param = new QrCodeParam(type, itemSn, scannedName);
        // The queue type is spelled BING_QRCODE_BY_USER in QueueType, and the call must match that
        // spelling.
        return JobQueueManager.getInstance().addJob(QueueType.BING_QRCODE_BY_USER, _param);
    }

    public String modifyAccountNickName(String norefresh, String accountId, String channelName) {
        NicknameParam _param = new NicknameParam(norefresh, accountId, channelName);
        return JobQueueManager.getInstance().addJob(QueueType.MODIFY_ACCOUNT_NICK_NAME, _param);
    }

    public String getFrsData(String proxyHost, String url) {
        TokenQueryParam _tokenQueryParam = new TokenQueryParam(proxyHost, url);
        return JobQueueManager.getInstance().addJob(QueueType.GET_FRS_DATA, _tokenQueryParam);
    }

    public String checkUserToken(String channelId, String str) {
        AccessTokenParam _accessTokenParam = new AccessTokenParam(channelId, str);
        return JobQueueManager.getInstance().addJob(QueueType.CHECK_USER_TOKEN, _accessTokenParam);
    }

    public String modifyPhrInfoState(String mainId, String accessToken, String ctoken) {
        // Always sends the fixed "1" as the fourth PhrFileParam value, so callers cannot choose
        // that value.
        PhrFileParam _param = new PhrFileParam(mainId, accessToken, ctoken, "1");
        return JobQueueManager.getInstance().addJob(QueueType.MODIFY_PHR_INFO_STATE, _param);
    }

    public String getHealthRedlightData(String lastServerModificationTime, String url) {
        BasicTokenParam _basicTokenParam = new BasicTokenParam(lastServerModificationTime, url);
        return JobQueueManager.getInstance().addJob(QueueType.GET_HEALTH_REDLIGHT_DATA, _basicTokenParam);
    }

    public String deletePhrInfo(String csid, String sign, String access_token) {
        PhrFileParam2 _param = new PhrFileParam2(csid, sign, access_token);
        return JobQueueManager.getInstance().addJob(QueueType.DELETE_PHR_INFO, _param);
    }

    public String modifyMarketRecord(String commentCounts, String userAccount, String channelId) {
        MarkParam _param = new MarkParam(commentCounts, userAccount, channelId);
        return JobQueueManager.getInstance().addJob(QueueType.MODIFY_MARKET_RECORD, _param);
    }

    public String getLatestPhrDataByType(String string, String serial, String applyDate) {
        PhrTypeParam _param = new PhrTypeParam(string, serial, applyDate);
        return JobQueueManager.getInstance().addJob(QueueType.GET_LATEST_PHR_DATA_BY_TYPE, _param);
    }

    public String deleteMultiPhrData(String localBip, String domainAbbr, List _list) {
        MultipleFileParam _param = new MultipleFileParam(localBip, domainAbbr, _list);
        return JobQueueManager.getInstance().addJob(QueueType.DELETE_MULTI_PHR_DATA, _param);
    }

    public String modifyNicknameForFamilyId(String channelAbbr, String accessToken, String itemSn, String aFamilyId) {
        FamilyNickNameParam _param = new FamilyNickNameParam(channelAbbr, accessToken, itemSn, aFamilyId);
        return JobQueueManager.getInstance().addJob(QueueType.MODIFY_NICKNAME_FOR_FAMILYID, _param);
    }

    public String modifyPersonalPushMessageState(String channelAbbr, String accessToken, String itemSn, String aFamilyId) {
        MessageActiveParam _param = new MessageActiveParam(channelAbbr, accessToken, itemSn, aFamilyId);
        return JobQueueManager.getInstance().addJob(QueueType.MODIFY_PERSONAL_PUSH_MESSAGE_STATE, _param);
    }

    public String deletePersonalPhoto(String channelAbbr, String accessToken) {
        SessionParam _param = new SessionParam(channelAbbr, accessToken);
        return JobQueueManager.getInstance().addJob(QueueType.DELETE_PERSONAL_PHOTO, _param);
    }

    public String modifyNicknameForMainId(String src, String canalAbbr, String from, String type) {
        FamilyMemberParam _param = new FamilyMemberParam(src, canalAbbr, from, type);
        return JobQueueManager.getInstance().addJob(QueueType.MODIFY_NICKNAME_FOR_MAINID, _param);
    }

    public String modifyUserAnnouncementState(String channelAbbr, String accessToken, String itemSn, String activeState) {
        MessageStatusParam _param = new MessageStatusParam(channelAbbr, accessToken, itemSn, activeState);
        return JobQueueManager.getInstance().addJob(QueueType.MODIFY_USER_ANNOUNCEMENT_STATE, _param);
    }

    public String deleteSinglePhrData(String channel, String tokenType, String filename) {
        FileNameParam _param = new FileNameParam(channel, tokenType, filename);
        return JobQueueManager.getInstance().addJob(QueueType.DELETE_SINGLE_PHR_DATA, _param);
    }

    public String multipleLoginAccountBind(String channelAbbr, String accessToken, String multipleLoginAuthentication, String multipleLoginToken) {
        MultiLoginParam _param = new MultiLoginParam(channelAbbr, accessToken, multipleLoginAuthentication, multipleLoginToken);
        return JobQueueManager.getInstance().addJob(QueueType.MULTIPLE_LOGIN_ACCOUNT_BIND, _param);
    }

    public String readAllPersonalPushMessageState(String channelAbbr, String accessToken) {
        QueryParam _param = new QueryParam(channelAbbr, accessToken);
        return JobQueueManager.getInstance().addJob(QueueType.READ_ALL_PERSONAL_PUSH_MESSAGE_STATE, _param);
    }

    public String deleteUidForUser(String gmId, String imEmotion) {
        ConnectParam _param = new ConnectParam(gmId, imEmotion);
        return JobQueueManager.getInstance().addJob(QueueType.DELETE_UID_FOR_USER, _param);
    }

    public String multipleLoginAccountUnbind(String channelAbbr, String accessToken, String multipleLoginAuthentication) {
        AuthParam _param = new AuthParam(channelAbbr, accessToken, multipleLoginAuthentication);
        return JobQueueManager.getInstance().addJob(QueueType.MULTIPLE_LOGIN_ACCOUNT_UNBIND, _param);
    }

    public String sendMessageToFamily(String channelAbbr, String accessToken, String _mainId, String _message) {
        SendMessageToFamilyParam _param = new SendMessageToFamilyParam(channelAbbr, accessToken, _mainId, _message);
        return JobQueueManager.getInstance().addJob(QueueType.SEND_MESSAGE_TO_FAMILY, _param);
    }

    public String epidemicConfirmOtp(String account, String password) {
        OtpParam _param = new OtpParam(account, password);
        return JobQueueManager.getInstance().addJob(QueueType.EPIDEMIC_CONFIRM_OTP, _param);
    }

    public String reSendRcodeEmail(String channelAbbr, String accessToken, String itemSn, String _aFamilyId) {
        FamilyInviteParam _param = new FamilyInviteParam(channelAbbr, accessToken, itemSn, _aFamilyId);
        return JobQueueManager.getInstance().addJob(QueueType.RE_SEND_RCODE_EMAIL, _param);
    }

    /**
     * Must be called before any requestTokenThen* reply is handled, because the private push
     * senders read ANDROID_ID through this Context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public String epidemicLocation(String channel, String tokenType, String without, String enabled, String tag) {
        LocationParam _param = new LocationParam(channel, tokenType, without, enabled, tag);
        return JobQueueManager.getInstance().addJob(QueueType.EPIDEMIC_LOCATION, _param);
    }

    public String recognizePhrDataImage(String channel, String tokenType, String need, int perfiltile) {
        ImageUploadParam _param = new ImageUploadParam(channel, tokenType, need, perfiltile);
        return JobQueueManager.getInstance().addJob(QueueType.RECOGNIZE_PHR_DATA_IMAGE, _param);
    }

    public String epidemicRequestOtp(String email) {
        // Passes the raw email String as the job payload instead of a parameter object, through
        // the addJob overload that accepts it.
        return JobQueueManager.getInstance().addJob(QueueType.EPIDEMIC_REQUEST_OTP, email);
    }

    public String registerCtapiUser(String val, String code, String ssid, String expireDate, String fcVersion, String key) {
        UserProfileParam _param = new UserProfileParam(val, code, ssid, expireDate, fcVersion, key);
        return JobQueueManager.getInstance().addJob(QueueType.REGISTER_CTAPI_USER, _param);
    }

    public String epidemicTestLabels() {
        return JobQueueManager.getInstance().addJob(QueueType.EPIDEMIC_TEST_LABELS);
    }

    /**
     * Does two separate things. It first posts selected numeric error codes on the EventBus, then
     * builds and queues an error report. A failure in the first part is only logged and never
     * stops the report.
     */
    public String reportError(String apTokenFile, String aSign, String errorCode, String errorReason, String context) {
        try {
            // A non-numeric errorCode throws NumberFormatException here. The catch below logs it,
            // no event is posted, and the report is still queued with the original text.
            int errorCodeNumber = Integer.parseInt(errorCode);
            // 特定錯誤碼另以事件通知
            switch (errorCodeNumber) {
                // Only these eight codes post an IntHolder. For example, "-104" posts
                // IntHolder(-104) and is also reported, while "-105" is only reported.
                case -101:
                case -102:
                case -103:
                case -104:
                case -106:
                case -107:
                case -114:
                case -118:
                    EventBus.getDefault().post(new IntHolder(errorCodeNumber));
                    break;
            }
        } catch (Exception e) {
            Log.e(logTag, "ReportError: ", e);
        }
        try {
            // Device model, serial and OS release are read at report time, not stored. The
            // SecurityException catch covers a device-info read that the platform refuses.
            DataRow accountRow = PhrDataStore.getInstance().getPreference("access_token");

            String versionName = AppUtils.deviceModel();
            String serialNo = AppUtils.deviceSerial();
            String osVersion = Build.VERSION.RELEASE;

            // Left empty when no account is stored, so reports can still be sent before login.
            String plat_id = "";
            if (accountRow != null && accountRow.data3 != null && accountRow.data3.length() > 0)
                plat_id = accountRow.data3;

            // A null or empty reason is sent as the text "NULL", so the field is never blank.
            if (errorReason == null || errorReason.length() == 0)
                errorReason = "NULL";

            // versionName actually holds AppUtils.deviceModel(), and it is passed where the
            // constructor expects that slot, so keep the argument order.
            ErrorReportParam _errorReportParam = new ErrorReportParam(apTokenFile, aSign, errorCode, context, versionName, serialNo, osVersion, plat_id, errorReason);
            return JobQueueManager.getInstance().addJob(QueueType.REPORT_ERROR, _errorReportParam);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // Returned only when a SecurityException stopped the report from being built, so callers
        // get null instead of a queue result.
        return null;
    }

    public String epidemicUserQuery(String account) {
        // Like epidemicRequestOtp, it queues the bare account String as the payload.
        return JobQueueManager.getInstance().addJob(QueueType.EPIDEMIC_USER_QUERY, account);
    }

    public String reportPhrDataImage(String channel, String tokenType, String appid, int state) {
        IdTypeParam _param = new IdTypeParam(channel, tokenType, appid, state);
        return JobQueueManager.getInstance().addJob(QueueType.REPORT_PHR_DATA_IMAGE, _param);
    }

    public String eventLogApp(String deviceInfo, String deviceId, String event) {
        EventParam2 _eventParam2 = new EventParam2(deviceInfo, deviceId, event);
        return JobQueueManager.getInstance().addJob(QueueType.EVENT_LOG_APP, _eventParam2);
    }

    public String saveBriefSymptomRatingScaleResult(String deviceInfo, String deviceId, BriefSymptomParam.SymptomRatings _symptomRatings) {
        BriefSymptomParam _briefSymptomParam = new BriefSymptomParam(deviceInfo, deviceId, _symptomRatings);
        return JobQueueManager.getInstance().addJob(QueueType.SAVE_BRIEF_SYMPTOM_RATING_SCALE_RESULT, _briefSymptomParam);
    }

    public String externalVerificationLogin(String deviceInfo, String deviceId, String loginMessage, boolean isRegister) {
        LoginTokenParam2 _loginTokenParam2 = new LoginTokenParam2(deviceInfo, deviceId, loginMessage, isRegister);
        return JobQueueManager.getInstance().addJob(QueueType.EXTERNAL_VERIFICATION_LOGIN, _loginTokenParam2);
    }

    public String saveHealthResult(String deviceInfo, String deviceId, HealthAnswerParam.HealthAnswerData _healthAnswerData) {
        HealthAnswerParam _healthAnswerParam = new HealthAnswerParam(deviceInfo, deviceId, _healthAnswerData);
        return JobQueueManager.getInstance().addJob(QueueType.SAVE_HEALTH_RESULT, _healthAnswerParam);
    }

    public String getAccessTokenByRcode(String deviceInfo, String otpData, String deviceHash, String passPin) {
        OtpVerifyParam2 _otpVerifyParam2 = new OtpVerifyParam2(deviceInfo, otpData, deviceHash, passPin);
        return JobQueueManager.getInstance().addJob(QueueType.GET_ACCESS_TOKEN_BY_RCODE, _otpVerifyParam2);
    }

    public String selectMultipleAccountState(String deviceInfo, String deviceId) {
        TokenCopyParam _tokenCopyParam = new TokenCopyParam(deviceInfo, deviceId);
        return JobQueueManager.getInstance().addJob(QueueType.SELECT_MULTIPLE_ACCOUNT_STATE, _tokenCopyParam);
    }

    /**
     * Queues SELECT_ACCOUNTS_PHR_INFO_COUNTS_BY_FAMILY with TokenRequestParam, the same parameter
     * class selectAccountsPhrInfoByFamily uses for its own queue type.
     */
    public String getBlankStringStub(String _imSn, String _imToken) {
        TokenRequestParam _tokenRequestParam = new TokenRequestParam(_imSn, _imToken);
        return JobQueueManager.getInstance().addJob(QueueType.SELECT_ACCOUNTS_PHR_INFO_COUNTS_BY_FAMILY, _tokenRequestParam);
    }

    public String mergeChtFamilyMembers(String deviceInfo, String deviceId, String normal, String addr) {
        BindParam _bindParam = new BindParam(deviceInfo, deviceId, normal, addr);
        return JobQueueManager.getInstance().addJob(QueueType.MERGE_CHT_FAMILY_MEMBERS, _bindParam);
    }

    public String getAppIntroXml(String deviceInfo, String deviceId) {
        SimpleTokenParam _simpleTokenParam = new SimpleTokenParam(deviceInfo, deviceId);
        return JobQueueManager.getInstance().addJob(QueueType.GET_APP_INTRO_XML, _simpleTokenParam);
    }

    public String deleteChtFamilyMembers(String deviceInfo, String deviceId, String _aFamilyId) {
        FamilyIdTokenParam _familyIdTokenParam = new FamilyIdTokenParam(deviceInfo, deviceId, _aFamilyId);
        return JobQueueManager.getInstance().addJob(QueueType.DELETE_CHT_FAMILY_MEMBERS, _familyIdTokenParam);
    }

    public String accessPhrData(String deviceInfo, String deviceId, int deviceSerial, String except, String objPart, String complete, String engineVersion) {
        FileQueryParam _fileQueryParam = new FileQueryParam(deviceInfo, deviceId, deviceSerial, except, objPart, complete, engineVersion);
        return JobQueueManager.getInstance().addJob(QueueType.ACCESS_PHR_DATA, _fileQueryParam);
    }

    public String sendMobileOtp(String deviceInfo, String deviceId) {
        PidParam _pidParam = new PidParam(deviceInfo, deviceId);
        return JobQueueManager.getInstance().addJob(QueueType.SEND_MOBILE_OTP, _pidParam);
    }

    public String accessPhrDataQuantityByDate(String deviceInfo, String deviceId, int deviceSerial, String context, String contents, List url, String header, boolean strID) {
        PhrTagQueryParam _param = new PhrTagQueryParam(deviceInfo, deviceId, deviceSerial, context, contents, url, header, strID);
        return JobQueueManager.getInstance().addJob(QueueType.ACCESS_PHR_DATA_QUANTITY_BY_DATE, _param);
    }

    public String updateFamilyPrivacy(String deviceInfo, String deviceId, String _aFamilyId, List categoryInList) {
        ShareDashboardParam _shareDashboardParam = new ShareDashboardParam(deviceInfo, deviceId, _aFamilyId, categoryInList);
        return JobQueueManager.getInstance().addJob(QueueType.UPDATE_FAMILY_PRIVACY, _shareDashboardParam);
    }

    public String selectAccountsPhrInfoByFamily(String deviceInfo, String deviceId) {
        TokenRequestParam _tokenRequestParam = new TokenRequestParam(deviceInfo, deviceId);
        return JobQueueManager.getInstance().addJob(QueueType.SELECT_ACCOUNTS_PHR_INFO_BY_FAMILY, _tokenRequestParam);
    }


    /**
     * 取得存取 token 之後再發送推播刪除
     * @param pushToken 推播 token
     */
    public String requestTokenThenPushDelete(String pushToken)
    {
        // A new OkHttpClient is made on every call, and the request runs on OkHttp's own threads.
        // The method returns null at once, so the push delete happens only later as a side effect
        // of the callback.
        final String postUrl = ApiUrls.getIamTokenUrl();
        OkHttpClient iamClient = new OkHttpClient();

        // A standard OAuth2 client-credentials form. The two client values are fixed in the code
        // and shared with the registration and report variants.
        FormBody formBody = new FormBody.Builder()
                .add( "grant_type", "client_credentials"        )
                .add(   "client_id",  "YOUR_CLIENT_ID"       )
                .add("client_secret", "YOUR_CLIENT_SECRET")
                .build();

        Request request = new Request.Builder()
                .url( postUrl )
                .post( formBody )
                .addHeader( "content-type", "application/x-www-form-urlencoded")
                .build();

        iamClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged, with no retry, so the push token is not
                // deleted on the server.
                Log.e( logTag, "onFailure: " + call + "\nIOException:" + e );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                RequestResult result = new RequestResult();
                result.statusCode = response.code();
                // string() reads and closes the whole body, so it can be read only once, and any
                // later read must use result.body.
                result.body = response.body().string();

                // Only 200 counts as success. Every other code, including other 2xx codes, goes to
                // the error log and nothing is queued.
                if (result.statusCode == 200) {
                    try {

                        JSONObject _obj = new JSONObject(result.body);
                        // getString throws JSONException when access_token is missing or the body
                        // is not JSON. The catch prints it, and no delete job is queued.
                        String _token = _obj.getString("access_token");
                        // Runs on the OkHttp callback thread. It only builds a parameter and
                        // queues the job, so JobQueueManager must accept jobs from that thread.
                        sendPushDelete(_token, pushToken);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(logTag, "(onResponse) SetPushDelete push register token error");
                }
            }
        });

        return null;
    }

    public String getBtDeviceLatestData(String csAbbr) {
        ApTokenParam4 _imStoreToken = new ApTokenParam4(csAbbr);
        return JobQueueManager.getInstance().addJob(QueueType.GET_BT_DEVICE_LATEST_DATA, _imStoreToken);
    }


    /**
     * 取得存取 token 之後再發送裝置註冊
     * @param pushToken 推播 token
     * @param appShortVersion app 版本
     */
    public String requestTokenThenPushRegister(String pushToken, String appShortVersion)
    {
        final String postUrl = ApiUrls.getIamTokenUrl();
        OkHttpClient iamClient = new OkHttpClient();

        FormBody formBody = new FormBody.Builder()
                .add( "grant_type", "client_credentials"        )
                .add(   "client_id",  "YOUR_CLIENT_ID"       )
                .add("client_secret", "YOUR_CLIENT_SECRET")
                .build();

        Request request = new Request.Builder()
                .url( postUrl )
                .post( formBody )
                .addHeader( "content-type", "application/x-www-form-urlencoded")
                .build();

        // Unlike the delete and report variants, every failure path clears the push registration
        // status, so the app can tell that registration did not happen.
        iamClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e( logTag, "onFailure: " + call + "\nIOException:" + e );
                // A network failure clears the status just as a non-200 reply or bad JSON does.
                PreferenceManager.getInstance().setPushRegistrationStatus( false );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                RequestResult result = new RequestResult();
                result.statusCode = response.code();
                result.body = response.body().string();

                if (result.statusCode == 200){
                    try {
                        JSONObject _obj = new JSONObject(result.body);
                        String _token = _obj.getString("access_token");
                        // sendPushRegistration may still decline to queue anything when no account
                        // is stored, and in that case it clears the status itself.
                        sendPushRegistration( _token, pushToken, appShortVersion );
                    } catch (JSONException e) {
                        e.printStackTrace();
                        PreferenceManager.getInstance().setPushRegistrationStatus( false );
                    }
                }
                else {
                    Log.e( logTag, "onResponse: M push register token error" );
                    PreferenceManager.getInstance().setPushRegistrationStatus( false );
                    // Only the non-200 path records an exception in Crashlytics. Network and JSON
                    // failures are only logged and printed.
                    FirebaseCrashlytics.getInstance().recordException( new Exception("M push register token error") );
                }
            }
        });

        return null;
    }

    public String getBtDeviceLatestVersion(String csAbbr) {
        SingleTokenParam3 _imStoreToken = new SingleTokenParam3(csAbbr);
        return JobQueueManager.getInstance().addJob(QueueType.GET_BT_DEVICE_LATEST_VERSION, _imStoreToken);
    }


    /**
     * 取得存取 token 之後再發送推播報到
     * @param pushToken 推播 token
     * @param appShortVersion app 版本
     */
    public String requestTokenThenPushReport(String pushToken, String appShortVersion)
    {
        final String postUrl = ApiUrls.getIamTokenUrl();
        OkHttpClient iamClient = new OkHttpClient();

        FormBody formBody = new FormBody.Builder()
                .add( "grant_type", "client_credentials"        )
                .add(   "client_id",  "YOUR_CLIENT_ID"       )
                .add("client_secret", "YOUR_CLIENT_SECRET")
                .build();

        Request request = new Request.Builder()
                .url( postUrl )
                .post( formBody )
                .addHeader( "content-type", "application/x-www-form-urlencoded")
                .build();

        // Same token flow as the delete variant. Failures are only logged and never change the
        // registration status.
        iamClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e( logTag, "onFailure: " + call + "\nIOException:" + e );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                RequestResult result = new RequestResult();
                result.statusCode = response.code();
                result.body = response.body().string();

                if (result.statusCode == 200) {
                    try {

                        JSONObject _obj = new JSONObject(result.body);
                        String _token = _obj.getString("access_token");
                        // A token is enough to queue the report, because sendPushReport checks for
                        // no stored account.
                        sendPushReport(_token, pushToken, appShortVersion);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(logTag, "(onResponse) SetPushReport push register token error");
                }
            }
        });

        return null;
    }

    public String getChtAndroidAppVersion(String aToken) {
        ApTokenParam _apTokenParam = new ApTokenParam(aToken);
        return JobQueueManager.getInstance().addJob(QueueType.GET_CHT_ANDROID_APP_VERSION, _apTokenParam);
    }


    /**
     * The caller's parameter object is queued unchanged, so the caller must have filled every
     * field.
     */
    public String storePhrData(PhrDataParam2 _phrData) {
        return JobQueueManager.getInstance().addJob(QueueType.STORE_PHR_DATA, _phrData);
    }

}
