/*
 * Sign-in is a chain of EventBus results. A LoginResultEvent leads to the access-token request,
 * its QueueFinishedEvent leads to saving the user and fetching the last health result, and that
 * leads to an authorisation check or the next page. Every failing step goes through fail, which
 * clears the enterprise fields and unlocks the form. empId marks an enterprise sign-in: it is
 * non-empty only after the login button passed validation and before any failure.
 */
package com.galvonex.app.phr.activity.login.ehs;

import app.event.LastHealthResultEvent;
import app.event.QueueFinishedEvent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.activity.login.MultipleLoginFragment;
import com.galvonex.app.phr.activity.survey.SurveyActivity;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.activity.BaseActivity;

import hcs.AuthStatusEvent;
import hcs.LoginRequest;
import hcs.LoginResultEvent;
import hcs.UserAuthRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Enterprise (EHS) sign-in with account, enterprise code and password. The HCS login answers with
 * a one-time password that buys the PHR access token; the last health result then tells whether
 * the basic survey is done, and an account not yet authorised to share its data passes
 * EhsAuthConsentActivity first. Social sign-in comes through the hosted MultipleLoginFragment.
 */
public class EhsLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Saved as the user id once the access token arrives; MultipleLoginCallback sets it too.
     */
    public String pendingAccount;
    private EditText accountInput;
    private EditText companyInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView forgotText;
    private RotateLoading loadingView;
    /**
     * onLastHealthResultEvent uses this to tell an enterprise sign-in from a social one.
     */
    private String empId = "";
    private String company = "";
    /**
     * Taken from the last health result and carried to whichever page comes next.
     */
    private boolean basicInfoCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ehs_login);
        accountInput = findViewById(R.id.ehs_login_account);
        companyInput = findViewById(R.id.ehs_login_enterprise_code);
        passwordInput = findViewById(R.id.ehs_login_password);
        loginButton = findViewById(R.id.ehs_login_button);
        forgotText = findViewById(R.id.ehs_login_forgot);
        loadingView = findViewById(R.id.ehs_login_loading);
        loginButton.setOnClickListener(this);
        forgotText.setOnClickListener(this);
        // Hosts the social sign-in buttons; onActivityResult forwards results to it.
        getSupportFragmentManager().beginTransaction().replace(R.id.ehs_login_fragment, MultipleLoginFragment.newInstance()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested whenever no app token is stored. Both the access-token call and the
        // health-result call take it.
        String apToken = PhrDataStore.getInstance().getApToken();
        if (apToken == null || apToken.length() == 0) {
            PhrRequestService.getInstance().getApToken("app_account", "YOUR_APP_ACCOUNT_PASSWORD");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            // Account and code are trimmed but the password is not, so spaces in the password
            // count.
            String account = accountInput.getText().toString().trim();
            String code = companyInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            // An empty field shows the same dialog as a failed login, and no request is sent.
            if (account.length() == 0 || code.length() == 0 || password.length() == 0) {
                showErrorDialog();
                return;
            }
            AppUtils.hideKeyboard(passwordInput);
            empId = account;
            company = code;
            pendingAccount = account;
            // The form stays locked with the spinner running until fail runs or this screen
            // finishes.
            setLoadingState(true);
            setControlsEnabled(false);
            // The password goes out as an MD5 hash; the answer arrives as a LoginResultEvent.
            new LoginRequest(account, AppUtils.md5(password), code).sendRequest();
        } else if (v == forgotText) {
            // The reset page comes back with a new sign-in screen.
            startActivity(new Intent(this, EhsForgotPasswordActivity.class));
            // Finishing here means Back on the reset page does not return to this screen.
            finish();
        }
    }

    public void setLoadingState(final boolean loading) {
        // The work is posted to the UI thread, so callers need not be on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    loadingView.start();
                } else {
                    loadingView.stop();
                }
            }
        });
    }

    public void setControlsEnabled(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                accountInput.setEnabled(enabled);
                companyInput.setEnabled(enabled);
                passwordInput.setEnabled(enabled);
                loginButton.setEnabled(enabled);
                forgotText.setEnabled(enabled);
            }
        });
    }

    /**
     * Clearing empId stops a later social sign-in from taking the enterprise branch;
     * pendingAccount is left as it is.
     */
    private void fail() {
        empId = "";
        company = "";
        setLoadingState(false);
        setControlsEnabled(true);
        showErrorDialog();
    }

    private void showErrorDialog() {
        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
        dialog.setTitle(getString(R.string.dialog_login_error_title));
        dialog.setMessage(getString(R.string.dialog_login_error_message));
        dialog.setFirstButton(getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    private void openNextPage(Class<?> page) {
        Intent intent = new Intent(this, page);
        // Each page opened this way gets firstLogin true and stamps the launch time before this
        // screen finishes.
        intent.putExtra("firstLogin", true);
        HBApplication.lastLaunchTime = System.currentTimeMillis();
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginResultEvent(LoginResultEvent event) {
        if (event.success) {
            // event.message goes in as the second argument, beside the stored app token.
            PhrRequestService.getInstance().getAccessToken(PhrDataStore.getInstance().getApToken(), event.message);
        } else {
            fail();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueFinished(QueueFinishedEvent event) {
        // The enterprise token request and the social verification login both end here and share
        // the same follow-up.
        switch (event.queueType) {
            case GET_ACCESS_TOKEN:
            case EXTERNAL_VERIFICATION_LOGIN:
                if (event.success) {
                    PhrDataStore.getInstance().saveUserData(pendingAccount);
                    // The health query runs with the access token that just arrived.
                    PhrRequestService.getInstance().getLastHealthResult(PhrDataStore.getInstance().getApToken(), PhrDataStore.getInstance().getAccessToken());
                } else {
                    fail();
                }
                break;
            // Other queue results are not part of sign-in and are ignored.
            default:
                break;
        }
    }

    /**
     * An enterprise account is asked next whether it may share its data; a social sign-in goes
     * straight on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLastHealthResultEvent(LastHealthResultEvent event) {
        // false sends the user on to SurveyActivity instead of MainActivity.
        basicInfoCompleted = event.success;
        if (empId.length() > 0) {
            new UserAuthRequest(empId, company, "IsHCSUserAuthorized_v3").sendRequest();
        } else {
            openNextPage(basicInfoCompleted ? MainActivity.class : SurveyActivity.class);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthStatusEvent(AuthStatusEvent event) {
        // A failed check ends like a failed login; an authorised account skips the consent page.
        if (!event.success) {
            fail();
        } else if (event.authorized) {
            openNextPage(basicInfoCompleted ? MainActivity.class : SurveyActivity.class);
        } else {
            // Unlike openNextPage, this start sets no firstLogin extra and no launch time.
            Intent intent = new Intent(this, EhsAuthConsentActivity.class);
            intent.putExtra("empId", empId);
            intent.putExtra("com", company);
            intent.putExtra("isBasicFiledCompleted", basicInfoCompleted);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the hosted sign-in fragment, whose providers were started through
        // this activity.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.ehs_login_fragment);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
