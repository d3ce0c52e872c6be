/*
 * Drives the password login screen: it checks the account format, asks PhrRequestService for a
 * member one-time password, trades that for an access token, then asks for the last health result
 * and moves on to MainActivity or SurveyActivity. Each network step reports back through
 * onQueueFinished, keyed by queue type, and the final step through onGetLastHealthResultNotify.
 * onResume requests an AP token when none is stored, and submitLogin refuses to start until one
 * exists. Dialogs and page changes are posted through the static handler, and AccountTextWatcher
 * keeps the real account in rawAccount while the field shows a masked copy.
 */
package com.galvonex.app.phr.activity.login;

import app.event.LastHealthResultEvent;
import app.event.QueueFinishedEvent;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.activity.login.otp.OtpLoginActivity;
import com.galvonex.app.phr.activity.login.registration.RegisterActivity;
import com.galvonex.app.phr.activity.survey.SurveyActivity;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.activity.BaseActivity;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.manager.PreferenceManager;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements both listener interfaces itself, so setClickListenersEnabled can attach or detach
 * this one object on every clickable view and both input fields; onClick and onEditorAction then
 * tell the sources apart by view id or by which field fired.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Static and replaced by each onCreate, so it refers to the handler of the most recently
     * created instance. It is built on the main thread there, so work posted to it runs on the
     * main thread whatever thread posts it.
     */
    private static LoginHandler handler;
    /**
     * Holds the dialog shown last: every show method assigns it, its dismiss listener sets it back
     * to null, and onBackPressed dismisses it when leaving.
     */
    protected PHRDialogFragment dialog;
    /**
     * Account captured by submitLogin before any check. After a successful access-token or
     * external-verification step it is handed to saveUserData, and while it is still null that
     * save is skipped.
     */
    protected String pendingAccount;
    private ConstraintLayout accountContainer;
    private FrameLayout loadingOverlay;
    private EditText accountInput;
    private ImageView clearAccountButton;
    private ConstraintLayout passwordContainer;
    private EditText passwordInput;
    private ImageView clearPasswordButton;
    private Button loginButton;
    private TextView otpLoginText;
    private TextView forgotAccountText;
    private TextView forgotPasswordText;
    private RotateLoading loadingView;
    /**
     * Copy of rawAccount, set by AccountTextWatcher after each applied edit; openRcodeLoginPage
     * sends it as the user extra.
     */
    private String account;
    private AccountTextWatcher accountWatcher = new AccountTextWatcher();
    private PasswordTextWatcher passwordWatcher = new PasswordTextWatcher();
    /**
     * Never reassigned in this class, so onCreate, onPause and finish each store the string "true"
     * under keeplogin.
     */
    private boolean keepLogin = true;
    /**
     * Filled from a successful GET_CHT_STAGE_1_OTPW event and reset to empty when that step or the
     * AP token step fails; both writes go through handler, so they happen on the main thread.
     */
    private String stage1Otp = "";
    /**
     * One-time password from the member or stage 2 step; requestAccessToken consumes it and
     * openRcodeLoginPage forwards it.
     */
    private String stage2Otp = "";
    /**
     * Unmasked account text as typed. The field itself shows maskMiddle of this value, so
     * attemptLogin and submitLogin read this rather than the field.
     */
    private String rawAccount = "";
    /**
     * True during the two seconds after a first back press; a delayed runnable clears it.
     */
    private boolean exitPending = false;

    public LoginActivity() {
    }

    /**
     * Validation runs on rawAccount, not on the field, because the field shows bullets in
     * positions 4 to 6. An account passing either the email or the username check goes to
     * submitLogin; anything else only shows the format dialog, and no request is sent.
     */
    private void attemptLogin() {
        // Runs before either branch, so the keyboard closes even when the format dialog is the
        // outcome.
        AppUtils.hideKeyboard(this.passwordInput);
        if (AppUtils.isValidEmail(this.rawAccount)) {
            this.submitLogin();
        } else if (AppUtils.isValidUsername(this.rawAccount)) {
            this.submitLogin();
        } else {
            this.showFormatErrorDialog();
        }

    }

    private void bindViews() {
        this.accountContainer = this.findViewById(R.id.container_input_account);
        this.accountInput = this.findViewById(R.id.edittext_input_account);
        // The masked field text is not restored on recreation, since rawAccount starts empty.
        this.accountInput.setSaveEnabled(false);
        this.clearAccountButton = this.findViewById(R.id.btn_clear_input_account);
        this.passwordContainer = this.findViewById(R.id.container_input_password);
        this.passwordInput = this.findViewById(R.id.edittext_input_password);
        this.clearPasswordButton = this.findViewById(R.id.btn_clear_input_password);
        this.loginButton = this.findViewById(R.id.btn_login);
        this.otpLoginText = this.findViewById(R.id.tv_otp_login);
        this.forgotAccountText = this.findViewById(R.id.tv_forgot_account);
        this.forgotPasswordText = this.findViewById(R.id.tv_forgot_password);
        this.loadingView = this.findViewById(R.id.rotateloadingLogin);
        this.loadingOverlay = this.findViewById(R.id.framelayout_login_loading);
        // Swallow touches while the loading overlay is shown
        this.loadingOverlay.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes each touch event, so views under the overlay receive
                // none while setLoginControlsEnabled(false) keeps it visible.
                return true;
            }
        });
    }

    /**
     * Title, type and url go to InfoPageActivity as string extras. The login screen stays in the
     * back stack because finish is not called. showAccountActionDialog uses this for its forgotten
     * account and forgotten password buttons, with type "web".
     */
    private void openInfoPage(final String title, final String type, final String url) {
        LoginActivity.handler.post(new Runnable() {
            public void run() {
                Intent intent = new Intent(LoginActivity.this, InfoPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("type", type);
                bundle.putString("url", url);
                intent.putExtras(bundle);
                // Each launch helper stamps HBApplication.lastLaunchTime just before
                // startActivity.
                HBApplication.lastLaunchTime = System.currentTimeMillis();
                LoginActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Reached when the last health result event reports success. It passes firstLogin as true and
     * finishes this screen, so back does not return to login.
     */
    private void openMainPage() {
        LoginActivity.handler.post(new Runnable() {
            public void run() {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("firstLogin", true);
                intent.putExtras(bundle);
                HBApplication.lastLaunchTime = System.currentTimeMillis();
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }
        });
    }

    /**
     * Opens registration on top of this screen without finishing it, so back from registration
     * returns here; the register prompt dialog calls it.
     */
    private void openRegisterPage() {
        LoginActivity.handler.post(new Runnable() {
            public void run() {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                HBApplication.lastLaunchTime = System.currentTimeMillis();
                LoginActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Switches to the one-time-password login flow and finishes this screen.
     */
    private void openOtpLoginPage() {
        LoginActivity.handler.post(new Runnable() {
            public void run() {
                Intent intent = new Intent(LoginActivity.this, OtpLoginActivity.class);
                HBApplication.lastLaunchTime = System.currentTimeMillis();
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }
        });
    }

    /**
     * handleLoginError chooses this for error code -113. It forwards stage2Otp as otpw and account
     * as user, both read when the runnable runs, then finishes this screen.
     */
    private void openRcodeLoginPage() {
        LoginActivity.handler.post(new Runnable() {
            public void run() {
                Intent intent = new Intent(LoginActivity.this, LoginByRcodeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("otpw", stage2Otp);
                bundle.putString("user", account);
                intent.putExtras(bundle);
                HBApplication.lastLaunchTime = System.currentTimeMillis();
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }
        });
    }

    /**
     * Reached when the last health result event reports failure; like openMainPage, it passes
     * firstLogin as true and finishes this screen.
     */
    private void openSurveyPage() {
        LoginActivity.handler.post(new Runnable() {
            public void run() {
                Intent intent = new Intent(LoginActivity.this, SurveyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("firstLogin", true);
                intent.putExtras(bundle);
                HBApplication.lastLaunchTime = System.currentTimeMillis();
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }
        });
    }

    /**
     * Opens the URL in any app that handles a view intent. When resolveActivity finds none, the
     * click does nothing, so startActivity never meets the ActivityNotFoundException case.
     */
    private void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(this.getPackageManager()) != null) {
            this.startActivity(intent);
        }

    }

    /**
     * Sends the stored AP token together with a one-time password from either the member step or
     * the stage 2 step. onQueueFinished handles the GET_ACCESS_TOKEN outcome: success leads to the
     * health result request, failure to handleLoginError.
     */
    private void requestAccessToken(String memberOtpw) {
        Log.d("###", "runCHTLoginAccessTokenAPI");
        String apToken = PhrDataStore.getInstance().getApToken();
        String chtCode = memberOtpw;
        PhrRequestService.getInstance().getAccessToken(apToken, chtCode);
    }

    /**
     * Asks for the stage 1 one-time password with the stored AP token. onQueueFinished calls this
     * after a successful AP token event outside dev mode, and unlocks the controls when the
     * GET_CHT_STAGE_1_OTPW event succeeds.
     */
    private void requestStage1Otp() {
        Log.d("###", "runCHTLoginStage1API");
        String apToken = PhrDataStore.getInstance().getApToken();
        PhrRequestService.getInstance().getChtStage1Otpw(apToken);
    }

    /**
     * Sends account and password with no AP token argument; submitLogin calls it only once an AP
     * token exists and both values are non-empty.
     */
    private void requestMemberOtpw(String memberAcc, String memberPsw) {
        Log.d("###", "runCHTMemberOTPW API");
        PhrRequestService.getInstance().getChtMemberOtpw(memberAcc, memberPsw);
    }

    /**
     * Maps the error code from a failed access-token event to a response. Most listed codes show a
     * fixed message through showErrorMessage, and -118 shows the session dialog. -113 opens the
     * Rcode login page instead of showing a message. Every other code ends in showForceExitDialog,
     * which finishes the activity; that includes the -1 used when the event carried no Integer.
     */
    private void handleLoginError(int errorCode) {
        switch (errorCode) {
            case -219:
                this.showErrorMessage("已有綁定google帳號");
                break;
            case -220:
                this.showErrorMessage("已有綁定FaceBook帳號");
                break;
            case -221:
                this.showErrorMessage("已有綁定Line帳號");
                break;
            case -218:
                this.showErrorMessage("查無此帳號");
                break;
            case -113:
                this.openRcodeLoginPage();
                break;
            case -5:
                this.showErrorMessage("健康風險評估發生不可預期之錯誤");
                break;
            case -107:
                this.showErrorMessage("查無此帳號或密碼驗證失敗");
                break;
            case -106:
                this.showErrorMessage("錯誤的登入資訊或帳號已被停用");
                break;
            case -105:
                this.showErrorMessage("帳號已鎖定");
                break;
            case -101:
                this.showErrorMessage("查無此使用者");
                break;
            case -118:
                this.showSessionErrorDialog();
                break;
            default:
                this.showForceExitDialog();
        }

    }

    /**
     * Attaching null removes the listener, so while paused no click or editor action reaches this
     * class; onResume attaches this again.
     */
    private void setClickListenersEnabled(boolean enabled) {
        this.clearAccountButton.setOnClickListener(enabled ? this : null);
        this.clearPasswordButton.setOnClickListener(enabled ? this : null);
        this.loginButton.setOnClickListener(enabled ? this : null);
        this.otpLoginText.setOnClickListener(enabled ? this : null);
        this.forgotAccountText.setOnClickListener(enabled ? this : null);
        this.forgotPasswordText.setOnClickListener(enabled ? this : null);
        this.accountInput.setOnEditorActionListener(enabled ? this : null);
        this.passwordInput.setOnEditorActionListener(enabled ? this : null);
    }

    /**
     * Mirrors each field's focus onto its container's selected state. The value is read from the
     * field's isFocused rather than from the hasFocus argument.
     */
    private void setupFocusListeners() {
        this.accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                LoginActivity.this.accountContainer.setSelected(LoginActivity.this.accountInput.isFocused());
            }
        });
        this.passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                LoginActivity.this.passwordContainer.setSelected(LoginActivity.this.passwordInput.isFocused());
            }
        });
    }

    /**
     * Called with true in onResume and false in onPause, so each watcher is registered once per
     * resume instead of piling up, which would run it again on every edit.
     */
    private void setTextWatchersEnabled(boolean enabled) {
        if (enabled) {
            this.accountInput.addTextChangedListener(this.accountWatcher);
            this.passwordInput.addTextChangedListener(this.passwordWatcher);
        } else {
            this.accountInput.removeTextChangedListener(this.accountWatcher);
            this.passwordInput.removeTextChangedListener(this.passwordWatcher);
        }
    }

    /**
     * Shows an error dialog with a single confirm button, and it cannot be cancelled. Confirming
     * clears the stored AP and access tokens and requests a new AP token; outside dev mode, that
     * token's success event leads on to requestStage1Otp.
     */
    private void showErrorMessage(final String errorMessage) {
        LoginActivity.handler.post(new Runnable() {
            public void run() {
                final PHRDialogFragment fragment = PHRDialogFragment.newInstance(2, R.style.CornerDialog, PHRDialogFragment.BUTTON_MODE.ONE);
                dialog = fragment;
                fragment.setTitle(LoginActivity.this.getString(R.string.txt_error));
                fragment.setMessage(errorMessage);
                fragment.setFirstButton(LoginActivity.this.getString(R.string.txt_confirm), new View.OnClickListener() {
                    public void onClick(View view) {
                        PhrDataStore.getInstance().savePreference("ap_token", "", "");
                        PhrDataStore.getInstance().savePreference("access_token", "", "");
                        PhrRequestService.getInstance().getApToken("app_account", "YOUR_AP_KEY");
                        fragment.dismiss();
                    }
                });
                fragment.setCancelable(false);
                fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog = null;
                    }
                });
                fragment.show(LoginActivity.this.getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * Shown only by attemptLogin, when rawAccount is neither a valid email nor a valid username.
     * It just closes and leaves tokens and fields untouched.
     */
    private void showFormatErrorDialog() {
        LoginActivity.handler.post(new Runnable() {
            public void run() {
                final PHRDialogFragment fragment = PHRDialogFragment.newInstance(2, R.style.CornerDialog, PHRDialogFragment.BUTTON_MODE.ONE);
                dialog = fragment;
                fragment.setTitle("帳號格式錯誤");
                fragment.setMessage("帳號格式錯誤，請重新輸入");
                fragment.setFirstButton(LoginActivity.this.getString(R.string.txt_confirm), new View.OnClickListener() {
                    public void onClick(View view) {
                        fragment.dismiss();
                    }
                });
                fragment.setCancelable(false);
                fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog = null;
                    }
                });
                fragment.show(LoginActivity.this.getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * Shown when submitLogin finds the account or password empty, and when the member or stage 2
     * password step fails. All three buttons clear the password and request a new AP token; the
     * first two also open the forgotten account or forgotten password page inside
     * InfoPageActivity.
     */
    private void showAccountActionDialog() {
        LoginActivity.handler.post(new Runnable() {
            public void run() {
                final PHRDialogFragment fragment = PHRDialogFragment.newInstance(2, R.style.CornerDialog, PHRDialogFragment.BUTTON_MODE.THREE);
                dialog = fragment;
                fragment.setTitle(LoginActivity.this.getString(R.string.txt_dialog_title_no_user_with_action));
                fragment.setMessage(LoginActivity.this.getString(R.string.txt_dialog_content_no_user));
                fragment.setFirstThreeButtons(LoginActivity.this.getString(R.string.txt_forget_account), new View.OnClickListener() {
                    public void onClick(View view) {
                        fragment.dismiss();
                        passwordInput.setText("");
                        PhrRequestService.getInstance().getApToken("app_account", "YOUR_AP_KEY");
                        openInfoPage(getString(R.string.txt_forget_account), "web", getString(R.string.txt_url_forget_account));
                    }
                }, LoginActivity.this.getString(R.string.txt_forget_password), new View.OnClickListener() {
                    public void onClick(View view) {
                        fragment.dismiss();
                        passwordInput.setText("");
                        PhrRequestService.getInstance().getApToken("app_account", "YOUR_AP_KEY");
                        openInfoPage(getString(R.string.txt_forget_password), "web", getString(R.string.txt_url_forget_password));
                    }
                }, LoginActivity.this.getString(R.string.txt_forget_cancel), new View.OnClickListener() {
                    public void onClick(View view) {
                        fragment.dismiss();
                        passwordInput.setText("");
                        PhrRequestService.getInstance().getApToken("app_account", "YOUR_AP_KEY");
                    }
                });
                fragment.setCancelable(false);
                fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog = null;
                    }
                });
                fragment.show(LoginActivity.this.getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * Shown when external verification login fails. Cancel just closes the dialog; the second
     * button opens RegisterActivity and keeps the login screen beneath it.
     */
    private void showRegisterPromptDialog() {
        LoginActivity.handler.post(new Runnable() {
            public void run() {
                final PHRDialogFragment localPHRDialogFragment = PHRDialogFragment.newInstance(2, R.style.CornerDialog, PHRDialogFragment.BUTTON_MODE.TWO);
                dialog = localPHRDialogFragment;
                localPHRDialogFragment.setTitle(LoginActivity.this.getString(R.string.txt_dialog_title_unregistered_account));
                localPHRDialogFragment.setMessage(LoginActivity.this.getString(R.string.txt_dialog_content_unregistered_account));
                localPHRDialogFragment.setLastTwoButtons(LoginActivity.this.getString(R.string.txt_cancel), new View.OnClickListener() {
                    public void onClick(View view) {
                        localPHRDialogFragment.dismiss();
                    }
                }, LoginActivity.this.getString(R.string.txt_register_now), new View.OnClickListener() {
                    public void onClick(View view) {
                        localPHRDialogFragment.dismiss();
                        LoginActivity.this.openRegisterPage();
                    }
                });
                localPHRDialogFragment.setCancelable(false);
                localPHRDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog = null;
                    }
                });
                localPHRDialogFragment.show(LoginActivity.this.getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * Used for AP token failures, stage 1 failures and any unrecognised login error. Confirming
     * clears both stored tokens and finishes the activity, and finish also persists keeplogin.
     */
    private void showForceExitDialog() {
        LoginActivity.handler.post(new Runnable() {
            public void run() {
                final PHRDialogFragment fragment = PHRDialogFragment.newInstance(2, R.style.CornerDialog, PHRDialogFragment.BUTTON_MODE.ONE);
                dialog = fragment;
                fragment.setTitle(LoginActivity.this.getString(R.string.txt_system_error));
                fragment.setMessage(LoginActivity.this.getString(R.string.txt_error_exit_system));
                fragment.setFirstButton(LoginActivity.this.getString(R.string.txt_confirm), new View.OnClickListener() {
                    public void onClick(View view) {
                        PhrDataStore.getInstance().savePreference("ap_token", "", "");
                        PhrDataStore.getInstance().savePreference("access_token", "", "");
                        fragment.dismiss();
                        LoginActivity.this.finish();
                    }
                });
                fragment.setCancelable(false);
                fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog = null;
                    }
                });
                fragment.show(LoginActivity.this.getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * Used for error code -118. Confirming clears both stored tokens but, unlike showErrorMessage,
     * requests no new AP token here.
     */
    private void showSessionErrorDialog() {
        LoginActivity.handler.post(new Runnable() {
            public void run() {
                final PHRDialogFragment fragment = PHRDialogFragment.newInstance(2, R.style.CornerDialog, PHRDialogFragment.BUTTON_MODE.ONE);
                dialog = fragment;
                fragment.setTitle(LoginActivity.this.getString(R.string.txt_error));
                fragment.setMessage(LoginActivity.this.getString(R.string.txt_error_user_session));
                fragment.setFirstButton(LoginActivity.this.getString(R.string.txt_confirm), new View.OnClickListener() {
                    public void onClick(View view) {
                        PhrDataStore.getInstance().savePreference("ap_token", "", "");
                        PhrDataStore.getInstance().savePreference("access_token", "", "");
                        fragment.dismiss();
                    }
                });
                fragment.setCancelable(false);
                fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog = null;
                    }
                });
                fragment.show(LoginActivity.this.getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * Three outcomes. With no AP token it shows a wait toast and sends nothing. With both account
     * and password filled it requests the member one-time password and locks the screen. Otherwise
     * it opens showAccountActionDialog. pendingAccount is set first, so it holds the most recent
     * attempt even when nothing is sent.
     */
    private void submitLogin() {
        String account = this.rawAccount;
        final String memberPsw = this.passwordInput.getText().toString();
        this.pendingAccount = account;
        if (!StringUtils.isNotEmpty(PhrDataStore.getInstance().getApToken())) {
            String msg = "系統前置作業準備中，請稍候。";
            Toast toast = Toast.makeText(this, msg, 1);
            toast.show();
        } else if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(memberPsw)) {
            String memberAcc = account;
            String memberPsw1 = memberPsw;
            this.requestMemberOtpw(memberAcc, memberPsw1);
            // The spinner and the disabled controls stay until a later step's queue event arrives.
            // A failure re-enables them; a success carried through to the health result stops the
            // spinner before the page is left.
            this.setLoadingVisible(true);
            this.setLoginControlsEnabled(false);
        } else {
            this.showAccountActionDialog();
        }

    }

    /**
     * Runs on the UI thread whatever thread calls it. Disabling also shows loadingOverlay, which
     * consumes touches, so the inputs and clear buttons are blocked as well as the two controls
     * switched here.
     */
    protected void setLoginControlsEnabled(final boolean enabled) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                LoginActivity.this.loginButton.setEnabled(enabled);
                LoginActivity.this.otpLoginText.setEnabled(enabled);
                LoginActivity.this.loadingOverlay.setVisibility(enabled ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Does nothing when the loading view was not found in the layout; otherwise it starts or stops
     * the RotateLoading animation on the UI thread.
     */
    protected void setLoadingVisible(final boolean isVisible) {
        if (this.loadingView != null) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    if (isVisible) {
                        LoginActivity.this.loadingView.start();
                    } else {
                        LoginActivity.this.loadingView.stop();
                    }

                }
            });
        }

    }

    /**
     * Stores keeplogin before every finish, including those from the navigation helpers and the
     * force-exit dialog.
     */
    public void finish() {
        PhrDataStore.getInstance().savePreference("keeplogin", String.valueOf(this.keepLogin));
        super.finish();
    }

    /**
     * Passes each result to whatever fragment occupies frame_login_fragment, which onCreate fills
     * with MultipleLoginFragment; with no fragment there, only the superclass sees the result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.frame_login_fragment);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }

    }

    // Requires a second back press within two seconds to leave
    public void onBackPressed() {
        // Example: a press at 0 s sets exitPending and shows the toast. A second press at 1.5 s
        // reaches super.onBackPressed, while one at 2.5 s finds the flag already cleared and
        // starts a new window.
        if (this.exitPending) {
            super.onBackPressed();
            // Any dialog still tracked is dismissed after the superclass has handled back.
            if (this.dialog != null) {
                this.dialog.dismiss();
            }

        } else {
            // The reset is posted two seconds later on a new Handler, which binds to the looper of
            // the thread handling the key event, so it runs on the main thread.
            this.exitPending = true;
            String msg = this.getString(R.string.txt_exit_by_key);
            int duration = 0;
            Toast toast = Toast.makeText(this, msg, duration);
            toast.show();
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    exitPending = false;
                }
            }, 2000L);
        }
    }

    /**
     * Dispatches by view id. Each branch acts first and then logs its analytics event; ids not
     * listed are ignored.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_clear_input_account) {
            // Clearing the field fires AccountTextWatcher, which drops the removed characters from
            // rawAccount too.
            this.accountInput.setText("");
            HBApplication.getInstance().logEvent("login_clear_account_btn");
        } else if (viewId == R.id.btn_clear_input_password) {
            this.passwordInput.setText("");
            HBApplication.getInstance().logEvent("login_clear_password_btn");
        } else if (viewId == R.id.btn_login) {
            this.attemptLogin();
            HBApplication.getInstance().logEvent("login_btn");
        } else if (viewId == R.id.tv_otp_login) {
            this.openOtpLoginPage();
            HBApplication.getInstance().logEvent("login_otp_btn");
        } else if (viewId == R.id.tv_forgot_account) {
            this.openBrowser(this.getString(R.string.txt_url_forget_account));
            HBApplication.getInstance().logEvent("login_forgot_account_btn");
        } else if (viewId == R.id.tv_forgot_password) {
            this.openBrowser(this.getString(R.string.txt_url_forget_password));
            HBApplication.getInstance().logEvent("login_forgot_password_btn");
        }

    }

    /**
     * Orientation is requested before super.onCreate, and the same tablet check picks the layout.
     * handler is recreated before anything can post to it, and the views are bound before the
     * focus listeners use them; click listeners and watchers wait for onResume.
     */
    protected void onCreate(Bundle savedInstanceState) {
        if (AppUtils.isTablet()) {
            this.setRequestedOrientation(0);
        } else {
            this.setRequestedOrientation(1);
        }

        super.onCreate(savedInstanceState);
        this.setContentView(AppUtils.isTablet() ? R.layout.activity_login_tablet : R.layout.activity_login);
        handler = new LoginHandler(this);
        this.bindViews();
        this.setupFocusListeners();
        // Stores keeplogin as soon as the screen opens, as well as on pause and on finish.
        PhrDataStore.getInstance().savePreference("keeplogin", String.valueOf(this.keepLogin));
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // An open_url extra opens that URL in an external view right after the layout is set;
            // a null or empty value is skipped.
            String url = extras.getString("open_url");
            if (url != null && url.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                this.startActivity(intent);
            }
        }

        HBApplication.getInstance().logEvent("login_page");
        // Fills frame_login_fragment with MultipleLoginFragment on every creation, replacing any
        // fragment already there.
        MultipleLoginFragment multipleFragment = MultipleLoginFragment.newInstance();
        this.getSupportFragmentManager().beginTransaction().replace(R.id.frame_login_fragment, multipleFragment).commit();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Two IME action ids are handled, and both are reported as consumed whichever field sent them.
     * Id 5 from the account field moves focus to the password field; id 4 from the password field
     * starts attemptLogin. Other ids return false, so the default handling runs.
     */
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean isConsumed = false;
        if (actionId == 5) {
            if (textView == this.accountInput && this.passwordInput != null) {
                this.passwordInput.requestFocus();
            }

            isConsumed = true;
        } else if (actionId == 4) {
            if (textView == this.passwordInput && this.passwordInput != null) {
                this.attemptLogin();
            }

            isConsumed = true;
        }

        return isConsumed;
    }

    /**
     * Last step of a successful login: the spinner stops, then success goes to MainActivity and
     * failure to SurveyActivity. Both of those finish this screen, so the controls are not
     * re-enabled here.
     */
    @Subscribe
    public void onGetLastHealthResultNotify(LastHealthResultEvent event) {
        this.setLoadingVisible(false);
        if (event.success) {
            this.openMainPage();
        } else {
            this.openSurveyPage();
        }

    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Listeners and watchers are removed before super.onPause, mirroring onResume, which adds them
     * back after super.onResume.
     */
    protected void onPause() {
        this.setClickListenersEnabled(false);
        this.setTextWatchersEnabled(false);
        super.onPause();
        PhrDataStore.getInstance().savePreference("keeplogin", String.valueOf(this.keepLogin));
    }

    /**
     * Central callback for queue results. Each success moves the chain on: AP token to the stage 1
     * password outside dev mode, member or stage 2 password to the access token, and access token
     * or external verification to the health result request. Failures stop the spinner where
     * needed and pick a dialog according to the step.
     */
    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        if (event.success) {
            switch (event.queueType) {
                case GET_AP_TOKEN:
                    if (!ApiUrls.isDevMode()) {
                        // Outside dev mode the stage 1 request keeps the spinner running until its
                        // own event turns it off; in dev mode the screen is unlocked at once.
                        this.requestStage1Otp();
                    } else {
                        this.setLoadingVisible(false);
                        this.setLoginControlsEnabled(true);
                    }
                    break;
                case GET_CHT_STAGE_1_OTPW:
                    this.setLoadingVisible(false);
                    this.setLoginControlsEnabled(true);
                    // Posted to handler, so the write happens on the main thread.
                    handler.post(new Runnable() {
                        public void run() {
                            stage1Otp = (String) event.data;
                        }
                    });
                    break;
                case GET_CHT_STAGE_2_OTPW:
                    // Stored before the access token request, as the member case below does.
                    this.stage2Otp = (String) event.data;
                    this.requestAccessToken(this.stage2Otp);
                    break;
                case GET_CHT_MEMBER_OTPW:
                    String memberOtpw = (String) event.data;
                    // Kept for the Rcode page, which signs in with the same one-time password.
                    this.stage2Otp = memberOtpw;
                    this.requestAccessToken(memberOtpw);
                    break;
                case GET_ACCESS_TOKEN:
                case EXTERNAL_VERIFICATION_LOGIN:
                    // Null only if no submitLogin has run in this instance; then no user data is
                    // saved.
                    if (this.pendingAccount != null) {
                        PhrDataStore.getInstance().saveUserData(this.pendingAccount);
                    }

                    // Only the access token path records the last login type; external
                    // verification shares the rest of this branch.
                    if (event.queueType == QueueType.GET_ACCESS_TOKEN) {
                        PreferenceManager.getInstance().setLastLoginType("電信會員帳號");
                    }

                    String bApToken = PhrDataStore.getInstance().getApToken();
                    String accessToken = PhrDataStore.getInstance().getAccessToken();
                    // The spinner keeps running here; on this success path,
                    // onGetLastHealthResultNotify is where this class stops it.
                    PhrRequestService.getInstance().getLastHealthResult(bApToken, accessToken);
                    break;
                default:
                    break;
            }
        } else {
            switch (event.queueType) {
                // Either failure ends in the force-exit dialog, which finishes the activity on
                // confirm, and stage1Otp is cleared on the main thread.
                case GET_AP_TOKEN:
                case GET_CHT_STAGE_1_OTPW:
                    this.showForceExitDialog();
                    handler.post(new Runnable() {
                        public void run() {
                            stage1Otp = "";
                        }
                    });
                    break;
                case GET_CHT_STAGE_2_OTPW:
                case GET_CHT_MEMBER_OTPW:
                    // Account or password was rejected at the one-time password step: the screen
                    // is unlocked and the forgotten account or password choices are offered.
                    this.setLoadingVisible(false);
                    this.setLoginControlsEnabled(true);
                    this.showAccountActionDialog();
                    break;
                case GET_ACCESS_TOKEN:
                    this.setLoadingVisible(false);
                    this.setLoginControlsEnabled(true);
                    // The password field is cleared and the error handled on the main thread.
                    // event.data is read as the error code only when it is an Integer; otherwise
                    // -1 is used, and handleLoginError sends -1 to the force-exit dialog.
                    handler.post(new Runnable() {
                        public void run() {
                            passwordInput.setText("");
                            int errorCode = -1;
                            if (event.data instanceof Integer) {
                                errorCode = (Integer) event.data;
                            }

                            handleLoginError(errorCode);
                        }
                    });
                    break;
                case EXTERNAL_VERIFICATION_LOGIN:
                    // Clears the password, unlocks the screen and offers registration after the
                    // failed external verification.
                    handler.post(() -> {
                        passwordInput.setText("");
                    });
                    this.setLoadingVisible(false);
                    this.setLoginControlsEnabled(true);
                    this.showRegisterPromptDialog();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Re-attaches the watchers and click listeners, then requests an AP token when the stored one
     * is null or empty, so each return to the screen retries a missing token.
     */
    protected void onResume() {
        super.onResume();
        this.setTextWatchersEnabled(true);
        this.setClickListenersEnabled(true);
        String apToken = PhrDataStore.getInstance().getApToken();
        if (apToken == null || apToken.length() == 0) {
            PhrRequestService.getInstance().getApToken("app_account", "YOUR_AP_KEY");
        }

    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Removes any whitespace typed or pasted into the password. When the text changes, setText
     * triggers this method again with the clean text, and that second pass takes the first branch
     * and updates the clear button. Example: "ab c" becomes "abc" with the cursor at 3.
     */
    public class PasswordTextWatcher implements TextWatcher {
        public PasswordTextWatcher() {
        }

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();
            String str_trimmed = str.trim().replaceAll("\\s+", "");
            // Unchanged text means there is nothing to strip; only then is the clear button shown
            // for non-empty input or hidden for empty input.
            if (str.equals(str_trimmed)) {
                String pass_txt = LoginActivity.this.passwordInput.getText().toString();
                LoginActivity.this.clearPasswordButton.setVisibility(pass_txt.length() > 0 ? View.VISIBLE : View.GONE);
            } else {
                LoginActivity.this.passwordInput.setText(str_trimmed);
                LoginActivity.this.passwordInput.setSelection(str_trimmed.length());
            }

        }
    }

    // Keeps the real account in rawAccount while the field shows characters 4 to 6 masked
    public class AccountTextWatcher implements TextWatcher {
        /**
         * Masked text this watcher wrote last. Comparing against it lets the callback caused by
         * the watcher's own setText return without changes.
         */
        private String lastText = "";

        public AccountTextWatcher() {
        }

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        /**
         * Three paths. Input containing characters AppUtils rejects is filtered and written back.
         * Text equal to lastText is the echo of this watcher's own setText and is ignored. Any
         * other change is replayed on rawAccount from start, before and count, and the masked
         * result is written back.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int i;
            String finalStr;
            if (AppUtils.hasInvalidChars(s.toString())) {
                finalStr = s.toString().trim();
                // Keeps only letters, digits, underscore, the bullet, @ and dot. The bullet is
                // kept because the masked positions in the field hold it. The rewrite fires this
                // method again with the filtered text.
                finalStr = finalStr.replaceAll("[^A-Za-z0-9_•@.]", "");
                if (!finalStr.equals(s.toString())) {
                    LoginActivity.this.accountInput.setText(finalStr);
                    LoginActivity.this.accountInput.setSelection(finalStr.length());
                }

            } else {
                String str_new = s.toString().trim();
                // Equal to lastText means the field already shows what this watcher wrote, so no
                // edit is applied.
                if (!str_new.equals(this.lastText.trim())) {
                    str_new = this.lastText.trim();
                    str_new = str_new.replaceAll("\\s+", "");
                    // lastText comes from maskMiddle or from an earlier cleanup. If it still
                    // carries whitespace, the else branch writes the stripped lastText back to the
                    // field instead of applying the edit.
                    if (this.lastText.equals(str_new)) {
                        Log.d("###", "start=" + start + ", before=" + before + ",  count=" + count);
                        Log.d("###", "s=" + s);

                        try {
                            String result = LoginActivity.this.rawAccount;
                            String pre = "";
                            String sub_str;
                            // Deletion: before characters at start are cut from rawAccount, capped
                            // at its length. Example: rawAccount "abcdefg" is shown as "abc•••g";
                            // a backspace on the last character gives start 6 and before 1, so end
                            // is 7 and rawAccount becomes "abcdef".
                            if (before > 0) {
                                int end = Math.min(start + before, LoginActivity.this.rawAccount.length());
                                sub_str = LoginActivity.this.rawAccount.substring(start, end);
                                Log.d("###", "刪除的字串=" + sub_str);
                                pre = LoginActivity.this.rawAccount.substring(0, start);
                                String suffix = LoginActivity.this.rawAccount.substring(end);
                                result = pre + suffix;
                                Log.d("###", "刪除後result=" + result);
                                LoginActivity.this.rawAccount = result;
                            }

                            // Insertion: the new characters are read from the field text s, where
                            // they are still unmasked, and inserted into rawAccount at start.
                            // Example: with rawAccount "abcdef", typing "g" at the end gives start
                            // 6 and count 1, so rawAccount becomes "abcdefg". A replacement runs
                            // the deletion first, then this insertion.
                            if (count > 0) {
                                CharSequence addedStr = s.subSequence(start, start + count);
                                Log.d("###", "增加的sub str =" + addedStr);
                                StringBuilder builder = new StringBuilder(LoginActivity.this.rawAccount);
                                builder.insert(start, addedStr);
                                result = builder.toString();
                                LoginActivity.this.rawAccount = result;
                            }

                            LoginActivity.this.account = LoginActivity.this.rawAccount;
                            i = LoginActivity.this.account.length();
                            LoginActivity.this.clearAccountButton.setVisibility(i > 0 ? View.VISIBLE : View.GONE);
                            finalStr = maskMiddle(LoginActivity.this.rawAccount);
                            // Set before setText so the nested callback sees the text as unchanged
                            this.lastText = finalStr;
                            LoginActivity.this.accountInput.setText(finalStr);
                            // The cursor goes after inserted text, to the deletion point after a
                            // pure delete, or to the end otherwise; for the insertion example
                            // above it lands at 7.
                            if (count > 0) {
                                LoginActivity.this.accountInput.setSelection(start + count);
                            } else if (before > 0) {
                                LoginActivity.this.accountInput.setSelection(start);
                            } else {
                                LoginActivity.this.accountInput.setSelection(finalStr.length());
                            }
                        } catch (Exception ex) {
                            // An index outside rawAccount, such as a start past its end, makes
                            // substring or insert throw. The exception is logged and the rest of
                            // the update is skipped, so rawAccount may then differ from the field.
                            Log.e(LoginActivity.TAG, "(onTextChanged) " + ex);
                        }
                    } else {
                        LoginActivity.this.accountInput.setText(str_new);
                        LoginActivity.this.accountInput.setSelection(str_new.length());
                    }
                } else {
                    Log.d(LoginActivity.TAG, "(onTextChanged) 字符重複");
                }

            }
        }

        /**
         * Replaces the characters at indices 3 to 5 with bullets and keeps the rest. Example:
         * "abcdefg" becomes "abc•••g" and "abcd" becomes "abc•", while strings of three characters
         * or fewer come back unchanged.
         */
        private String maskMiddle(String string) {
            char[] email_chars = string.toCharArray();

            for(int i = 0; i < email_chars.length; ++i) {
                if (i >= 3 && i <= 5) {
                    email_chars[i] = '•';
                }
            }

            string = new String(email_chars);
            return string;
        }
    }

    /**
     * Holds the activity only through a WeakReference and adds nothing to message handling; this
     * class uses it only through post.
     */
    static class LoginHandler extends Handler {
        WeakReference activityRef;

        public LoginHandler(LoginActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    }
}
