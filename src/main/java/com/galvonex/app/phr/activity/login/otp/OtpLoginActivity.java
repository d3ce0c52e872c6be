/*
 * Runs the ID-entry screen that starts a mobile OTP login. The text watcher keeps the unmasked
 * input in rawInput and writes a masked copy back into the field. submitLogin validates rawInput
 * and, when an app token exists, calls sendMobileOtp; otherwise it asks for a token. Results come
 * back as EventBus events. onQueueFinished and onGetLastHealthResultNotify then pick the next
 * screen or dialog and post it through the static handler. onCreate must create that handler and
 * bind the views before anything posts. onResume attaches the watcher and click listeners, and
 * onPause removes them.
 */
package com.galvonex.app.phr.activity.login.otp;

import app.event.LastHealthResultEvent;
import app.event.QueueFinishedEvent;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.activity.login.LoginActivity;
import com.galvonex.app.phr.activity.login.MultipleLoginFragment;
import com.galvonex.app.phr.activity.login.registration.RegisterActivity;
import com.galvonex.app.phr.activity.survey.SurveyActivity;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.activity.BaseActivity;
import com.galvonex.phr.manager.PreferenceManager;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is its own click and IME listener, so setClickListeners can attach or detach it
 * with a single boolean. Activity results are forwarded to the fragment placed in
 * intentDataContainer.
 */
public class OtpLoginActivity extends BaseActivity
        implements View.OnClickListener,
        TextView.OnEditorActionListener {
    /**
     * The handler is created on the main thread in onCreate. Its post calls queue navigation and
     * dialogs on that thread, in order.
     */
    static class ActivityHandler extends Handler {
        WeakReference activityRef;

        public ActivityHandler(OtpLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * No messages are handled here; the enclosing activity only ever calls post() on this
         * handler.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Keeps the field showing a masked string while rawInput holds what was really typed. Each
     * change is rebuilt from TextWatcher's start, before and count values.
     */
    public class OtpTextWatcher implements TextWatcher {
        /**
         * Holds the masked text this watcher last wrote into the field. Comparing against it lets
         * the watcher ignore the callback that its own setText triggers.
         */
        private String lastText;

        public OtpTextWatcher() {
            lastText = "";
        }

        /**
         * Replaces indexes 3 to 5 with a bullet and leaves every other character as it is. For
         * example, "A123456789" becomes "A12•••6789", and "A1" is returned unchanged.
         */
        private String maskText(String str) {
            char[] originalStr = str.toCharArray();
            for (int i = 0; i < originalStr.length; i++) {
                if (i >= 3 && i <= 5) originalStr[i] = '\u2022';
            }

            return new String(originalStr);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Strips every character outside letters, digits, underscore, bullet, at sign and dot.
            // The bullet must stay allowed because it is the mask character. The setText re-enters
            // this method with the stripped text, and the return keeps the diff below from also
            // running on the rejected text.
            if (AppUtils.hasInvalidChars(s.toString())) {
                String removedCharStr = s.toString().trim().replaceAll("[^A-Za-z0-9_•@.]", "");
                if (!removedCharStr.equals(s.toString())) {
                    inputField.setText(removedCharStr);
                    inputField.setSelection(removedCharStr.length());
                }
                return;
            }

            // Acts as the re-entry guard: inputField.setText(lastText) below fires this callback
            // again with the same text, and stopping here keeps rawInput from being edited twice.
            if (s.toString().trim().equals(lastText.trim())) {
                Log.d(TAG, "(onTextChanged) 字符重複");
                return;
            }

            // If the last masked text held whitespace, the field is rewritten without it and the
            // edit is not applied to rawInput.
            String originText = lastText.trim().replaceAll("\\s+", "");
            if (!lastText.equals(originText)) {
                inputField.setText(originText);
                inputField.setSelection(originText.length());
                return;
            }
            Log.d("###", "start=" + start + ", before=" + before + ",  count=" + count);
            Log.d("###", "s=" + s);
            try {
                // A replacement is handled as a delete followed by an insert at the same start.
                // Per TextWatcher, `before` old characters at `start` were replaced by `count` new
                // ones.
                if (before > 0) {
                    //有刪除
                    Log.d("###", "刪除的字符串=" + rawInput.substring(start, start + before));
                    // Example: with rawInput "A1234" and a backspace at the end, start=4 and
                    // before=1, so rawInput becomes "A123".
                    String result = rawInput.substring(0, start) + rawInput.substring(start + before);
                    Log.d("###", "刪除後result=" + result);
                    rawInput = result;
                }

                if (count > 0) {
                    //有新增
                    String subStr = s.subSequence(start, start + count).toString();
                    Log.d("###", "增加的sub str =" + subStr);

                    StringBuilder builder = new StringBuilder(rawInput);
                    // The inserted characters are taken from s, where they are still unmasked,
                    // because only text already in the field was masked. Example: rawInput "A12",
                    // typing "3" gives start=3 and count=1, so rawInput becomes "A123" and the
                    // field shows "A12•".
                    builder.insert(start, s.subSequence(start, start + count));

                    rawInput = builder.toString();
                }

                // The clear button is shown only while there is real input to clear.
                if (rawInput.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                // Writing the masked text re-enters onTextChanged; the lastText comparison above
                // returns early on that pass.
                lastText = maskText(rawInput);
                //將修改後的遮蔽過的字串放入欄位
                inputField.setText(lastText);

                //修改游標位置
                if (before > 0) {
                    //刪除時，移動到刪除的起始點
                    inputField.setSelection(start);
                } else if (count > 0) {
                    //新增時移動到新增的結束點
                    inputField.setSelection(start + count);
                } else {
                    // This branch is reached only when nothing was added or removed; the cursor
                    // then goes to the end.
                    inputField.setSelection(lastText.length());
                }
            } catch (Exception ex) {
                Log.e(TAG, "(onTextChanged) " + ex);
            }
        }
    }

    private static final String TAG = OtpLoginActivity.class.getSimpleName();
    /**
     * Static, and replaced on every onCreate. The navigation and dialog helpers post through it.
     */
    private static ActivityHandler handler;
    private ConstraintLayout container;
    private EditText inputField; // 輸入欄位
    private ImageView clearButton; // 清除按鈕
    private Button loginButton; // 登入按鈕
    private TextView linkView; // 使用帳號密碼登入按鈕
    private RotateLoading loadingView; // Loading 動畫
    private ProgressDialogFragment progressDialog;
    /**
     * When visible, this overlay swallows all touches so the screen cannot be used while controls
     * are disabled.
     */
    private FrameLayout overlay; // 阻檔用
    private OtpTextWatcher textWatcher = new OtpTextWatcher();
    /**
     * Persisted under "keeplogin" in onCreate, onPause and finish.
     */
    private boolean keepLogin = true; // 紀錄是否需要維持登入狀態
    /**
     * Saved as user data when EXTERNAL_VERIFICATION_LOGIN succeeds, if it is not null.
     */
    public String account;
    /**
     * The PHRDialogFragment currently shown. Each dialog that sets it clears it on dismiss.
     */
    private PHRDialogFragment dialog;
    /**
     * The unmasked input. Only the watcher edits it, and submitLogin and loginWithStoredAccount
     * read it.
     */
    private String rawInput = ""; //輸入的真實字串
    /**
     * True for two seconds after the first back press; a second press within that time leaves the
     * screen.
     */
    private boolean backPressedOnce = false;

    /**
     * Validates the unmasked text, not the masked field contents. An empty or invalid ID shows the
     * format-error dialog instead of sending anything.
     */
    private void submitLogin() {
        AppUtils.hideKeyboard(inputField);
        if (StringUtils.isNotEmpty(rawInput) && AppUtils.isValidId(rawInput)) {
            loginWithStoredAccount();
        } else {
            showIdFormatError();
        }
    }

    private void bindViews() {
        container = (ConstraintLayout) findViewById(R.id.phone_verify_input_container);
        inputField = (EditText) findViewById(R.id.phone_verify_login_edittext);
        clearButton = (ImageView) findViewById(R.id.phone_verify_clear_button);
        loginButton = (Button) findViewById(R.id.phone_verify_login_button);
        loadingView = findViewById(R.id.phone_verify_rotate_loading);
        linkView = findViewById(R.id.phone_verify_to_login_link);
        overlay = findViewById(R.id.phone_verify_disable_overlay);
        // Returning true consumes every touch event that reaches the overlay.
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Opens the password login screen and finishes this one. HBApplication.lastLaunchTime is
     * stamped before every navigation in this class.
     */
    private void goToLogin() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(OtpLoginActivity.this, LoginActivity.class);
                HBApplication.lastLaunchTime = System.currentTimeMillis();
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Marks firstLogin=true in the extras for MainActivity. This path is reached when the
     * last-health-result request succeeds.
     */
    private void goToMainFirstLogin() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(OtpLoginActivity.this, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("firstLogin", true);
                intent.putExtras(bundle);
                HBApplication.lastLaunchTime = System.currentTimeMillis();
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * This is the only navigation that does not call finish(), so back returns to this screen
     * after registering.
     */
    private void goToRegister() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(OtpLoginActivity.this, RegisterActivity.class);
                HBApplication.lastLaunchTime = System.currentTimeMillis();
                startActivity(intent);
            }
        });
    }

    /**
     * Starts OTP verification once the OTP send succeeds, and closes this screen.
     */
    private void goToOtpVerification() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(OtpLoginActivity.this, OtpVerificationActivity.class);
                HBApplication.lastLaunchTime = System.currentTimeMillis();
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * This path is reached when the last-health-result request fails. It also sets
     * firstLogin=true.
     */
    private void goToSurvey() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(OtpLoginActivity.this, SurveyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("firstLogin", true);
                intent.putExtras(bundle);
                HBApplication.lastLaunchTime = System.currentTimeMillis();
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Needs a non-empty app token. With one, it saves the ID as user data, shows the progress
     * dialog and sends the OTP; the outcome arrives as SEND_MOBILE_OTP. Without one, it requests a
     * token and shows a wait toast. The user must submit again after GET_AP_TOKEN completes.
     */
    private void loginWithStoredAccount() {
        final String input = rawInput;
        final String t = PhrDataStore.getInstance().getApToken();
        if (t != null && t.length() > 0 && input.length() > 0) {
            PhrDataStore.getInstance().saveUserData(input);
            showProcessing();
            PhrRequestService.getInstance().sendMobileOtp(t, input);
        } else {
            // The reply arrives in onQueueFinished as GET_AP_TOKEN.
            PhrRequestService.getInstance().getApToken("app_account", "YOUR_APP_ACCOUNT_PASSWORD");
            Toast.makeText(this, "系統前置作業準備中，請稍候。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the UI thread because it is called from posted and event code. Disabling also shows
     * the touch-blocking overlay.
     */
    public void setControlsEnabled(boolean b) {
        OtpLoginActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loginButton.setEnabled(b);
                activity.linkView.setEnabled(b);
                activity.overlay.setVisibility(b ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Passing false detaches every listener, so clicks and IME actions are ignored while paused.
     */
    private void setClickListeners(boolean b) {
        clearButton.setOnClickListener(b ? this : null);
        loginButton.setOnClickListener(b ? this : null);
        linkView.setOnClickListener(b ? this : null);
        inputField.setOnEditorActionListener(b ? this : null);
    }

    /**
     * Mirrors input focus onto the container's selected state, which the layout can use for
     * styling.
     */
    private void setFocusListener() {
        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                container.setSelected(inputField.isFocused());
            }
        });
    }

    /**
     * Returns early if bindViews has not set loadingView.
     */
    public void setLoading(boolean b) {
        if (loadingView == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (b) loadingView.start();
                else loadingView.stop();
            }
        });
    }

    /**
     * Persists keepLogin before every finish, including the finish() calls inside the posted
     * navigation runnables.
     */
    @Override
    public void finish() {
        // 紀錄是否需要維持登入狀態
        PhrDataStore.getInstance().savePreference("keeplogin", String.valueOf(keepLogin));

        super.finish();
    }

    /**
     * Hands the result to the MultipleLoginFragment that onCreate put in intentDataContainer, if
     * it is still present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment instance = getSupportFragmentManager().findFragmentById(R.id.intentDataContainer);

        if (instance != null)
            instance.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first press only shows a toast and arms the flag; a Handler resets it after 2000 ms.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, getString(R.string.press_twice_to_exit), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing goes through the attached watcher, whose deletion branch removes the same
            // range from rawInput and hides the clear button.
            case R.id.phone_verify_clear_button: // 清除輸入欄位文字
                inputField.setText("");
                break;
            case R.id.phone_verify_login_button: // 送出登入資訊
                submitLogin();
                // Logged after submitLogin whatever the validation result.
                HBApplication.getInstance().logEvent("login");
                break;
            case R.id.phone_verify_to_login_link:
                goToLogin();
                break;
        }
    }

    /**
     * The orientation is requested before super.onCreate. Tablets also get their own layout below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 平板橫向，手機直向
        if (AppUtils.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // 初始化
        super.onCreate(savedInstanceState);

        int layout_id = R.layout.activity_phone_verify;
        if (AppUtils.isTablet()) layout_id = R.layout.activity_pad_phone_verify;

        setContentView(layout_id);
        // Must run before any helper that posts. bindViews must run before setFocusListener and
        // the listener setup in onResume.
        handler = new ActivityHandler(this);
        bindViews();
        setFocusListener();

        // 儲存
        PhrDataStore.getInstance().savePreference("keeplogin", String.valueOf(keepLogin));

        // 需要時開啟會員中心網頁
        if (PreferenceManager.getInstance().isChtLoginPage()) {
            // Opens the member-center page in a browser when the preference flag is set. The flag
            // is cleared right away, so this happens once per setting.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://member.example/MyMemberCenter/index.jsp"));
            startActivity(intent);
            PreferenceManager.getInstance().setChtLoginPage(false);
        }

        // Replaces rather than adds, so a recreated activity holds one fragment in the container.
        MultipleLoginFragment multipleLoginFragment = MultipleLoginFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.intentDataContainer, multipleLoginFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME send key submits only for inputField. It returns true to consume the action;
        // other actions return false.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (v == inputField && inputField != null) {
                submitLogin();
            }
            return true;
        }

        return false;
    }

    /**
     * Arrives after getLastHealthResult, which is requested when EXTERNAL_VERIFICATION_LOGIN
     * succeeds. Success leads to MainActivity and failure to the survey, both with firstLogin set.
     */
    @Subscribe
    public void onGetLastHealthResultNotify(LastHealthResultEvent event) {
        handler.post(() -> {
            setLoading(false);
        });

        if (event.success)
            goToMainFirstLogin();
        else
            goToSurvey();
    }


    /**
     * 在Activity运行时系统会调用此方法
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Listeners and the watcher are detached first so no input is processed after the pause.
     * keepLogin is saved afterwards.
     */
    @Override
    protected void onPause() {
        setClickListeners(false);
        setTextWatcher(false);

        super.onPause();

        // 儲存
        PhrDataStore.getInstance().savePreference("keeplogin", String.valueOf(keepLogin));
    }

    /**
     * Each queue type gets its own branch. Token success re-enables the controls, OTP success
     * moves to verification, and external-login success chains into the health-result request.
     */
    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        switch (event.queueType) {
            case GET_AP_TOKEN:
                if (event.success) {
                    // The token has arrived, so controls are unlocked and the loading animation
                    // stops.
                    handler.post(() -> {
                        setControlsEnabled(true);
                        setLoading(false);
                    });
                } else
                    handler.post(() -> showTokenFailed());
                break;
            case SEND_MOBILE_OTP:
                // The progress dialog is dismissed on both outcomes before any navigation or retry
                // dialog.
                if (event.success) {
                    dismissProcessing();
                    goToOtpVerification();
                } else {
                    dismissProcessing();
                    showRetryDialog();
                    runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          Toast.makeText(OtpLoginActivity.this, "身份證號認證失敗，請重新再試。", Toast.LENGTH_SHORT).show();
                                      }
                                  }
                    );
                }
                break;
            case EXTERNAL_VERIFICATION_LOGIN:
                if (event.success) {
                    // 儲存使用者資料
                    if (account != null)
                        PhrDataStore.getInstance().saveUserData(account);

                    // Both tokens are read fresh from PhrDataStore for the follow-up request.
                    String t = PhrDataStore.getInstance().getApToken();
                    String access_token = PhrDataStore.getInstance().getAccessToken();
                    PhrRequestService.getInstance().getLastHealthResult(t, access_token);
                } else {
                    // Failure stops the loading animation, unlocks the controls and offers
                    // registration.
                    setLoading(false);
                    handler.post(() -> {
                        setControlsEnabled(true);
                        showRegisterPrompt();
                    });
                }
                break;
        }
    }

    /**
     * The watcher and listeners are re-attached on every resume. An app token is requested only
     * when none is stored, with the reply coming as GET_AP_TOKEN.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setTextWatcher(true);
        setClickListeners(true);

        String t = PhrDataStore.getInstance().getApToken();
        if (t == null || t.length() == 0) {
            PhrRequestService.getInstance().getApToken("app_account", "YOUR_APP_ACCOUNT_PASSWORD");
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

    /**
     * Called in matching pairs from onResume and onPause, so the watcher is attached only while
     * the activity is in the foreground.
     */
    private void setTextWatcher(boolean b) {
        if (b)
            inputField.addTextChangedListener(textWatcher);
        else
            inputField.removeTextChangedListener(textWatcher);
    }

    /**
     * Shows a single-button, non-cancelable error dialog. The dialog field is cleared when it is
     * dismissed.
     */
    private void showIdFormatError() {
        handler.post(() -> {
            final PHRDialogFragment dialogFragment = PHRDialogFragment.newInstance(2, R.style.phrTheme_dialog, PHRDialogFragment.BUTTON_MODE.ONE);

            dialog = dialogFragment;
            dialog.setTitle("身分證格式錯誤");
            dialog.setMessage("身分證格式錯誤，請重新輸入");
            dialog.setFirstButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogFragment.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    OtpLoginActivity.this.dialog = null;
                }
            });
            dialog.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
        });
    }

    /**
     * Offers two choices: "continue" just dismisses, and "register" dismisses then opens
     * RegisterActivity without finishing this screen.
     */
    private void showRegisterPrompt() {
        handler.post(() -> {
            final PHRDialogFragment dialogFragment = PHRDialogFragment.newInstance(2, R.style.phrTheme_dialog, PHRDialogFragment.BUTTON_MODE.TWO);

            dialog = dialogFragment;
            dialog.setTitle(getString(R.string.register_prompt_title));
            dialog.setMessage(getString(R.string.register_prompt_message));
            dialog.setLastTwoButtons(getString(R.string.continue_using_personal), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogFragment.dismiss();
                        }
                    },
                    getString(R.string.register),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogFragment.dismiss();
                            goToRegister();
                        }
                    });
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    OtpLoginActivity.this.dialog = null;
                }
            });
            dialog.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
        });
    }

    /**
     * The tag lookup stops a second progress dialog from being added while one is already
     * attached.
     */
    private void showProcessing() {
        if (getSupportFragmentManager().findFragmentByTag(TAG + "processing") != null)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog = new ProgressDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("message", getString(R.string.authenticate_sending_verification));
                    args.putInt("color", getResources().getColor(R.color.appColor));
                    progressDialog.setArguments(args);
                    progressDialog.showWithDelay(getSupportFragmentManager(), TAG + "processing", 30000);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Looks the dialog up by the same tag showProcessing used and dismisses it. Exceptions are
     * caught and dropped.
     */
    private void dismissProcessing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Fragment f = getSupportFragmentManager().findFragmentByTag(OtpLoginActivity.TAG + "processing");

                    if (f != null && f instanceof DialogFragment)
                        ((DialogFragment) f).getDialog().dismiss();
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Shows three choices after an OTP send failure: password login, registration, or dismiss.
     * Unlike the other dialogs, it does not set the dialog field.
     */
    private void showRetryDialog() {
        handler.post(() -> {
            final PHRDialogFragment dialogFragment = PHRDialogFragment.newInstance(2, R.style.phrTheme_dialog, PHRDialogFragment.BUTTON_MODE.THREE);

            dialogFragment.setTitle(getString(R.string.authenticate_phone_fail));
            dialogFragment.setMessage(getString(R.string.authenticate_phone_fail_description));
            dialogFragment.setMessageGravity(Gravity.START);
            dialogFragment.setMaxLines(0);
            dialogFragment.setFirstThreeButtons(getString(R.string.register_click_login), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogFragment.dismiss();
                            goToLogin();
                        }
                    },
                    getString(R.string.register_click), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogFragment.dismiss();
                            goToRegister();
                        }
                    },
                    getString(R.string.contiune_to_unregistered), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogFragment.dismiss();
                        }
                    });
            dialogFragment.setCancelable(false);
            dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(android.content.DialogInterface dialog) {
                }
            });
            dialogFragment.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
        });
    }

    /**
     * Shows a non-cancelable dialog when GET_AP_TOKEN fails. Its only button ends this screen.
     */
    private void showTokenFailed() {
        handler.post(() -> {
            final PHRDialogFragment dialogFragment = PHRDialogFragment.newInstance(2, R.style.phrTheme_dialog, PHRDialogFragment.BUTTON_MODE.ONE);

            dialog = dialogFragment;
            dialog.setTitle(getString(R.string.cannot_get_ap_token));
            dialog.setMessage(getString(R.string.register_fail_message));
            dialog.setFirstButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both stored tokens are blanked before finishing. The next onResume check
                    // then sees no token and requests a new one.
                    PhrDataStore.getInstance().savePreference("ap_token", "", "");
                    PhrDataStore.getInstance().savePreference("access_token", "", "");

                    dialogFragment.dismiss();
                    finish();
                }
            });
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    OtpLoginActivity.this.dialog = null;
                }
            });
            dialog.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
        });
    }
}
