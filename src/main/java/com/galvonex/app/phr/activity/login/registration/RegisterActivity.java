/*
 * Lets the user pick a sign-up method, confirm the privacy checkbox, and then either open the
 * dedicated CHT registration screen or run a Facebook, Google or LINE login through
 * SocialLoginHelper. Touching a method button only records the choice in selectedType, and the
 * next button reads it later in startLogin. When the helper returns a token, the activity locks
 * its controls, shows the spinner and sends the token for server verification. The reply arrives
 * as an ExternalLoginMessage event, which unlocks the screen and, on success, saves the login type
 * and user data before opening the result screen.
 */
package com.galvonex.app.phr.activity.login.registration;

import app.event.ExternalLoginMessage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.galvonex.app.phr.R;

import com.galvonex.app.phr.activity.login.InfoPageActivity;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.activity.BaseActivity;
import com.galvonex.phr.manager.PreferenceManager;

import app.health.SocialLoginHelper;
import app.health.DebouncedClickListener;

import app.api.PhrRequestService;
import app.api.PhrDataStore;

import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the touch listener for all four method buttons, so selection happens in onTouch rather
 * than through click listeners.
 */
public class RegisterActivity extends BaseActivity implements View.OnTouchListener {

    private static final String TAG = "RegisterActivity";
    /**
     * Holds "CHT", "FB", "GOOGLE" or "LINE" once a button is touched; the empty default makes
     * startLogin show the alert dialog.
     */
    private String selectedType = "";
    /**
     * Set in the login callback and read when the verification event arrives, so the callback must
     * run before the event for the saved title to match.
     */
    private String multiLoginTitle;
    private RotateLoading loadingView;
    private Button chtButton, fbButton, googleButton, lineButton, nextButton;
    private ConstraintLayout backLayout;
    private CheckBox privacyCheckBox;
    private TextView privacyLink;
    private PHRDialogFragment dialogFragment;
    /**
     * Records the provider type from the login callback so that a successful verification can
     * store it as the last login type.
     */
    private String accountType = "";
    private SocialLoginHelper loginHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492916);
        initViews();
        // The callback disables input before the verification request so that a second method
        // cannot be started while one is pending. For example, with type "GOOGLE" the title
        // becomes "GOOGLE" followed by the Chinese account label.
        loginHelper = new SocialLoginHelper(this, new SocialLoginHelper.LoginCallback() {
            @Override
            public void onLogin(String type, String token) {
                Log.e(TAG, "(onMultipleLoginComplete) accountType: " + type);
                accountType = type;
                setControlsEnabled(false);
                setLoading(true);
                multiLoginTitle = type + " 多元登入帳戶";
                String apToken = PhrDataStore.getInstance().getApToken();
                PhrRequestService.getInstance().externalVerificationLogin(apToken, type, token, true);
            }
        });
    }

    /**
     * Posts to the UI thread, so callers such as the event handler may run on any thread. The
     * privacy checkbox is not in this list and stays enabled.
     */
    private void setControlsEnabled(final boolean enable) {
        runOnUiThread(() -> {
            backLayout.setEnabled(enable);
            chtButton.setEnabled(enable);
            fbButton.setEnabled(enable);
            googleButton.setEnabled(enable);
            lineButton.setEnabled(enable);
            privacyLink.setEnabled(enable);
            nextButton.setEnabled(enable);
        });
    }

    private void initViews() {
        TextView textView = findViewById(R.id.title);
        textView.setText(getString(2131887424));

        backLayout = findViewById(2131297121);
        backLayout.setOnClickListener(new DebouncedClickListener() {

           @Override
            public void onThrottledClick(View view) {
                finish();
            }
        });

        chtButton = findViewById(2131296558);
        fbButton = findViewById(2131296559);
        googleButton = findViewById(2131296560);
        lineButton = findViewById(2131296561);
        privacyCheckBox = findViewById(R.id.checkbox);
        loadingView = findViewById(2131297901);

        privacyLink = findViewById(2131297817);

        // FB 按鈕隱藏
        fbButton.setVisibility(View.GONE);

        // 註冊方式選項
        chtButton.setOnTouchListener(this);
        fbButton.setOnTouchListener(this);
        googleButton.setOnTouchListener(this);
        lineButton.setOnTouchListener(this);

        privacyLink.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, InfoPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(2131886857));
                bundle.putString("type", "privacy");
                // An empty url is passed, so the info page is told only the "privacy" type and
                // title.
                bundle.putString("url", "");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        nextButton = findViewById(2131296551);
        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View view) {
                Log.e(TAG, "performClick: " +selectedType);
                // The privacy box gates every method, CHT included; without it only a toast is
                // shown and selectedType is kept.
                if (privacyCheckBox.isChecked()) {
                    startLogin();
                }
                else {
                    Toast.makeText(RegisterActivity.this,
                            "請確認隱私權條款已閱讀完畢",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private enum REGISTER_TYPE {
        CHT, FB, GOOGLE, LINE
    }

    /**
     * Exactly one button is marked selected at a time, because each comparison clears every button
     * that does not match.
     */
    private void updateTypeSelection(REGISTER_TYPE type) {
        chtButton.setSelected(type == REGISTER_TYPE.CHT);
        fbButton.setSelected(type == REGISTER_TYPE.FB);
        googleButton.setSelected(type == REGISTER_TYPE.GOOGLE);
        lineButton.setSelected(type == REGISTER_TYPE.LINE);
    }

    private void showAlertDialog() {
        dialogFragment = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
        final PHRDialogFragment dialog = dialogFragment;
        dialog.setTitle(getString(2131887423));
        dialog.setMessage(getString(2131887422));

        dialog.setFirstButton(getString(2131886434), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Not cancelable, so the single button is the only way to close it, and that close clears
        // dialogFragment through the dismiss listener.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogFragment = null;
            }
        });
        dialog.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * 顯示或隱藏讀取旋轉動畫
     *
     * @param show 若 true 則顯示動畫
     */
    private void setLoading(final boolean show) {
        // If the loading view was not found in the layout, the spinner calls are skipped instead
        // of failing.
        if (loadingView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        loadingView.start();
                    }
                    else {
                        loadingView.stop();
                    }
                }
            });
        }
    }

    private void startLogin() {

        // The social providers return through loginHelper and the login callback, while CHT leaves
        // this screen for a separate activity that gets no token here. An unknown or empty value,
        // meaning nothing touched yet, falls to the alert dialog.
        switch (selectedType) {
            case "FB": {
                loginHelper.loginFacebook();
                break;
            }
            case "GOOGLE": {
                loginHelper.loginGoogle();
                break;
            }
            case "LINE": {
                loginHelper.loginLine();
                break;
            }
            case "CHT": {
                Intent intent = new Intent(RegisterActivity.this, RegisterChtActivity.class);
                startActivity(intent);
                break;
            }
            default: {
                showAlertDialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees the result first, so a provider sign-in started by loginHelper can
        // deliver its token to the callback.
        loginHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs when EventBus posts the server's verification reply. Controls are re-enabled on both
     * outcomes so that a failure leaves the user free to pick again.
     */
    @Subscribe
    public void onExternalVerificationLoginEvent(ExternalLoginMessage message) {
        setControlsEnabled(true);
        setLoading(false);
        if (message.success) {
            PreferenceManager.getInstance().setLastLoginType(accountType);
            PhrDataStore.getInstance().saveUserData(multiLoginTitle);

            Intent intent = new Intent(RegisterActivity.this, RegisterResultActivity.class);
            // Clearing the task means Back from the result screen cannot return to registration.
            // isNewAccount is passed through for that screen to read.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isNewAccount", message.isNewAccount);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        else {
            // The toast is posted to the UI thread because this handler may be called off it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RegisterActivity.this, "多元登入認證失敗", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Returning true for every motion event consumes it, so the buttons never perform their
        // own click, and the selection is made on the first touch.
        switch (view.getId()) {
            case 2131296558: {
                updateTypeSelection(REGISTER_TYPE.CHT);
                selectedType = "CHT";
                return true;
            }

            case 2131296559: {
                updateTypeSelection(REGISTER_TYPE.FB);
                selectedType = "FB";
                return true;
            }

            case 2131296560: {
                updateTypeSelection(REGISTER_TYPE.GOOGLE);
                selectedType = "GOOGLE";
                return true;
            }

            case 2131296561: {
                updateTypeSelection(REGISTER_TYPE.LINE);
                selectedType = "LINE";
                return true;
            }

            // Other views fall through with false, so their default touch handling still runs.
            default: return false;
        }
    }
}
