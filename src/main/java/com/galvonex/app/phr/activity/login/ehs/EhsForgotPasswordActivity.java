/*
 * Collects an ID, an employee account and a birth date to request a password reset. Submit trims
 * the two text fields and requires all three values. It then starts the spinner, detaches the
 * click and editor listeners, and sends a ResetPasswordRequest. The LoginResultEvent reattaches
 * the listeners, then shows either a one-button dialog that leads back to login or a failure
 * toast. The listeners and the whitespace-stripping watchers are attached in onResume and removed
 * in onPause. Navigation and the result dialog are posted through a handler that onCreate builds
 * on the main thread.
 */
package com.galvonex.app.phr.activity.login.ehs;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.health.DebouncedClickListener;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.activity.BaseActivity;

import hcs.LoginResultEvent;
import hcs.ResetPasswordRequest;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

public class EhsForgotPasswordActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Static, and replaced on every onCreate. showResultDialog and goToLogin post through it, so
     * they rely on onCreate having run first.
     */
    private static ActivityHandler handler;
    private PHRDialogFragment resultDialog;
    private EditText idField;
    private ConstraintLayout idContainer;
    private EditText accountField;
    private ConstraintLayout accountContainer;
    private EditText birthField;
    private ConstraintLayout birthContainer;
    private Button cancelButton;
    private Button submitButton;
    private ImageView idClearButton;
    private ImageView accountClearButton;

    /**
     * Each watcher is a single instance so that every add in onResume is matched by a remove of
     * the same object in onPause.
     */
    private IdFieldWatcher idWatcher = new IdFieldWatcher();
    private AccountFieldWatcher accountWatcher = new AccountFieldWatcher();
    /**
     * True for 2000 ms after the first back press; a second press inside that window leaves the
     * screen.
     */
    private boolean backPressedOnce = false;
    private RotateLoading loading;

    /**
     * Passing null detaches each listener, which blocks clicks and the Next action while a request
     * is in flight. The birth field's click listener is set in bindViews and is not touched here.
     */
    private void setListenersEnabled(boolean enabled) {
        idClearButton.setOnClickListener(enabled ? this : null);
        accountClearButton.setOnClickListener(enabled ? this : null);
        accountField.setOnEditorActionListener(enabled ? this : null);
        idField.setOnEditorActionListener(enabled ? this : null);
        cancelButton.setOnClickListener(enabled ? this : null);
        submitButton.setOnClickListener(enabled ? this : null);
    }

    private void setupFocusListeners() {
        idField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each container's selected state follows the focus of its field.
                EhsForgotPasswordActivity.this.idContainer.setSelected(idField.isFocused());
            }
        });
        accountField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EhsForgotPasswordActivity.this.accountContainer.setSelected(accountField.isFocused());
            }
        });
        birthField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EhsForgotPasswordActivity.this.birthContainer.setSelected(birthField.isFocused());
            }
        });
    }

    private void toggleTextWatchers(boolean enabled) {
        if (enabled) {
            idField.addTextChangedListener(idWatcher);
            accountField.addTextChangedListener(accountWatcher);
        } else {
            idField.removeTextChangedListener(idWatcher);
            accountField.removeTextChangedListener(accountWatcher);
        }
    }

    private void showResultDialog() {
        // Posted to the handler's looper, the main thread, because the result event may arrive on
        // another thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final PHRDialogFragment dialogFragment = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
                EhsForgotPasswordActivity.this.resultDialog = dialogFragment;
                dialogFragment.setTitle(EhsForgotPasswordActivity.this.getString(2131886868));
                dialogFragment.setMessage(EhsForgotPasswordActivity.this.getString(2131886867));
                dialogFragment.setFirstButton(
                        EhsForgotPasswordActivity.this.getString(2131886434),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismisses the dialog first, then posts navigation to the login
                                // screen.
                                dialogFragment.dismiss();
                                EhsForgotPasswordActivity.this.goToLogin();
                            }
                        });
                dialogFragment.setMaxLines(5);
                dialogFragment.setCancelable(false);
                dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        EhsForgotPasswordActivity.this.resultDialog = null;
                    }
                });
                dialogFragment.show(EhsForgotPasswordActivity.this.getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
            }
        });
    }

    private void setLoading(boolean flag) {
        if (loading != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (flag) {
                        EhsForgotPasswordActivity.this.loading.start();
                    } else {
                        EhsForgotPasswordActivity.this.loading.stop();
                    }
                }
            });
        }
    }

    /**
     * The ID and account are trimmed, and the birth date is taken as the picker wrote it. For
     * example, "  A123 " becomes "A123". If any value is empty after trimming, only a toast is
     * shown and nothing is sent.
     */
    private void submitForm() {
        AppUtils.hideKeyboard(accountField);
        String checkId = idField.getText().toString().trim();
        String empId = accountField.getText().toString().trim();
        String birthDate = birthField.getText().toString();
        if (StringUtils.isNotEmpty(checkId) && StringUtils.isNotEmpty(empId) && StringUtils.isNotEmpty(birthDate)) {
            setLoading(true);
            // Listeners stay detached until onEhsResponseEvent runs.
            setListenersEnabled(false);
            new ResetPasswordRequest(empId, empId, birthDate, checkId).sendRequest();
        } else {
            Toast.makeText(this, "填入資料不完整", Toast.LENGTH_SHORT).show();
        }
    }

    private void bindViews() {
        idContainer = findViewById(2131297038);
        idField = findViewById(2131297350);
        idClearButton = findViewById(2131297320);

        accountContainer = findViewById(2131297574);
        accountField = findViewById(2131297345);
        accountClearButton = findViewById(2131297318);

        birthContainer = findViewById(2131296393);
        birthField = findViewById(2131297348);

        cancelButton = findViewById(2131296521);
        submitButton = findViewById(2131296562);

        loading = findViewById(2131297901);

        // Tapping the birth field opens the date picker instead of typing; the debounced listener
        // filters out rapid repeat taps.
        birthField.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                EhsForgotPasswordActivity.this.showDatePicker();
            }
        });
    }

    private void goToLogin() {
        // Used by both the cancel button and the result dialog. It opens the login screen and
        // finishes this one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(EhsForgotPasswordActivity.this, EhsLoginActivity.class);
                HBApplication.lastLaunchTime = System.currentTimeMillis();
                EhsForgotPasswordActivity.this.startActivity(intent);
                EhsForgotPasswordActivity.this.finish();
            }
        });
    }

    private void showDatePicker() {
        // The picker starts at today. The chosen date is written as yyyy/MM/dd; for example year
        // 1990, month index 0 and day 5 become "1990/01/05", since both DatePicker and Calendar
        // count months from zero.
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog picker = new DatePickerDialog(
                new ContextThemeWrapper(this, 2131951918),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        calendar.set(y, m, d);
                        EhsForgotPasswordActivity.this.birthField.setText(sdf.format(calendar.getTime()));
                    }
                },
                year, month, day);
        picker.setTitle(getString(2131886883));
        picker.show();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // On the second press within the window, super handles back first, and then any result
        // dialog that is still showing is dismissed.
        if (backPressedOnce) {
            super.onBackPressed();
            PHRDialogFragment dialogFragment = this.resultDialog;
            if (dialogFragment != null) {
                dialogFragment.dismiss();
                return;
            }
            return;
        }
        // The first press only shows a toast and arms the flag. The delayed runnable disarms it
        // 2000 ms later.
        this.backPressedOnce = true;
        Toast.makeText(this, getString(2131886450), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EhsForgotPasswordActivity.this.backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // The ids match the views bound in bindViews, in order cancel, account clear, ID clear and
        // submit. Any other id is ignored.
        switch (v.getId()) {
            case 2131296521:
                goToLogin();
                break;
            case 2131297318:
                accountField.setText("");
                break;
            case 2131297320:
                idField.setText("");
                break;
            case 2131296562:
                submitForm();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate: landscape on tablets, portrait
        // otherwise.
        if (AppUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(2131492895);
        // The handler is created before anything can post to it.
        handler = new ActivityHandler(this);
        bindViews();
        setupFocusListeners();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any action other than Next returns false so the keyboard's default handling applies.
        if (actionId != 5) {
            return false;
        }
        if (v == idField && accountField != null) {
            accountField.requestFocus();
        }
        // From the account field, Next closes the keyboard and clicks the birth field instead
        // of focusing a field.
        if (v == accountField && birthField != null) {
            AppUtils.hideKeyboard(accountField);
            accountField.clearFocus();
            birthField.performClick();
        }
        return true;
    }

    @Subscribe
    public void onEhsResponseEvent(LoginResultEvent event) {
        // The listeners come back on both outcomes so the user can retry or cancel.
        setLoading(false);
        setListenersEnabled(true);
        if (event.success) {
            showResultDialog();
        } else {
            runOnUiThread(() -> Toast.makeText(EhsForgotPasswordActivity.this, "更新失敗，請稍後再嘗試", Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    protected void onPause() {
        // Detaching here stops clicks and text handling while the screen is not in the foreground;
        // onResume reattaches them.
        setListenersEnabled(false);
        toggleTextWatchers(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        toggleTextWatchers(true);
        setListenersEnabled(true);
    }

    // Strips whitespace from the account field and toggles its clear button
    public class AccountFieldWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i2, int i3) {
            // Removes all whitespace, not just the ends; "ab c" becomes "abc". The setText call
            // fires this watcher again, and on that pass the text is already clean, so the clear
            // button is shown or hidden and the method returns. The caret moves to the end of the
            // cleaned text.
            String inputValue = s.toString();
            String cleanValue = inputValue.trim().replaceAll("\\s+", "");
            if (inputValue.equals(cleanValue)) {
                EhsForgotPasswordActivity.this.accountClearButton.setVisibility(inputValue.length() > 0 ? View.VISIBLE : View.GONE);
                return;
            }
            EhsForgotPasswordActivity.this.accountField.setText(cleanValue);
            EhsForgotPasswordActivity.this.accountField.setSelection(cleanValue.length());
        }
    }

    // Strips whitespace from the id field and toggles its clear button
    public class IdFieldWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i2, int i3) {
            String inputValue = s.toString();
            // Same flow as AccountFieldWatcher, applied to the ID field and its clear button.
            String cleanValue = inputValue.trim().replaceAll("\\s+", "");
            if (inputValue.equals(cleanValue)) {
                EhsForgotPasswordActivity.this.idClearButton.setVisibility(inputValue.length() > 0 ? View.VISIBLE : View.GONE);
                return;
            }
            EhsForgotPasswordActivity.this.idField.setText(cleanValue);
            EhsForgotPasswordActivity.this.idField.setSelection(cleanValue.length());
        }
    }

    /**
     * Built by the no-argument Handler constructor on the creating thread's looper, which is the
     * main thread in onCreate. Only post is used, and handleMessage adds nothing to Handler's own
     * behavior.
     */
    static class ActivityHandler extends Handler {
        WeakReference activityRef;

        public ActivityHandler(EhsForgotPasswordActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
