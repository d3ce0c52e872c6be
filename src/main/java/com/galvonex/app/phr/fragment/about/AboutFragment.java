/*
 * Builds the "mine" tab screen: a list of rows that open full-screen pages in MainActivity, plus
 * step sync, QR scanning and logout. Views are bound in onViewCreated, and click listeners are
 * attached there and detached in onDestroyView. Each onResume fires a batch of server requests,
 * provided both tokens are present, and refreshes the last-sync label. EventBus events can open a
 * page directly or refresh the label after a sync. For the enterprise pages, member fields are
 * RSA-encrypted and then URL-encoded into a query parameter.
 */
package com.galvonex.app.phr.fragment.about;

import app.event.CountedText;
import app.event.GoogleFitSyncEvent;
import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.health.RsaUtils;
import app.health.StepSyncManager;
import app.model.DataRow;
import app.util.AppUtils;
import org.greenrobot.eventbus.Subscribe;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.activity.SplashActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.fragment.HeaderFragment;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.TipsFragment;
import com.galvonex.app.phr.fragment.about.device.BTDeviceFragment;
import com.galvonex.app.phr.fragment.about.healthAnalysis.HealthAnalysisFragment;
import com.galvonex.app.phr.fragment.about.healthTimeline.HealthTimelineFragment;
import com.galvonex.app.phr.fragment.about.instituteArea.InstituteAreaFragment;
import com.galvonex.app.phr.fragment.about.instituteArea.instituteService.WebViewFragment;
import com.galvonex.app.phr.fragment.about.recordSharing.RecordSharingFragment;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Fragment that serves the tab returned by provideTab and handles the clicks of every row it binds
 * itself to.
 */
public class AboutFragment extends PHRBaseFragment
        implements PHRTab.TabProvider, View.OnClickListener {

    /**
     * Log tag used for the QR scan results in onActivityResult.
     */
    private static final String TAG5 = "AboutFragment";
    /**
     * Tab returned by provideTab, which ties this fragment to the MINE tab.
     */
    private static final PHRTab DEFAULT_TAB = PHRTab.MINE;

    private ConstraintLayout profileLayout;
    private ConstraintLayout accountLayout;

    private ConstraintLayout btDeviceLayout;
    private ConstraintLayout syncDataLayout;
    private ConstraintLayout dataLayout;
    private ConstraintLayout healthManagementLayout;
    private ConstraintLayout healthAnalysisLayout;
    private ConstraintLayout institueAreaLayout;
    private ConstraintLayout enterpriseZoneLayout;

    private ConstraintLayout shareHealthRecordLayout;
    private ConstraintLayout shareInstituteLayout;

    private ConstraintLayout hamiPointLayout;
    private ConstraintLayout questionLayout;
    private ConstraintLayout moreInfoLayout;

    private ConstraintLayout logoutLayout;
    private ConstraintLayout qrCodeLayout;

    /**
     * Icon spun by startSyncRotation whenever a step sync starts.
     */
    private ImageView syncIcon;
    /**
     * Label that shows the last sync time, or is hidden when no time is stored.
     */
    private TextView lastSyncText;

    private GoogleApiClient googleApiClient = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_page_about;
    }

    @Override
    public PHRTab provideTab() {
        return DEFAULT_TAB;
    }

    /**
     * Shows or hides the notification control on the header fragment held by MainActivity. It is
     * called with true when the view is created and with false when the view is destroyed.
     */
    private void updateHeaderFragment(boolean visible){
        // Both the reference and its target are checked, because the header fragment may not
        // exist. The cast assumes the host activity is always a MainActivity.
        if(((MainActivity)getActivity()).headerRef!=null && ((MainActivity)getActivity()).headerRef.get()!=null) {
            ((HeaderFragment) ((MainActivity)getActivity()).headerRef.get()).setNotificationVisible(visible);
        }
    }

    /**
     * Reads the stored sync time for the current token and writes it into lastSyncText, or hides
     * the label. It is called on view creation, on resume and after a successful sync event.
     */
    private void showLastSyncTime(){
        long time = PreferenceManager.getInstance().getLastGoogleFitSyncTime(BaseApplication.getToken());

        // A stored time of 0 means no sync is recorded, so the label is hidden instead of showing
        // a time at the epoch.
        if(time == 0){
            lastSyncText.setVisibility(View.GONE);
            return;
        }
        // The pattern gives year/month/day then 24-hour hour:minute in the device's default time
        // zone.
        SimpleDateFormat sdf =  new SimpleDateFormat("yyyy/MM/dd HH:mm");

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // The result is the sync_mobile string, a space, then the formatted time. The call
        // dereferences getActivity(), so this must run while the fragment is attached.
        String s = this.getActivity().getString(R.string.sync_mobile) + " " + sdf.format(cal.getTime());
        lastSyncText.setText(s);
        lastSyncText.setVisibility(View.VISIBLE);

    }

    /**
     * Looks up every row and widget in rootView. It must run before setClickListeners or
     * showLastSyncTime, since they use these fields and would throw on null.
     */
    private void bindViews() {
        // 個人檔案
        profileLayout = rootView.findViewById(R.id.layout_profile);
        // 帳號管理
        accountLayout = rootView.findViewById(R.id.layout_account);
        // 個人健養管理
        healthManagementLayout = rootView.findViewById(R.id.layout_health_management);
        // 健康數據分析
        healthAnalysisLayout = rootView.findViewById(R.id.layout_health_analysis);
        // 院所專區
        institueAreaLayout = rootView.findViewById(R.id.layout_institueArea);
        // 企業專區
        enterpriseZoneLayout = rootView.findViewById(R.id.layout_enterprise_zone);

        // 授權給家人
        shareHealthRecordLayout = rootView.findViewById(R.id.layout_share_health_record);
        // 健康資料分享給院所
        shareInstituteLayout = rootView.findViewById(R.id.layout_share_institute);

        // 健康追蹤裝置設定
        btDeviceLayout = rootView.findViewById(R.id.layout_bt_device);

        // The sync row opens the confirmation dialog in onClick. dataLayout gets a listener in
        // setClickListeners but has no matching case in onClick.
        syncDataLayout = rootView.findViewById(R.id.layout_sync_data);
        dataLayout = rootView.findViewById(R.id.layout_data);

        // 哈密積點
        hamiPointLayout = rootView.findViewById(R.id.layout_hami_point);

        // 常見問題
        questionLayout = rootView.findViewById(R.id.layout_question);
        // 系統資訊
        moreInfoLayout = rootView.findViewById(R.id.layout_more_info);
        // 登出
        logoutLayout = rootView.findViewById(R.id.layout_logout);

        qrCodeLayout = rootView.findViewById(R.id.layout_qr_code);

        // Both of these fields are used later: syncIcon by the rotation and lastSyncText by
        // showLastSyncTime.
        syncIcon = (ImageView) rootView.findViewById(R.id.sync_icon);
        lastSyncText = rootView.findViewById(R.id.last_sync);
    }

    /**
     * Returns a URL-encoded encrypted string built from member info fields data3 and data4 and the
     * current time. It returns an empty string if there is no member info or either field is
     * empty.
     */
    private String buildEncryptedEmpInfo() {
        DataRow dataRow = PhrDataStore.getInstance().getMemberInfo();
        String empInfo = "";

        if (dataRow != null) {
            String EID = "";
            if ((dataRow.data3 != null) && (dataRow.data3.length() > 0)) {
                EID = dataRow.data3;
            }

            String OID = "";
            if ((dataRow.data4 != null) && (dataRow.data4.length() > 0)) {
                OID = dataRow.data4;
            }

            // Both IDs must be non-empty. For example, data3 "A1" and data4 "B2" give "A1,B2,"
            // followed by the current millisecond count.
            if (!EID.equals("") && !OID.equals("")) {
                // The epoch milliseconds are added to the plaintext, so each call produces a
                // different value.
                String now = String.valueOf(new Date().getTime());
                String empInfoData = EID + "," + OID + "," + now;
                String encryptedEmpInfo = "";

                try {
                    // The public key is parsed from the inline encoded string on every call. Any
                    // failure in parsing or encrypting only prints the trace and leaves
                    // encryptedEmpInfo empty.
                    PublicKey keys = RsaUtils.parsePublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCemudRWwc/zgYPDAVLJMNjVVXira7pd2LegFOEKZKSnH2rH/ZKFrE0rssFArrCAVfbFOBVolIMgR3mU+I1CeeIGu6r19Mgq1FQFQjKJgKsMiyW/u1W+FNuVLQmqFew/T6muqfSub6gSog6nuanQvHTSxfCMnJOgib4loY5XSDrgQIDAQAB");
                    encryptedEmpInfo = RsaUtils.encrypt(empInfoData.getBytes(), keys);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The bytes are decoded back as UTF-8, then URL-encoded so the ciphertext can
                    // be placed in a query string. If encryption failed, this encodes the empty
                    // string and the method returns "".
                    empInfo = new String(encryptedEmpInfo.getBytes(), StandardCharsets.UTF_8);
                    empInfo = URLEncoder.encode(empInfo, "UTF-8");
                } catch (Exception e) {
                    Log.e("EncodeHashId", "toURLEncoded error:" + e);
                }
            }
        }

        // Returns "" in every failure or missing-data case, so callers still build the page URL,
        // just with an empty parameter.
        return empInfo;
    }

    /**
     * Asks PhrRequestService to fetch member, health, sharing, config, device and calendar data.
     * The results are not handled here, and the method is called on every onResume.
     */
    private void sendAnalytics() {

        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        // Nothing is sent unless both the AP token and the access token are non-null and
        // non-empty. The last two requests use only apToken.
        if (apToken != null && apToken.length() > 0 &&
                accessToken != null && accessToken.length() > 0) {

            // 詳細個人資料
            PhrRequestService.getInstance().getMembersInfo(apToken, accessToken);
            // 近期健康檢查報告
            PhrRequestService.getInstance().getLastHealthResult(apToken, accessToken);
            // 近期身心狀況調查結果
            PhrRequestService.getInstance().getLastBriefSymptomRatingScaleResult(apToken, accessToken);
            // 陪伴家人狀態資訊
            PhrRequestService.getInstance().getBlankStringStub(apToken, accessToken);
            // 已授權給家人資料
            PhrRequestService.getInstance().selectAccountsPhrInfoByFamily(apToken, accessToken);
            // 更多 > App介紹XML檔
            PhrRequestService.getInstance().getAppIntroXml(apToken, accessToken);
            // 哈密積點資訊
            PhrRequestService.getInstance().getHamiPoint(apToken, accessToken);
            // 更多 > 健康功能 XML檔
            PhrRequestService.getInstance().getHospitalConfig(apToken, accessToken);
            // 取得指定user的最新量測結果
            PhrRequestService.getInstance().getBtDeviceLatestData(apToken);
            // 取得服務單位
            PhrRequestService.getInstance().getInstitutionServiceList(apToken);
            // 健康功能API.請求健康行事曆
            PhrRequestService.getInstance().getSelectLandseedUserHealthcalendar(apToken, accessToken, null, null);
            // 健康功能API.請求用戶健康目標
            PhrRequestService.getInstance().getSelectLandseedUserHealthproduct(apToken, accessToken, "", "");
        }
    }

    /**
     * Handles two kinds of returned results: the 1001 request code, which triggers a step sync,
     * and a zxing scan result, whose contents are bound to the user on the server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Parsing runs first, because the result is needed to tell a scan result from anything
        // else.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // Request code 1001 is checked before the scan result. RESULT_OK there spins the icon and
        // starts a step sync, and any other result code is ignored.
        if (requestCode == 1001) {

            if (resultCode == Activity.RESULT_OK) {
                startSyncRotation();
                StepSyncManager.getInstance().syncSteps(true, false);
            }
        } else if (result == null) {
            // When the result is not from the scanner and not code 1001, it is passed on to the
            // base class.
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // A null content means the scan produced nothing, so only a debug line is logged.
            String contents = result.getContents();

            if (contents == null) {
                Log.d(TAG5, "Contents == null");
            } else {
                Log.d(TAG5, "Contents == " + contents);

                // The scanned text is sent to bindQrCodeByUser only when both tokens are
                // non-empty; otherwise it is only logged.
                String apToken = PhrDataStore.getInstance().getApToken();
                String accessToken = PhrDataStore.getInstance().getAccessToken();
                if (apToken != null && apToken.length() > 0 &&
                        accessToken != null && accessToken.length() > 0) {
                    PhrRequestService.getInstance().bindQrCodeByUser(apToken, accessToken, contents);
                }
            }
        }
    }

    /**
     * Spins syncIcon on the UI thread. It is safe to call from any thread and does nothing once
     * the fragment is detached.
     */
    private void startSyncRotation(){
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable()
            {
            @Override
                    public void run() {
                        // The icon turns from 0 to -720 degrees, which is two counter-clockwise
                        // turns, about its own center.
                        RotateAnimation rotate = new RotateAnimation(
                                0, -360*2,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f
                        );
                        // The two turns take 1500 ms, so the spin runs for a set time and is not
                        // tied to when the sync finishes.
                        rotate.setDuration(1500);
                        syncIcon.startAnimation(rotate);
                    }
            });
        }
    }

    /**
     * Dispatches row clicks. Most rows log an analytics event and push a new page through
     * MainActivity.addFullContentFragment.
     */
    @Override
    public void onClick(View v) {
        // The launch time is updated on every click, including ids with no case below.
        HBApplication.lastLaunchTime = System.currentTimeMillis();
        switch (v.getId()) {
            // 個人檔案
            case R.id.layout_profile:
                HBApplication.getInstance().logEvent("more_profile");
                Fragment personInfoFragment = new PersonalInfoFragment();
                ((MainActivity) getActivity()).addFullContentFragment(personInfoFragment);
                break;

            // 帳號管理
            case R.id.layout_account:
                HBApplication.getInstance().logEvent("more_account");
                ManagePasswordFragment accountFragment = new ManagePasswordFragment();
                ((MainActivity) getActivity()).addFullContentFragment(accountFragment);
                break;

            // 個人健養管理
            case R.id.layout_health_management:
                HBApplication.getInstance().logEvent("more_health_management");
                HealthTimelineFragment healthManageFragment = new HealthTimelineFragment();
                ((MainActivity) getActivity()).addFullContentFragment(healthManageFragment);
                break;

            // 健康數據分析
            case R.id.layout_health_analysis:
                HBApplication.getInstance().logEvent("more_health_analysis");
                HealthAnalysisFragment healthAnalysisFragment = new HealthAnalysisFragment();
                ((MainActivity) getActivity()).addFullContentFragment(healthAnalysisFragment);
                break;

            // 院所專區
            case R.id.layout_institueArea:
                HBApplication.getInstance().logEvent("more_institute_area");
                InstituteAreaFragment institueAreaFragment = new InstituteAreaFragment();
                ((MainActivity) getActivity()).addFullContentFragment(institueAreaFragment);
                break;

            // 企業專區
            case R.id.layout_enterprise_zone:
                HBApplication.getInstance().logEvent("more_enterprise_zone");
                // The encrypted member info is built when the row is clicked, so the timestamp
                // inside it is current.
                String empInfo = buildEncryptedEmpInfo();
                // The encrypted info goes in the EmpInfo query value. If it is empty, the page
                // still opens with an empty parameter.
                String url = "https://ehs.example/Portal/Login/ByPassTest?EmpInfo=" + empInfo;
                Bundle bundle = new Bundle();
                bundle.putString("serviceName", getString(R.string.enterprise_zone));
                bundle.putString("url", url);
                // WebViewFragment reads serviceName and url from its arguments, so the bundle must
                // be set before the fragment is added.
                Fragment enterpriseZoneFragment = new WebViewFragment();
                enterpriseZoneFragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFullContentFragment(enterpriseZoneFragment);
                break;

            // 授權給家人
            case R.id.layout_share_health_record:
                HBApplication.getInstance().logEvent("more_share_health_record");
                RecordSharingFragment accounteFragment = new RecordSharingFragment();
                ((MainActivity) getActivity()).addFullContentFragment(accounteFragment);
                break;

            // 授權給院所
            case R.id.layout_share_institute:
                HBApplication.getInstance().logEvent("more_share_institute");
                AuthorizedHospitalFragment healthMgrFragment = new AuthorizedHospitalFragment();
                ((MainActivity) getActivity()).addFullContentFragment(healthMgrFragment);
                break;

            // 健康追蹤裝置設定
            case R.id.layout_bt_device:
                HBApplication.getInstance().logEvent("more_bt_device");
                BTDeviceFragment btFragment = new BTDeviceFragment();
                ((MainActivity) getActivity()).addFullContentFragment(btFragment);
                break;

            // 同步資料
            case R.id.layout_sync_data:
                // Asks for confirmation before syncing. Only the confirm button spins the icon and
                // calls syncSteps with the same arguments as the 1001 result path.
                HBApplication.getInstance().logEvent("more_sync_data");
                final PHRDialogFragment syncDialog = PHRDialogFragment.newInstance(2, R.style.CommonDialogStyle,
                        PHRDialogFragment.BUTTON_MODE.TWO);
                syncDialog.setTitle("");
                syncDialog.setMessage(getString(R.string.sync_data_hint));
                syncDialog.setLastTwoButtons(getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                syncDialog.dismiss();
                            }
                        },
                        getString(R.string.ensure),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                syncDialog.dismiss();
                                startSyncRotation();
                                StepSyncManager.getInstance().syncSteps(true, false);
                            }
                        });

                // The dialog cannot be cancelled, so it closes only through one of its two
                // buttons.
                syncDialog.setCancelable(false);
                syncDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                // The dialog is shown on the child fragment manager, so it belongs to this
                // fragment.
                syncDialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                break;

            // 哈密積點
            case R.id.layout_hami_point:
                HBApplication.getInstance().logEvent("more_hami_point");
                HamiPointFragment hamiFragment = new HamiPointFragment();
                ((MainActivity) getActivity()).addFullContentFragment(hamiFragment);
                break;

            // 常見問題
            case R.id.layout_question:
                HBApplication.getInstance().logEvent("more_question");
                QuestionFragment questionFragment = new QuestionFragment();
                ((MainActivity) getActivity()).addFullContentFragment(questionFragment);
                break;

            // 系統資訊
            case R.id.layout_more_info:
                HBApplication.getInstance().logEvent("more_info");
                MoreInfoFragment moreFragment = new MoreInfoFragment();
                ((MainActivity) getActivity()).addFullContentFragment(moreFragment);
                break;
            // QRCode
            case R.id.layout_qr_code:

                HBApplication.getInstance().logEvent("more_qrcode");

                // Starts the zxing scan from this fragment so the result comes back to this
                // fragment's onActivityResult.
                IntentIntegrator
                        .forSupportFragment(AboutFragment.this)
                        .initiateScan();

                break;
            // 登出
            case R.id.layout_logout:
                HBApplication.getInstance().logEvent("more_logout");
                // Logout confirmation. The message adds the current user id to the hint text.
                final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.CommonDialogStyle,
                        PHRDialogFragment.BUTTON_MODE.TWO);
                dialog.setTitle(getString(R.string.txt_logout));
                dialog.setMessage(getString(R.string.txt_logout_hint) + PhrDataStore.getInstance().getUserId());
                dialog.setLastTwoButtons(getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        },
                        getString(R.string.ensure),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                // The tokens are read and the logout request is sent before the
                                // stores are cleared below, because clearing first would lose the
                                // tokens.
                                String apToken = PhrDataStore.getInstance().getApToken();
                                String accessToken = PhrDataStore.getInstance().getAccessToken();
                                PhrRequestService.getInstance().userLogoutApp(apToken, accessToken);
                                // The FCM token row is read before clearAllPreferences runs, and
                                // the push-delete request is sent only for a non-empty token.
                                DataRow dataRow = PhrDataStore.getInstance().getPreference("FCMToken");
                                if (dataRow != null) {
                                    String token = dataRow.data1;
                                    if (token != null && token.length() > 0) {
                                        PhrRequestService.getInstance().requestTokenThenPushDelete(dataRow.data1);
                                    }
                                }

                                // Local state is cleared in this order: manager preferences first,
                                // then keeplogin is saved as false, then all tables and
                                // preferences are cleared, then the application refreshes its user
                                // id.
                                PreferenceManager.getInstance().clearPreferences();
                                PhrDataStore.getInstance().savePreference("keeplogin", "false");
                                PhrDataStore.getInstance().clearAllTables();
                                PhrDataStore.getInstance().clearAllPreferences();
                                HBApplication.getInstance().updateUserId();

                                // The intent is built with getActivity() before finish(), because
                                // the activity is still needed as the intent's context.
                                Intent intent = new Intent(getActivity(), SplashActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is needed because the splash screen is
                                // started from the application context, not from an activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().finish();
                                HBApplication.getInstance().startActivity(intent);
                            }
                        });

                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                break;
        }
    }

    /**
     * Sets or clears this fragment as the click listener on every bound row. Passing null on
     * teardown keeps the views from holding a reference back to the fragment.
     */
    private void setClickListeners(boolean enable) {
        profileLayout.setOnClickListener(enable ? this : null);
        accountLayout.setOnClickListener(enable ? this : null);

        healthManagementLayout.setOnClickListener(enable ? this : null);
        healthAnalysisLayout.setOnClickListener(enable ? this : null);
        institueAreaLayout.setOnClickListener(enable ? this : null);
        enterpriseZoneLayout.setOnClickListener(enable ? this : null);

        shareHealthRecordLayout.setOnClickListener(enable ? this : null);
        shareInstituteLayout.setOnClickListener(enable ? this : null);

        syncDataLayout.setOnClickListener(enable ? this : null);
        dataLayout.setOnClickListener(enable ? this : null);
        hamiPointLayout.setOnClickListener(enable ? this : null);
        btDeviceLayout.setOnClickListener(enable ? this : null);

        questionLayout.setOnClickListener(enable ? this : null);
        moreInfoLayout.setOnClickListener(enable ? this : null);
        logoutLayout.setOnClickListener(enable ? this : null);

        qrCodeLayout.setOnClickListener(enable ? this : null);
    }

    /**
     * Sets up the view in order: bind views, adjust rows for devices without a camera, show the
     * sync time, attach listeners, show the header notification, then log the page view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first, because each later step reads the view fields.
        bindViews();

        // Without a camera, the QR row is hidden and hamiPointLayout gets the our_round background
        // instead.
        if (!AppUtils.hasCamera()) {
            hamiPointLayout.setBackgroundResource(R.drawable.our_round);
            qrCodeLayout.setVisibility(View.GONE);
        }

        btDeviceLayout.setVisibility(View.VISIBLE);

        // The sync label is filled here as well as in onResume, so it is correct as soon as the
        // view appears.
        showLastSyncTime();
        setClickListeners(true);
        updateHeaderFragment(true);

        HBApplication.getInstance().logEvent("more_page");
    }

    /**
     * Undoes onViewCreated by removing the listeners and hiding the header notification, before
     * the base class tears down the view.
     */
    @Override
    public void onDestroyView() {
        setClickListeners(false);
        updateHeaderFragment(false);
        super.onDestroyView();
    }

    /**
     * Opens a page in response to a push-related CountedText event, chosen by its count. Counts
     * with no case are ignored.
     */
    @Subscribe
    public void onNotifySpecifyPageOpenByPushEvent(CountedText event){
        // Counts 26 to 28 open the enterprise web page, count 11 opens HamiPointFragment, and
        // count 6 opens RecordSharingFragment.
        switch (event.getCount()){
            case 26:
            case 27:
            case 28:
                String empInfo = this.buildEncryptedEmpInfo();

                // Each count maps to a questionnaire key; for example, 27 gives
                // ehs_questionnaire_2. The default key is only a starting value and is always
                // replaced, since only 26, 27 and 28 reach this switch.
                int type = event.getCount();
                String key = "ehs_questionnaire_1";
                switch (type){
                    case 26:
                        key = "ehs_questionnaire_1";
                        break;
                    case 27:
                        key = "ehs_questionnaire_2";
                        break;
                    case 28:
                        key = "ehs_questionnaire_3";
                        break;
                }

                // Unlike the row click, this URL also carries the questionnaire key as
                // clickaction.
                String url = String.format("https://ehs.example/Portal/Login/ByPassTest?EmpInfo=%s&clickaction=%s", empInfo, key);
                Bundle bundle = new Bundle();
                bundle.putString("serviceName", getString(R.string.enterprise_zone));
                bundle.putString("url", url);
                Fragment enterpriseZoneFragment = new WebViewFragment();
                enterpriseZoneFragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFullContentFragment(enterpriseZoneFragment);
                break;
            case 11:
                HamiPointFragment hamiFragment = new HamiPointFragment();
                ((MainActivity) getActivity()).addFullContentFragment(hamiFragment);
                break;
            case 6:
                RecordSharingFragment recordFragment = new RecordSharingFragment();
                ((MainActivity) getActivity()).addFullContentFragment(recordFragment);
                break;
        }

    }

    /**
     * Refreshes the last-sync label after a sync finishes. A failed sync leaves the label
     * unchanged.
     */
    @Subscribe
    public void onNotifySyncGoogleFitFinishedEvent(GoogleFitSyncEvent event) {

        if(!event.isSuccess()){
            return;
        }

        // The event may arrive on a background thread, so the label update is posted to the UI
        // thread, and only while the fragment is attached.
        if(this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable()
            {
            @Override
                    public void run() {
                        showLastSyncTime();
            }
            });
        }
    }

    /**
     * Each time the fragment resumes, it re-sends the data requests, refreshes the sync label, and
     * may show the sharing tips.
     */
    @Override
    public void onResume() {
        super.onResume();
        sendAnalytics();
        showLastSyncTime();

        // The SHARE tips dialog is shown only while PreferenceManager reports that it has not been
        // shown yet.
        if (!PreferenceManager.getInstance().isTipsShown(PreferenceManager.TIPS_MODE.SHARE)) {
            final TipsFragment fragment = TipsFragment.newInstance(2, PreferenceManager.TIPS_MODE.SHARE);
            fragment.show(getChildFragmentManager(), TipsFragment.class.getSimpleName());
        }
    }
}
