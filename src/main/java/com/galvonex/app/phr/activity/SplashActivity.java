/*
 * Launch screen that decides where the app goes next. onCreate shows a warning on rooted devices
 * and then asks for the notification permission on API 33 and above; both paths lead to
 * checkState. checkState stops at a network dialog when offline. Otherwise it may wipe the account
 * state once, then either reuses a stored AP token or clears the tokens and requests a new AP
 * token, whose result returns through onQueueFinished. navigateNext opens MainActivity or
 * EhsLoginActivity after short delays on the static handler, queues the walkthrough the first time
 * it applies, and finishes the splash.
 */
package com.galvonex.app.phr.activity;

import app.event.QueueFinishedEvent;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.model.DataRow;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.login.ehs.EhsLoginActivity;
import com.galvonex.app.phr.adapter.NavigationPagerAdapter;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.phr.activity.BaseActivity;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;

import pub.devrel.easypermissions.EasyPermissions;

import config.AppConfig;

import org.greenrobot.eventbus.Subscribe;

public class SplashActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    public final static int REQUEST_PERMISSION_POST_NOTIFICATIONS = 1001;
    private static final String TAG = "SplashActivity";
    /**
     * Static and replaced in each onCreate; every delayed navigation step runs through it on the
     * thread that created it.
     */
    private static ActivityHandler handler;
    /**
     * The network or login-error dialog currently shown, or null. Each clears this field in its
     * dismiss listener, so onBackPressed only dismisses a live dialog.
     */
    PHRDialogFragment dialog;
    /**
     * Launch intent extras, forwarded only to MainActivity.
     */
    private Bundle extras = null;

    /**
     * Holds the activity weakly and adds no message handling; it is used only for post and
     * postDelayed.
     */
    static class ActivityHandler extends Handler {
        WeakReference activityRef;

        public ActivityHandler(SplashActivity reference) {
            activityRef = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Below API 33, or when the permission is already granted, it goes straight to checkState.
     * Otherwise it shows the request with a rationale string, and the outcome comes back through
     * onRequestPermissionsResult.
     */
    private void requestNotificationPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String [] perms = {Manifest.permission.POST_NOTIFICATIONS};
            if(EasyPermissions.hasPermissions(this, perms)) {
                checkState();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.permission_for_notification), REQUEST_PERMISSION_POST_NOTIFICATIONS, perms);
            }
        } else {
            checkState();
        }
    }

    /**
     * The annotation makes EasyPermissions call this again once request 1001 is fully granted,
     * which is why onPermissionsGranted skips that code.
     */
    @AfterPermissionGranted(1001)
    private void checkState() {
        // isDebugMode holds the connectivity result HBApplication recorded, so false means no
        // connected network was found.
        if(HBApplication.getInstance().isDebugMode()) {
            /*
            * 再次更新登入帳號資料
            */
            if(!PreferenceManager.getInstance().isEhsAuthPageFinished()) {
                syncAccountState();
            }
        /*
        * check if any member logged in
        */
            String apToken = PhrDataStore.getInstance().getApToken();
            // Reuse needs a non-empty AP token and the keep-login setting. The three data requests
            // are only started, not awaited, and navigation follows after 1000 ms.
            if (apToken != null && apToken.length() > 0 && PhrDataStore.getInstance().isKeepLogin()) {

                PhrRequestService.getInstance().getBtDeviceLatestData(apToken);
                PhrRequestService.getInstance().getBtDeviceLatestVersion(apToken);
                PhrRequestService.getInstance().getPrivacyClause(apToken);


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigateNext();
                    }
                }, 1000);
            } else {
                // Both tokens are blanked before a new AP token is requested. Navigation for this
                // branch happens in onQueueFinished when the GET_AP_TOKEN queue reports back.
                PhrDataStore.getInstance().savePreference("ap_token", "", "");
                PhrDataStore.getInstance().savePreference("access_token", "", "");
                PhrRequestService.getInstance().getApToken("app_account", "YOUR_APP_ACCOUNT_PASSWORD");
            }
        } else {
            // Offline path: a non-cancelable two-button dialog that either opens wireless settings
            // or exits. The settings button only dismisses the dialog and leaves the splash screen
            // open.
            final PHRDialogFragment networkDialog = PHRDialogFragment.newInstance(2,
                    R.style.DialogTheme, PHRDialogFragment.BUTTON_MODE.TWO);
            dialog = networkDialog;
            networkDialog.setTitle(getString(R.string.check_network_title));
            networkDialog.setMessage(getString(R.string.check_network_message));
            networkDialog.setLastTwoButtons(getString(R.string.network_btn_setting), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    networkDialog.dismiss();
                }
            }, getString(R.string.network_btn_exit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkDialog.dismiss();
                    finish();
                }
            });
            networkDialog.setCancelable(false);
            networkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SplashActivity.this.dialog = null;
                }
            });
            networkDialog.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Sends a logout request with both stored tokens and asks for the stored push token (data1 of
     * the FCMToken preference) to be deleted when one is present. It then resets tab and consent
     * state and clears all local preferences and tables.
     */
    private void syncAccountState() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        PhrRequestService.getInstance().userLogoutApp(apToken, accessToken);

        DataRow fcmData = PhrDataStore.getInstance().getPreference("FCMToken");
        if (fcmData != null) {
            if (fcmData.data1 != null && fcmData.data1.length() > 0) {
                PhrRequestService.getInstance().requestTokenThenPushDelete(fcmData.data1);
            }
        }
        PreferenceManager.getInstance().resetLastTabs();
        /*
        * set authConsent to false.
        */
        PreferenceManager.getInstance().setAuthConsentNotToShow(false);

        PhrDataStore.getInstance().clearAllPreferences();
        PhrDataStore.getInstance().clearAllTables();
        // Runs after the clear, so the analytics user id reflects the wiped member data.
        HBApplication.getInstance().updateUserId();

        /* flag to prevent data clear later */
        PreferenceManager.getInstance().setEhsAuthPageFinished(true);
    }
    /**
     * True only while the walkthrough has not been launched and the adapter has at least one page.
     */
    private boolean shouldShowNavigation()
    {
        return !PreferenceManager.getInstance().isNavigationPageLaunched() &&
                NavigationPagerAdapter.pages.length > 0;
    }

    /**
     * After 500 ms it stamps the launch time, opens the login screen, possibly queues the
     * walkthrough and finishes.
     */
    private synchronized void launchLoginActivity() {
        Log.d(TAG, "launchLoginActivity");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HBApplication.lastLaunchTime = System.currentTimeMillis();
                Intent intent = new Intent(SplashActivity.this, EhsLoginActivity.class);
                startActivity(intent);
                // launchNavigation only posts its start, so the walkthrough opens after this
                // runnable has started the target activity and called finish.
                launchNavigation();
                finish();
            }
        }, 500);
    }

    /**
     * Same sequence as the login path, except that the launch intent's extras are copied onto the
     * MainActivity intent when present.
     */
    private synchronized void launchMainActivity() {
        Log.d(TAG, "launchMainActivity");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HBApplication.lastLaunchTime = System.currentTimeMillis();
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                startActivity(intent);
                launchNavigation();
                finish();
            }
        }, 500);

    }

    private synchronized void launchNavigation() {
        if(!shouldShowNavigation()) return;
        // The flag is set when the walkthrough is queued, so it shows once even if the user never
        // taps start.
        PreferenceManager.getInstance().setNavigationPageLaunched(true);
        Log.d(TAG, "launchNavigation");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, NavigationActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * MainActivity needs both a non-empty access token and keep-login; a missing token or
     * keep-login turned off leads to the login screen.
     */
    private synchronized void navigateNext() {

        String accessToken = PhrDataStore.getInstance().getAccessToken();
        if (accessToken != null && accessToken.length() > 0) {
            if (PhrDataStore.getInstance().isKeepLogin()) {
                launchMainActivity();
            } else {
                launchLoginActivity();
            }
        } else {
            launchLoginActivity();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Request 1001 is handled by the annotated checkState, so calling it here as well would
        // run it twice.
        if (requestCode != REQUEST_PERMISSION_POST_NOTIFICATIONS) {
            checkState();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial still continues into checkState, so start-up goes on without the notification
        // permission.
        checkState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // A result with request code 16061 restarts the permission step, which re-reads the
            // current grant.
            case 16061:
                requestNotificationPermission();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dismisses the network or login-error dialog, if one is open, before the activity closes.
        if(dialog != null) {
            dialog.dismiss();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate; tablets get landscape and the tablet
        // layout.
        if (AppUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        setContentView(AppUtils.isTablet() ? R.layout.activity_splash_main_tablet : R.layout.activity_splash_main);
        // Created before any navigation so the delayed runnables have a handler to run on.
        handler = new ActivityHandler(this);
        AppConfig.setActivityRef(new WeakReference<>(this));

        Intent intent = getIntent();
        // Extras are kept only when the intent carries some; otherwise extras stays null and
        // MainActivity gets none.
        if (intent != null) {
            Bundle savedExtras = intent.getExtras();
            if (savedExtras != null) {
                extras = savedExtras;
            }
        }

        HBApplication.getInstance().logEvent("splash_page");
        HBApplication.getInstance().sendEvent("start_up", "", "");
        AppUtils.deleteImageFile();

        HealthSettings settings = HealthSettings.getInstance();
        // On a rooted device the warning comes first and the notification permission request
        // follows after it. Otherwise the notification permission request runs directly.
        if (settings.isRooted()) {
            showSecurityWarning();
        } else {
            requestNotificationPermission();
        }
    }

    /**
     * Single-button, non-cancelable warning whose button is the only way forward and starts the
     * notification permission request. This dialog is not stored in the dialog field.
     */
    private void showSecurityWarning() {
        PHRDialogFragment dialog = PHRDialogFragment.newInstance(2,
                R.style.DialogTheme, PHRDialogFragment.BUTTON_MODE.ONE);
        dialog.setTitle("提醒訊息");
        dialog.setMessage("為確保您的資料安全，請勿使用模擬器、越獄(root)或其他類似情形之行動裝置");
        dialog.setFirstButton("我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SplashActivity.this.requestNotificationPermission();
            }
        });
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {

        // Only the GET_AP_TOKEN queue result is handled; other queue types are ignored.
        if (event.queueType == QueueType.GET_AP_TOKEN) {
                if (event.success) {

                    // On success the questionnaire is inserted and the same three requests as the
                    // reuse path are started before navigating on.
                    PhrDataStore.getInstance().insertQuestionnaire();
                    String apToken = PhrDataStore.getInstance().getApToken();
                    PhrRequestService.getInstance().getBtDeviceLatestData(apToken);
                    PhrRequestService.getInstance().getBtDeviceLatestVersion(apToken);
                    PhrRequestService.getInstance().getPrivacyClause(apToken);
                    navigateNext();


                } else {
                    // The failure dialog is posted to the handler so it is built and shown on the
                    // handler's thread rather than the thread that delivered the event. Its only
                    // button dismisses it and closes the splash.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PHRDialogFragment dialog = PHRDialogFragment.newInstance(2,
                                    R.style.DialogTheme, PHRDialogFragment.BUTTON_MODE.ONE);
                            SplashActivity.this.dialog = dialog;
                            dialog.setTitle(getString(R.string.dialog_you_haventLogin));
                            dialog.setMessage(getString(R.string.dialog_try_later_for_loginError));
                            dialog.setFirstButton(getString(R.string.dialog_got_it), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    SplashActivity.this.dialog = null;
                                }
                            });

                            dialog.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
                        }
                    });
                }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system result to EasyPermissions, which dispatches to onPermissionsGranted,
        // onPermissionsDenied and the annotated checkState.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
