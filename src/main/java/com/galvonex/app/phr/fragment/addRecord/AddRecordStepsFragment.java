/*
 * Collects a steps record (steps, calories, pulse, note and a report time) from a form, validates
 * it and sends it through PhrRequestService, then reacts to the StoreResultEvent that reports the
 * outcome. Text watchers cap each numeric field's length and clear a lone zero, and focus
 * listeners keep one container highlighted at a time. The date container opens a date picker
 * chained to a time picker, and their result lands in selectedTime and dateText. Submitting
 * disables the submit button, which is enabled again either by the validation dialog classes in
 * this package or by the store result handler. A processing dialog is shown while the request is
 * out and is found again by the same tag to be dismissed.
 */
package com.galvonex.app.phr.fragment.addRecord;

import app.event.StoreResultEvent;

import android.app.DatePickerDialog;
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

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.request.feed.param.PhrDataParam2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class AddRecordStepsFragment extends PHRBaseFragment implements View.OnClickListener {

    private static final String TAG = "AddRecordStepsFragment";
    
    /**
     * Tells a shared StepTextWatcher class which input it edits and which length limit applies.
     */
    enum TEXT_WATCH_FOR {
        STEPS,
        CALORIE,
        PULSE,
    }

    private EditText stepsInput;
    private EditText calorieInput;
    /**
     * dateText, submitButton, selectedTime and errorDialog are package-private because the helper
     * classes in this package read or write them directly.
     */
    TextView dateText;
    private EditText pulseInput;
    private EditText noteInput;
    Button submitButton;
    private Button cancelButton;

    private ConstraintLayout stepsContainer;
    private ConstraintLayout calorieContainer;
    private ConstraintLayout dateContainer;
    private ConstraintLayout pulseContainer;
    private ConstraintLayout noteContainer;
    private ConstraintLayout backButton;
    private ImageView backIcon;
    private ConstraintLayout dismissArea;
    private ConstraintLayout focusCatcher;
    private TextView titleText;

    private TextView stepsHint;
    private TextView stepsTitle;
    private TextView stepsUnit;
    private TextView calorieHint;
    private TextView calorieTitle;
    private TextView calorieUnit;
    private TextView pulseHint;
    private TextView pulseTitle;
    private TextView pulseUnit;
    private TextView noteLabel;

    private String placeholder = "";

    /**
     * Epoch milliseconds of the chosen report time, written by TimePickerSetListener and read by
     * submitStepsRecord.
     */
    long selectedTime;

    /**
     * Kept in fields so the same instances can be detached again in removeTextWatchers.
     */
    private StepTextWatcher stepsWatcher = new StepTextWatcher(TEXT_WATCH_FOR.STEPS);
    private StepTextWatcher calorieWatcher = new StepTextWatcher(TEXT_WATCH_FOR.CALORIE);
    private StepTextWatcher pulseWatcher = new StepTextWatcher(TEXT_WATCH_FOR.PULSE);

    /**
     * The validation or date alert currently open, set and cleared both here and by the dialog
     * listener classes; null when none is showing.
     */
    PHRDialogFragment errorDialog;
    private ProgressDialogFragment progressDialog;

    @Override
    public int getLayoutId() {
        // Tablets use a separate layout, and backIcon and dismissArea are looked up only on
        // tablets, so on phones they stay null and every use of them below is guarded by
        // AppUtils.isTablet().
        return AppUtils.isTablet() ? R.layout.fragment_add_record_steps : R.layout.fragment_add_record_steps_phone;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        addTextWatchers();
    }

    /**
     * 初始化一些 views.
     */
    private void initViews() {
        backButton = (ConstraintLayout) rootView.findViewById(R.id.btn_back);
        if (AppUtils.isTablet()) {
            backIcon = (ImageView) rootView.findViewById(R.id.icon_back);
        }

        titleText = (TextView) rootView.findViewById(R.id.title);
        if (AppUtils.isTablet())
            dismissArea = (ConstraintLayout) rootView.findViewById(R.id.dismiss_area);
        focusCatcher = (ConstraintLayout) rootView.findViewById(R.id.focus_catcher);
        // Giving focus to this layout first means none of the text inputs starts out focused.
        focusCatcher.requestFocus();

        stepsContainer = (ConstraintLayout) rootView.findViewById(R.id.steps_container);
        stepsInput = (EditText) rootView.findViewById(R.id.steps);
        stepsUnit = (TextView) rootView.findViewById(R.id.steps_unit);
        calorieUnit = (TextView) rootView.findViewById(R.id.calorie_unit);
        stepsHint = (TextView) rootView.findViewById(R.id.steps_hint);

        calorieContainer = (ConstraintLayout) rootView.findViewById(R.id.calorie_container);
        calorieInput = (EditText) rootView.findViewById(R.id.calorie);
        stepsTitle = (TextView) rootView.findViewById(R.id.steps_title);
        calorieTitle = (TextView) rootView.findViewById(R.id.calorie_title);
        calorieHint = (TextView) rootView.findViewById(R.id.calorie_hint);

        pulseContainer = (ConstraintLayout) rootView.findViewById(R.id.pulse_container);
        pulseInput = (EditText) rootView.findViewById(R.id.pulse);
        pulseUnit = (TextView) rootView.findViewById(R.id.pulse_unit);
        pulseTitle = (TextView) rootView.findViewById(R.id.pulse_title);
        pulseHint = (TextView) rootView.findViewById(R.id.pulse_hint);

        dateContainer = (ConstraintLayout) rootView.findViewById(R.id.date_container);
        dateText = (TextView) rootView.findViewById(R.id.date);

        noteContainer = (ConstraintLayout) rootView.findViewById(R.id.note_container);
        noteLabel = (TextView) rootView.findViewById(R.id.note_label);
        noteInput = (EditText) rootView.findViewById(R.id.note_input);

        submitButton = (Button) rootView.findViewById(R.id.submit);
        cancelButton = (Button) rootView.findViewById(R.id.cancel);

        titleText.setText(getString(R.string.add_health_record_step));

        if (AppUtils.isTablet()) {
            backIcon.setOnClickListener(this);
        }
        backButton.setOnClickListener(this);
        dateContainer.setOnClickListener(this);
        noteContainer.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The report time starts at the current moment until the user picks another one.
        selectedTime = System.currentTimeMillis();
        dateText.setText(AppUtils.formatBirthday(selectedTime));

        // Each input marks its own container selected while focused and unselects the date
        // container, so the date row loses its highlight as soon as any input is focused again.
        stepsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focus) {
                stepsContainer.setSelected(focus);
                if (focus) {
                    dateContainer.setSelected(false);
                }
            }
        });

        calorieInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focus) {
                calorieContainer.setSelected(focus);
                if (focus) {
                    dateContainer.setSelected(false);
                }
            }
        });

        pulseInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focus) {
                pulseContainer.setSelected(focus);
                if (focus) {
                    dateContainer.setSelected(false);
                }
            }
        });

        noteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focus) {
                noteContainer.setSelected(focus);
                if (focus) {
                    dateContainer.setSelected(false);
                }
            }
        });

        // 攔截觸控事件，不往下傳遞
        focusCatcher.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        if (AppUtils.isTablet()) {
            dismissArea.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Every touch on the area outside the form is consumed; only the finger-up
                    // closes the screen, hiding the keyboard and then popping the back stack, the
                    // same path the back and cancel buttons take.
                    if (motionEvent.getActionMasked() != MotionEvent.ACTION_UP) {
                        return true;
                    }
                    hideKeyboard();
                    runWhenActivityReady(new ActivityCallback() {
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
     * 設定輸入元件的監聽者.
     */
    private void addTextWatchers() {
        stepsInput.addTextChangedListener(stepsWatcher);
        calorieInput.addTextChangedListener(calorieWatcher);
        pulseInput.addTextChangedListener(pulseWatcher);
    }

    /**
     * 移除輸入元件的監聽者.
     */
    private void removeTextWatchers() {
        stepsInput.removeTextChangedListener(stepsWatcher);
        calorieInput.removeTextChangedListener(calorieWatcher);
        pulseInput.removeTextChangedListener(pulseWatcher);
    }

    /**
     * A lone "0" is cleared, and text longer than the field's limit (5 digits for steps, 4 for
     * calories, 3 for pulse) is cut back with the cursor moved to the end. Each setText fires this
     * watcher again, but the new text is empty or within the limit, so it stops after one round.
     * Only a text that is exactly "0" is cleared; a zero elsewhere, as in "105", stays.
     */
    public class StepTextWatcher implements TextWatcher {
        private TEXT_WATCH_FOR watchFor;

        public StepTextWatcher(TEXT_WATCH_FOR watchFor) {
            this.watchFor = watchFor;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            if (watchFor == TEXT_WATCH_FOR.STEPS) {
                if (text.equalsIgnoreCase("0")){
                    stepsInput.setText("");
                }
                else if (text.length() > 5) {
                    // max number: 99999
                    text = text.substring(0, 5);
                    // Example: pasting "123456" into steps gives "12345" with the cursor at
                    // position 5; the re-fired call sees length 5 and changes nothing.
                    stepsInput.setText(text);
                    stepsInput.setSelection(text.length());
                }
            } else if (watchFor == TEXT_WATCH_FOR.CALORIE) {
                if (text.equalsIgnoreCase("0")){
                    calorieInput.setText("");
                }
                else if (text.length() > 4) {
                    // max number: 9999
                    text = text.substring(0, 4);
                    calorieInput.setText(text);
                    calorieInput.setSelection(text.length());
                }
            } else {
                if (text.equalsIgnoreCase("0")){
                    pulseInput.setText("");
                }
                else if (text.length() > 3) {
                    // max number: 999
                    text = text.substring(0, 3);
                    pulseInput.setText(text);
                    pulseInput.setSelection(text.length());
                }
            }
        }

        /**
         * Reads the field's current text rather than edt, and shows the hint only while the field
         * is empty, which includes right after a lone zero was cleared.
         */
        public void afterTextChanged(Editable edt) {
            if (watchFor == TEXT_WATCH_FOR.STEPS) {
                stepsHint.setVisibility(stepsInput.getText().length() > 0 ? View.GONE : View.VISIBLE);
            } else if (watchFor == TEXT_WATCH_FOR.CALORIE) {
                calorieHint.setVisibility(calorieInput.getText().length() > 0 ? View.GONE : View.VISIBLE);
            } else {
                pulseHint.setVisibility(pulseInput.getText().length() > 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * 隱藏鍵盤.
     */
    private void hideKeyboard() {
        // Runs once the activity is available, and does nothing if no view holds focus.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = activity.getCurrentFocus();
                if (focusedView != null && imm != null)
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        });
    }

    /**
     * 送出資料.
     */
    private void submitStepsRecord() {
        // Steps are required, while calories and pulse are optional and sent as 0 when empty. A
        // validation failure returns before the processing dialog or any request, and the submit
        // button stays disabled until the validation dialog re-enables it.
        int steps, calorie, pulse;
        String stepsString = stepsInput.getText().toString();
        if (stepsString == null || stepsString.length() == 0) {
            showValidationError(0);
            return;
        }

        // An entered pulse must lie in 30..250 inclusive: 29 or 251 fails with error type 1, while
        // 30 and 250 pass.
        if (pulseInput.getText().length() > 0) {
            if (Integer.parseInt(pulseInput.getText().toString()) < 30 || Integer.parseInt(pulseInput.getText().toString()) > 250) {
                showValidationError(1);
                return;
            }
        }

        showProcessingDialog();

        String pulseString = pulseInput.getText().toString();
        if (pulseString != null && pulseString.length() > 0) {
            pulse = Integer.parseInt(pulseString);
        } else {
            pulse = 0;
        }

        // The string is known to be non-empty here, because the empty case returned above.
        steps = Integer.parseInt(stepsString);

        String calorieString = calorieInput.getText().toString();
        if (calorieString != null && calorieString.length() > 0) {
            calorie = Integer.parseInt(calorieString);
        } else {
            calorie = 0;
        }

        PhrDataParam2.StepsData data = new PhrDataParam2.StepsData(
                steps,
                calorie,
                pulse,
                noteInput.getText().toString());

        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        SimpleDateFormat simpDateDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);

        Calendar c = Calendar.getInstance();
        // The second is read from the current clock before the calendar is moved to selectedTime,
        // and is then put back. For example, a picked time of 14:05 submitted while the clock
        // shows second 37 is sent as 14:05:37. Swapping these two steps would lose the current
        // second.
        int ss = c.get(Calendar.SECOND);
        c.setTimeInMillis(selectedTime);
        c.set(Calendar.SECOND, ss);
        String strReportTime = simpDateDateFormat.format(c.getTime());

        PhrDataParam2 param = new PhrDataParam2(apToken, accessToken, 6, strReportTime, data);
        PhrRequestService.getInstance().storePhrData(param);
    }

    /**
     * 記錄日期與時間選擇 Dialog，可選範圍為三年前至現在.
     */
    private void showDatePicker() {

        // The date picker opens on today and the time picker that follows opens on the current
        // hour and minute; mCalendar is handed to the listeners, which overwrite it with the
        // user's choice.
        final Calendar mCalendar = Calendar.getInstance();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        final int mYear = mCalendar.get(Calendar.YEAR);
        final int mMonth = mCalendar.get(Calendar.MONTH);
        final int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        final int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        final int mMinute = mCalendar.get(Calendar.MINUTE);

        final Calendar toDate = Calendar.getInstance();
        // The earliest allowed value is midnight of the same day three years back, built from
        // year, month and day only; the latest is the moment this picker opened.
        Calendar fromDate = new GregorianCalendar(toDate.get(Calendar.YEAR) - 3, toDate.get(Calendar.MONTH), toDate.get(Calendar.DAY_OF_MONTH));

        final DatePickerDialog dpd = new DatePickerDialog(
                new ContextThemeWrapper(getActivity(), R.style.AppCompatAlertDialogStyle),
                new DatePickerSetListener(this, mCalendar, fromDate, toDate, format, mHour, mMinute), mYear, mMonth, mDay);
        // These limits keep out-of-range days out of the picker, and TimePickerSetListener checks
        // the combined date and time against the same two calendars.
        dpd.setCanceledOnTouchOutside(false);
        dpd.getDatePicker().setMaxDate(toDate.getTimeInMillis());
        dpd.getDatePicker().setMinDate(fromDate.getTimeInMillis());
        dpd.show();
    }

    /**
     * 顯示輸入資料有誤的提示對話框.
     * @param index 錯誤識別碼，0 表示尚未輸入步數，1 表示脈搏輸入範圍錯誤
     */
    private void showValidationError(int index) {
        // Index 0 means no steps were entered and any other value means the pulse range error;
        // ValidationDialogRunnable builds the dialog on the UI thread.
        runWhenActivityReady(new ShowValidationErrorAction(this, index));
    }

    /**
     * 顯示「報告期間超出範圍」提示對話框.
     */
    final void showAlertDialog() {
        // Replaces whatever errorDialog held. The dismiss listener clears the field, so
        // onDestroyView will not dismiss a dialog that is already gone.
        errorDialog = PHRDialogFragment.newInstance(2, R.style.AppCompatDialogStyle, PHRDialogFragment.BUTTON_MODE.ONE);
        final PHRDialogFragment dialog = errorDialog;
        dialog.setTitle(getString(R.string.alert_pleaseSelectDate));
        dialog.setMessage(getString(R.string.error_pleaseSelectDateMax));
        dialog.setFirstButton(getString(R.string.ok), new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dlg) {
                errorDialog = null;
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * 記錄正在進行資料上傳作業，用來短暫顯示「處理中」訊息.
     */
    private void showProcessingDialog() {
        // dismissProcessingDialog rebuilds this same tag to find the dialog. If a fragment with
        // this tag already exists nothing new is shown, so repeated calls do not stack dialogs.
        String dialogTag = TAG + "processing";
        Fragment frag = getChildFragmentManager().findFragmentByTag(dialogTag);
        if (frag != null) {
            // dialog is already shown
            return;
        }
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Exceptions while creating or showing the dialog are printed and
                        // swallowed, so they never reach the caller.
                        try {
                            progressDialog = new ProgressDialogFragment();
                            Bundle args = new Bundle();
                            args.putString("message", getString(R.string.uploadData));
                            args.putInt("color", getResources().getColor(R.color.colorAppPrimary));
                            progressDialog.setArguments(args);
                            progressDialog.showWithDelay(getChildFragmentManager(), dialogTag, 30000L);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 取消「處理中」訊息的顯示.
     */
    private void dismissProcessingDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Nothing happens if no dialog carries the tag, and any exception here is
                        // printed and ignored.
                        try {
                            String dialogTag = TAG + "processing";
                            Fragment frag = getChildFragmentManager().findFragmentByTag(dialogTag);
                            if (frag != null && frag instanceof DialogFragment) {
                                ((DialogFragment) frag).getDialog().dismiss();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        // errorDialog is non-null only while a validation or date alert is open, because each of
        // their dismiss paths clears it.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        dismissProcessingDialog();

        // Detaching the watchers and click listeners means the old views no longer call back into
        // this fragment once its view is destroyed.
        removeTextWatchers();

        if (AppUtils.isTablet()) {
            backIcon.setOnClickListener(null);
        }
        backButton.setOnClickListener(null);
        dateContainer.setOnClickListener(null);
        noteContainer.setOnClickListener(null);
        submitButton.setOnClickListener(null);

        super.onDestroyView();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon, cancel and back button share one path: hide the keyboard, then pop
            // the back stack.
            case R.id.icon_back:
            case R.id.cancel:
            case R.id.btn_back: {
                hideKeyboard();
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        activity.getSupportFragmentManager().popBackStack();
                    }
                });
                break;
            }
            case R.id.date_container: {
                // Clearing focus from each input lets that input's focus listener unselect its
                // container before the date container is marked selected.
                if (stepsInput.hasFocus()) {
                    stepsInput.clearFocus();
                }
                if (calorieInput.hasFocus()) {
                    calorieInput.clearFocus();
                }
                if (pulseInput.hasFocus()) {
                    pulseInput.clearFocus();
                }
                if (noteInput.hasFocus()) {
                    noteInput.clearFocus();
                }

                dateContainer.setSelected(true);
                hideKeyboard();
                showDatePicker();
                break;
            }
            case R.id.submit: {
                // The enabled flag guards against double submission: the button stays disabled
                // until a store result arrives or a validation dialog closes.
                if (submitButton.isEnabled()) {
                    submitButton.setEnabled(false);
                    hideKeyboard();
                    submitStepsRecord();

                    // add log
                    HBApplication.getInstance().logEvent("add_step_btn");
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Subscribe
    public void onStorePHRDataFinishNotify(final StoreResultEvent event) {
        // Receives the outcome of the store request from EventBus. The processing dialog is
        // dismissed first, and the UI work runs on the UI thread once the activity is ready.
        dismissProcessingDialog();

        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Re-enabled on both success and failure, so the user can retry after a
                        // failed upload.
                        submitButton.setEnabled(true);
                        if (event.success) {
                            String apToken = PhrDataStore.getInstance().getApToken();
                            String accessToken = PhrDataStore.getInstance().getAccessToken();
                            // When both tokens are present, the report settings are reset to
                            // weekly mode and the latest records are requested again; in either
                            // case a success closes the screen with a toast.
                            if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {

                                HealthSettings.getInstance().setWeeklyMode(true);
                                HealthSettings.getInstance().initReportQueryDates();
                                HealthSettings.getInstance().getReportStartDate();
                                HealthSettings.getInstance().getReportEndDate();
                                HealthSettings.getInstance().getMeasureTypes();
                                HealthSettings.getInstance().getDeviceName();
                                PhrRequestService.getInstance().getLatestPhrDataByType(apToken, accessToken, "");
                            }
                            Toast.makeText(activity, activity.getString(R.string.addRecord_succeed), Toast.LENGTH_LONG).show();
                            activity.getSupportFragmentManager().popBackStack();
                        } else {
                            // On failure the form stays open and keeps its input.
                            Toast.makeText(activity, activity.getString(R.string.addRecord_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

}
