/*
 * Shows a consent statement and lets the user agree to or decline EHS authorization. The employee
 * id, company code and basic-info flag come from the launching intent. Agreeing sends a
 * UserAuthRequest and waits for an AuthStatusEvent. On success the page is marked finished and the
 * user moves to the main screen or the survey. On failure the buttons are re-enabled and a toast
 * is shown. Declining opens a leave dialog whose exit button logs out, clears local data and
 * finishes. The page-finished flag is set false in onCreate and true on either exit path.
 */
package com.galvonex.app.phr.activity.login.ehs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonex.app.phr.R;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.activity.survey.SurveyActivity;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.activity.BaseActivity;
import com.galvonex.phr.manager.PreferenceManager;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.health.DebouncedClickListener;
import app.model.DataRow;

import hcs.AuthStatusEvent;
import hcs.UserAuthRequest;

import org.greenrobot.eventbus.Subscribe;

public class EhsAuthConsentActivity extends BaseActivity {

    /**
     * Spinner view; showLoading does nothing while this is null.
     */
    private RotateLoading loading;
    /**
     * Holds the leave dialog only while it is showing; its dismiss listener sets this back to
     * null.
     */
    private PHRDialogFragment dialog;
    private WebView webView;
    private Button declineButton;
    private Button agreeButton;

    /**
     * These three fields are filled from the intent extras in onCreate. With no extras bundle they
     * stay null, null and false, and the agree request is sent with null ids.
     */
    private String employeeId;
    private String companyCode;
    private boolean basicInfoCompleted;

    /**
     * Reads both tokens and sends the logout call before the preferences and tables are cleared
     * further down, then finishes the activity.
     */
    private void clearSessionAndExit() {
        String accessToken = PhrDataStore.getInstance().getApToken();
        String token = PhrDataStore.getInstance().getAccessToken();
        PhrRequestService.getInstance().userLogoutApp(accessToken, token);

        DataRow fcmRow = PhrDataStore.getInstance().getPreference("FCMToken");
        // A push-token delete is requested only when the stored row exists and its data is
        // non-null and non-empty.
        if (fcmRow != null && fcmRow.data1 != null && fcmRow.data1.length() > 0) {
            String fcmToken = fcmRow.data1;
            PhrRequestService.getInstance().requestTokenThenPushDelete(fcmToken);
        }

        PreferenceManager.getInstance().resetLastTabs();
        PreferenceManager.getInstance().setAuthConsentNotToShow(false);
        PhrDataStore.getInstance().clearAllPreferences();
        PhrDataStore.getInstance().clearAllTables();
        HBApplication.getInstance().updateUserId();
        finish();
    }

    private void setButtonsEnabled(boolean flag) {
        // Posted to the UI thread so the event handler can call it whatever thread it runs on.
        runOnUiThread(() -> {
            declineButton.setEnabled(flag);
            agreeButton.setEnabled(flag);
        });
    }

    private void initViews() {
        TextView title = findViewById(R.id.title);
        title.setText(getString(2131886468));

        declineButton = findViewById(2131296483);
        agreeButton = findViewById(2131296430);
        loading = findViewById(2131297900);

        declineButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showLeaveDialog();
            }
        });

        agreeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Both buttons are disabled before the request is sent so repeated taps cannot
                // send it again. Only the failure branch of onEhsAuthStatusEvent enables them
                // again.
                showLoading(true);
                setButtonsEnabled(false);
                new UserAuthRequest(employeeId, companyCode, "HCSUserAuthorized_v3").sendRequest();
            }
        });

        webView = findViewById(2131298731);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            // Links in the consent text open outside the app
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                view.getContext().startActivity(browserIntent);
                // Returning true stops the WebView from loading any link itself; every link goes
                // to an ACTION_VIEW intent instead.
                return true;
            }
        });
        // The HTML comes from a string resource and is loaded with a null base URL.
        webView.loadDataWithBaseURL(null, getString(2131887242), "text/html", "utf-8", null);
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        // goToMain and goToSurvey differ only in the target activity. Both pass firstLogin=true,
        // stamp lastLaunchTime, and finish so this screen is not left on the back stack.
        bundle.putBoolean("firstLogin", true);
        intent.putExtras(bundle);
        HBApplication.lastLaunchTime = System.currentTimeMillis();
        startActivity(intent);
        finish();
    }

    private void goToSurvey() {
        Intent intent = new Intent(this, SurveyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("firstLogin", true);
        intent.putExtras(bundle);
        HBApplication.lastLaunchTime = System.currentTimeMillis();
        startActivity(intent);
        finish();
    }

    private void showLeaveDialog() {
        PHRDialogFragment dialogFragment = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.TWO);
        dialog = dialogFragment;
        dialogFragment.setMessage("為提供完整的EHS職場健康管理服務，本服務需蒐集您的健康相關資訊。您得自由選擇是否提供相關個人資料及類別，惟您拒絕提供或不同意個人資料蒐集告知聲明，您將無法使用本服務，敬請見諒。");
        dialogFragment.setLastTwoButtons(getString(2131886431), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
            }
        }, "離開服務", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is marked finished before the session is cleared and the activity
                // exits.
                PreferenceManager.getInstance().setEhsAuthPageFinished(true);
                dialogFragment.dismiss();
                clearSessionAndExit();
            }
        });
        // The dialog cannot be cancelled, and back is ignored on this screen, so the user must
        // pick one of the two buttons.
        dialogFragment.setCancelable(false);
        dialogFragment.setMaxLines(0);
        dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EhsAuthConsentActivity.this.dialog = null;
            }
        });
        dialogFragment.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    private void showLoading(boolean show) {
        if (loading != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        loading.start();
                    } else {
                        loading.stop();
                    }
                }
            });
        }
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492894);

        // This runs on every creation, so the page counts as unfinished until either an
        // authorization success or the leave button.
        PreferenceManager.getInstance().setEhsAuthPageFinished(false);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing keys fall back to empty strings and false.
            employeeId = bundle.getString("empId", "");
            companyCode = bundle.getString("com", "");
            basicInfoCompleted = bundle.getBoolean("isBasicFiledCompleted", false);
        }
        initViews();
    }

    @Subscribe
    public void onEhsAuthStatusEvent(AuthStatusEvent event) {
        // On success the spinner is not stopped because the activity finishes. The basic-info flag
        // picks the next screen: true goes to main, false goes to the survey.
        if (event.success) {
            PreferenceManager.getInstance().setEhsAuthPageFinished(true);
            if (basicInfoCompleted) {
                goToMain();
            } else {
                goToSurvey();
            }
            return;
        }
        // The failure path undoes what the agree click did: it stops the spinner and enables the
        // buttons.
        showLoading(false);
        setButtonsEnabled(true);
        runOnUiThread(() -> Toast.makeText(this, "授權失敗，請稍後再嘗試", Toast.LENGTH_SHORT).show());
    }
}
