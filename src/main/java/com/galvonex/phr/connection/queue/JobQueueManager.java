/*
 * Turns request types into background network jobs, and turns finished-job notices into narrower
 * events that screens listen for. Callers get the single instance from getInstance and call
 * setApplication. They then call addJob with a QueueType and one parameter object. addJob builds
 * the matching Job, queues it on the shared JobManager and returns a request id. When a
 * QueueFinishedEvent is posted on the default EventBus, onQueueFinished either hands a failed
 * request to the main activity or switches on the type's ordinal to post a per-feature event. The
 * instance, its JobManager and its bus registration are created once and never replaced by this
 * class.
 */
package com.galvonex.phr.connection.queue;

import app.event.AuthorizationEvent2;
import app.event.DelAuthorizationEvent;
import event.FamilyRandoEvent;
import app.event.LabelHolder;
import app.event.LastHealthResultEvent;
import app.event.PHRDataEvent;
import app.event.QueueFinishedEvent;
import app.event.ReSendAuthorizationEvent;
import app.event.ObjectEvent;
import app.event.EducationVideoEvent;
import app.event.ResultEvent;
import app.event.EducationDbListEvent;
import app.event.PrivacyClauseEvent;
import app.event.HealthCoreBpvEvent;
import app.event.HealthCorePpgeEvent;
import app.event.FrsDataEvent;
import app.event.FrsAssessEvent;
import app.event.DmriskDataEvent;
import app.event.DmriskAssessEvent;
import app.event.RedLightDataEvent;
import app.event.RedLightAssessEvent;
import app.event.RefreshFinishedEvent;
import event.InstitutionServiceListEvent;
import app.event.AppIntroEvent;
import app.event.SyncEvent;
import app.event.StoreResultEvent;
import event.PhrInfoCountsEvent;
import event.VideoFinishedEvent;
import app.event.AuthorizationEvent;
import app.event.PinCodeEvent;
import event.MembersInfoEvent;
import event.HamiPointEvent;
import app.event.HealthResultSaveEvent;
import app.event.SymptomRatingSaveEvent;
import event.LastBriefSymptomRatingScaleResultEvent;
import event.PersonalPushMessageCountsUpdateEvent;
import app.event.UserAnnouncementCountsEvent;
import event.ModifyNicknameEvent;

import android.util.Log;

import java.util.Objects;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.feed.AccessDrugLicenseInfo;
import com.galvonex.phr.connection.request.feed.AccessTimeSeriesPHRData;
import com.galvonex.phr.connection.request.feed.AddFamilysQrCode;
import com.galvonex.phr.connection.request.feed.BingQRCodeByUser;
import com.galvonex.phr.connection.request.feed.CheckUserToken;
import com.galvonex.phr.connection.request.feed.DeleteAllPersonalPushMessageState;
import com.galvonex.phr.connection.request.feed.DeleteAllPhrInfoState;
import com.galvonex.phr.connection.request.feed.DeleteAllUserAnnouncementState;
import com.galvonex.phr.connection.request.feed.DeleteAppFamilyMembers;
import com.galvonex.phr.connection.request.feed.DeleteAppPHRInfo;
import com.galvonex.phr.connection.request.feed.DeleteMultiPHRData;
import com.galvonex.phr.connection.request.feed.DeletePersonalPhoto;
import com.galvonex.phr.connection.request.feed.DeleteSinglePHRData;
import com.galvonex.phr.connection.request.feed.DeleteUidForUser;
import com.galvonex.phr.connection.request.feed.EpidemicConfirmOtp;
import com.galvonex.phr.connection.request.feed.EpidemicLocation;
import com.galvonex.phr.connection.request.feed.EpidemicRequestOtp;
import com.galvonex.phr.connection.request.feed.EpidemicTestLabels;
import com.galvonex.phr.connection.request.feed.EpidemicUserQuery;
import com.galvonex.phr.connection.request.feed.EventLogApp;
import com.galvonex.phr.connection.request.feed.ExternalVerificationLogin;
import com.galvonex.phr.connection.request.feed.GetAccessTokenByQRCode;
import com.galvonex.phr.connection.request.feed.GetAppAccessTokenByRCode;
import com.galvonex.phr.connection.request.feed.GetAppFamilyMembersByMainID;
import com.galvonex.phr.connection.request.feed.GetAppHealthBankTop5;
import com.galvonex.phr.connection.request.feed.GetAppHospitalConfig;
import com.galvonex.phr.connection.request.feed.GetAppInfoCountsByFamily;
import com.galvonex.phr.connection.request.feed.GetAppIntroXML;
import com.galvonex.phr.connection.request.feed.GetAppMembersByFamilyID;
import com.galvonex.phr.connection.request.feed.GetAppMenu;
import com.galvonex.phr.connection.request.feed.GetAppPHRData;
import com.galvonex.phr.connection.request.feed.GetAppPHRDataQuantityByDate;
import com.galvonex.phr.connection.request.feed.GetAppPHRInfoByFamily;
import com.galvonex.phr.connection.request.feed.GetBTDeviceLatestData;
import com.galvonex.phr.connection.request.feed.GetBTDeviceLatestVersion;
import com.galvonex.phr.connection.request.feed.GetCHTMemberOTPW;
import com.galvonex.phr.connection.request.feed.GetCardAccessToken;
import com.galvonex.phr.connection.request.feed.GetChtAndroidAppVersion;
import com.galvonex.phr.connection.request.feed.GetCommonAPToken;
import com.galvonex.phr.connection.request.feed.GetCommonAccessToken;
import com.galvonex.phr.connection.request.feed.GetCommonDmriskAssess;
import com.galvonex.phr.connection.request.feed.GetCommonDmriskData;
import com.galvonex.phr.connection.request.feed.GetCommonEducationDBList;
import com.galvonex.phr.connection.request.feed.GetCommonEducationLeaflets;
import com.galvonex.phr.connection.request.feed.GetCommonEducationVideo;
import com.galvonex.phr.connection.request.feed.GetCommonFRSAssess;
import com.galvonex.phr.connection.request.feed.GetCommonFRSData;
import com.galvonex.phr.connection.request.feed.GetCommonHealthCoreBPV;
import com.galvonex.phr.connection.request.feed.GetCommonHealthCorePPGE;
import com.galvonex.phr.connection.request.feed.GetCommonHealthRedLightAssess;
import com.galvonex.phr.connection.request.feed.GetCommonHealthRedLightData;
import com.galvonex.phr.connection.request.feed.GetCommonLatestPHRDatByType;
import com.galvonex.phr.connection.request.feed.GetCommonPHRDataByDate;
import com.galvonex.phr.connection.request.feed.GetCommonPHRType;
import com.galvonex.phr.connection.request.feed.GetCommonPHRTypeSubTag;
import com.galvonex.phr.connection.request.feed.GetCommonPrivacyClause;
import com.galvonex.phr.connection.request.feed.GetCommonSTage1OTPW;
import com.galvonex.phr.connection.request.feed.GetCommonSTage2OTPW;
import com.galvonex.phr.connection.request.feed.GetEventLogApp;
import com.galvonex.phr.connection.request.feed.GetHamiPoint;
import com.galvonex.phr.connection.request.feed.GetInstitutionServiceList;
import com.galvonex.phr.connection.request.feed.GetLastBriefSymptomRatingScaleResult;
import com.galvonex.phr.connection.request.feed.GetLastHealthResult;
import com.galvonex.phr.connection.request.feed.GetMODHealthBankTop5Data;
import com.galvonex.phr.connection.request.feed.GetMODHealthBankTop5Title;
import com.galvonex.phr.connection.request.feed.GetMarketRecord;
import com.galvonex.phr.connection.request.feed.GetMembersInfo;
import com.galvonex.phr.connection.request.feed.GetModIntroXML;
import com.galvonex.phr.connection.request.feed.GetOrganReport;
import com.galvonex.phr.connection.request.feed.GetPersonalDeviceData;
import com.galvonex.phr.connection.request.feed.GetPersonalPhoto;
import com.galvonex.phr.connection.request.feed.GetPersonalPushMessageCount;
import com.galvonex.phr.connection.request.feed.GetPersonalPushMessageList;
import com.galvonex.phr.connection.request.feed.GetQRCodeText;
import com.galvonex.phr.connection.request.feed.GetRSS;
import com.galvonex.phr.connection.request.feed.GetSelectLandseedUserHealthcalendar;
import com.galvonex.phr.connection.request.feed.GetSelectLandseedUserHealthproduct;
import com.galvonex.phr.connection.request.feed.GetStepsStatisticsByDays;
import com.galvonex.phr.connection.request.feed.GetStepsStatisticsByHours;
import com.galvonex.phr.connection.request.feed.GetStepsStatisticsByMonth;
import com.galvonex.phr.connection.request.feed.GetUserAnnouncementMessageCount;
import com.galvonex.phr.connection.request.feed.GetUserAnnouncementMessageList;
import com.galvonex.phr.connection.request.feed.GetUserRegister;
import com.galvonex.phr.connection.request.feed.GetWaitingList;
import com.galvonex.phr.connection.request.feed.MergeAppFamilyMembers;
import com.galvonex.phr.connection.request.feed.ModifyAccountNickName;
import com.galvonex.phr.connection.request.feed.ModifyAppPHRState;
import com.galvonex.phr.connection.request.feed.ModifyMarketRecord;
import com.galvonex.phr.connection.request.feed.ModifyNickNameForFamilyID;
import com.galvonex.phr.connection.request.feed.ModifyNickNameForMainID;
import com.galvonex.phr.connection.request.feed.ModifyPersonalPushMessageState;
import com.galvonex.phr.connection.request.feed.ModifyUserAnnouncementState;
import com.galvonex.phr.connection.request.feed.MultipleLoginAccountBind;
import com.galvonex.phr.connection.request.feed.MultipleLoginAccountUnbind;
import com.galvonex.phr.connection.request.feed.ReSendAppRCodeEmail;
import com.galvonex.phr.connection.request.feed.ReadAllPersonalPushMessageState;
import com.galvonex.phr.connection.request.feed.ReadAllPhrInfoState;
import com.galvonex.phr.connection.request.feed.ReadAllUserAnnouncementState;
import com.galvonex.phr.connection.request.feed.RecognizePHRDataImage;
import com.galvonex.phr.connection.request.feed.RegisterAppFamilyMembers;
import com.galvonex.phr.connection.request.feed.RegisterCtapiUser;
import com.galvonex.phr.connection.request.feed.ReportError;
import com.galvonex.phr.connection.request.feed.ReportPHRDataImage;
import com.galvonex.phr.connection.request.feed.SaveBriefSymptomRatingScaleResult;
import com.galvonex.phr.connection.request.feed.SaveHealthResult;
import com.galvonex.phr.connection.request.feed.SaveStepsRollData;
import com.galvonex.phr.connection.request.feed.SelectMultipleAccountState;
import com.galvonex.phr.connection.request.feed.SendMessageToFamily;
import com.galvonex.phr.connection.request.feed.SendMobileOtp;
import com.galvonex.phr.connection.request.feed.SetPushDelete;
import com.galvonex.phr.connection.request.feed.SetPushRegistration;
import com.galvonex.phr.connection.request.feed.SetPushReport;
import com.galvonex.phr.connection.request.feed.StoreAppPHRData;
import com.galvonex.phr.connection.request.feed.StoreMeasureListData;
import com.galvonex.phr.connection.request.feed.StorePhrDataList;
import com.galvonex.phr.connection.request.feed.UpdateAppFamilyPrivacy;
import com.galvonex.phr.connection.request.feed.UpdateAppHospitalConfig;
import com.galvonex.phr.connection.request.feed.UpdateAppPinCode;
import com.galvonex.phr.connection.request.feed.UploadPersonalBTDeviceData;
import com.galvonex.phr.connection.request.feed.UploadPersonalPhoto;
import com.galvonex.phr.connection.request.feed.UserLogoutApp;
import com.galvonex.phr.connection.request.feed.VerifyMobileOtp;
import com.galvonex.phr.connection.request.feed.param.UploadPersonalBTDeviceDataParam;
import com.galvonex.phr.connection.request.feed.param.AbstractParamThree;
import com.galvonex.phr.connection.request.feed.param.AccessPairParam;
import com.galvonex.phr.connection.request.feed.param.AccessTokenPairParam;
import com.galvonex.phr.connection.request.feed.param.AccessTokenParam;
import com.galvonex.phr.connection.request.feed.param.AccessTokenParam2;
import com.galvonex.phr.connection.request.feed.param.AccessTokenParam3;
import com.galvonex.phr.connection.request.feed.param.AccessTokenParam4;
import com.galvonex.phr.connection.request.feed.param.ApTokenAccessParam;
import com.galvonex.phr.connection.request.feed.param.ApTokenParam;
import com.galvonex.phr.connection.request.feed.param.ApTokenParam2;
import com.galvonex.phr.connection.request.feed.param.ApTokenParam3;
import com.galvonex.phr.connection.request.feed.param.ApTokenParam4;
import com.galvonex.phr.connection.request.feed.param.ApTokenParam5;
import com.galvonex.phr.connection.request.feed.param.AuthParam;
import com.galvonex.phr.connection.request.feed.param.AuthTokenParam;
import com.galvonex.phr.connection.request.feed.param.BaseAccountParam;
import com.galvonex.phr.connection.request.feed.param.BasicTokenParam;
import com.galvonex.phr.connection.request.feed.param.BindParam;
import com.galvonex.phr.connection.request.feed.param.BriefSymptomParam;
import com.galvonex.phr.connection.request.feed.param.CardioRiskParam;
import com.galvonex.phr.connection.request.feed.param.ChangePinCodeParam;
import com.galvonex.phr.connection.request.feed.param.CommonStage2OtpParam;
import com.galvonex.phr.connection.request.feed.param.ConnectParam;
import com.galvonex.phr.connection.request.feed.param.DateRangeParam;
import com.galvonex.phr.connection.request.feed.param.DeviceInfoParam;
import com.galvonex.phr.connection.request.feed.param.DeviceParam;
import com.galvonex.phr.connection.request.feed.param.DrugCodeParam;
import com.galvonex.phr.connection.request.feed.param.ErrorReportParam;
import com.galvonex.phr.connection.request.feed.param.EventParam;
import com.galvonex.phr.connection.request.feed.param.EventParam2;
import com.galvonex.phr.connection.request.feed.param.FamilyIdTokenParam;
import com.galvonex.phr.connection.request.feed.param.FamilyInviteParam;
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
import com.galvonex.phr.connection.request.feed.param.FamilyMemberParam;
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
import com.galvonex.phr.connection.request.feed.param.PhrFileParam;
import com.galvonex.phr.connection.request.feed.param.PhrFileParam2;
import com.galvonex.phr.connection.request.feed.param.PhrQueryParam;
import com.galvonex.phr.connection.request.feed.param.PhrQueryParam2;
import com.galvonex.phr.connection.request.feed.param.PhrTagQueryParam;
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
import com.galvonex.phr.connection.request.feed.param.SetPushReportParam;
import com.galvonex.phr.connection.request.feed.param.ShareDashboardParam;
import com.galvonex.phr.connection.request.feed.param.SimpleTokenParam;
import com.galvonex.phr.connection.request.feed.param.SingleTokenParam;
import com.galvonex.phr.connection.request.feed.param.SingleTokenParam2;
import com.galvonex.phr.connection.request.feed.param.SingleTokenParam3;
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
import com.galvonex.phr.connection.request.feed.param.UserProfileParam;

import app.phr.response.EmptyResponseK;
import app.phr.response.BlankResponseB;
import app.phr.response.FamilyRandoResponse;
import app.phr.response.HealthAnswerRequest;
import app.phr.response.PhrDataResponse;
import app.phr.response.ReferralCodeRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The private constructor leaves getInstance as the only way to build one. That matters because
 * each instance registers itself on the default EventBus, so two instances would both receive
 * every QueueFinishedEvent and post each follow-up event twice.
 */
public class JobQueueManager {

	/** Job Manager */
	private JobManager jobManager;

	/**
	 * Set only through setApplication and read only in onQueueFinished, on the failure path. It
	 * stays null until setApplication runs, so a failure event that arrives before then throws
	 * NullPointerException in that handler.
	 */
	private BaseApplication app;

	/**
	 * Created on first use inside the synchronized getInstance and never reset here, so the
	 * JobManager setup and the bus registration in the constructor happen once.
	 */
	private static JobQueueManager instance = null;

	private JobQueueManager() {
		// Settings for the job queue library: at least 1 and at most 6 consumer threads, more
		// consumers added as pending jobs pass a load of about 6 per consumer, and idle consumers
		// kept alive for 120 seconds. A burst of 40 queued jobs therefore still runs on no more
		// than 6 threads at once.
		Configuration configuration = new Configuration.Builder(
				BaseApplication.getAppContext()).minConsumerCount(1).maxConsumerCount(6)
				.loadFactor(6).consumerKeepAlive(120).build();
		// Every job built in addJob goes to this one manager, so all request types share the same
		// consumer pool and the same priority ordering.
		jobManager = new JobManager(configuration);

		// This registration is what lets onQueueFinished receive QueueFinishedEvent posts, and it
		// exists as soon as getInstance first returns. EventBus throws if the same object
		// registers twice, which the single instance avoids.
		EventBus.getDefault().register(this);
	}

	/**
	 * The method-level lock stops two threads calling at the same moment from both seeing null and
	 * both building a JobManager and a bus registration. The lock is taken on every call, even
	 * after the instance exists.
	 */
	public static synchronized JobQueueManager getInstance() {
		if (instance == null) {
			instance = new JobQueueManager();
		}

		return instance;
	}

	/**
	 * Maps a request type to a job priority: STORE_PHR_DATA gets 99 and every other type gets 100.
	 * In this job queue library a larger priority is picked first among waiting jobs, so stored
	 * PHR data waits behind other pending requests instead of overtaking them.
	 */
	private int getPriority(QueueType type) {
		int priority = 100;
		switch (type) {
			case STORE_PHR_DATA:
				priority = 99;
				break;
			default:
				break;
		}
		return priority;
	}

	/**
	 * 加入訊息佇列
	 * 
	 * @param type
	 *            加入訊息佇列的類型
	 * @param object
	 *            加入訊息佇列的類型參數
	 * @return requestId 訊息佇列id
	 */
	public String addJob(QueueType type, Object... object) {

		// Priority depends only on the type, so it never orders two jobs of the same type against
		// each other; the library's own ordering decides between them.
		int priority = this.getPriority(type);
		// The id is the current System.nanoTime value written as decimal text, so 81234567890123
		// becomes "81234567890123". It is passed to the job and returned to the caller so that
		// results can be matched to this call. Nothing here checks that two ids differ. nanoTime
		// may also be negative, which gives a leading minus sign.
		String requestId = "" + System.nanoTime();
		// Stays null for any type the switch does not build, and the check before enqueueing
		// relies on that.
		Job job = null;

		// Each branch reads object[0] and casts it to the one parameter class its job takes. With
		// no argument, object[0] throws ArrayIndexOutOfBoundsException; with the wrong class, the
		// cast throws ClassCastException. Both happen here, before anything is queued. A null
		// argument passes a plain cast and reaches the job as null. Arguments after the first are
		// ignored.
		switch (type) {
			case GET_AP_TOKEN:
				job = new GetCommonAPToken(priority, type, (PasswordLoginParam) object[0], requestId);
				break;
			case STORE_PHR_DATA:
				// This is the one type whose priority getPriority lowers, so this job waits behind
				// other pending requests.
				job = new StoreAppPHRData(priority, type, (PhrDataParam2) object[0], requestId);
				break;
			case GET_ACCESS_TOKEN:
				job = new GetCommonAccessToken(priority, type, (OtpParam2) object[0], requestId);
				break;
			case GET_CARD_ACCESS_TOKEN:
				// The branches that call Objects.requireNonNull still index object[0], so they need an argument
				// too. The job itself is still constructed with null, not with that argument.
				Objects.requireNonNull(object[0]);
				job = new GetCardAccessToken(priority, type, null, requestId);
				break;
			case GET_PHR_TYPE:
				Objects.requireNonNull(object[0]);
				job = new GetCommonPHRType(priority, type, null, requestId);
				break;
			case GET_PHR_TYPE_SUB_TAG:
				Objects.requireNonNull(object[0]);
				job = new GetCommonPHRTypeSubTag(priority, type, null, requestId);
				break;
			case GET_PATIENT_EDUCATION_VIDEO:
				job = new GetCommonEducationVideo(priority, type, (SingleTokenParam2) object[0], requestId);
				break;
			case GET_PATIENT_EDUCATION_LEAFLETS:
				job = new GetCommonEducationLeaflets(priority, type, (SingleTokenParam) object[0], requestId);
				break;
			case GET_PATIENT_EDUCATION_DB_LIST:
				job = new GetCommonEducationDBList(priority, type, (ApTokenParam2) object[0], requestId);
				break;
			case ACCESS_PHR_DATA_BY_DATE:
				job = new GetCommonPHRDataByDate(priority, type, (PhrQueryParam2) object[0], requestId);
				break;
			case GET_PRIVACY_CLAUSE:
				job = new GetCommonPrivacyClause(priority, type, (ApTokenParam3) object[0], requestId);
				break;
			case GET_HEALTHCORE_BPV:
				job = new GetCommonHealthCoreBPV(priority, type, (LoginParam)object[0], requestId);
				break;
			case GET_HEALTHCORE_PPGE:
				job = new GetCommonHealthCorePPGE(priority, type, (TokenParam2)object[0], requestId);
				break;
			case GET_FRS_DATA:
				job = new GetCommonFRSData(priority, type, (TokenQueryParam)object[0], requestId);
				break;
			case GET_FRS_ASSESS:
				job = new GetCommonFRSAssess(priority, type, (CardioRiskParam)object[0], requestId);
				break;
			case GET_DMRISK_DATA:
				job = new GetCommonDmriskData(priority, type, (SessionTokenParam)object[0], requestId);
				break;
			case GET_DMRISK_ASSESS:
				job = new GetCommonDmriskAssess(priority, type, (RiskAssessmentParam)object[0], requestId);
				break;
			case GET_HEALTH_REDLIGHT_DATA:
				job = new GetCommonHealthRedLightData(priority, type, (BasicTokenParam)object[0], requestId);
				break;
			case GET_HEALTH_REDLIGHT_ASSESS:
				job = new GetCommonHealthRedLightAssess(priority, type, (HealthProfileParam)object[0], requestId);
				break;
			case GET_LATEST_PHR_DATA_BY_TYPE:
				job = new GetCommonLatestPHRDatByType(priority, type, (PhrTypeParam)object[0], requestId);
				break;
			case ACCESS_MY_HEALTH_BANK_TOP_5_TITLE:
				Objects.requireNonNull(object[0]);
				job = new GetMODHealthBankTop5Title(priority, type, null, requestId);
				break;
			case ACCESS_MY_HEALTH_BANK_TOP_5_DATA:
				job = new GetMODHealthBankTop5Data(priority, type, (Top5HeaderParam)object[0], requestId);
				break;
			case ACCESS_PHR_DATA_QUANTITY_BY_DATE:
				job = new GetAppPHRDataQuantityByDate(priority, type, (PhrTagQueryParam)object[0], requestId);
				break;
			case ACCESS_PHR_DATA:
				job = new GetAppPHRData(priority, type, (FileQueryParam)object[0], requestId);
				break;
			case ACCESS_MY_HEALTH_BANK_TOP_5:
				Objects.requireNonNull(object[0]);
				job = new GetAppHealthBankTop5(priority, type, null, requestId);
				break;
			case GET_MENU:
				Objects.requireNonNull(object[0]);
				job = new GetAppMenu(priority, type, null, requestId);
				break;
			case SELECT_ACCOUNTS_PHR_INFO_COUNTS_BY_FAMILY:
				// Unlike the earlier branches that call requireNonNull, this one passes the
				// checked argument on to its job. A null argument therefore fails here with
				// NullPointerException instead of reaching the job as null.
				Objects.requireNonNull(object[0]);
				job = new GetAppInfoCountsByFamily(priority, type, (TokenRequestParam)object[0], requestId);
				break;
			case SELECT_ACCOUNTS_PHR_INFO_BY_FAMILY:
				// Uses the same parameter class as the counts request above but has no null check,
				// so a null argument is passed through to the job.
				job = new GetAppPHRInfoByFamily(priority, type, (TokenRequestParam)object[0], requestId);
				break;
			case MODIFY_PHR_INFO_STATE:
				job = new ModifyAppPHRState(priority, type, (PhrFileParam)object[0], requestId);
				break;
			case DELETE_PHR_INFO:
				job = new DeleteAppPHRInfo(priority, type, (PhrFileParam2)object[0], requestId);
				break;
			case SELECT_CHT_FAMILY_MEMBERS_BY_MAIN_ID:
				job = new GetAppFamilyMembersByMainID(priority, type, (AccessTokenParam2)object[0], requestId);
				break;
			case HOSPITAL_CONFIG:
				job = new GetAppHospitalConfig(priority, type, (AccessTokenParam4)object[0], requestId);
				break;
			case UPDATE_FAMILY_PRIVACY:
				job = new UpdateAppFamilyPrivacy(priority, type, (ShareDashboardParam)object[0], requestId);
				break;
			case RE_SEND_RCODE_EMAIL:
				job = new ReSendAppRCodeEmail(priority, type, (FamilyInviteParam)object[0], requestId);
				break;
			case DELETE_CHT_FAMILY_MEMBERS:
				job = new DeleteAppFamilyMembers(priority, type, (FamilyIdTokenParam)object[0], requestId);
				break;
			case UPDATE_HOSPITAL_CONFIG:
				job = new UpdateAppHospitalConfig(priority, type, (HospitalShareParam)object[0], requestId);
				break;
			case REGISTER_CHT_FAMILY_MEMBERS:
				job = new RegisterAppFamilyMembers(priority, type, (ProfileParam)object[0], requestId);
				break;
			case SELECT_CHT_MEMBERS_BY_FAMILY_ID:
				job = new GetAppMembersByFamilyID(priority, type, (AccessPairParam)object[0], requestId);
				break;
			case MERGE_CHT_FAMILY_MEMBERS:
				job = new MergeAppFamilyMembers(priority, type, (BindParam)object[0], requestId);
				break;
			case UPDATE_MOD_PIN_CODE:
				job = new UpdateAppPinCode(priority, type, (ChangePinCodeParam)object[0], requestId);
				break;
			case GET_MEMBERS_INFO:
				job = new GetMembersInfo(priority, type, (AccessTokenPairParam)object[0], requestId);
				break;
			case MODIFY_ACCOUNT_NICK_NAME:
				job = new ModifyAccountNickName(priority, type, (NicknameParam)object[0], requestId);
				break;
			case GET_CHT_STAGE_1_OTPW:
				job = new GetCommonSTage1OTPW(priority, type, (ApTokenParam5)object[0], requestId);
				break;
			case GET_CHT_STAGE_2_OTPW:
				job = new GetCommonSTage2OTPW(priority, type, (CommonStage2OtpParam)object[0], requestId);
				break;
			case GET_CHT_MEMBER_OTPW:
				job = new GetCHTMemberOTPW(priority, type, (LoginParam2)object[0], requestId);
				break;
			case GET_ACCESS_TOKEN_BY_RCODE:
				job = new GetAppAccessTokenByRCode(priority, type, (OtpVerifyParam2)object[0], requestId);
				break;
			case GET_HAMI_POINT:
				job = new GetHamiPoint(priority, type, (SessionTokenParam2)object[0], requestId);
				break;
			case GET_RSS:
				// This job is built without a parameter object, so for this type object may be
				// empty and nothing is read from it.
				job = new GetRSS(priority, type, requestId);
				break;
			case SAVE_HEALTH_RESULT:
				job = new SaveHealthResult(priority, type, (HealthAnswerParam)object[0], requestId);
				break;
			case SAVE_BRIEF_SYMPTOM_RATING_SCALE_RESULT:
				job = new SaveBriefSymptomRatingScaleResult(priority, type, (BriefSymptomParam)object[0], requestId);
				break;
			case GET_LAST_HEALTH_RESULT:
				job = new GetLastHealthResult(priority, type, (SessionParam2)object[0], requestId);
				break;
			case GET_LAST_BRIEF_SYMPTOM_RATING_SCALE_RESULT:
				job = new GetLastBriefSymptomRatingScaleResult(priority, type, (ApTokenAccessParam)object[0], requestId);
				break;
			case GET_APP_INTRO_XML:
				job = new GetAppIntroXML(priority, type, (SimpleTokenParam)object[0], requestId);
				break;
			case GET_MOD_INTRO_XML:
				Objects.requireNonNull(object[0]);
				job = new GetModIntroXML(priority, type, null, requestId);
				break;
			case MODIFY_NICKNAME_FOR_MAINID:
				job = new ModifyNickNameForMainID(priority, type, ((FamilyMemberParam)object[0]), requestId);
				break;
			case MODIFY_NICKNAME_FOR_FAMILYID:
				job = new ModifyNickNameForFamilyID(priority, type, (FamilyNickNameParam)object[0], requestId);
				break;
			case GET_WAITING_LIST:
				job = new GetWaitingList(priority, type, (HospitalParam)object[0], requestId);
				break;
			case GET_USER_REGISTER:
				Objects.requireNonNull(object[0]);
				job = new GetUserRegister(priority, type, null, requestId);
				break;
			case GET_INSTITUTION_SERVICE_LIST:
				job = new GetInstitutionServiceList(priority, type, (TokenParam3)object[0], requestId);
				break;
			case SET_PUSH_REGISTRATION:
				job = new SetPushRegistration(priority, type, (DeviceInfoParam)object[0], requestId);
				break;
			case SET_PUSH_REPORT:
				job = new SetPushReport(priority, type, (SetPushReportParam)object[0], requestId);
				break;
			case SET_PUSH_DELETE:
				job = new SetPushDelete(priority, type, (SetPushDeleteParam)object[0], requestId);
				break;
			case GET_QRCODE_TEXT:
				Objects.requireNonNull(object[0]);
				job = new GetQRCodeText(priority, type, null, requestId);
				break;
			case GET_TOKEN_BY_QRCODE:
				Objects.requireNonNull(object[0]);
				job = new GetAccessTokenByQRCode(priority, type, null, requestId);
				break;
			case BING_QRCODE_BY_USER:
				job = new BingQRCodeByUser(priority, type, (QrCodeParam)object[0], requestId);
				break;
			case SAVE_STEPS_ROLL_DATA:
				Objects.requireNonNull(object[0]);
				job = new SaveStepsRollData(priority, type, null, requestId);
				break;
			case GET_STEPS_STATISTICS_BY_HOURS:
				Objects.requireNonNull(object[0]);
				job = new GetStepsStatisticsByHours(priority, type, null, requestId);
				break;
			case GET_STEPS_STATISTICS_BY_DAYS:
				Objects.requireNonNull(object[0]);
				job = new GetStepsStatisticsByDays(priority, type, null, requestId);
				break;
			case GET_STEPS_STATISTICS_BY_MONTH:
				Objects.requireNonNull(object[0]);
				job = new GetStepsStatisticsByMonth(priority, type, null, requestId);
				break;
			case REPORT_ERROR:
				job = new ReportError(priority, type, (ErrorReportParam)object[0], requestId);
				break;
			case GET_BT_DEVICE_LATEST_VERSION:
				job = new GetBTDeviceLatestVersion(priority, type, (SingleTokenParam3)object[0], requestId);
				break;
			case GET_BT_DEVICE_LATEST_DATA:
				job = new GetBTDeviceLatestData(priority, type, (ApTokenParam4)object[0], requestId);
				break;
			case UPLOAD_PERSONAL_BT_DEVICE_DATA:
				job = new UploadPersonalBTDeviceData(priority, type, (UploadPersonalBTDeviceDataParam)object[0], requestId);
				break;
			case UPLOAD_SPECIFIC_DATA:
				Objects.requireNonNull(object[0]);
				// Uses the same job class as UPLOAD_PERSONAL_BT_DEVICE_DATA, and the two are told
				// apart only by the type passed in. The cast gives the null a static type, and the
				// compiler uses that type to pick which constructor receives it.
				job = new UploadPersonalBTDeviceData(priority, type, (BaseAccountParam)null, requestId);
				break;
			case MULTIPLE_LOGIN_ACCOUNT_BIND:
				job = new MultipleLoginAccountBind(priority, type, (MultiLoginParam)object[0], requestId);
				break;
			case MULTIPLE_LOGIN_ACCOUNT_UNBIND:
				job = new MultipleLoginAccountUnbind(priority, type, (AuthParam)object[0], requestId);
				break;
			case SELECT_MULTIPLE_ACCOUNT_STATE:
				job = new SelectMultipleAccountState(priority, type, (TokenCopyParam)object[0], requestId);
				break;
			case EXTERNAL_VERIFICATION_LOGIN:
				job = new ExternalVerificationLogin(priority, type, (LoginTokenParam2)object[0], requestId);
				break;
			case SEND_MOBILE_OTP:
				job = new SendMobileOtp(priority, type, (PidParam)object[0], requestId);
				break;
			case VERIFY_MOBILE_OTP:
				job = new VerifyMobileOtp(priority, type, (OtpVerifyParam)object[0], requestId);
				break;
			case READ_ALL_PHR_INFO_STATE:
				Objects.requireNonNull(object[0]);
				job = new ReadAllPhrInfoState(priority, type, null, requestId);
				break;
			case DELETE_ALL_PHR_INFO_STATE:
				Objects.requireNonNull(object[0]);
				job = new DeleteAllPhrInfoState(priority, type, null, requestId);
				break;
			case GET_PERSONAL_PUSH_MESSAGE_COUNT:
				job = new GetPersonalPushMessageCount(priority, type, (AccessTokenParam3)object[0], requestId);
				break;
			case GET_PERSONAL_PUSH_MESSAGE_LIST:
				job = new GetPersonalPushMessageList(priority, type, (RecordParam)object[0], requestId);
				break;
			case MODIFY_PERSONAL_PUSH_MESSAGE_STATE:
				job = new ModifyPersonalPushMessageState(priority, type, (MessageActiveParam)object[0], requestId);
				break;
			case READ_ALL_PERSONAL_PUSH_MESSAGE_STATE:
				job = new ReadAllPersonalPushMessageState(priority, type, (QueryParam)object[0], requestId);
				break;
			case DELETE_ALL_PERSONAL_PUSH_MESSAGE_STATE:
				job = new DeleteAllPersonalPushMessageState(priority, type, (TokenOnlyParam)object[0], requestId);
				break;
			case GET_USER_ANNOUNCEMENT_MESSAGE_COUNT:
				Objects.requireNonNull(object[0]);
				// Like the PHR info counts branch, this one checks the argument and then passes it
				// on, so a null argument stops here with NullPointerException.
				job = new GetUserAnnouncementMessageCount(priority, type, (TokenParam)object[0], requestId);
				break;
			case GET_USER_ANNOUNCEMENT_MESSAGE_LIST:
				job = new GetUserAnnouncementMessageList(priority, type, (TokenParam)object[0], requestId);
				break;
			case MODIFY_USER_ANNOUNCEMENT_STATE:
				job = new ModifyUserAnnouncementState(priority, type, (MessageStatusParam)object[0], requestId);
				break;
			case READ_ALL_USER_ANNOUNCEMENT_STATE:
				Objects.requireNonNull(object[0]);
				job = new ReadAllUserAnnouncementState(priority, type, null, requestId);
				break;
			case DELETE_ALL_USER_ANNOUNCEMENT_STATE:
				job = new DeleteAllUserAnnouncementState(priority, type, (LoginTokenParam)object[0], requestId);
				break;
			case SEND_MESSAGE_TO_FAMILY:
				job = new SendMessageToFamily(priority, type, (SendMessageToFamilyParam)object[0], requestId);
				break;
			case GET_SELECT_LANDSEED_USER_HEALTHCALENDAR:
				job = new GetSelectLandseedUserHealthcalendar(priority, type, (DateRangeParam)object[0], requestId);
				break;
			case GET_SELECT_LANDSEED_USER_HEALTHPRODUCT:
				job = new GetSelectLandseedUserHealthproduct(priority, type, (TypeStatusParam)object[0], requestId);
				break;
			case GET_CHT_ANDROID_APP_VERSION:
				job = new GetChtAndroidAppVersion(priority, type, (ApTokenParam)object[0], requestId);
				break;
			case USER_LOGOUT_APP:
				job = new UserLogoutApp(priority, type, (ReportParam)object[0], requestId);
				break;
			case ACCESS_TIMESERIES_PHR_DATA:
				job = new AccessTimeSeriesPHRData(priority, type, (PhrQueryParam)object[0], requestId);
				break;
			case ACCESS_DRUG_LICENSE_INFO:
				job = new AccessDrugLicenseInfo(priority, type, (DrugCodeParam)object[0], requestId);
				break;
			case GET_ORGAN_REPORT:
				job = new GetOrganReport(priority, type, (TokenSimpleParam)object[0], requestId);
				break;
			case RECOGNIZE_PHR_DATA_IMAGE:
				job = new RecognizePHRDataImage(priority, type, (ImageUploadParam)object[0], requestId);
				break;
			case REPORT_PHR_DATA_IMAGE:
				job = new ReportPHRDataImage(priority, type, (IdTypeParam)object[0], requestId);
				break;
			case MODIFY_MARKET_RECORD:
				job = new ModifyMarketRecord(priority, type, (MarkParam)object[0], requestId);
				break;
			case GET_MARKET_RECORD:
				Objects.requireNonNull(object[0]);
				job = new GetMarketRecord(priority, type, null, requestId);
				break;
			case DELETE_SINGLE_PHR_DATA:
				job = new DeleteSinglePHRData(priority, type, (FileNameParam)object[0], requestId);
				break;
			case ADD_FAMILYS_QR_CODE:
				job = new AddFamilysQrCode(priority, type, (FamilyQrcodeParam)object[0], requestId);
				break;
			case UPLOAD_PERSONAL_PHOTO:
				job = new UploadPersonalPhoto(priority, type, (PhotoUploadParam)object[0], requestId);
				break;
			case GET_PERSONAL_PHOTO:
				job = new GetPersonalPhoto(priority, type, (AuthTokenParam)object[0], requestId);
				break;
			case DELETE_PERSONAL_PHOTO:
				job = new DeletePersonalPhoto(priority, type, (SessionParam)object[0], requestId);
				break;
			case GET_PERSONAL_DEVICE_DATA:
				job = new GetPersonalDeviceData(priority, type, (DeviceParam)object[0], requestId);
				break;
			case GET_SPECIFIC_DATA:
				Objects.requireNonNull(object[0]);
				// Uses the same job class as GET_PERSONAL_DEVICE_DATA, separated only by the type
				// passed in. The cast on null fixes which constructor the compiler selects.
				job = new GetPersonalDeviceData(priority, type, (AbstractParamThree)null, requestId);
				break;
			case STORE_PHR_DATA_LIST:
				Objects.requireNonNull(object[0]);
				job = new StorePhrDataList(priority, type, null, requestId);
				break;
			case EVENT_LOG_APP:
				job = new EventLogApp(priority, type, (EventParam2)object[0], requestId);
				break;
			case GET_EVENT_LOG_APP:
				job = new GetEventLogApp(priority, type, (EventParam)object[0], requestId);
				break;
			case CHECK_USER_TOKEN:
				job = new CheckUserToken(priority, type, (AccessTokenParam)object[0], requestId);
				break;
			case REGISTER_CTAPI_USER:
				job = new RegisterCtapiUser(priority, type, (UserProfileParam)object[0], requestId);
				break;
			case DELETE_UID_FOR_USER:
				job = new DeleteUidForUser(priority, type, (ConnectParam)object[0], requestId);
				break;
			case EPIDEMIC_REQUEST_OTP:
				// This request and EPIDEMIC_USER_QUERY below take a plain String instead of a
				// parameter class, so any other argument class throws ClassCastException.
				job = new EpidemicRequestOtp(priority, type, (String)object[0], requestId);
				break;
			case EPIDEMIC_CONFIRM_OTP:
				job = new EpidemicConfirmOtp(priority, type, (OtpParam)object[0], requestId);
				break;
			case EPIDEMIC_USER_QUERY:
				job = new EpidemicUserQuery(priority, type, (String)object[0], requestId);
				break;
			case EPIDEMIC_LOCATION:
				job = new EpidemicLocation(priority, type, (LocationParam)object[0], requestId);
				break;
			case EPIDEMIC_TEST_LABELS:
				// Built without a parameter object, like GET_RSS, so the caller need not pass an
				// argument.
				job = new EpidemicTestLabels(priority, type, requestId);
				break;
			case STORE_MEASURE_LIST_DATA:
				job = new StoreMeasureListData(priority, type, (PhrDataParam)object[0], requestId);
				break;
			case DELETE_MULTI_PHR_DATA:
				job = new DeleteMultiPHRData(priority, type, (MultipleFileParam)object[0], requestId);
				break;
			// A type with no branch leaves job null. Nothing is queued, yet a request id is still
			// returned, so the id alone does not show whether a job exists.
			default:
				break;
		}

		// addJobInBackground hands the job to the library without waiting for it to be stored, so
		// this method returns before the job is queued or run. Completion is handled separately in
		// onQueueFinished.
		if (job != null) jobManager.addJobInBackground(job);
		return requestId;
	}

	/**
	 * Must run before any failure reaches onQueueFinished, because that path dereferences app
	 * without a null check. A later call replaces the stored application.
	 */
	public void setApplication(BaseApplication app) {
		this.app = app;
	}

	/**
	 * No thread mode is given, so EventBus calls this on whichever thread posted the
	 * QueueFinishedEvent, and every event posted below goes out from that same thread. Subscribers
	 * that touch views must choose a main-thread mode themselves.
	 */
	@Subscribe
	public void onQueueFinished(final QueueFinishedEvent event) {
		// Logs the three flags before any branching. queueType must be non-null, or toString
		// throws before anything is dispatched.
		Log.d("DeBug", "onQueueFinished " + event.queueType.toString() + " isSuccess:" + event.success + " isRequestSuccess = " + event.requestSuccess);

		// callApi marks a job that finished but whose server request reported failure.
		// success=true with requestSuccess=false gives true, and every other pair gives false.
		// skipped then forces false, so success=true, requestSuccess=false, skipped=true still
		// goes to the per-type dispatch below.
		boolean callApi = false;
		if (event.success==true && event.requestSuccess==false){
			callApi = true;
		}
		// A skipped job never takes the failure path, even when its flags alone would select it.
		if (event.skipped){
			callApi = false;
		}
		// On the failure path the main activity handles the request and no per-type event is
		// posted, so a screen waiting for its own event receives nothing for this job.
		if (callApi){
			// When no main activity is set, the failure is dropped and only the debug log line
			// remains.
			if (app.getMainActivity()!=null){
				app.getMainActivity().handleRequestFailure();
			}
		}else{
			//接收非同步傳回結果套發系統
			// Cases are QueueType ordinals
			switch (event.queueType.ordinal()) {
			// Because the cases are ordinals, they follow the declaration order of the QueueType
			// constants. Inserting, removing or reordering a constant shifts every later ordinal,
			// so a finished job would land in another case and post the wrong event, with no
			// compile error. An ordinal with no case posts nothing.
			case 29:
				// To reach this switch, a job with success=true must also have requestSuccess=true
				// unless it was skipped. For jobs that were not skipped, the success flag here
				// therefore already implies a successful request.
				EventBus.getDefault().post(new StoreResultEvent(event.success));
				break;
			// On success ObjectEvent carries null. event.data is forwarded only on failure.
			case 2:
				if (event.success){
					EventBus.getDefault().post(new ObjectEvent(true, null));
				}else{
					EventBus.getDefault().post(new ObjectEvent(false, event.data));
				}
				break;
			case 5:
				EventBus.getDefault().post(new EducationVideoEvent(event.success));
				break;
			case 6:
				// ResultEvent is shared by many ordinals below and carries only the success flag.
				// It does not say which request finished, so a listener must track what it is
				// waiting for by other means.
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 7:
				EventBus.getDefault().post(new EducationDbListEvent(event.success));
				break;
			case 28:
				// Only a successful job whose data is a PhrDataResponse yields a PHRDataEvent. On
				// failure, or with data of another class, nothing is posted for this ordinal, so
				// listeners cannot count on always getting one. The instanceof test alone already
				// rejects null data.
				if (event.success){
					if (event.data != null && event.data instanceof PhrDataResponse) {
						PhrDataResponse response = ((PhrDataResponse)event.data);
						EventBus.getDefault().post(new PHRDataEvent(response.getStatus(),
								response.getNote(), response.getPhrData()));
					}
				}
				break;
			case 30:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 32:
				// The counts event gets both flags. A job that was not skipped arrives here as
				// (false, any) or (true, true), while a skipped one can also arrive as (true,
				// false).
				EventBus.getDefault().post(new PhrInfoCountsEvent(event.success, event.requestSuccess));
				break;
			case 36:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 81:
				// Uses the same two-flag form as the PHR info counts event.
				EventBus.getDefault().post(new PersonalPushMessageCountsUpdateEvent(event.success, event.requestSuccess));
				break;
			case 86:
				EventBus.getDefault().post(new UserAnnouncementCountsEvent(event.success, event.requestSuccess));
				break;
			case 105:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 9:
				EventBus.getDefault().post(new PrivacyClauseEvent(event.success));
				break;
			case 10:
				EventBus.getDefault().post(new HealthCoreBpvEvent(event.success));
				break;
			case 11:
				EventBus.getDefault().post(new HealthCorePpgeEvent(event.success));
				break;
			case 12:
				EventBus.getDefault().post(new FrsDataEvent(event.success));
				break;
			case 13:
				EventBus.getDefault().post(new FrsAssessEvent(event.success));
				break;
			case 14:
				EventBus.getDefault().post(new DmriskDataEvent(event.success));
				break;
			case 15:
				EventBus.getDefault().post(new DmriskAssessEvent(event.success));
				break;
			case 16:
				EventBus.getDefault().post(new RedLightDataEvent(event.success));
				break;
			case 17:
				EventBus.getDefault().post(new RedLightAssessEvent(event.success));
				break;
			case 18:
				EventBus.getDefault().post(new RefreshFinishedEvent(event.success));
				break;
			case 38:
				ApiResponse dataResponse = null;
				// requestSuccess plus a BlankResponseB in data gives AuthorizationEvent2(true,
				// executeResult, errorMessage). Anything else, including the right data with
				// requestSuccess false, gives (false, false, null). success is not tested here,
				// unlike ordinal 40. Holding the value as ApiResponse compiles only because
				// BlankResponseB is an ApiResponse.
				if (event.requestSuccess && event.data!=null && event.data instanceof BlankResponseB){
					dataResponse = (BlankResponseB)event.data;
					EventBus.getDefault().post(new AuthorizationEvent2(true,
							dataResponse.isExecuteResult(), dataResponse.getErrorMessage()));
				}else{
					EventBus.getDefault().post(new AuthorizationEvent2(false, false, null));
				}
				break;
			case 39:
				ReferralCodeRequest dataResponse4 = null;
				// Follows the ordinal 38 pattern but is keyed on ReferralCodeRequest and posts
				// ReSendAuthorizationEvent. The first flag says a usable response arrived, and the
				// second is the server's executeResult.
				if (event.requestSuccess && event.data!=null && event.data instanceof ReferralCodeRequest){
					dataResponse4 = (ReferralCodeRequest)event.data;
					EventBus.getDefault().post(new ReSendAuthorizationEvent(true,
							dataResponse4.isExecuteResult(), dataResponse4.getErrorMessage()));
				}else{
					EventBus.getDefault().post(new ReSendAuthorizationEvent(false, false, null));
				}
				break;
			case 40:
				EmptyResponseK dataResponse3 = null;
				// Stricter than ordinals 38 and 39, because success must also be true. A job that
				// did not finish with success posts (false, false, null) even when requestSuccess
				// is set.
				if (event.requestSuccess && event.success && event.data!=null && event.data instanceof EmptyResponseK){
					dataResponse3 = (EmptyResponseK)event.data;
					EventBus.getDefault().post(new DelAuthorizationEvent(true,
							dataResponse3.isExecuteResult(), dataResponse3.getErrorMessage()));
				}else{
					EventBus.getDefault().post(new DelAuthorizationEvent(false, false, null));
				}
				break;
			case 42:
				FamilyRandoResponse dataResponse6 = null;
				// Adds the response's familyId as a fourth value. The fallback passes null for it,
				// so familyId is null whenever the first flag is false.
				if (event.requestSuccess && event.data!=null && event.data instanceof FamilyRandoResponse){
					dataResponse6 = (FamilyRandoResponse)event.data;
					EventBus.getDefault().post(new FamilyRandoEvent(true,
							dataResponse6.isExecuteResult(), dataResponse6.getErrorMessage(), dataResponse6.familyId));
				}else{
					EventBus.getDefault().post(new FamilyRandoEvent(false, false, null, null));
				}
				break;
			case 43:
				EventBus.getDefault().post(new VideoFinishedEvent(event.success));
				break;
			case 44:
				EventBus.getDefault().post(new AuthorizationEvent(event.success));
				break;
			case 45:
				EventBus.getDefault().post(new PinCodeEvent(event.success));
				break;
			// MembersInfoEvent carries no flag, so subscribers learn only that the job finished, not
			// whether it succeeded.
			case 46:
				EventBus.getDefault().post(new MembersInfoEvent());
				break;
			case 47:
				// Null data becomes an empty string. Data of any class other than String throws
				// ClassCastException inside this subscriber, and no ModifyNicknameEvent is posted.
				String result = event.data == null ? "" : (String)event.data;
				EventBus.getDefault().post(new ModifyNicknameEvent(event.success, result));
				break;
			case 52:
				EventBus.getDefault().post(new HamiPointEvent(event.success));
				break;
			case 53:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 54:
				EventBus.getDefault().post(new HealthResultSaveEvent(event.success));
				break;
			case 55:
				EventBus.getDefault().post(new SymptomRatingSaveEvent(event.success));
				break;
			case 56:
				// Only success and non-null data are checked before the cast, so data of another
				// class throws ClassCastException. Otherwise the event carries the response's
				// isValid result, and every failure maps to false.
				if (event.success && event.data!=null){
					EventBus.getDefault().post(new LastHealthResultEvent(((HealthAnswerRequest)event.data).isValid()));
				}else{
					EventBus.getDefault().post(new LastHealthResultEvent(false));
				}
				break;
			case 57:
				EventBus.getDefault().post(new LastBriefSymptomRatingScaleResultEvent(event.success));
				break;
			case 58:
				EventBus.getDefault().post(new AppIntroEvent(event.success));
				break;
			case 24:
				// Ordinals 58 and 24 both post AppIntroEvent, so a subscriber cannot tell which of
				// the two requests finished.
				EventBus.getDefault().post(new AppIntroEvent(event.success));
				break;
			case 59:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 60:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 19:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 20:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 21:
				EventBus.getDefault().post(new InstitutionServiceListEvent(event.success));
				break;
			case 61:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 62:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 63:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 25:
				// data is cast straight to String with no null check. Null data gives a
				// LabelHolder holding null, and any other class throws ClassCastException.
				EventBus.getDefault().post(new LabelHolder((String)event.data));
				break;
			case 26:
				// data must be a String of decimal digits: "3" gives SyncEvent(3, success). Null
				// or text such as "3a" makes Integer.parseInt throw NumberFormatException, and a
				// non-String throws ClassCastException. In either case no SyncEvent is posted.
				EventBus.getDefault().post(new SyncEvent(Integer.parseInt((String)event.data), event.success));
				break;
			case 64:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 65:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 66:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 67:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 68:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 70:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 71:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 72:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 93:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 94:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			case 95:
				EventBus.getDefault().post(new ResultEvent(event.success));
				break;
			// An ordinal not listed posts nothing, so a new QueueType needs a case here only if
			// some listener waits for its result.
			default:
				break;
			}
		}
	}
}
