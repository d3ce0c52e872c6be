/*
 * Runs the one-time-code step of a phone login: the user types the code sent by text message, it
 * is sent for verification, and on success the app fetches the last health result and opens either
 * the main screen or the survey. Requests go out through PhrRequestService and their results come
 * back as event bus events to the two @Subscribe methods, so no call returns a result directly. A
 * three-minute CountDownTimer shows the remaining time, and the canResend flag gates the resend
 * link. Work that touches views or starts activities is moved onto the main thread through
 * runOnUiThread or the static handler, because the event methods may run on another thread.
 */
package com.galvonex.app.phr.activity.login.otp;

import app.event.LastHealthResultEvent;
import app.event.QueueFinishedEvent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.activity.survey.SurveyActivity;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.activity.BaseActivity;
import com.galvonex.phr.manager.PreferenceManager;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import text.TextUtil;

import org.greenrobot.eventbus.Subscribe;

public class OtpVerificationActivity extends BaseActivity implements TextView.OnEditorActionListener {

    /**
     * Static and replaced by each onCreate, so the navigation and error-dialog methods post to the
     * handler of the most recently created instance; its runnables run on the main looper because
     * onCreate creates it there.
     */
    private static ActivityHandler handler;
    /**
     * Prefixed to "processing" to form the fragment tag that both showProgress and dismissProgress
     * look up, so the two find the same dialog.
     */
    private final String tag = OtpVerificationActivity.class.getSimpleName();
    private ConstraintLayout backLayout;
    private TextView titleView;
    private TextView resendText;
    private TextView resendHint;
    private EditText otpInput;
    private Button backButton;
    private Button verifyButton;
    private PHRDialogFragment dialogFragment;
    private ProgressDialogFragment progressDialog;
    /**
     * Starts false and only becomes true when the countdown finishes, so the resend link does
     * nothing during the first three minutes.
     */
    private boolean canResend = false;
    private CountDownTimer countDownTimer = null;

    /**
     * Finds the progress dialog by tag rather than through the progressDialog field; any exception
     * is swallowed, so a dismiss on a missing or half-created dialog never reaches the caller.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Fragment dialog = getSupportFragmentManager().findFragmentByTag(tag + "processing");

                    if (dialog != null && dialog instanceof DialogFragment) {
                        ((DialogFragment) dialog).getDialog().dismiss();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Binds views and listeners; onCreate calls it before startCountDown because the timer writes
     * to resendText and resendHint.
     */
    private void initViews() {
        titleView = findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(R.string.text_activity_otpverification_label);
        }

        backLayout = findViewById(R.id.title_layout_back);
        if (backLayout != null) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToLogin();
                }
            });
        }

        resendHint = findViewById(R.id.hint);
        resendText = findViewById(R.id.resend_text);
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // canResend is cleared first so repeated taps during the new countdown do nothing.
                // The countdown restarts and verify is re-enabled only when a code is requested.
                if (canResend) {
                    // With no AP token, sendOtp only shows a wait message, so canResend stays true
                    // and the countdown does not restart, letting the user tap again.
                    String apToken = PhrDataStore.getInstance().getApToken();
                    if (apToken == null || apToken.length() == 0) {
                        sendOtp();
                        return;
                    }
                    canResend = false;
                    sendOtp();
                    startCountDown();
                    setVerifyEnabled(true);
                }
            }
        });

        otpInput = findViewById(R.id.otp_input);
        otpInput.setOnEditorActionListener(this);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToLogin();
            }
        });
        verifyButton = findViewById(R.id.verify_button);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOtp();
            }
        });
    }

    /**
     * The "firstLogin" extra goes to the next screen, and finish() removes this screen so back
     * does not return to code entry.
     */
    private void navigateToMain() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                Intent intent2 = new Intent(OtpVerificationActivity.this, MainActivity.class);

                Bundle bundle = new Bundle();
                bundle.putBoolean("firstLogin", true);
                intent2.putExtras(bundle);

                // Stamps an application-wide launch time before each navigation; all three
                // navigate methods do the same.
                HBApplication.lastLaunchTime = System.currentTimeMillis();
                startActivity(intent2);
                finish();
            }
        });
    }

    private void navigateToLogin() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(OtpVerificationActivity.this, OtpLoginActivity.class);

                HBApplication.lastLaunchTime = System.currentTimeMillis();
                startActivity(intent);
                finish();
            }
        });
    }

    private void navigateToSurvey() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                Intent intent2 = new Intent(OtpVerificationActivity.this, SurveyActivity.class);

                Bundle bundle = new Bundle();
                bundle.putBoolean("firstLogin", true);
                intent2.putExtras(bundle);

                HBApplication.lastLaunchTime = System.currentTimeMillis();
                startActivity(intent2);
                finish();
            }
        });
    }

    /**
     * Takes minutes modulo one hour and seconds modulo one minute, so for example 125000 ms gives
     * 2 minutes and 125 − 120 = 5 seconds, shown as "02:05"; hours are dropped, so 3725000 ms also
     * shows "02:05".
     */
    private String formatTime(long millis) {
        return String.format(Locale.TAIWAN, "%02d:%02d"
                , TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))
                , TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Fires the request and does not wait for it; the access token is read but not sent.
     */
    private void sendOtp() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        String mobile = PhrDataStore.getInstance().getUserId();


        // The AP token must be non-empty (no access token exists before verification); otherwise
        // the user is told to wait and no request goes out.
        if (apToken != null && apToken.length() > 0) {
            PhrRequestService.getInstance().sendMobileOtp(apToken, mobile);

        } else {
            Toast.makeText(this, "系統前置作業準備中，請稍候。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Wrapped in runOnUiThread so it can be called from the timer callback or a click listener on
     * any thread.
     */
    private void setVerifyEnabled(final boolean isEnabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verifyButton.setEnabled(isEnabled);
            }
        });
    }

    /**
     * Maps server error codes to fixed messages; any code not listed, including the −1 used when
     * the event carries no integer, falls to the generic verification-failed message.
     */
    private void showErrorByCode(int errorCode) {
        switch (errorCode) {
            case -218:
                showErrorDialog("查無此帳號");
                break;
            case -219:
                showErrorDialog("已有綁定google帳號");
                break;
            case -220:
                showErrorDialog("已有綁定FaceBook帳號");
                break;
            case -221:
                showErrorDialog("已有綁定Line帳號");
                break;
            case -105:
                showErrorDialog("帳號已鎖定");
                break;
            case -106:
                showErrorDialog("錯誤的登入資訊或帳號已被停用");
                break;
            case -107:
                showErrorDialog("查無此帳號或密碼驗證失敗");
                break;
            case -118:
                showErrorDialog(getString(R.string.text_activity_common_error_2));
                break;
            case -101:
                showErrorDialog("查無此使用者");
                break;
            case -5:
                showErrorDialog("健康風險評估發生不可預期之錯誤");
                break;
            default:
                showErrorDialog("簡訊認證碼驗證失敗，請重新再試。");
                break;
        }
    }

    /**
     * Posted through the handler so it can be called from event callbacks; the dialog cannot be
     * cancelled by back or an outside tap, only by its one confirm button.
     */
    private void showErrorDialog(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2
                        , 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
                // Kept while shown and cleared in the dismiss listener, so a non-null
                // dialogFragment means an error dialog is on screen.
                dialogFragment = dialog;
                dialog.setTitle(getString(R.string.text_activity_common_error_1));
                dialog.setMessage(message);
                dialog.setFirstButton(getString(R.string.button_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogFragment = null;
                    }
                });
                dialog.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * The tag check runs on the calling thread before posting, so it prevents a second progress
     * dialog only if the first has already been added by then.
     */
    private void showProgress() {
        if (getSupportFragmentManager().findFragmentByTag(tag + "processing") == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressDialog = new ProgressDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("message", OtpVerificationActivity.this.getString(R.string.transition_waiting));
                        bundle.putInt("color", getResources().getColor(R.color.gray_dark));
                        progressDialog.setArguments(bundle);
                        // Shown with a delay rather than at once; dismissProgress looks it up
                        // under the same tag.
                        progressDialog.showWithDelay(getSupportFragmentManager(), tag + "processing", 30000);

                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Counts 180000 ms in 1000 ms ticks, so the label starts near "03:00" and counts down each
     * second; each call creates a new timer without cancelling the one held before.
     */
    private void startCountDown() {
        countDownTimer = new CountDownTimer(180000, 1000) {
            @Override
            public void onTick(long millis) {
                resendText.setText(formatTime(millis));
            }

            @Override
            public void onFinish() {
                // When time runs out, resend becomes possible and verify is disabled until a new
                // code is requested through the resend link.
                canResend = true;
                resendText.setText(R.string.text_activity_otp_verification_label_5);
                resendHint.setText(R.string.hint_forget_pw);
                // 已超時，禁用確認按鈕
                setVerifyEnabled(false);
            }
        };
        countDownTimer.start();
    }

    /**
     * Nulling the field makes a second call a no-op.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Hides the keyboard first, then checks the trimmed input with TextUtil.isValidOtp; only valid
     * input shows progress and sends the request, whose result arrives later in onQueueFinished.
     */
    private void verifyOtp() {
        AppUtils.hideKeyboard(otpInput);
        String apToken = PhrDataStore.getInstance().getApToken();
        String mobile = PhrDataStore.getInstance().getUserId();
        String otp = otpInput.getText().toString().trim();

        if (!TextUtil.isValidOtp(otp)) {
            final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2
                    , 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
            dialog.setTitle(getString(R.string.text_activity_base_1));
            dialog.setMessage(getString(R.string.text_activity_otp_verification_2));
            dialog.setFirstButton(getString(R.string.text_activity_otp_verification_1), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            // The dismiss listener here leaves dialogFragment untouched, unlike showErrorDialog,
            // so this dialog is not tracked.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            dialog.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
        } else {
            showProgress();
            PhrRequestService.getInstance().verifyMobileOtp(apToken, mobile, otp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets get a separate layout; both must contain every id that initViews looks up, since
        // several are used without null checks.
        setContentView((AppUtils.isTablet() ? R.layout.activity_otp_verification_1 : R.layout.activity_otp_verification));

        // Must precede initViews and startCountDown, since the navigate and error methods post to
        // this handler.
        handler = new ActivityHandler(this);
        initViews();
        startCountDown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its callbacks no longer write to this screen's views after it is
        // destroyed.
        cancelCountDown();
    }

    @Override
    public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
        // Lets the keyboard's send action verify the code without tapping the button.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (v == otpInput && otpInput != null) {
                verifyOtp();
            }
            // Returns true for any send action, even from another view, so the keyboard's default
            // handling is skipped.
            return true;
        }

        return false;
    }

    /**
     * Second stage after a verified code: a successful last-health-result request leads to the
     * main screen, a failed one to the survey.
     */
    @Subscribe
    public void onGetLastHealthResultNotify(LastHealthResultEvent event) {
        dismissProgress();
        if (event.success) {
            navigateToMain();
        } else {
            navigateToSurvey();
        }
    }

    /**
     * Only VERIFY_MOBILE_OTP is handled; the switch has no default, so other queue types are
     * ignored.
     */
    @Subscribe
    public void onQueueFinished(final QueueFinishedEvent event) {
        switch (event.queueType) {
            case VERIFY_MOBILE_OTP:
                // Recorded before the success check, so the login type is stored even when
                // verification fails.
                PreferenceManager.getInstance().setLastLoginType("電信會員簡訊");
                dismissProgress();
                if (event.success) {
                    // The id was saved before the access token existed; saved again, the rows of
                    // this session are scoped to the new token.
                    PhrDataStore.getInstance().saveUserData(PhrDataStore.getInstance().getUserId());
                    String apToken = PhrDataStore.getInstance().getApToken();
                    String accessToken = PhrDataStore.getInstance().getAccessToken();
                    // Chains the next request; its outcome arrives in onGetLastHealthResultNotify,
                    // which clears any progress dialog and navigates.
                    PhrRequestService.getInstance().getLastHealthResult(apToken, accessToken);

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int errorCode = -1;

                            // A failed event carries its error code only when data is an Integer;
                            // otherwise −1 is kept and the default message is shown.
                            if (event.data instanceof Integer) {
                                errorCode = ((int) event.data);
                            }

                            showErrorByCode(errorCode);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Holds the activity only through a weak reference and adds no message handling of its own;
     * this screen uses it only to post runnables.
     */
    static class ActivityHandler extends Handler {

        WeakReference activityRef;

        public ActivityHandler(OtpVerificationActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
