/*
 * Lets the user enter one blood pressure reading by hand or from a recognized photo, then stores
 * it through the request service. onViewCreated binds the views and attaches the three
 * FieldWatcher limits. When the arguments carry a successful image path, it also starts
 * recognition, and the BpDataEvent handler fills the fields and keeps the event in bpData. Submit
 * validates the ranges and sends the reading, and the StoreResultEvent handler closes the screen
 * on success. From a submit click the button stays disabled until the store result or the
 * validation alert enables it again, and the progress dialog is shared by tag with
 * ProgressShowRunnable.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.BpDataEvent;
import app.event.StoreResultEvent;
import app.event.TakeShotEvent;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.request.feed.param.PhrDataParam2;
import com.galvonex.phr.manager.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

public class AddRecordBPFragment extends PHRBaseFragment implements View.OnClickListener {
    /**
     * Also the prefix of the tag under which the progress dialog is added; showProgress and
     * dismissProgressDialog find it again by the same tag.
     */
    static final String TAG18 = "AddRecordBPFragment";

    private ConstraintLayout backButton;
    private ConstraintLayout focusSink;

    private ConstraintLayout backIconBox;
    private ImageView backIcon;
    private TextView titleView;

    private ConstraintLayout systolicBox;
    private ConstraintLayout diastolicBox;
    private ConstraintLayout pulseBox;
    private ConstraintLayout timeBox;
    private ConstraintLayout memoBox;
    /**
     * Package-private, like diastolicInput, submitButton and dialog, because the validation alert
     * classes in this package read or change them.
     */
    EditText systolicInput;
    private EditText pulseInput;
    private EditText memoInput;
    private TextView systolicUnit;
    private TextView diastolicUnit;
    private TextView pulseUnit;
    private TextView systolicTitle;
    private TextView diastolicTitle;
    private TextView pulseTitle;
    private TextView memoTitle;
    private TextView systolicHint;
    private TextView diastolicHint;
    private TextView pulseHint;
    EditText diastolicInput;
    TextView dateText;
    private Button takeShotButton;

    Button submitButton;

    private String defaultImageName = "";
    /**
     * One watcher per numeric field; the same instances are added and removed, so removeWatchers
     * detaches exactly what addWatchers attached.
     */
    private FieldWatcher systolicWatcher = new FieldWatcher(TEXT_WATCH_FOR.SYSTOLIC);
    private FieldWatcher diastolicWatcher = new FieldWatcher(TEXT_WATCH_FOR.DIASTOLIC);
    private FieldWatcher pulseWatcher = new FieldWatcher(TEXT_WATCH_FOR.PULSE);

    /**
     * Held recognition result; saveRecord and isBpDataChanged act on it only while its success
     * flag is set, and resetBpData replaces it with a new BpDataEvent(false).
     */
    private BpDataEvent bpData = new BpDataEvent(false);
    private String imagePath;
    private boolean isSuccess = false;

    /**
     * Reading time in epoch milliseconds; it starts at the moment the views are bound and is the
     * base of the date string that validateAndSubmit sends.
     */
    long recordTimeMillis;
    /**
     * The alert currently shown, either the future-time notice or a validation error; their
     * dismiss paths set it back to null, and onDestroyView dismisses it if still set.
     */
    PHRDialogFragment dialog;

    ProgressDialogFragment progressDialog;

    /**
     * Finds the views in rootView and wires the listeners; backIcon and backIconBox are looked up
     * only on tablets, so every later use sits behind the same isTablet check because they stay
     * null otherwise.
     */
    private void bindViews() {
        backButton = (ConstraintLayout) rootView.findViewById(R.id.backButton);
        if (AppUtils.isTablet()) {
            backIcon = (ImageView) rootView.findViewById(R.id.backIcon);
        }
        titleView = (TextView) rootView.findViewById(R.id.title);
        if (AppUtils.isTablet()) {
            backIconBox = (ConstraintLayout) rootView.findViewById(R.id.head);
        }

        focusSink = (ConstraintLayout) rootView.findViewById(R.id.focusSink);
        // Putting focus on this container at start leaves every input unfocused, so no input box
        // begins selected.
        focusSink.requestFocus();

        systolicBox = (ConstraintLayout) rootView.findViewById(R.id.systolic_box);
        systolicInput = (EditText) rootView.findViewById(R.id.systolic_input);
        systolicUnit = (TextView) rootView.findViewById(R.id.systolic_unit);
        systolicTitle = (TextView) rootView.findViewById(R.id.systolic_title);
        systolicHint = (TextView) rootView.findViewById(R.id.systolic_hint);
        diastolicBox = (ConstraintLayout) rootView.findViewById(R.id.diastolic_box);
        diastolicInput = (EditText) rootView.findViewById(R.id.diastolic_input);
        diastolicTitle = (TextView) rootView.findViewById(R.id.diastolic_title);
        diastolicUnit = (TextView) rootView.findViewById(R.id.diastolic_unit);
        diastolicHint = (TextView) rootView.findViewById(R.id.diastolic_hint);
        pulseBox = (ConstraintLayout) rootView.findViewById(R.id.pulse_box);
        pulseInput = (EditText) rootView.findViewById(R.id.pulse_input);
        pulseTitle = (TextView) rootView.findViewById(R.id.pulse_title);
        pulseUnit = (TextView) rootView.findViewById(R.id.pulse_unit);
        pulseHint = (TextView) rootView.findViewById(R.id.pulse_hint);
        timeBox = (ConstraintLayout) rootView.findViewById(R.id.time_box);
        dateText = (TextView) rootView.findViewById(R.id.date_text);
        memoBox = (ConstraintLayout) rootView.findViewById(R.id.memo_box);
        memoTitle = (TextView) rootView.findViewById(R.id.memo_title);
        memoInput = (EditText) rootView.findViewById(R.id.memo_view);
        submitButton = (Button) rootView.findViewById(R.id.submit_button);
        takeShotButton = (Button) rootView.findViewById(R.id.take_shot_button);
        titleView.setText(this.getString(R.string.new_record_bp));

        if (AppUtils.isTablet()) {
            backIcon.setOnClickListener(this);
        }
        backButton.setOnClickListener(this);
        timeBox.setOnClickListener(this);
        memoBox.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        takeShotButton.setOnClickListener(this);

        // The reading time defaults to now and is shown at once.
        recordTimeMillis = System.currentTimeMillis();
        dateText.setText(AppUtils.formatBirthday(recordTimeMillis));


        // Each of the four focus listeners copies its input's focus onto the selected state of the
        // surrounding box, and focus gained in any input deselects the time box, which onClick
        // selects while a date is being chosen.
        systolicInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if (view.getId() == R.id.systolic_input) {
                    systolicBox.setSelected(b);
                    if (b) {
                        timeBox.setSelected(false);
                    }
                }
            }
        });
        diastolicInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if (view.getId() == R.id.diastolic_input) {
                    diastolicBox.setSelected(b);
                    if (b) {
                        timeBox.setSelected(false);
                    }
                }
            }
        });
        pulseInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if (view.getId() == R.id.pulse_input) {
                    pulseBox.setSelected(b);
                    if (b) {
                        timeBox.setSelected(false);
                    }
                }
            }
        });
        memoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if (view.getId() == R.id.memo_view) {
                    memoBox.setSelected(b);
                    if (b) {
                        timeBox.setSelected(false);
                    }
                }
            }
        });


        // swallow touches so they do not reach views below
        focusSink.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        if (AppUtils.isTablet()) {
            // Every touch on the header is consumed, but only the finger lift hides the keyboard
            // and pops the back stack, so a tap with several move events still pops once.
            backIconBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getActionMasked() != MotionEvent.ACTION_UP) {
                        return true;
                    }
                    hideKeyboard();
                    runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
                        @Override
                        public void onActivityReady(FragmentActivity activity) {
                            activity.getSupportFragmentManager().popBackStack();
                        }
                    });
                    return true;
                }
            });
        }
    }


    /**
     * Called once from onViewCreated after bindViews, because the inputs must already be bound.
     */
    private void addWatchers() {
        systolicInput.addTextChangedListener(systolicWatcher);
        diastolicInput.addTextChangedListener(diastolicWatcher);
        pulseInput.addTextChangedListener(pulseWatcher);
    }

    private void removeWatchers() {
        systolicInput.removeTextChangedListener(systolicWatcher);
        diastolicInput.removeTextChangedListener(diastolicWatcher);
        pulseInput.removeTextChangedListener(pulseWatcher);
    }

    /**
     * True only when a recognition result is held and the user changed at least one of its three
     * values. Returns false when no result is held. It returns true when any field is empty or not
     * a number, because the recognized value was then edited; the exception is logged.
     */
    private boolean isBpDataChanged() {
        if (bpData.success) {
            try {
                return Integer.parseInt(systolicInput.getText().toString()) != bpData.systolic
                        || Integer.parseInt(diastolicInput.getText().toString()) != bpData.diastolic
                        || Integer.parseInt(pulseInput.getText().toString()) != bpData.pulse;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    private void setBpData(BpDataEvent bpData) {
        this.bpData = bpData;
    }

    /**
     * Emptying the fields also passes through the FieldWatchers, which make the three hints
     * visible again.
     */
    private void clearInputs() {
        runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        systolicInput.setText("");
                        diastolicInput.setText("");
                        pulseInput.setText("");
                    }
                });
            }
        });
    }

    private void resetBpData() {
        bpData = new BpDataEvent(false);
    }

    /**
     * Reports the outcome of the held recognition result by its dataId: 3 when a new shot is being
     * taken or isBpDataChanged finds an edit, otherwise 2. Without both tokens nothing is sent,
     * but bpData is reset either way, so each result is reported at most once.
     */
    private void saveRecord(boolean isTakeShot) {
        if (bpData.success) {
            String apToken = PhrDataStore.getInstance().getApToken();
            String accessToken = PhrDataStore.getInstance().getAccessToken();
            if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
                if (isTakeShot) {
                    PhrRequestService.getInstance().reportPhrDataImage(apToken, accessToken, this.bpData.dataId, 3);
                } else {
                    PhrRequestService.getInstance().reportPhrDataImage(apToken, accessToken,
                            this.bpData.dataId, isBpDataChanged() ? 3 : 2);
                }

            }
            this.resetBpData();
        }
    }

    /**
     * Checks run in order and stop at the first failure: any empty field gives code 0, systolic
     * outside 1 to 300 gives 1, diastolic outside 1 to 300 gives 2, and pulse outside 30 to 250
     * gives 3. For example, systolic 120, diastolic 80 and pulse 20 pass the first three checks
     * and fail with code 3. Only a full pass shows the saving progress and posts the store
     * request, whose answer arrives as a StoreResultEvent.
     */
    private void validateAndSubmit() {
        if (pulseInput.getText().length() == 0 || diastolicInput.getText().length() == 0 ||
                systolicInput.getText().length() == 0) {
            showValidationError(0);
        } else if (Integer.parseInt(systolicInput.getText().toString()) < 1 || Integer.parseInt(systolicInput.getText().toString()) > 300) {
            showValidationError(1);
        } else if (Integer.parseInt(diastolicInput.getText().toString()) < 1 || Integer.parseInt(diastolicInput.getText().toString()) > 300) {
            showValidationError(2);
        } else if (Integer.parseInt(pulseInput.getText().toString()) < 30 || Integer.parseInt(pulseInput.getText().toString()) > 250) {
            showValidationError(3);
        } else {
            this.showProgress(R.string.saving);
            int pulse = Integer.parseInt(pulseInput.getText().toString());
            int systolic = Integer.parseInt(systolicInput.getText().toString());
            int diastolicInputText = Integer.parseInt(diastolicInput.getText().toString());
            PhrDataParam2.BloodPressureData bloodPressureData = new PhrDataParam2.BloodPressureData(systolic, diastolicInputText, pulse, memoInput.getText().toString());
            String apToken = PhrDataStore.getInstance().getApToken();
            String accessToken = PhrDataStore.getInstance().getAccessToken();
            // The date keeps the minutes of recordTimeMillis but takes its seconds from the
            // current clock: a chosen 14:05 submitted while the clock is at second 42 is sent as
            // 14:05:42. Locale.US keeps the digits ASCII whatever the device language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            Calendar calendar = Calendar.getInstance();
            int second = calendar.get(Calendar.SECOND);
            calendar.setTimeInMillis(recordTimeMillis);
            calendar.set(Calendar.SECOND, second);
            String date = dateFormat.format(calendar.getTime());
            PhrDataParam2 param = new PhrDataParam2(apToken, accessToken, 6, date, bloodPressureData);
            PhrRequestService.getInstance().storePhrData(param);
        }
    }

    /**
     * Does nothing when no view in the activity has focus or the input service is unavailable,
     * since the window token comes from the focused view.
     */
    private void hideKeyboard() {
        runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View v = activity.getCurrentFocus();
                if (v == null || inputManager == null) {
                    return;
                }
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    private void showDatePicker() {
        runWhenActivityReady(new DateTimePickerAction(this));
    }

    /**
     * whichFail takes the codes from validateAndSubmit, which ValidationErrorRunnable turns into
     * the alert text.
     */
    private void showValidationError(final int whichFail) {
        runWhenActivityReady(new ValidationErrorAction(this, whichFail));
    }

    /**
     * One-button alert that back cannot cancel, so its confirm button closes it, and every
     * dismissal sets the dialog field back to null. The confirm listener keeps its own local
     * reference, so it dismisses this alert even if the field has changed.
     */
    final void showFutureTimeDialog() {
        dialog = PHRDialogFragment.newInstance(2, R.style.AppTheme_Dialog_Alert, PHRDialogFragment.BUTTON_MODE.ONE);
        final PHRDialogFragment shownDialog = dialog;
        dialog.setTitle(getString(R.string.invalid_time));
        dialog.setMessage(getString(R.string.choose_a_time_in_the_past));
        dialog.setFirstButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shownDialog.dismiss();
            }
        });
        dialog.setCancelable(false); // dialog cannot be cancelled by pressing the back button
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AddRecordBPFragment.this.dialog = null;
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Looks the progress dialog up by tag on the UI thread and dismisses its Dialog; if none has
     * been added yet nothing happens, and a failure such as a null getDialog() is caught and
     * printed.
     */
    private void dismissProgressDialog() {
        runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG18 + "processing");
                            if (fragment != null && fragment instanceof DialogFragment) {
                                DialogFragment dialogFragment = (DialogFragment) fragment;
                                dialogFragment.getDialog().dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns early when a fragment already sits under the progress tag, so a second request does
     * not stack another dialog; ProgressAction adds the dialog later on the UI thread.
     */
    private void showProgress(final int messageId) {
        Fragment myFragment = getChildFragmentManager().findFragmentByTag(TAG18 + "processing");
        if (myFragment != null) {
            return;
        }
        runWhenActivityReady(new ProgressAction(this, messageId));
    }

    /**
     * Recognition starts only for a successful shot with a non-empty image path and both tokens
     * present; the progress dialog it opens is closed by onPHRDataImageEventNotify, which also
     * fills the fields.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.isSuccess = arguments.getBoolean("isSuccess", false);
            this.imagePath = arguments.getString("image", "");

            if (this.isSuccess && StringUtils.isNotEmpty(this.imagePath)){
                String apToken = PhrDataStore.getInstance().getApToken();
                String accessToken = PhrDataStore.getInstance().getAccessToken();
                if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
                    PhrRequestService.getInstance().recognizePhrDataImage(apToken, accessToken, this.imagePath, 0);
                    this.showProgress(R.string.rec_img_saving);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        if (AppUtils.isTablet()) {
            return R.layout.fragment_add_record_bp_tabet;
        } else {
            return R.layout.fragment_add_record_bp;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        addWatchers();
        readArguments();
    }

    @Override
    public void onDestroyView() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dismissProgressDialog();
        removeWatchers();
        if (AppUtils.isTablet()) {
            backIcon.setOnClickListener(null);
        }
        backButton.setOnClickListener(null);
        timeBox.setOnClickListener(null);
        memoBox.setOnClickListener(null);
        submitButton.setOnClickListener(null);
        takeShotButton.setOnClickListener(null);
        super.onDestroyView();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
            case R.id.backIcon:
                hideKeyboard();
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        activity.getSupportFragmentManager().popBackStack();
                    }
                });
                break;
            case R.id.submit_button:
                // The button stays disabled for the whole round trip and is enabled again by
                // onStorePHRDataFinishNotify or by the validation alert's listeners, so repeated
                // taps cannot send the reading twice.
                if (submitButton.isEnabled()) {
                    submitButton.setEnabled(false);
                    hideKeyboard();
                    validateAndSubmit();
                    // Runs right after validateAndSubmit whether or not validation passed; it
                    // reports only while a recognition result is held, and then clears it.
                    saveRecord(false);
                    HBApplication.getInstance().logEvent("add_bp_btn");
                }
                break;
            case R.id.take_shot_button:
                // The fields are cleared and the held result is reported with code 3 before
                // leaving, since a new shot replaces it.
                clearInputs();
                saveRecord(true);

                Fragment fullContentFragment;
                // The preference decides which of the two shot fragments opens; both get category
                // 0 in their arguments.
                if (PreferenceManager.getInstance().hasUnderstoodShotUpload()) {
                    fullContentFragment = new AddRecordTakeShotFragment();
                } else {
                    fullContentFragment = new AddRecordAboutTakeShotFragment();
                }

                Bundle bundle = new Bundle();
                bundle.putInt("category", 0);
                fullContentFragment.setArguments(bundle);
                // The host activity must be a MainActivity, because the callback casts it there to
                // add the fragment.
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        ((MainActivity)activity).addFullContentFragment(fullContentFragment);
                    }
                });
                break;
            case R.id.time_box:
                // Clearing focus fires the focus listeners, which deselect the input boxes; the
                // time box is then marked selected while the date picker is open.
                if (systolicInput.hasFocus()) {
                    systolicInput.clearFocus();
                }
                if (diastolicInput.hasFocus()) {
                    diastolicInput.clearFocus();
                }
                if (pulseInput.hasFocus()) {
                    pulseInput.clearFocus();
                }
                if (memoInput.hasFocus()) {
                    memoInput.clearFocus();
                }
                timeBox.setSelected(true);

                hideKeyboard();
                this.showDatePicker();
        }
    }

    @Subscribe
    public void onStorePHRDataFinishNotify(final StoreResultEvent event) {
        dismissProgressDialog();

        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitButton.setEnabled(true);
                        if (event.success) {
                            String apToken = PhrDataStore.getInstance().getApToken();
                            String accessToken = PhrDataStore.getInstance().getAccessToken();
                            if (apToken != null && apToken.length() > 0 && accessToken != null &&
                                    accessToken.length() > 0) {
                                HealthSettings.getInstance().setWeeklyMode(true);
                                HealthSettings.getInstance().initReportQueryDates();
                                PhrRequestService.getInstance().getLatestPhrDataByType(apToken, accessToken, "");
                            }

                            Toast.makeText(activity, activity.getString(R.string.save_new_record_success), Toast.LENGTH_LONG).show();
                            activity.getSupportFragmentManager().popBackStack();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.add_new_fail), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

    }

    /**
     * The progress dialog is dismissed for every event. Only success events update the data: the
     * event is kept as bpData for the later report, and its three values replace the field contents.
     */
    @Subscribe
    public void onPHRDataImageEventNotify(final BpDataEvent event) {
        if (event.success) {
            this.setBpData(event);

            runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(final FragmentActivity activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Setting the text passes through the FieldWatchers, so the hints
                            // hide, and a value longer than three digits is cut to three, which
                            // isBpDataChanged then counts as an edit.
                            systolicInput.setText(String.format(Locale.getDefault(), "%d", event.systolic));
                            diastolicInput.setText(String.format(Locale.getDefault(), "%d", event.diastolic));
                            pulseInput.setText(String.format(Locale.getDefault(), "%d", event.pulse));
                        }
                    });
                }
            });
        }
        this.dismissProgressDialog();
    }

    @Subscribe
    public void onTakeShotFinishNotify(TakeShotEvent takeShotEvent) {
        // always fails with a NullPointerException
        throw null;
    }

    /**
     * Selects which input a FieldWatcher limits and which hint it toggles.
     */
    enum TEXT_WATCH_FOR {
        SYSTOLIC,
        DIASTOLIC,
        PULSE
    }

    public class FieldWatcher implements TextWatcher {

        private TEXT_WATCH_FOR watchType;

        public FieldWatcher(TEXT_WATCH_FOR watchType) {
            this.watchType = watchType;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Keeps each field at three characters at most and never a lone "0": a lone zero is
         * erased, and a fourth digit typed into "123" gives "1234", which is cut back to "123"
         * with the cursor at the end. The setText call re-enters this method with the shorter
         * text, which passes unchanged, so the recursion stops after one level.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String inputContent = s.toString();

            if (watchType == TEXT_WATCH_FOR.SYSTOLIC) {
                if (inputContent.equalsIgnoreCase("0")) {
                    systolicInput.setText("");
                } else if (inputContent.length() > 3) {
                    String content = inputContent.substring(0, 3);
                    systolicInput.setText(content);
                    systolicInput.setSelection(content.length());
                }
            } else if (watchType == TEXT_WATCH_FOR.DIASTOLIC){
                if (inputContent.equalsIgnoreCase("0")) {
                    diastolicInput.setText("");
                } else  if (inputContent.length() > 3) {
                    String content = inputContent.substring(0, 3);
                    diastolicInput.setText(content);
                    diastolicInput.setSelection(content.length());
                }
            } else {
                if (inputContent.equalsIgnoreCase("0")) {
                    pulseInput.setText("");
                } else  if (inputContent.length() > 3) {
                    String content = inputContent.substring(0, 3);
                    pulseInput.setText(content);
                    pulseInput.setSelection(content.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (watchType == TEXT_WATCH_FOR.SYSTOLIC) {
                systolicHint.setVisibility(systolicInput.getText().length() > 0 ? View.GONE : View.VISIBLE);
            } else if (watchType == TEXT_WATCH_FOR.DIASTOLIC){
                diastolicHint.setVisibility(diastolicInput.getText().length() > 0 ? View.GONE : View.VISIBLE);
            } else {
                pulseHint.setVisibility(pulseInput.getText().length() > 0 ? View.GONE : View.VISIBLE);
            }
        }
    }
}
