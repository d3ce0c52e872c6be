/*
 * Runs a two-pane menu screen: a column of menu rows on one side and a content frame on the other.
 * Tapping a row empties the child back stack, highlights that row through updateMenuSelection and
 * swaps the page in the main frame through replaceContentFragment. addContentFragment stacks
 * overlay pages on the back stack in a second frame, and MyOnBackStackChangedListener posts a
 * BluetoothFragmentEvent when that stack empties over the device page. onResume re-requests the
 * member's data, onActivityResult binds scanned codes, and push events received through EventBus
 * open pages by a numeric count. bindViews must run before any method that touches the row fields,
 * since they stay null until then.
 */
package com.galvonex.app.phr.fragment.about;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.health.RsaUtils;
import app.event.BluetoothFragmentEvent;
import app.event.CountedText;
import app.model.DataRow;
import app.util.AppUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.login.otp.OtpLoginActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.about.device.BTDeviceFragment;
import com.galvonex.app.phr.fragment.about.healthAnalysis.HealthAnalysisFragment;
import com.galvonex.app.phr.fragment.about.healthTimeline.HealthTimelineFragment;
import com.galvonex.app.phr.fragment.about.instituteArea.InstituteAreaFragment;
import com.galvonex.app.phr.fragment.about.instituteArea.instituteService.WebViewFragment;
import com.galvonex.app.phr.fragment.about.recordSharing.RecordSharingFragment;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

public class AboutPadFragment extends PHRBaseFragment implements PHRTab.TabProvider, View.OnClickListener {

    /**
     * One value per menu row that updateMenuSelection can highlight. The logout row has no value
     * here and so is never shown as selected.
     */
    public enum MORE_ITEMS {
        PERSONAL,
        PASSWORD,
        HEALTHTIMELINE,
        HEALTHANALYSIS,
        INSTITUTE,
        ENTERPRISE,
        RECORDSHARE,
        AUHORIZATION,
        SYNCDATA,
        HEALTHBANK,
        QRCODESCANNER,
        HAMIPOINT,
        QUESTION,
        MOREINFO,
        BTDEVICE
    }

    private static final String TAG6 = "AboutPadFragment";

    /**
     * Returned unchanged by provideTab, so this screen always reports the same tab.
     */
    private static final PHRTab defaultTab = PHRTab.MINE;

    /**
     * Row views found in bindViews and used by updateMenuSelection and setItemClickListeners. All
     * of them are null until onViewCreated has run bindViews.
     */
    private ConstraintLayout profileItem, passwordItem, healthTimelineItem, healthAnalysisItem,
            instituteItem, enterpriseItem, recordShareItem, authorizationItem, syncDataItem,
            healthBankItem, qrCodeScannerItem, hamiPointItem, questionItem, moreInfoItem,
            logoutItem, btDeviceItem;

    /**
     * Kept in a field so that onDestroyView removes the same instance that onViewCreated
     * registered.
     */
    private MyOnBackStackChangedListener backStackListener;
    /**
     * The logout confirmation dialog, non-null only while it is showing. Both of its buttons, its
     * dismiss listener and onDestroyView set it back to null.
     */
    PHRDialogFragment dialogFragment;

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry, removing all overlays stacked by
     * addContentFragment before a new menu page is shown. The pop is queued, not run at once; the
     * executePendingTransactions in replaceContentFragment runs it first, in order, ahead of the
     * replace.
     */
    private void clearChildBackStack() {
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Must run after rootView has been inflated; every other method that uses the row fields
     * depends on this lookup.
     */
    private void bindViews() {
        profileItem = rootView.findViewById(R.id.about_profile_item);
        passwordItem = rootView.findViewById(R.id.about_password_item);
        healthTimelineItem = rootView.findViewById(R.id.about_health_timeline_item);
        healthAnalysisItem = rootView.findViewById(R.id.about_health_analysis_item);
        instituteItem = rootView.findViewById(R.id.about_institute_item);
        enterpriseItem = rootView.findViewById(R.id.about_enterprise_item);
        recordShareItem = rootView.findViewById(R.id.about_record_share_item);
        authorizationItem = rootView.findViewById(R.id.about_authorization_item);
        syncDataItem = rootView.findViewById(R.id.about_sync_data_item);
        healthBankItem = rootView.findViewById(R.id.about_health_bank_item);
        qrCodeScannerItem = rootView.findViewById(R.id.about_qr_code_scanner_item);
        hamiPointItem = rootView.findViewById(R.id.about_hami_point_item);
        questionItem = rootView.findViewById(R.id.about_question_item);
        moreInfoItem = rootView.findViewById(R.id.about_more_info_item);
        logoutItem = rootView.findViewById(R.id.about_logout_item);
        btDeviceItem = rootView.findViewById(R.id.about_bt_device_item);
    }

    /**
     * Builds the text "empId,extTId,millis" from the stored member row, RSA-encrypts it with the
     * embedded public key via RsaUtils, then URL-encodes the result for use as a query value. For
     * data3 "A12" and data4 "B7" the plaintext is "A12,B7," followed by the current time in
     * milliseconds. It returns an empty string when the row is missing or either field is null or
     * empty.
     */
    private String getEncryptedEmpInfo() {
        DataRow row = PhrDataStore.getInstance().getMemberInfo();

        String empId = "";
        String extTId = "";
        // A null row leaves both ids empty, so the check below returns at once.
        if (row != null) {
            empId = (row.data3 != null && row.data3.length() > 0) ? row.data3 : "";
            extTId = (row.data4 != null && row.data4.length() > 0) ? row.data4 : "";
        }

        if (empId.equals("") || extTId.equals("")) {
            return "";
        }

        // The current time makes the plaintext differ on each call, even for the same member.
        String target = empId + "," + extTId + "," + new Date().getTime();
        String encryptedStr = "";
        // If parsing the key or encrypting throws, the trace is printed and encryptedStr stays
        // empty, so the method returns an empty string rather than failing.
        try {
            String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCemudRWwc/zgYPDAVLJMNjVVXira7pd2LegFOEKZKSnH2rH/ZKFrE0rssFArrCAVfbFOBVolIMgR3mU+I1CeeIGu6r19Mgq1FQFQjKJgKsMiyW/u1W+FNuVLQmqFew/T6muqfSub6gSog6nuanQvHTSxfCMnJOgib4loY5XSDrgQIDAQAB";
            PublicKey publicKey = RsaUtils.parsePublicKey(key);
            encryptedStr = RsaUtils.encrypt(target.getBytes(), publicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String rtnValue = "";
        try {
            rtnValue = new String(encryptedStr.getBytes(), StandardCharsets.UTF_8);
            // Encoding lets the encrypted text sit as one query value in the URL that the callers
            // build with String.format.
            rtnValue = URLEncoder.encode(rtnValue, "UTF-8");
        } catch (Exception e) {
            Log.e("EncodeHashId", "toURLEncoded error:" + e);
        }
        return rtnValue;
    }

    /**
     * Does nothing unless both tokens are non-empty. Otherwise it only starts the member-data
     * requests one after another; it neither waits for nor reads their results here. Since
     * onResume calls it, each return to this screen repeats the whole set. Three of the requests
     * take only the ap token.
     */
    private void refreshUserData() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        if (apToken == null || apToken.length() <= 0 ||
                accessToken == null || accessToken.length() <= 0) {
            return;
        }

        PhrRequestService.getInstance().getMembersInfo(apToken, accessToken);
        PhrRequestService.getInstance().getLastHealthResult(apToken, accessToken);
        PhrRequestService.getInstance().getLastBriefSymptomRatingScaleResult(apToken, accessToken);
        PhrRequestService.getInstance().getBlankStringStub(apToken, accessToken);
        PhrRequestService.getInstance().selectAccountsPhrInfoByFamily(apToken, accessToken);
        PhrRequestService.getInstance().getAppIntroXml(apToken, accessToken);
        PhrRequestService.getInstance().getHamiPoint(apToken, accessToken);
        PhrRequestService.getInstance().getHospitalConfig(apToken, accessToken);
        PhrRequestService.getInstance().getBtDeviceLatestData(apToken);
        PhrRequestService.getInstance().getInstitutionServiceList(apToken);
        PhrRequestService.getInstance().getSelectLandseedUserHealthcalendar(apToken, accessToken, null, null);
        PhrRequestService.getInstance().getSelectLandseedUserHealthproduct(apToken, accessToken, "", "");
    }

    /**
     * Sets selected on exactly the row matching the category and clears it on all others, so at
     * most one row is highlighted. The logout row is left untouched.
     */
    private void updateMenuSelection(MORE_ITEMS category) {
        profileItem.setSelected(category == MORE_ITEMS.PERSONAL);
        passwordItem.setSelected(category == MORE_ITEMS.PASSWORD);
        healthTimelineItem.setSelected(category == MORE_ITEMS.HEALTHTIMELINE);
        healthAnalysisItem.setSelected(category == MORE_ITEMS.HEALTHANALYSIS);
        instituteItem.setSelected(category == MORE_ITEMS.INSTITUTE);
        enterpriseItem.setSelected(category == MORE_ITEMS.ENTERPRISE);
        recordShareItem.setSelected(category == MORE_ITEMS.RECORDSHARE);
        authorizationItem.setSelected(category == MORE_ITEMS.AUHORIZATION);
        syncDataItem.setSelected(category == MORE_ITEMS.SYNCDATA);
        healthBankItem.setSelected(category == MORE_ITEMS.HEALTHBANK);
        qrCodeScannerItem.setSelected(category == MORE_ITEMS.QRCODESCANNER);
        hamiPointItem.setSelected(category == MORE_ITEMS.HAMIPOINT);
        questionItem.setSelected(category == MORE_ITEMS.QUESTION);
        moreInfoItem.setSelected(category == MORE_ITEMS.MOREINFO);
        btDeviceItem.setSelected(category == MORE_ITEMS.BTDEVICE);
    }

    /**
     * True attaches this fragment as the listener of every row, logout included; false detaches
     * them all. onDestroyView calls it with false, so the rows no longer point back to this
     * fragment.
     */
    private void setItemClickListeners(boolean value) {
        profileItem.setOnClickListener(value ? (View.OnClickListener) this : null);
        passwordItem.setOnClickListener(value ? (View.OnClickListener) this : null);
        healthTimelineItem.setOnClickListener(value ? (View.OnClickListener) this : null);
        healthAnalysisItem.setOnClickListener(value ? (View.OnClickListener) this : null);
        instituteItem.setOnClickListener(value ? (View.OnClickListener) this : null);
        enterpriseItem.setOnClickListener(value ? (View.OnClickListener) this : null);
        recordShareItem.setOnClickListener(value ? (View.OnClickListener) this : null);
        authorizationItem.setOnClickListener(value ? (View.OnClickListener) this : null);
        syncDataItem.setOnClickListener(value ? (View.OnClickListener) this : null);
        healthBankItem.setOnClickListener(value ? (View.OnClickListener) this : null);
        qrCodeScannerItem.setOnClickListener(value ? (View.OnClickListener) this : null);
        hamiPointItem.setOnClickListener(value ? (View.OnClickListener) this : null);
        questionItem.setOnClickListener(value ? (View.OnClickListener) this : null);
        moreInfoItem.setOnClickListener(value ? (View.OnClickListener) this : null);
        logoutItem.setOnClickListener(value ? (View.OnClickListener) this : null);
        btDeviceItem.setOnClickListener(value ? (View.OnClickListener) this : null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about_pad;
    }

    /**
     * Order matters: the rows are bound first, the camera check then adjusts them, the back-stack
     * listener is registered before any page is added, and the profile page fills the main frame
     * as the starting content.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();

        // Without a camera the scanner row is hidden, and the row after it gets another background
        // to fit the shortened list.
        if (!AppUtils.hasCamera()) {
            hamiPointItem.setBackgroundResource(R.drawable.menu_hami_point_bg);
            qrCodeScannerItem.setVisibility(View.GONE);
        }

        btDeviceItem.setVisibility(View.VISIBLE);

        backStackListener = new MyOnBackStackChangedListener(this);
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener);

        setItemClickListeners(true);

        replaceContentFragment(new PersonalInfoFragment());

        HBApplication.getInstance().logEvent("more_page");
    }

    @Override
    public PHRTab provideTab() {
        return defaultTab;
    }

    /**
     * A code scanned by QrCodeScannerFragment is bound to the account, as on the phone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that the scanner did not start. A
        // cancelled scan yields null contents. Both cases, and missing tokens, skip the bind
        // request.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        if (result != null && result.getContents() != null && apToken != null && apToken.length() > 0
                && accessToken != null && accessToken.length() > 0) {
            PhrRequestService.getInstance().bindQrCodeByUser(apToken, accessToken, result.getContents());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes on every resume, not only the first, so the data is reloaded whenever this
        // screen comes back into view.
        refreshUserData();
    }

    /**
     * Adds an overlay page to the add frame and puts it on the back stack, so Back removes it and
     * shows what lies beneath. It returns early when the page already tagged in that frame has the
     * same simple class name. Animations take two ids (enter, exit) or four; any other count is
     * ignored.
     */
    public synchronized void addContentFragment(Fragment fragment, int... animations) {
        if (fragment == null) {
            return;
        }

        String newTag = fragment.getClass().getSimpleName(); // 要新增的fragment tag
        Fragment addedFragment = getChildFragmentManager().findFragmentByTag(INTERNAL_ADD_CONTENT_FRAMEID); // 已在位置上的fragment
        // Assigned before the duplicate check, so after an early return addedFragment refers to
        // the page already showing, not the one passed in.
        this.addedFragment = addedFragment;
        String oldTag = (addedFragment != null) ? addedFragment.getClass().getSimpleName() : ""; // 已在位置上的fragment tag
        if (newTag.equals(oldTag)) {
            return;
        }

        this.addedFragment = fragment;

        final FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (animations != null && animations.length > 0) {
            if (animations.length == 2) {
                ft.setCustomAnimations(animations[0], animations[1]);
            } else if (animations.length == 4) {
                ft.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]); // enter, exit, popEnter, popExit
            }
        }
        ft.add(R.id.add_content_frame, fragment, INTERNAL_ADD_CONTENT_FRAMEID);
        ft.addToBackStack(null);
        // Committing while state may be saved avoids an exception if this runs after
        // onSaveInstanceState, at the cost of losing the change if the state is restored.
        ft.commitAllowingStateLoss();

        // Runs the commit now, so the next call's findFragmentByTag already sees this page and its
        // duplicate check works.
        fm.executePendingTransactions();
    }

    /**
     * The overlay most recently placed by addContentFragment, or the one it found already showing.
     */
    protected Fragment addedFragment;
    /**
     * Tags under which the two frames' fragments are found again: the add frame for overlays, the
     * main frame for menu pages.
     */
    private static final String INTERNAL_ADD_CONTENT_FRAMEID = "add_content_frame";
    private static final String INTERNAL_REPLACE_CONTENT_FRAMEID = "replace_content_frame";

    /**
     * Swaps the page in the main frame without adding to the back stack, so Back never returns to
     * the previous menu page. Tapping the profile row twice keeps the existing
     * PersonalInfoFragment, although the clearChildBackStack in the click handler has already
     * removed any overlays.
     */
    public synchronized void replaceContentFragment(Fragment fragment, int... animations) {
        if (fragment == null) {
            return;
        }

        String newTag = fragment.getClass().getSimpleName(); // 要新增的fragment tag
        Fragment addedFragment = getChildFragmentManager().findFragmentByTag(INTERNAL_REPLACE_CONTENT_FRAMEID); // 已在位置上的fragment
        String oldTag = (addedFragment != null) ? addedFragment.getClass().getSimpleName() : ""; // 已在位置上的fragment tag
        // Fragments are matched by simple class name only. A WebViewFragment always replaces the
        // one in the main frame, so the URL in its arguments is shown.
        if (newTag.equals(oldTag) && !(fragment instanceof WebViewFragment)) {
            return;
        }

        final FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (animations != null && animations.length > 0) {
            if (animations.length == 2) {
                ft.setCustomAnimations(animations[0], animations[1]);
            } else if (animations.length == 4) {
                ft.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]); // enter, exit, popEnter, popExit
            }
        }
        // replace removes every fragment in the main frame before adding the new one under the
        // shared tag.
        ft.replace(R.id.main_content_frame, fragment, INTERNAL_REPLACE_CONTENT_FRAMEID);
        ft.commitAllowingStateLoss();

        fm.executePendingTransactions();
    }

    /**
     * Each menu case logs its own event name, empties the child back stack, highlights the row and
     * shows a new page. The enterprise case builds a WebViewFragment, which replaceContentFragment
     * never skips, so tapping it again reloads the page with fresh encrypted info. The logout case
     * only opens the confirmation dialog.
     */
    @Override
    public void onClick(View v) {
        // Stamped before the switch, so every tap, logout included, records its start time.
        HBApplication.startTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.about_profile_item:
                HBApplication.getInstance().logEvent("more_profile");
                clearChildBackStack();
                updateMenuSelection(MORE_ITEMS.PERSONAL);
                replaceContentFragment(new PersonalInfoFragment());
                break;
            case R.id.about_password_item:
                HBApplication.getInstance().logEvent("more_account");
                clearChildBackStack();
                updateMenuSelection(MORE_ITEMS.PASSWORD);
                replaceContentFragment(new ManagePasswordFragment());
                break;
            case R.id.about_health_timeline_item:
                HBApplication.getInstance().logEvent("more_health_management");
                clearChildBackStack();
                updateMenuSelection(MORE_ITEMS.HEALTHTIMELINE);
                replaceContentFragment(new HealthTimelineFragment());
                break;
            case R.id.about_health_analysis_item:
                HBApplication.getInstance().logEvent("more_health_analysis");
                clearChildBackStack();
                updateMenuSelection(MORE_ITEMS.HEALTHANALYSIS);
                replaceContentFragment(new HealthAnalysisFragment());
                break;
            case R.id.about_institute_item:
                HBApplication.getInstance().logEvent("more_institute_area");
                clearChildBackStack();
                updateMenuSelection(MORE_ITEMS.INSTITUTE);
                replaceContentFragment(new InstituteAreaFragment());
                break;
            case R.id.about_enterprise_item:
                HBApplication.getInstance().logEvent("more_enterprise_zone");
                // An empty result leaves the EmpInfo value empty in the URL below; the page still
                // opens.
                String encryptedStr = getEncryptedEmpInfo();
                Bundle bundle = new Bundle();
                bundle.putString("serviceName", getString(R.string.enterprise_area));
                String targetUrl = String.format("https://employee-health.example/Portal/Login/ByPassTest?EmpInfo=%s", encryptedStr);
                bundle.putString("url", targetUrl);
                // Read as arguments by WebViewFragment: the title text, the address to load and
                // whether to hide its back button.
                bundle.putBoolean("hideGoBackBtn", true);

                clearChildBackStack();
                updateMenuSelection(MORE_ITEMS.ENTERPRISE);
                Fragment fragment = new WebViewFragment();
                fragment.setArguments(bundle);
                replaceContentFragment(fragment);
                break;
            case R.id.about_record_share_item:
                HBApplication.getInstance().logEvent("more_share_health_record");
                clearChildBackStack();
                updateMenuSelection(MORE_ITEMS.RECORDSHARE);
                replaceContentFragment(new RecordSharingFragment());
                break;
            case R.id.about_authorization_item:
                HBApplication.getInstance().logEvent("more_share_institute");
                clearChildBackStack();
                updateMenuSelection(MORE_ITEMS.AUHORIZATION);
                replaceContentFragment(new AuthorizedHospitalFragment());
                break;
            case R.id.about_sync_data_item:
                HBApplication.getInstance().logEvent("more_sync_data");
                clearChildBackStack();
                updateMenuSelection(MORE_ITEMS.SYNCDATA);
                replaceContentFragment(new SyncGoogleFitFragment());
                break;
            case R.id.about_qr_code_scanner_item:
                HBApplication.getInstance().logEvent("more_qrcode");
                clearChildBackStack();
                updateMenuSelection(MORE_ITEMS.QRCODESCANNER);
                replaceContentFragment(new QrCodeScannerFragment());
                break;
            case R.id.about_hami_point_item:
                HBApplication.getInstance().logEvent("more_hami_point");
                clearChildBackStack();
                updateMenuSelection(MORE_ITEMS.HAMIPOINT);
                replaceContentFragment(new HamiPointFragment());
                break;
            case R.id.about_question_item:
                HBApplication.getInstance().logEvent("more_question");
                clearChildBackStack();
                updateMenuSelection(MORE_ITEMS.QUESTION);
                replaceContentFragment(new QuestionFragment());
                break;
            case R.id.about_more_info_item:
                HBApplication.getInstance().logEvent("more_info");
                clearChildBackStack();
                updateMenuSelection(MORE_ITEMS.MOREINFO);
                replaceContentFragment(new MoreInfoFragment());
                break;
            case R.id.about_logout_item:
                HBApplication.getInstance().logEvent("more_logout");
                // Click callbacks already run on the UI thread, where runOnUiThread runs the
                // Runnable at once instead of posting it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogFragment = PHRDialogFragment.newInstance(2, R.style.style_dialog_blue,
                                PHRDialogFragment.BUTTON_MODE.TWO);
                        dialogFragment.setTitle(getString(R.string.menu_logout));
                        dialogFragment.setMessage(getString(R.string.about_logout_confirmation_prefix) + PhrDataStore.getInstance().getUserId());
                        dialogFragment.setLastTwoButtons(getString(R.string.button_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogFragment.dismiss();
                                dialogFragment = null;
                            }
                        }, getString(R.string.button_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogFragment.dismiss();
                                dialogFragment = null;

                                // The tokens are read and the logout request is sent before the
                                // local preferences are cleared further down.
                                String apToken = PhrDataStore.getInstance().getApToken();
                                String accessToken = PhrDataStore.getInstance().getAccessToken();
                                PhrRequestService.getInstance().userLogoutApp(apToken, accessToken);

                                // Delete the push registration of the stored FCM token
                                DataRow tokenPreferenceRow = PhrDataStore.getInstance().getPreference("FCMToken");
                                // The push-registration delete is only requested when a non-empty
                                // token is stored under that preference key.
                                if (tokenPreferenceRow != null && tokenPreferenceRow.data1 != null && tokenPreferenceRow.data1.length() > 0) {
                                    PhrRequestService.getInstance().requestTokenThenPushDelete(tokenPreferenceRow.data1);
                                }


                                // Reset all the shared preference values
                                PreferenceManager.getInstance().resetLastTabs();
                                PreferenceManager.getInstance().setAuthConsentNotToShow(false);
                                PhrDataStore.getInstance().clearAllPreferences();
                                HBApplication.getInstance().updateUserId();
                                // NEW_TASK is required because the activity is started from the
                                // application context rather than an activity. The hosting
                                // activity is then finished, so Back cannot return to it.
                                Intent intent = new Intent(getActivity(), OtpLoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                BaseApplication.getAppContext().startActivity(intent);
                                getActivity().finish();
                            }
                        });
                        // Not cancelable, so only the two buttons close the dialog. The dismiss
                        // listener also clears the field for any other path that dismisses it.
                        dialogFragment.setCancelable(false);
                        dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogFragment = null;
                            }
                        });
                        // Shown through the child fragment manager, so the dialog belongs to this
                        // fragment rather than to the activity.
                        dialogFragment.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                    }
                });
                break;
            case R.id.about_bt_device_item:
                HBApplication.getInstance().logEvent("more_bt_device");
                clearChildBackStack();
                updateMenuSelection(MORE_ITEMS.BTDEVICE);
                replaceContentFragment(new BTDeviceFragment());
                break;
        }


    }

    @Override
    public void onDestroyView() {
        // Dismisses an open logout dialog so it does not outlive this view; the field is cleared
        // to match.
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }

        setItemClickListeners(false);
        // The listener is removed before super.onDestroyView, while the child fragment manager
        // that holds it is still reachable.
        getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }


    /**
     * Opens the page that a tapped push notification asks for, selected by the event's count.
     */
    @Subscribe
    public void onNotifySpecifyPageOpenByPushEvent(CountedText event) {
        // Counts 11 and 6 open fixed menu pages; 26 to 28 open the enterprise web page with a
        // click action; any other count is ignored. For 27 the URL ends with
        // "clickaction=ehs_questionnaire_2".
        switch (event.getCount()) {
            case 11:
                this.clearChildBackStack();
                this.updateMenuSelection(MORE_ITEMS.HAMIPOINT);
                this.replaceContentFragment(new HamiPointFragment());
                break;
            case 6:
                this.clearChildBackStack();
                this.updateMenuSelection(MORE_ITEMS.RECORDSHARE);
                this.replaceContentFragment(new RecordSharingFragment());
                break;
            case 26:
            case 27:
            case 28:
                // Count 26 keeps this default, since the inner switch changes it only for 27 and
                // 28.
                String clickAction = "ehs_questionnaire_1";
                switch (event.getCount()) {
                    case 27:
                        clickAction = "ehs_questionnaire_2";
                        break;
                    case 28:
                        clickAction = "ehs_questionnaire_3";
                        break;
                    default:
                        break;
                }

                // Built the same way as in the enterprise row click, so a push opens the same web
                // page with fresh encrypted info plus the chosen action.
                String encryptedStr = getEncryptedEmpInfo();
                Bundle bundle = new Bundle();
                bundle.putString("serviceName", getString(R.string.enterprise_area));
                // The arguments fill in order; an empty encryptedStr leaves the EmpInfo value
                // empty, so the query reads "EmpInfo=&clickaction=...".
                String targetUrl = String.format("https://employee-health.example/Portal/Login/ByPassTest?EmpInfo=%s&clickaction=%s", encryptedStr, clickAction);
                bundle.putString("url", targetUrl);
                bundle.putBoolean("hideGoBackBtn", true);

                clearChildBackStack();
                updateMenuSelection(MORE_ITEMS.ENTERPRISE);
                Fragment fragment = new WebViewFragment();
                fragment.setArguments(bundle);
                replaceContentFragment(fragment);
                break;
        }
    }

    /**
     * Static, so it holds no hidden reference to the fragment; the fragment is held only weakly,
     * and the child fragment manager that stores the listener does not keep it alive.
     */
    public static class MyOnBackStackChangedListener implements FragmentManager.OnBackStackChangedListener {

        /**
         * A raw WeakReference, so each read below has to be cast back to AboutPadFragment.
         */
        private WeakReference fragmentRef;

        public MyOnBackStackChangedListener(AboutPadFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onBackStackChanged() {
            // get() can return null once the fragment has been collected; then the change is
            // ignored.
            if (fragmentRef != null && fragmentRef.get() != null) {
                int entryCount = ((AboutPadFragment) fragmentRef.get()).getChildFragmentManager().getBackStackEntryCount();
                // A count of zero means the last overlay has been popped and the main-frame page
                // is visible again. Only when that page is a BTDeviceFragment is a
                // BluetoothFragmentEvent posted on the default EventBus.
                if (entryCount == 0) {
                    Fragment backToFragment = ((AboutPadFragment) fragmentRef.get()).getChildFragmentManager().findFragmentById(R.id.main_content_frame);
                    if (backToFragment != null && backToFragment instanceof BTDeviceFragment) {
                        EventBus.getDefault().post(new BluetoothFragmentEvent());
                    }
                }
            }
        }
    }
}
