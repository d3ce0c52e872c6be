/*
 * Runs a two-stage one-time-password login for an external member account and reports the outcome.
 * In onResume, if no app token is stored, the screen requests one, and a successful token event
 * starts stage 1. Stage 1 returns the code kept in stage1Otp. On submit, the account and password
 * are sent together with stage1Otp to stage 2. A successful stage 2 triggers
 * externalVerificationLogin, whose ExternalLoginMessage either opens RegisterChtResultActivity or
 * shows an error dialog. The account field only ever shows a masked copy; AccountWatcher keeps the
 * real text in accountText. Every dialog is shown through mHandler.
 */
package com.galvonex.app.phr.activity.login.registration;

import app.event.ExternalLoginMessage;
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.galvonex.app.phr.R;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.health.DebouncedClickListener;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.activity.login.InfoPageActivity;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.activity.BaseActivity;
import com.galvonex.phr.manager.PreferenceManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;

public class RegisterChtActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {

    private static final String TAG = RegisterChtActivity.class.getSimpleName();

    private EditText accountInput;
    private ImageView clearAccountButton;
    private EditText passwordInput;
    private ImageView clearPasswordButton;
    private RotateLoading loading;
    private TextView linkTextOne;
    private TextView linkTextTwo;
    private Button submitButton;
    private PHRDialogFragment dialog;

    /**
     * Static, so each onCreate replaces it with a handler bound to the creating thread. Dialogs,
     * the info page and the stage1Otp updates are all posted through it.
     */
    private static ActivityHandler mHandler;
    private AccountWatcher accountWatcher;
    private PasswordWatcher passwordWatcher;
    /**
     * The unmasked account as typed. The input field holds maskAccount of this value, so reads for
     * validation and extras must use this field, not the field text.
     */
    private String accountText;
    private ConstraintLayout accountLayout;
    private ConstraintLayout passwordLayout;
    /**
     * Empty until a stage-1 request succeeds, and reset to empty when the token or stage 1 fails.
     * attemptLogin sends nothing while it is empty.
     */
    private String stage1Otp;
    private String stage2Otp;
    /**
     * Set to the typed account in attemptLogin, then overwritten with a fixed label when stage 2
     * succeeds. The login-success handler saves whatever value it holds at that point.
     */
    private String account;

    /**
     * The watchers are created once per instance and reused, so the same objects can be removed in
     * onPause and added again in onResume.
     */
    public RegisterChtActivity() {
        this.accountText = "";
        this.accountWatcher = new AccountWatcher();
        this.passwordWatcher = new PasswordWatcher();
        this.stage1Otp = "";
        this.stage2Otp = "";
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492917);

        mHandler = new ActivityHandler(this);

        initViews();

        // Stage 1 is requested at once with whatever token is stored. If none is stored, onResume
        // fetches one, and its success event runs stage 1 again.
        startStage1Login();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(getString(2131887424));
        ConstraintLayout btnBack = findViewById(2131297121);
        btnBack.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View view) {
                finish();
            }
        });

        accountLayout = findViewById(2131297574);
        accountInput = findViewById(2131297345);
        // The masked field text is not restored on recreation, since accountText starts empty.
        accountInput.setSaveEnabled(false);
        clearAccountButton = findViewById(2131297318);

        passwordLayout = findViewById(2131297577);
        passwordInput = findViewById(2131297375);
        clearPasswordButton = findViewById(2131297323);

        submitButton = findViewById(2131296528);
        linkTextOne = findViewById(2131298659);
        linkTextTwo = findViewById(2131298660);

        loading = findViewById(2131297901);

        clearAccountButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        linkTextOne.setOnClickListener(this);
        linkTextTwo.setOnClickListener(this);

        accountInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These ids match the views bound in initViews: the two clear buttons, submit, and the two
        // link texts, each link opening its own URL string.
        if (id == 2131297318) {
            accountInput.setText("");
        } else if (id == 2131297323) {
            passwordInput.setText("");
        } else if (id == 2131296528) {
            validateAndLogin();
        } else if (id == 2131298659) {
            openUrl(getString(2131887840));
        } else if (id == 2131298660) {
            openUrl(getString(2131887841));
        }
    }

    private void openInfoPage(String title, String type, String url) {
        // Posted rather than run directly, so it runs after the calling dialog click has dismissed
        // its fragment. HBApplication.lastLaunchTime is stamped just before the launch.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(RegisterChtActivity.this, InfoPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("type", type);
                bundle.putString("url", url);
                intent.putExtras(bundle);

                HBApplication.lastLaunchTime = System.currentTimeMillis();
                startActivity(intent);
            }
        });
    }

    /**
     * onResume adds the watchers and onPause removes them, so each watcher is registered at most
     * once. A duplicate registration would run the masking logic twice for every edit.
     */
    private void setTextWatchers(boolean isEnabled) {
        if (isEnabled) {
            accountInput.addTextChangedListener(accountWatcher);
            passwordInput.addTextChangedListener(passwordWatcher);
        } else {
            accountInput.removeTextChangedListener(accountWatcher);
            passwordInput.removeTextChangedListener(passwordWatcher);
        }
    }

    private void openUrl(String webUrl) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(webUrl));
        // If no app can handle the URL, nothing happens and the user gets no message.
        if (i.resolveActivity(getPackageManager()) != null) {
            startActivity(i);
        }
    }

    @Override
    protected void onPause() {
        // Watchers come off before the pause so that no programmatic setText runs them while the
        // screen is not active.
        setTextWatchers(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTextWatchers(true);

        String apToken = PhrDataStore.getInstance().getApToken();
        // Loading and disabled inputs stay on until the stage-1 success event re-enables them, or
        // until a failure dialog takes over.
        if (apToken == null || apToken.length() == 0) {
            setLoading(true);
            setInputsEnabled(false);
            PhrRequestService.getInstance().getApToken("app_account", "APP_ACCOUNT_SECRET");
        }
    }

    /**
     * Only the buttons and links are toggled; both EditTexts stay editable. runOnUiThread makes
     * the method usable from event callbacks.
     */
    private void setInputsEnabled(final boolean isEnabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitButton.setEnabled(isEnabled);
                clearAccountButton.setEnabled(isEnabled);
                clearPasswordButton.setEnabled(isEnabled);
                linkTextOne.setEnabled(isEnabled);
                linkTextTwo.setEnabled(isEnabled);
            }
        });
    }

    private void setLoading(final boolean isEnabled) {
        // Copied to a local and null-checked, so a call before initViews binds the view does
        // nothing.
        final RotateLoading rotateLoading = loading;
        if (rotateLoading == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isEnabled) {
                    rotateLoading.start();
                } else {
                    rotateLoading.stop();
                }
            }
        });
    }

    private void validateAndLogin() {
        AppUtils.hideKeyboard(passwordInput);

        // Checks accountText, not the masked field text. An email or a username format both lead
        // to attemptLogin; anything else shows the format-error dialog.
        if (AppUtils.isValidEmail(accountText)) {
            attemptLogin();
        } else if (AppUtils.isValidUsername(accountText)) {
            attemptLogin();
        } else {
            showAccountFormatError();
        }
    }

    private void attemptLogin() {
        String accountNumber = accountText;
        String password = passwordInput.getText().toString();
        account = accountNumber;

        // Stage 1 must have produced a token before the credentials can be sent
        String apToken = PhrDataStore.getInstance().getApToken();
        // If the token or stage1Otp is empty, stage 1 is requested again and a wait message is
        // shown. The press is dropped, so the user has to submit again after the stage-1 code
        // arrives.
        if (!org.apache.commons.lang3.StringUtils.isNotEmpty(apToken) || !org.apache.commons.lang3.StringUtils.isNotEmpty(stage1Otp)) {
            startStage1Login();
            Toast.makeText(this, "系統前置作業準備中，請稍候。", Toast.LENGTH_LONG).show();
            return;
        }

        // An empty account or password does not show an error; it opens the three-way
        // service-choice dialog instead.
        if (!org.apache.commons.lang3.StringUtils.isNotEmpty(accountNumber) || !org.apache.commons.lang3.StringUtils.isNotEmpty(password)) {
            showChooseServiceDialog();
        } else {
            // Loading stays on and inputs stay disabled until either ExternalLoginMessage or a
            // stage-2 failure event resets them.
            setLoading(true);
            setInputsEnabled(false);
            startStage2Login(accountNumber, password);
        }
    }

    private void startStage1Login() {
        Log.d("###", "runCHTLoginStage1API");
        String apToken = PhrDataStore.getInstance().getApToken();
        // The answer comes back as a GET_CHT_STAGE_1_OTPW QueueFinishedEvent, handled in
        // onQueueFinished.
        PhrRequestService.getInstance().getChtStage1Otpw(apToken);
    }

    private void startStage2Login(final String account, final String password) {
        Log.d("###", "runCHTLoginStage2API");
        // The stage-1 code must go with the credentials. The answer comes back as
        // GET_CHT_STAGE_2_OTPW.
        PhrRequestService.getInstance().getChtStage2Otpw(account, password, stage1Otp);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // NEXT moves from the account field to the password field, and SEND from the password
        // field submits. Both are consumed; any other action returns false so the default handling
        // runs.
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                if (v == accountInput && passwordInput != null) {
                    passwordInput.requestFocus();
                }
                return true;
            case EditorInfo.IME_ACTION_SEND:
                if (v == passwordInput && passwordInput != null) {
                    validateAndLogin();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * The dialog cannot be cancelled. Its only button clears the saved ap_token and access_token
     * preferences and closes this screen.
     */
    private void showLoginFailedDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final PHRDialogFragment fragment = PHRDialogFragment.newInstance(2,
                        2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
                dialog = fragment;
                fragment.setTitle(getString(2131886430));
                fragment.setMessage(getString(2131886425));
                fragment.setFirstButton(getString(2131886434), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhrDataStore.getInstance().savePreference("ap_token", "", "");
                        PhrDataStore.getInstance().savePreference("access_token", "", "");
                        fragment.dismiss();
                        finish();
                    }
                });
                fragment.setCancelable(false);
                fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the reference on dismiss keeps dialog pointing only at a
                        // fragment that is still showing.
                        RegisterChtActivity.this.dialog = null;
                    }
                });
                fragment.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * The button restarts the whole flow: loading on, both saved tokens cleared, and a new app
     * token requested. That token's success event runs stage 1, whose success re-enables the
     * inputs.
     */
    private void showErrorDialog(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final PHRDialogFragment fragment = PHRDialogFragment.newInstance(2,
                        2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
                dialog = fragment;
                fragment.setTitle(getString(2131886424));
                fragment.setMessage(message);
                fragment.setFirstButton(getString(2131886434), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setLoading(true);
                        setInputsEnabled(false);
                        PhrDataStore.getInstance().savePreference("ap_token", "", "");
                        PhrDataStore.getInstance().savePreference("access_token", "", "");
                        PhrRequestService.getInstance().getApToken("app_account", "APP_ACCOUNT_SECRET");
                        fragment.dismiss();
                    }
                });
                fragment.setCancelable(false);
                fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        RegisterChtActivity.this.dialog = null;
                    }
                });
                fragment.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * Only informs the user; dismissing it changes no login state.
     */
    private void showAccountFormatError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final PHRDialogFragment fragment = PHRDialogFragment.newInstance(2,
                        2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
                dialog = fragment;
                fragment.setTitle("帳號格式錯誤");
                fragment.setMessage("帳號格式錯誤，請重新輸入");
                fragment.setFirstButton(getString(2131886434), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.dismiss();
                    }
                });
                fragment.setCancelable(false);
                fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        RegisterChtActivity.this.dialog = null;
                    }
                });
                fragment.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * The first two buttons clear the password, request a new app token and open an info page with
     * one of the two link URLs. The third button only clears the password and requests the token.
     * The token success then runs stage 1 again.
     */
    private void showChooseServiceDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final PHRDialogFragment fragment
                        = PHRDialogFragment.newInstance(2,
                        2131951953, PHRDialogFragment.BUTTON_MODE.THREE);
                dialog = fragment;
                fragment.setTitle(getString(2131886444));
                fragment.setMessage(getString(2131886443));
                fragment.setFirstThreeButtons(
                        getString(2131886884), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragment.dismiss();
                                passwordInput.setText("");

                                PhrRequestService.getInstance().getApToken("app_account", "APP_ACCOUNT_SECRET");
                                openInfoPage(getString(2131886884), "web", getString(2131887840));
                            }
                        },
                        getString(2131886886), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragment.dismiss();
                                passwordInput.setText("");

                                PhrRequestService.getInstance().getApToken("app_account", "APP_ACCOUNT_SECRET");
                                openInfoPage(getString(2131886886), "web", getString(2131887841));
                            }
                        },
                        getString(2131886885), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragment.dismiss();
                                passwordInput.setText("");

                                PhrRequestService.getInstance().getApToken("app_account", "APP_ACCOUNT_SECRET");
                            }
                        });
                fragment.setCancelable(false);
                fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        RegisterChtActivity.this.dialog = null;
                    }
                });
                fragment.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * Keeps only a weak reference to the activity, and handleMessage adds nothing to Handler. In
     * this activity it is used only through post.
     */
    static class ActivityHandler extends Handler {

        WeakReference activityRef;

        public ActivityHandler(RegisterChtActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Known negative codes map to specific messages in showErrorDialog, which lets the user retry.
     * Any other code falls to showLoginFailedDialog, which closes the screen.
     */
    private void showLoginError(int errorCode) {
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
            case -101:
                showErrorDialog("查無此使用者");
                break;
            default:
                showLoginFailedDialog();
                break;
        }
    }

    @Subscribe
    public void onExternalVerificationLoginEvent(ExternalLoginMessage message) {
        // Loading stops on both outcomes. On success, account already holds the fixed label set
        // when stage 2 succeeded, and the result screen gets otpLoginEnable true.
        setLoading(false);
        if (message.success) {
            // 登入成功
            PreferenceManager.getInstance().setLastLoginType("電信會員帳號");
            PhrDataStore.getInstance().saveUserData(account);
            Intent intent = new Intent(this, RegisterChtResultActivity.class);
            Bundle bundle = new Bundle();
            // accountText is passed because it is the unmasked account; the field only shows the
            // masked copy.
            bundle.putString("userAccount", accountText);
            bundle.putBoolean("isNewAccount", message.isNewAccount);
            bundle.putBoolean("otpLoginEnable", message.success);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // 登入失敗
            setInputsEnabled(true);
            int code = message.code;
            // Code -5 also opens the result screen, but with otpLoginEnable false, so that screen
            // shows its alternative branch with userAccount in the message.
            if (code == -5) {
                Intent intent = new Intent(this, RegisterChtResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userAccount", accountText);
                bundle.putBoolean("isNewAccount", message.isNewAccount);
                bundle.putBoolean("otpLoginEnable", message.success);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                showLoginError(code);
            }
        }
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        // Drives the chain: token success starts stage 1, stage 1 success stores its code, and
        // stage 2 success calls the external verification login.
        if (event.success) {
            switch (event.queueType) {
                case GET_AP_TOKEN:
                    startStage1Login();
                    break;
                case GET_CHT_STAGE_1_OTPW:
                    setLoading(false);
                    setInputsEnabled(true);
                    // Assigned through mHandler.post, so stage1Otp changes only after this handler
                    // returns. A submit handled before that still sees the previous value.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stage1Otp = (String) event.data;
                        }
                    });
                    break;
                case GET_CHT_STAGE_2_OTPW:
                    // The stage-2 code and the stored app token go to externalVerificationLogin,
                    // whose reply arrives as ExternalLoginMessage.
                    stage2Otp = (String) event.data;
                    account = "CHTMember 多元登入帳戶";
                    String apToken = PhrDataStore.getInstance().getApToken();
                    PhrRequestService.getInstance().externalVerificationLogin(apToken, "CHTMember", stage2Otp, true);
                    break;
            }
        } else {
            switch (event.queueType) {
                case GET_AP_TOKEN:
                case GET_CHT_STAGE_1_OTPW:
                    // A token or stage-1 failure shows the closing dialog and empties stage1Otp,
                    // so attemptLogin will not send credentials.
                    showLoginFailedDialog();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stage1Otp = "";
                        }
                    });
                    break;
                case GET_CHT_STAGE_2_OTPW:
                    // A stage-2 failure re-enables the inputs and offers the service-choice dialog
                    // rather than an error message.
                    setLoading(false);
                    setInputsEnabled(true);
                    showChooseServiceDialog();
                    break;
            }
        }
    }

    /**
     * Keeps the real account in accountText while the input field shows a masked copy.
     */
    public class AccountWatcher implements TextWatcher {

        /**
         * The masked text this watcher last wrote into the field. It lets the watcher recognise
         * the echo of its own setText call.
         */
        private String previousText = "";

        public AccountWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trims the text and strips every character outside letters, digits, underscore,
            // bullet, @ and dot; the bullet is allowed so masked text passes. The field is
            // rewritten only if something changed, which re-enters this method. accountText is not
            // updated on this path.
            if (AppUtils.hasInvalidChars(s.toString())) {
                String newStr = s.toString().trim().replaceAll("[^A-Za-z0-9_•@.]", "");

                if (!newStr.equals(s.toString())) {
                    accountInput.setText(newStr);
                    accountInput.setSelection(newStr.length());
                }
                return;
            }
            // The setText further down calls onTextChanged again with the same masked text; this
            // check returns early so that echo does not edit accountText twice.
            if (s.toString().trim().equals(previousText.trim())) {
                Log.d(TAG, "(onTextChanged) 字符重複");
                return;
            }

            // afterHander is previousText with whitespace removed. If the two differ, the else
            // branch writes the cleaned text back instead of applying the edit.
            String afterHander = previousText.trim().replaceAll("\\s+", "");
            if (previousText.equals(afterHander)) {
                Log.d("###", "start=" + start + ", before=" + before + ",  count=" + count);
                Log.d("###", "s=" + s);
                try {
                    // Masking keeps the length, so field positions map one to one onto
                    // accountText. Example: accountText "abcdefg" shows as "abc•••g". Deleting
                    // index 4 (start 4, before 1) gives end 5, left "abcd" and right "fg", so
                    // accountText becomes "abcdfg".
                    if (before > 0) {
                        // end is clamped so a deletion reaching past accountText's end cannot
                        // overrun it.
                        int end = Math.min(start + before, accountText.length());
                        String deleteSubStr = accountText.substring(start, end);
                        Log.d("###", "刪除的字符串=" + deleteSubStr);

                        String left = accountText.substring(0, start);
                        String right = accountText.substring(end);
                        String result = left + right;
                        Log.d("###", "刪除後result=" + result);
                        accountText = result;
                    }

                    // The inserted characters are taken from the field, where they are still
                    // unmasked. Example: accountText "abc", then typing "d" at start 3 with count
                    // 1 gives "abcd", shown as "abc•".
                    if (count > 0) {
                        CharSequence addSubStr = s.subSequence(start, start + count);
                        Log.d("###", "增加的sub str =" + addSubStr);
                        StringBuilder sb = new StringBuilder(accountText);
                        sb.insert(start, addSubStr);
                        accountText = sb.toString();
                    }

                    int txtSize = accountText.length();

                    clearAccountButton.setVisibility(txtSize > 0 ? View.VISIBLE : View.GONE);

                    previousText = maskAccount(accountText);
                    accountInput.setText(previousText);

                    // The caret goes after the inserted text, to the point of deletion, or to the
                    // end when the edit neither inserts nor deletes.
                    if (count > 0) {
                        accountInput.setSelection(start + count);
                    } else if (before > 0) {
                        accountInput.setSelection(start);
                    } else {
                        accountInput.setSelection(previousText.length());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "(onTextChanged) " + e);
                }
            } else {
                accountInput.setText(afterHander);
                accountInput.setSelection(afterHander.length());
            }
        }

        // Replaces the 4th to 6th characters with a bullet
        private String maskAccount(String bindAccount) {
            char[] chars = bindAccount.toCharArray();
            // Indexes 3 to 5 become bullets and the length is unchanged, so "abcdefg" becomes
            // "abc•••g". A text of three characters or fewer comes back unchanged.
            for (int i = 0; i < chars.length; i++) {
                if (!(i < 3 || i > 5)) {
                    chars[i] = '•';
                }
            }

            return new String(chars);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Strips all whitespace from the password. The rewrite re-enters this method, which then finds
     * no whitespace and updates the clear button.
     */
    public class PasswordWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String origStr = s.toString();
            String newStr = origStr.trim().replaceAll("\\s+", "");

            if (origStr.equals(newStr)) {
                int txtSize = passwordInput.getText().toString().length();
                clearPasswordButton.setVisibility(txtSize > 0 ? View.VISIBLE : View.GONE);
            } else {
                passwordInput.setText(newStr);
                passwordInput.setSelection(newStr.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
