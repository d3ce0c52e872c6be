/*
 * Runs the settings screen of the "mine" tab. It turns row taps into sub-screens, a QR scan or a
 * logout. On tablets, a tapped row's screen replaces the child frame beside the list and the row
 * is highlighted; on phones it is handed to MainActivity as full content. Logout shows a progress
 * dialog and sends a request, and the EventBus subscriber for QueueFinishedEvent later dismisses
 * that dialog and, on success, restarts at SplashActivity. The show and dismiss steps share no
 * reference: both locate the dialog by the tag built from TAG44, so that tag must stay identical
 * in each place. onViewCreated must run initViews before any selection or listener call, because
 * those methods dereference the row fields it assigns.
 */
package com.galvonex.app.phr.fragment.more;

import app.event.QueueFinishedEvent;
import app.event.RefreshEvent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.activity.SplashActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.app.phr.fragment.about.PersonalInfoFragment;
import com.galvonex.app.phr.fragment.management.my_setting.AccountPasswordFragment;
import com.galvonex.app.phr.fragment.management.my_setting.MyInformationFragment;
import com.galvonex.app.phr.fragment.more.auth2.AuthorizedHospitalFragment3;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.QueueType;
import config.AppConfig;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the single click handler for every row and reports the MINE tab through provideTab.
 */
public class MySettingFragment extends PHRBaseFragment implements PHRTab.TabProvider, View.OnClickListener {
    /**
     * Lists the six rows that can show as selected; updateSelection uses it on tablets, and the QR
     * and logout rows are absent because they never open content in the frame.
     */
    public enum MY_SETTING_ITEMS {
        MY_INFORMATION,
        ACCOUNT_PASSWORD,
        HEALTH_SURVEY,
        AUTHORIZATION,
        NOTIFICATION_SETTING,
        PRIVACY_SETTING
    }

    /**
     * Used for logging and as the prefix of the processing dialog's fragment tag.
     */
    private static final String TAG44 = "MySettingFragment";
    private static final PHRTab TAB = PHRTab.MINE;

    private ConstraintLayout myInformationLayout;
    private ConstraintLayout accountPasswordLayout;
    private ConstraintLayout healthSurveyLayout;
    private ConstraintLayout authorizationLayout;
    private ConstraintLayout notificationSettingLayout;
    private ConstraintLayout privacySettingLayout;
    private ConstraintLayout qrCodeLayout;
    private ConstraintLayout logoutLayout;
    /**
     * Reassigned on every show; dismissal does not read it and finds the dialog by tag instead.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Looks up the processing dialog by tag in the child fragment manager and dismisses its Dialog
     * on the UI thread. If no fragment has that tag, nothing happens, and any exception is logged
     * rather than thrown.
     */
    private void dismissProcessingDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG44 + "processing");
                            if (fragment != null && fragment instanceof DialogFragment) {
                                DialogFragment dialogFragment = (DialogFragment) fragment;
                                dialogFragment.getDialog().dismiss();
                            }
                        } catch (Exception e) {
                            Log.e(TAG44, "run: ", e);
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        // Returning true consumes every touch that reaches the root view itself, so it is not
        // passed on to whatever lies beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Whichever layout getLayoutId picks must contain all eight row IDs, since
        // setClickListeners and updateSelection dereference these fields without null checks.
        myInformationLayout = (ConstraintLayout) rootView.findViewById(R.id.my_information_layout);
        accountPasswordLayout = (ConstraintLayout) rootView.findViewById(R.id.account_password_layout);
        healthSurveyLayout = (ConstraintLayout) rootView.findViewById(R.id.health_survey_layout);
        authorizationLayout = (ConstraintLayout) rootView.findViewById(R.id.authorization_layout);
        notificationSettingLayout = (ConstraintLayout) rootView.findViewById(R.id.notification_setting_layout);
        privacySettingLayout = (ConstraintLayout) rootView.findViewById(R.id.privacy_setting_layout);
        qrCodeLayout = (ConstraintLayout) rootView.findViewById(R.id.QR_code_layout);
        logoutLayout = (ConstraintLayout) rootView.findViewById(R.id.logout_layout);

        TextView version = (TextView) rootView.findViewById(R.id.app_version);
        // The label carries an extra prefix only when AppConfig reports the test server.
        version.setText(AppConfig.isTestServer() ? "【測試區】v 3.0.1" : "v 3.0.1");

        // Runs last so every row field is assigned before listeners are attached.
        setClickListeners(true);
    }

    /**
     * Selects exactly one of the six rows and clears the rest. For example, AUTHORIZATION leaves
     * only authorizationLayout selected. The QR and logout rows are never touched.
     */
    private void updateSelection(MY_SETTING_ITEMS item) {
        myInformationLayout.setSelected(item == MY_SETTING_ITEMS.MY_INFORMATION);
        accountPasswordLayout.setSelected(item == MY_SETTING_ITEMS.ACCOUNT_PASSWORD);
        healthSurveyLayout.setSelected(item == MY_SETTING_ITEMS.HEALTH_SURVEY);
        authorizationLayout.setSelected(item == MY_SETTING_ITEMS.AUTHORIZATION);
        notificationSettingLayout.setSelected(item == MY_SETTING_ITEMS.NOTIFICATION_SETTING);
        privacySettingLayout.setSelected(item == MY_SETTING_ITEMS.PRIVACY_SETTING);
    }

    /**
     * true registers this fragment on all eight rows and false sets them to null; initViews and
     * onDestroyView are the two callers.
     */
    private void setClickListeners(boolean isAdd) {
        myInformationLayout.setOnClickListener(isAdd ? this : null);
        accountPasswordLayout.setOnClickListener(isAdd ? this : null);
        healthSurveyLayout.setOnClickListener(isAdd ? this : null);
        authorizationLayout.setOnClickListener(isAdd ? this : null);
        notificationSettingLayout.setOnClickListener(isAdd ? this : null);
        privacySettingLayout.setOnClickListener(isAdd ? this : null);
        qrCodeLayout.setOnClickListener(isAdd ? this : null);
        logoutLayout.setOnClickListener(isAdd ? this : null);
    }

    private void showProcessingDialog() {
        // An existing dialog with the tag ends the call early, so a second logout trigger does not
        // stack another dialog.
        if (getChildFragmentManager().findFragmentByTag(TAG44 + "processing") != null) return;
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog = new ProgressDialogFragment();
                            Bundle bundle = new Bundle();
                            // Message and tint reach ProgressDialogFragment as arguments under the
                            // keys "message" and "color".
                            bundle.putString("message", getString(R.string.msg_processing));
                            bundle.putInt("color", getResources().getColor(R.color.brand_purple));
                            progressDialog.setArguments(bundle);
                            // Passes the same tag that dismissProcessingDialog searches for.
                            progressDialog.showWithDelay(getChildFragmentManager(), TAG44 + "processing", 30000L);
                        } catch (Exception e) {
                            Log.e(TAG44, "run: ", e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only sends the request. The dialog is dismissed in onQueueFinished, and the app restarted
     * once a successful USER_LOGOUT_APP result arrives.
     */
    private void logout() {
        // The dialog is requested before the network call so it covers the wait. Both tokens are
        // read from PhrDataStore at call time and passed as they are.
        showProcessingDialog();
        String auth = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        PhrRequestService.getInstance().userLogoutApp(auth, accessToken);
    }

    /**
     * Swaps the child frame's content, comparing simple class names with the fragment tagged
     * "replace_content_frame". A match returns early, so tapping the current row twice keeps the
     * existing instance. The default screen added by addContent carries "add_content_frame"
     * instead, so it is not found here and the first replace always proceeds. Synchronized on this
     * fragment.
     */
    public synchronized void replaceContent(Fragment fragment, int... anim) {
        if (fragment == null) {
            return;
        }

        String fragmentName = fragment.getClass().getSimpleName();
        Fragment currFrag = getChildFragmentManager().findFragmentByTag("replace_content_frame");
        String currFragmentName = currFrag != null ? currFrag.getClass().getSimpleName() : "";

        // if current is same as previous, do nothing
        if (fragmentName.equals(currFragmentName)) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Only two or four animation IDs are used; any other count, such as three, adds no
        // animation.
        if (anim != null && anim.length > 0) {
            switch (anim.length) {
                case 2: transaction.setCustomAnimations(anim[0], anim[1]); break;
                case 4: transaction.setCustomAnimations(anim[0], anim[1], anim[2], anim[3]); break;
            }
        }
        transaction.replace(R.id.replace_content_frame, fragment, "replace_content_frame");
        // Executing pending transactions right away makes the new fragment visible to the next tag
        // lookup.
        transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
    }

    @Override
    public PHRTab provideTab() {
        return TAB;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not from the scanner, and those go
        // to super. Null contents mean the scan produced no text.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String url = result.getContents();
            if (url == null) {
                Log.d(TAG44, "Contents == null");
            } else {
                Log.d(TAG44, "Contents == " + url);
                String auth = PhrDataStore.getInstance().getApToken();
                String accessToken = PhrDataStore.getInstance().getAccessToken();
                // Binding is sent only when both tokens are non-null and non-empty; otherwise the
                // scanned text is just logged and dropped.
                if (auth != null && auth.length() > 0 && accessToken != null && accessToken.length() > 0) {
                    PhrRequestService.getInstance().bindQrCodeByUser(auth, accessToken, url);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Row handling waits until an activity is available; the cast below requires the host to
        // be MainActivity on phones.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                switch (view.getId()) {
                    case R.id.my_information_layout:
                        MyInformationFragment myInformationFragment = new MyInformationFragment();
                        // On tablets the screen goes into the side frame and the row is
                        // highlighted; on phones it is added as full content, with no highlight.
                        if (AppUtils.isTablet()) {
                            replaceContent(myInformationFragment);
                            updateSelection(MY_SETTING_ITEMS.MY_INFORMATION);
                        } else {
                            ((MainActivity) activity).addFullContentFragment(myInformationFragment);
                        }
                        break;
                    case R.id.account_password_layout:
                        AccountPasswordFragment accountPasswordFragment = new AccountPasswordFragment();
                        if (AppUtils.isTablet()) {
                            replaceContent(accountPasswordFragment);
                            updateSelection(MY_SETTING_ITEMS.ACCOUNT_PASSWORD);
                        } else {
                            ((MainActivity) activity).addFullContentFragment(accountPasswordFragment);
                        }
                        break;
                    case R.id.health_survey_layout:
                        PersonalInfoFragment personalInfoFragment = new PersonalInfoFragment();
                        if (AppUtils.isTablet()) {
                            replaceContent(personalInfoFragment);
                            updateSelection(MY_SETTING_ITEMS.HEALTH_SURVEY);
                        } else {
                            ((MainActivity) activity).addFullContentFragment(personalInfoFragment);
                        }
                        break;
                    case R.id.authorization_layout:
                        AuthorizedHospitalFragment3 authorizedHospitalFragment3 = new AuthorizedHospitalFragment3();
                        if (AppUtils.isTablet()) {
                            replaceContent(authorizedHospitalFragment3);
                            updateSelection(MY_SETTING_ITEMS.AUTHORIZATION);
                        } else {
                            ((MainActivity) activity).addFullContentFragment(authorizedHospitalFragment3);
                        }
                        break;
                    case R.id.QR_code_layout:
                        HBApplication.getInstance().logEvent("more_qrcode");
                        // forSupportFragment routes the scan result back to this fragment's
                        // onActivityResult rather than the activity's.
                        IntentIntegrator.forSupportFragment(MySettingFragment.this)
                                .setPrompt("")
                                .setBeepEnabled(false)
                                .setOrientationLocked(true)
                                .setCaptureActivity(CaptureActivity.class)
                                .initiateScan();
                        break;
                    case R.id.logout_layout:
                        HBApplication.getInstance().logEvent("more_logout");
                        // Confirmation dialog with two buttons. Both close it, and only the
                        // confirm button then calls logout.
                        final PHRDialogFragment fragment = PHRDialogFragment.newInstance(2,
                                R.style.AppTheme_Dialog,
                                PHRDialogFragment.BUTTON_MODE.TWO);
                        fragment.setTitle(getString(R.string.settings_logout_dialog_title));
                        fragment.setMessage(getString(R.string.settings_logout_dialog_message));
                        fragment.setLastTwoButtons(getString(R.string.settings_logout_dialog_btn_cancel),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fragment.dismiss();
                                    }
                                }, getString(R.string.settings_logout_dialog_btn_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fragment.dismiss();
                                        logout();
                                    }
                                });
                        // With cancelling disabled, back presses and outside taps do not close the
                        // dialog; only the two buttons do.
                        fragment.setCancelable(false);
                        fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        fragment.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the row listeners after the view is destroyed so the rows stop calling into this
        // fragment.
        setClickListeners(false);
    }

    @Subscribe
    public void onQueueFinished(final QueueFinishedEvent event) {
        // A successful logout dismisses the dialog, finishes the activity and starts
        // SplashActivity. FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
        // application context rather than an activity. The intent takes getActivity() as its
        // context before finish runs.
        if (event.queueType == QueueType.USER_LOGOUT_APP && event.success) {
            runWhenActivityReady(activity -> {
                dismissProcessingDialog();
                Intent intent = new Intent(getActivity(), SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.finish();
                BaseApplication.getAppContext().startActivity(intent);
            });
        } else if (event.queueType == QueueType.USER_LOGOUT_APP) {
            dismissProcessingDialog();
        }
    }

    @Subscribe
    public void onUserLogoutAppEvent(RefreshEvent event) {
        // A true flag sets the login-page preference and then follows the same logout path as the
        // confirm button; a false flag does nothing.
        if (event.flag) {
            PreferenceManager.getInstance().setChtLoginPage(true);
            logout();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        if (AppUtils.isTablet()) {
            // The default screen is added only when the frame is empty, so a child restored after
            // recreation is not duplicated. The My Information highlight is applied on every view
            // creation.
            if (getChildFragmentManager().findFragmentById(R.id.replace_content_frame) == null) {
                addContent(new MyInformationFragment());
            }
            updateSelection(MY_SETTING_ITEMS.MY_INFORMATION);
        }
    }

    @Override
    public int getLayoutId() {
        return AppUtils.isTablet() ? R.layout.fragment_my_setting2 : R.layout.fragment_my_setting;
    }

    /**
     * Unlike replaceContent, this adds on top of the frame and records a back-stack entry, so back
     * removes it. It uses the tag "add_content_frame" and the same animation-count rule.
     */
    public synchronized void addContent(Fragment fragment, int... anim) {
        if (fragment == null) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (anim != null && anim.length > 0) {
            switch (anim.length) {
                case 2: transaction.setCustomAnimations(anim[0], anim[1]); break;
                case 4: transaction.setCustomAnimations(anim[0], anim[1], anim[2], anim[3]); break;
            }
        }
        transaction.add(R.id.replace_content_frame, fragment, "add_content_frame");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
    }
}
