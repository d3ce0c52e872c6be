/*
 * Builds a menu tab whose rows open full-content pages, start a QR scan or ask to confirm logout.
 * Each resume issues a batch of data requests when both tokens are set, and shows the share tip
 * when PreferenceManager does not report it as shown. Two event-bus subscribers react to finished
 * queue jobs and to counted push events. Logout completion dismisses the progress dialog and
 * restarts at the splash activity. Push counts 26–28 open a web page. That page, and the
 * enterprise row, get an encrypted employee parameter from buildEmpInfoParam.
 */
package com.galvonex.app.phr.fragment.more;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import org.greenrobot.eventbus.Subscribe;
import app.event.CountedText;
import app.event.QueueFinishedEvent;
import app.health.RsaUtils;
import app.model.DataRow;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.activity.SplashActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.app.phr.fragment.TipsFragment;
import com.galvonex.app.phr.fragment.about.MoreInfoFragment;
import com.galvonex.app.phr.fragment.about.QuestionFragment;
import com.galvonex.app.phr.fragment.about.instituteArea.instituteService.WebViewFragment;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Date;

public class MoreFragment extends PHRBaseFragment implements PHRTab.TabProvider, View.OnClickListener {

    private static final String TAG = MoreFragment.class.getSimpleName();
    /**
     * Tab returned by provideTab for the tab host.
     */
    private static final PHRTab DEFAULT_TAB = PHRTab.MINE;

    private ConstraintLayout settingLayout;
    private ConstraintLayout enterpriseLayout;
    private ConstraintLayout questionLayout;
    private ConstraintLayout infoLayout;
    private ConstraintLayout qrcodeLayout;
    private ConstraintLayout logoutLayout;

    /**
     * Holds the most recently created progress dialog. Both presence checks and dismissal find the
     * dialog by the tag TAG + "processing" instead of through this field.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * getLayoutId picks one of two layouts, so both must contain all six row ids. A missing id
     * makes setOnClickListener throw.
     */
    private void initViews() {

        settingLayout = (ConstraintLayout) rootView.findViewById(R.id.settingLayout);
        enterpriseLayout = (ConstraintLayout) rootView.findViewById(R.id.enterpriseLayout);
        questionLayout = (ConstraintLayout) rootView.findViewById(R.id.questionLayout);
        infoLayout = (ConstraintLayout) rootView.findViewById(R.id.infoLayout);
        qrcodeLayout = (ConstraintLayout) rootView.findViewById(R.id.qrcodeLayout);
        logoutLayout = (ConstraintLayout) rootView.findViewById(R.id.logoutLayout);

        settingLayout.setOnClickListener(this);
        enterpriseLayout.setOnClickListener(this);
        questionLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
    }

    /**
     * Reads data3 as EmpId and data4 as DeptId from the stored member row. Returns "" when the row
     * is missing or either value is empty. Otherwise the plain text is "EmpId,DeptId,<current
     * millis>", which RsaUtils encrypts with a fixed public key before the result is URL-encoded.
     * Because of the timestamp, each call encrypts different text.
     */
    private String buildEmpInfoParam() {

        String EmpId= "";
        String DeptId= "";

        DataRow row = PhrDataStore.getInstance().getMemberInfo();
        if (row != null) {

            if (row.data3 != null && row.data3.length() > 0) {
                EmpId = row.data3;
            }
            if (row.data4 != null && row.data4.length() > 0) {
                DeptId = row.data4;
            }
        }

        // Example: data3 set but data4 null gives "", and callers still build their URL with an
        // empty EmpInfo value.
        if (EmpId.equals("") || DeptId.equals("")) {
            return "";
        }

//        明碼: EmpId + ',' + DeptId + ',' + ST
        long mStartTime = new Date().getTime();
        String ST = String.valueOf(mStartTime);
        String PlantText = EmpId + "," + DeptId + "," + ST;
        //Encrypt
        String CipherText = "";
        try {
            // Base64 key text parsed by RsaUtils.parsePublicKey. If parsing or encryption throws,
            // CipherText stays "", and the method then returns "".
            String mPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCemudRWwc/zgYPDAVLJMNjVVXira7pd2LegFOEKZKSnH2rH/ZKFrE0rssFArrCAVfbFOBVolIMgR3mU+I1CeeIGu6r19Mgq1FQFQjKJgKsMiyW/u1W+FNuVLQmqFew/T6muqfSub6gSog6nuanQvHTSxfCMnJOgib4loY5XSDrgQIDAQAB";
            PublicKey mPubKey = RsaUtils.parsePublicKey(mPublicKey);
            CipherText = RsaUtils.encrypt(PlantText.getBytes(), mPubKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //URL Encode
        String EncriptUserKey = "";
        try {
            // URLEncoder escapes characters such as '+', '/' and '=' so the cipher text can sit in
            // a query string. A failure is logged and leaves "".
            EncriptUserKey = new String(CipherText.getBytes(), StandardCharsets.UTF_8);
            EncriptUserKey = URLEncoder.encode(EncriptUserKey, "UTF-8");
        } catch (Exception e) {
            Log.e("EncodeHashId", "toURLEncoded error:" + e);
        }

        return EncriptUserKey;
    }

    /**
     * Does nothing unless both tokens are non-null and non-empty. It then issues each request in
     * turn without waiting for or reading any result here. Two calls take only the AP token. The
     * calendar request gets null for its last two arguments and the product request gets empty
     * strings.
     */
    private void refreshData() {

        String APToken = PhrDataStore.getInstance().getApToken();
        String AccessToken = PhrDataStore.getInstance().getAccessToken();
        if (APToken != null && APToken.length() > 0
                && AccessToken != null && AccessToken.length() > 0) {
            PhrRequestService.getInstance().getMembersInfo(APToken, AccessToken);
            PhrRequestService.getInstance().getLastHealthResult(APToken, AccessToken);
            PhrRequestService.getInstance().getLastBriefSymptomRatingScaleResult(APToken, AccessToken);
            PhrRequestService.getInstance().getBlankStringStub(APToken, AccessToken);
            PhrRequestService.getInstance().selectAccountsPhrInfoByFamily(APToken, AccessToken);
            PhrRequestService.getInstance().getAppIntroXml(APToken, AccessToken);
            PhrRequestService.getInstance().getHamiPoint(APToken, AccessToken);
            PhrRequestService.getInstance().getHospitalConfig(APToken, AccessToken);
            PhrRequestService.getInstance().getBtDeviceLatestData(APToken);
            PhrRequestService.getInstance().getInstitutionServiceList(APToken);
            PhrRequestService.getInstance().getSelectLandseedUserHealthcalendar(APToken, AccessToken, null, null);
            PhrRequestService.getInstance().getSelectLandseedUserHealthproduct(APToken, AccessToken, "", "");
        }
    }

    /**
     * Tablets get R.layout.fragment_more and other devices get R.layout.activity_more.
     */
    @Override
    public int getLayoutId() {
        boolean isTablet = AppUtils.isTablet();
        return isTablet ? R.layout.fragment_more : R.layout.activity_more;
    }

    /**
     * Returns early when a fragment with the processing tag is already in the child fragment
     * manager, so repeated calls do not stack dialogs. Otherwise it builds the dialog on the UI
     * thread with a message and text colour, and passes 1000 * 30L = 30 000 ms to showWithDelay.
     */
    private void showProgressDialog() {

        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment progress = fragmentManager.findFragmentByTag(TAG + "processing");
        if (progress != null) return;

        runWhenActivityReady(new ActivityCallback() {
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            progressDialog = new ProgressDialogFragment();
                            Bundle config = new Bundle();
                            config.putString("message", getString(R.string.processing));
                            config.putInt("color", getResources().getColor(R.color.processing_text));
                            progressDialog.setArguments(config);
                            progressDialog.showWithDelay(getChildFragmentManager(), TAG + "processing", 1000 * 30L);
                        } catch (Exception e) {
                            Log.e(TAG, "run: ", e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Finds the dialog by tag rather than through progressDialog. If it is not a DialogFragment or
     * is absent, nothing happens. If getDialog() returns null, because the dialog was not created
     * yet, the exception is caught and logged.
     */
    private void dismissProgressDialog() {

        runWhenActivityReady(new ActivityCallback() {
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            FragmentManager fragmentManager = getChildFragmentManager();
                            Fragment progress = fragmentManager.findFragmentByTag(TAG + "processing");
                            if (progress != null && progress instanceof DialogFragment) {
                                DialogFragment dialogFragment = ((DialogFragment) progress);
                                dialogFragment.getDialog().dismiss();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "run: ", e);
                        }
                    }
                });
            }
        });
    }

    @Override
    public PHRTab provideTab() {
        return DEFAULT_TAB;
    }

    /**
     * IntentIntegrator.parseActivityResult returns null for results that are not its scan, and
     * those go to super. Null contents, such as after a cancelled scan, are only logged. Scanned
     * text is sent to bindQrCodeByUser only when both tokens are non-empty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if(result != null) {

            String Contents = result.getContents();

            if (Contents == null) {
                Log.d(TAG, "Contents == null");
            } else {
                Log.d(TAG, "Contents == "+Contents);
                String APToken = PhrDataStore.getInstance().getApToken();
                String AccessToken = PhrDataStore.getInstance().getAccessToken();
                if (APToken != null && APToken.length() > 0
                        && AccessToken != null && AccessToken.length() > 0) {
                    PhrRequestService.getInstance().bindQrCodeByUser(APToken, AccessToken, Contents);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Every click first stores the current time in HBApplication.startTime. The page-opening cases
     * cast the activity to MainActivity, so this fragment must be hosted by MainActivity.
     */
    @Override
    public void onClick(final View v) {

        runWhenActivityReady(new ActivityCallback() {
            public void onActivityReady(FragmentActivity activity) {

                HBApplication.startTime = System.currentTimeMillis();

                switch (v.getId()) {

                    case R.id.settingLayout:
                        final MySettingFragment mySettingFragment = new MySettingFragment();
                        ((MainActivity) activity).addFullContentFragment(mySettingFragment);
                        break;

                    case R.id.enterpriseLayout:
                        HBApplication.getInstance().logEvent("more_enterprise_zone");
                        // EmpInfo is already URL-encoded, or "", and is appended to the query as
                        // it is.
                        String EmpInfo = buildEmpInfoParam();
                        Bundle bundle = new Bundle();
                        bundle.putString("serviceName", getString(R.string.more_enterprise));
                        bundle.putString("url", "https://health.portal.example/Portal/Login/ByPassTest?EmpInfo=" + EmpInfo);
                        final Fragment enterpriseFragment = new WebViewFragment();
                        enterpriseFragment.setArguments(bundle);
                        ((MainActivity) activity).addFullContentFragment(enterpriseFragment);
                        break;

                    case R.id.questionLayout:
                        HBApplication.getInstance().logEvent("more_question");
                        final QuestionFragment questionFragment = new QuestionFragment();
                        ((MainActivity) activity).addFullContentFragment(questionFragment);
                        break;

                    case R.id.infoLayout:
                        HBApplication.getInstance().logEvent("more_info");
                        final MoreInfoFragment moreInfoFragment = new MoreInfoFragment();
                        ((MainActivity) activity).addFullContentFragment(moreInfoFragment);
                        break;

                    case R.id.qrcodeLayout:
                        HBApplication.getInstance().logEvent("more_qrcode");
                        // forSupportFragment routes the scan result back to this fragment's
                        // onActivityResult instead of the activity's.
                        IntentIntegrator qrcodeIntegrator = IntentIntegrator.forSupportFragment(MoreFragment.this);
                        qrcodeIntegrator.initiateScan();
                        break;

                    case R.id.logoutLayout:
                        HBApplication.getInstance().logEvent("more_logout");
                        // The back button only dismisses. The logout button dismisses, shows the
                        // progress dialog and sends userLogoutApp; onQueueFinished handles the
                        // outcome.
                        PHRDialogFragment fragment = PHRDialogFragment.newInstance(
                            2,
                            R.style.PHRDialogStyle,
                            PHRDialogFragment.BUTTON_MODE.TWO);
                        fragment.setTitle(getString(R.string.leave_app));
                        fragment.setMessage(getString(R.string.confirm_logout_reason));
                        fragment.setLastTwoButtons(getString(R.string.back),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fragment.dismiss();
                                }
                            },
                            getString(R.string.logout),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fragment.dismiss();
                                    showProgressDialog();
                                    String APToken = PhrDataStore.getInstance().getApToken();
                                    String AccessToken = PhrDataStore.getInstance().getAccessToken();
                                    PhrRequestService.getInstance().userLogoutApp(APToken, AccessToken);
                                }
                            });
                        // Not cancelable, so only the two buttons close it; the dismiss listener
                        // does nothing.
                        fragment.setCancelable(false);
                        fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                }
                        });
                        fragment.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                        break;
                }
            }
        });
    }

    /**
     * Acts only on counts 26, 27 and 28, mapping them to ehs_questionnaire_1, _2 and _3; other
     * counts are ignored. Example: count 27 opens
     * …ByPassTest?EmpInfo=<encoded>&clickaction=ehs_questionnaire_2 in a WebViewFragment.
     */
    @Subscribe
    public void onNotifySpecifyPageOpenByPushEvent(final CountedText event) {

        runWhenActivityReady(new ActivityCallback() {
            public void onActivityReady(FragmentActivity activity) {

                switch( event.getCount() ){

                    case 26:
                    case 27:
                    case 28:
                        String EmpInfo = buildEmpInfoParam();
                        String ClickActions = "";
                        switch( event.getCount() ){
                            case 26:
                                ClickActions = "ehs_questionnaire_1";
                                break;
                            case 27:
                                ClickActions = "ehs_questionnaire_2";
                                break;
                            case 28:
                                ClickActions = "ehs_questionnaire_3";
                                break;
                            default:
                                break;
                        }
                        // The array is passed as String.format's varargs, filling the two %s in
                        // order.
                        Object[] params = new Object[]{
                            EmpInfo,
                            ClickActions
                        };
                        Bundle bundle = new Bundle();
                        bundle.putString("serviceName", getString(R.string.more_enterprise));
                        bundle.putString("url", String.format("https://health.portal.example/Portal/Login/ByPassTest?EmpInfo=%s&clickaction=%s", params));
                        final Fragment enterpriseFragment = new WebViewFragment();
                        enterpriseFragment.setArguments(bundle);
                        ((MainActivity) activity).addFullContentFragment(enterpriseFragment);
                        break;
                }
            }
        });
    }

    /**
     * Reacts only to the USER_LOGOUT_APP queue type. On both success and failure it first
     * dismisses the progress dialog. On success it finishes the activity and starts SplashActivity
     * from the application context. On failure it shows an error toast on the UI thread.
     */
    @Subscribe
    public void onQueueFinished(final QueueFinishedEvent event) {

        if (QueueType.USER_LOGOUT_APP == event.queueType) {

            runWhenActivityReady(new ActivityCallback() {
                public void onActivityReady(FragmentActivity activity) {

                    if (event.success) {

                        dismissProgressDialog();

                        Intent intent = new Intent(getActivity(), SplashActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required because the start goes through the
                        // application context rather than an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.finish();

                        BaseApplication.getAppContext().startActivity(intent);
                    } else {
                        dismissProgressDialog();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.dialog_api_error_message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Requests are sent again on every resume, not only the first. The tip is shown each time
     * PreferenceManager does not report it as shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();

        // Prompt share tip
        if (!PreferenceManager.getInstance().isTipsShown(PreferenceManager.TIPS_MODE.SHARE)) {
            TipsFragment.newInstance(2, PreferenceManager.TIPS_MODE.SHARE).show(getChildFragmentManager(), TipsFragment.class.getSimpleName());
        }
    }

    /**
     * Rows get their listeners before the page-view event is logged.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        // log
        HBApplication.getInstance().logEvent("more_page");
    }
}
