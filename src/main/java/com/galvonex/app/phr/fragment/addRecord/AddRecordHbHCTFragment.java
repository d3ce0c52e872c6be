/*
 * Fragment screen for entering an Hb value, an Hct value, a note and a record time, and sending
 * them as one PHR record. onViewCreated binds the views, attaches a ValueTextWatcher to each
 * numeric field so input is trimmed as it is typed, and reads the arguments. The time row opens a
 * date picker and then a time picker, which write recordTimeMillis. Tapping save disables the
 * button and runs saveRecord, which either opens a validation dialog or shows a progress dialog
 * and calls PhrRequestService.storePhrData. The StoreResultEvent handler closes the progress
 * dialog, re-enables save and, on success, requests the latest data and leaves the screen; the
 * dialogFragment and progressDialog fields let onDestroyView close whatever is still open.
 */
package com.galvonex.app.phr.fragment.addRecord;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.StoreResultEvent;
import app.session2.HealthSettings;
import app.util.AppUtils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.galvonex.app.phr.R;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.request.feed.param.PhrDataParam2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class AddRecordHbHCTFragment extends PHRBaseFragment implements View.OnClickListener {
    /**
     * Prefix of the child-fragment tag "processing" that showProcessing uses to add the progress
     * dialog and dismissProcessingDialog uses to find it again.
     */
    static final String TAG19 = "AddRecordHbHCTFragment";

    /**
     * Returns one of two values depending on AppUtils.isTablet(); initViews looks up the
     * tablet-only views under the same test.
     */
    @Override
    public int getLayoutId() {
        if (AppUtils.isTablet()) {
            return 2131493026;
        }
        return 2131493019;
    }

    private ConstraintLayout backButton;
    private ImageView backIcon;
    private TextView titleView;
    private ConstraintLayout backOverlay;
    private ConstraintLayout focusSink;
    private ConstraintLayout hbContainer;
    private TextView hbLabel;
    private TextView hctLabel;
    EditText hbEdit;
    private TextView hbUnit;
    private TextView hbError;
    private ConstraintLayout hctContainer;
    EditText hctEdit;
    private TextView hctUnit;
    private TextView hctError;
    private ConstraintLayout timeRow;
    TextView timeText;
    private ConstraintLayout noteRow;
    private TextView noteLabel;
    private EditText noteEdit;
    Button saveButton;

    private String emptyText = "";
    /**
     * There is one watcher instance per field, and it is held in a field so that
     * removeTextWatchers detaches exactly the instances addTextWatchers attached.
     */
    private ValueTextWatcher hbWatcher = new ValueTextWatcher(TEXT_WATCH_FOR.HB);
    private ValueTextWatcher hctWatcher = new ValueTextWatcher(TEXT_WATCH_FOR.HCT);

    PHRDialogFragment dialogFragment;
    ProgressDialogFragment progressDialog;

    /**
     * Starts at the current time in initViews, is replaced by the picker result in showDatePicker,
     * and is read by saveRecord when it builds the date string.
     */
    long recordTimeMillis;
    private boolean isSuccess = false;

    /**
     * Tells the single ValueTextWatcher class which EditText and error view it rewrites, so both
     * fields can share one implementation.
     */
    enum TEXT_WATCH_FOR {
        HB,
        HCT
    }

    /**
     * hbEdit and hctEdit must already be bound, so onViewCreated calls this after initViews.
     */
    private void addTextWatchers() {
        hbEdit.addTextChangedListener(hbWatcher);
        hctEdit.addTextChangedListener(hctWatcher);
    }

    // Keeps at most two decimals, drops leading zeros and limits the number of integer digits
    public class ValueTextWatcher implements TextWatcher {

        /**
         * Fixed at construction; every branch of onTextChanged and afterTextChanged tests it to
         * pick the field to rewrite.
         */
        private TEXT_WATCH_FOR watchTarget;

        public ValueTextWatcher(TEXT_WATCH_FOR target) {
            watchTarget = target;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The trimmed text is only inspected here; each rewrite replaces the field's whole
            // content with a cut-down version of this string.
            String str = s.toString().trim();
            if (str.contains(".")) {
                // A trailing "." is left alone so a decimal can still be typed. For "12.345",
                // indexOf(".") is 2 and 6 - 3 = 3 > 2, so the text becomes substring(0, 5) =
                // "12.34".
                if (!str.endsWith(".") && str.length() - (str.indexOf(".") + 1) > 2) {
                    String result = str.substring(0, str.indexOf(".") + 3);

                    if (watchTarget == TEXT_WATCH_FOR.HB) {
                        // setText calls onTextChanged again with the shortened text, which then
                        // passes every test unchanged, so the rewrite stops after one step; moving
                        // the selection to the end keeps the caret after the last digit.
                        hbEdit.setText(result);
                        hbEdit.setSelection(result.length());
                    } else if (watchTarget == TEXT_WATCH_FOR.HCT) {
                        hctEdit.setText(result);
                        hctEdit.setSelection(result.length());
                    }
                }
            } else {
                if (watchTarget == TEXT_WATCH_FOR.HB) {
                    // Leading zeros are dropped only when there is no decimal point, so "0.5"
                    // stays as typed while "05" becomes "5"; a lone "0" is kept because its length
                    // is 1.
                    if (str.startsWith("0") && str.length() > 1) {
                        String result = str.substring(1);
                        hbEdit.setText(result);
                        hbEdit.setSelection(result.length());
                    } else {
                        // The empty test keeps parseInt away from "". Any whole number above 29 is
                        // cut back: "45" has two characters and becomes "4", and a pasted "123"
                        // becomes "12", so the integer part of Hb stays at or below 29.
                        if (!str.equals("") && Integer.parseInt(str) > 29) {
                            String result;
                            if (str.length() > 2) {
                                result = str.substring(0, 2);
                            } else {
                                result = str.substring(0, 1);
                            }
                            hbEdit.setText(result);
                            hbEdit.setSelection(result.length());
                        }
                    }
                } else if (watchTarget == TEXT_WATCH_FOR.HCT) {
                    if (str.startsWith("0") && str.length() > 1) {
                        String result = str.substring(1);
                        hctEdit.setText(result);
                        hctEdit.setSelection(result.length());
                    } else {
                        // Hct gets no value test, only a length cap: "123" becomes "12", so at
                        // most two integer digits are kept.
                        if (str.length() > 2) {
                            String result = str.substring(0, 2);
                            hctEdit.setText(result);
                            hctEdit.setSelection(result.length());
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including the rewrites made in onTextChanged, so the
            // field's error view is visible exactly while the field is empty.
            if (watchTarget == TEXT_WATCH_FOR.HB) {
                hbError.setVisibility(hbEdit.getText().length() > 0 ? View.GONE : View.VISIBLE);
            } else if (watchTarget == TEXT_WATCH_FOR.HCT) {
                hctError.setVisibility(hctEdit.getText().length() > 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    private void removeTextWatchers() {
        hbEdit.removeTextChangedListener(hbWatcher);
        hctEdit.removeTextChangedListener(hctWatcher);
    }

    /**
     * Hides the soft keyboard using the window token of the activity's focused view; nothing
     * happens when no view has focus.
     */
    private void hideKeyboard() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = activity.getCurrentFocus();
                if (view != null && imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
    }

    private void saveRecord() {
        // The empty check comes first so that parseDouble below never gets an empty string or a
        // lone ".", which count as missing. The codes passed on are 0 for a missing field, 1 for
        // Hb outside 1 to 300 and 2 for Hct outside 1 to 100.
        if (hbEdit.getText().length() == 0 || hctEdit.getText().length() == 0 || hbEdit.getText().toString().equals(".")
                || hctEdit.getText().toString().equals(".")) {
            showValidationError(0);
        } else if (Double.parseDouble(hbEdit.getText().toString()) < 1 || Double.parseDouble(hbEdit.getText().toString()) > 300) {
            showValidationError(1);
        } else if (Double.parseDouble(hctEdit.getText().toString()) < 1 || Double.parseDouble(hctEdit.getText().toString()) > 100) {
            showValidationError(2);
        } else {
            // The progress dialog goes up before the request is sent and is closed by
            // onStorePHRDataFinishNotify when the StoreResultEvent arrives.
            showProcessing(2131887832);
            double hbValue = Double.parseDouble(hbEdit.getText().toString());
            double hctValue = Double.parseDouble(hctEdit.getText().toString());
            // The values were already checked above: Hb is between 1 and 300, Hct between 1 and
            // 100. The note is passed as typed and may be empty.
            PhrDataParam2.HemoglobinData data = new PhrDataParam2.HemoglobinData(hbValue, hctValue, noteEdit.getText().toString());
            String apToken = PhrDataStore.getInstance().getApToken();
            String accessToken = PhrDataStore.getInstance().getAccessToken();
            // The US locale keeps the date string's digits and year plain on every device.
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            Calendar calendar = Calendar.getInstance();
            // keep the current seconds on the picked time
            int seconds = calendar.get(Calendar.SECOND);
            // Only the seconds are taken from the clock. If the picked time is 14:05:00 and save
            // is tapped at 14:30:47, the record is sent as 14:05:47.
            calendar.setTimeInMillis(recordTimeMillis);
            calendar.set(Calendar.SECOND, seconds);
            String timeText = sdFormat.format(calendar.getTime());
            // The request carries both tokens, the fixed type 6, the formatted time and the data
            // object. Its result comes back through onStorePHRDataFinishNotify.
            PhrDataParam2 param = new PhrDataParam2(apToken, accessToken, 6, timeText, data);
            PhrRequestService.getInstance().storePhrData(param);
        }
    }

    /**
     * Looks up the progress dialog by its tag on the UI thread and dismisses it if it is present;
     * any exception from the lookup or the dismiss is caught and printed, so closing never throws.
     */
    private void dismissProcessingDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The tag lookup finds the dialog even when progressDialog refers to
                            // an instance that has not been added yet or has already been
                            // replaced.
                            Fragment prevDialog = getChildFragmentManager().findFragmentByTag(TAG19 + "processing");
                            if (prevDialog != null && prevDialog instanceof DialogFragment) {
                                ((DialogFragment) prevDialog).getDialog().dismiss();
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
     * Binds every view from rootView, wires the click and focus listeners and sets the starting
     * record time. backIcon and backOverlay are bound only on tablets and stay null otherwise, so
     * every later use of them is guarded by the same isTablet test.
     */
    private void initViews() {
        backButton = rootView.findViewById(2131297121);
        if (AppUtils.isTablet()) {
            backIcon = rootView.findViewById(2131297326);
        }
        titleView = rootView.findViewById(R.id.title);
        if (AppUtils.isTablet()) {
            backOverlay = rootView.findViewById(2131297111);
        }

        focusSink = rootView.findViewById(2131297585);
        // The focus sink takes the initial focus so that neither numeric field starts out focused.
        focusSink.requestFocus();
        hbContainer = rootView.findViewById(2131296863);
        hbEdit = rootView.findViewById(2131296987);
        hbLabel = rootView.findViewById(2131298522);
        hctLabel = rootView.findViewById(2131298523);
        hbError = rootView.findViewById(2131298600);
        hctContainer = rootView.findViewById(2131296862);
        hctEdit = rootView.findViewById(2131296986);
        hbUnit = rootView.findViewById(2131298520);
        hctUnit = rootView.findViewById(2131298521);
        hctError = rootView.findViewById(2131298599);
        timeRow = rootView.findViewById(2131296860);
        timeText = rootView.findViewById(2131298494);
        noteRow = rootView.findViewById(2131296869);
        noteLabel = rootView.findViewById(2131298530);
        noteEdit = rootView.findViewById(2131296990);
        saveButton = rootView.findViewById(2131296428);

        titleView.setText(getString(2131887313));

        if (AppUtils.isTablet()) {
            backIcon.setOnClickListener(this);
        }
        backButton.setOnClickListener(this);
        timeRow.setOnClickListener(this);
        noteRow.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The default record time is now; timeText shows it through AppUtils.formatBirthday, the
        // same formatter the picker uses.
        recordTimeMillis = System.currentTimeMillis();
        timeText.setText(AppUtils.formatBirthday(recordTimeMillis));

        // Each input's focus listener mirrors the focus onto its container's selected state and
        // deselects the time row, which onClick selected when the picker was opened.
        hbEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (view.getId() == 2131296987) {
                    hbContainer.setSelected(hasFocus);
                    if (hasFocus) {
                        timeRow.setSelected(false);
                    }
                }
            }
        });

        hctEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (view.getId() == 2131296986) {
                    hctContainer.setSelected(hasFocus);
                    if (hasFocus) {
                        timeRow.setSelected(false);
                    }
                }
            }
        });

        noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (view.getId() == 2131296990) {
                    noteRow.setSelected(hasFocus);
                    if (hasFocus) {
                        timeRow.setSelected(false);
                    }
                }
            }
        });

        // Returning true consumes every touch on the focus sink, so touches there do nothing.
        focusSink.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (AppUtils.isTablet()) {
            // On tablets, a touch lifted on the overlay hides the keyboard and leaves the screen.
            backOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch action on the overlay is consumed, but only ACTION_UP leaves the
                    // screen, so a single tap pops the back stack once rather than once per move
                    // event.
                    if (event.getActionMasked() != MotionEvent.ACTION_UP) {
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
     * isSuccess stays false when there are no arguments or the key is absent.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            isSuccess = arguments.getBoolean("isSuccess", false);
        }
    }

    /**
     * Builds and shows a two-button dialog for a saveRecord code: 0 means a field is missing, 1
     * means Hb is out of range, 2 means Hct is out of range. It runs on the UI thread, and every
     * path that closes the dialog re-enables the save button that onClick disabled.
     */
    private void showValidationError(final int code) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String kind = "";
                        // Hb is tested first, so when both fields are empty only the Hb string is
                        // named. When neither field is empty but one holds ".", kind stays "" and
                        // the title is just the prefix string.
                        if (code == 0) {
                            if (hbEdit.getText().length() == 0) {
                                kind = getString(2131887786);
                            } else if (hctEdit.getText().length() == 0) {
                                kind = getString(2131887788);
                            }
                        } else if (code == 1) {
                            kind = getString(2131887786);
                        } else if (code == 2) {
                            kind = getString(2131887788);
                        }

                        // The dialog is stored in the field before it is shown so that the button
                        // handlers and onDestroyView can reach it.
                        PHRDialogFragment dialogFragment = PHRDialogFragment.newInstance(
                                2,
                                2131951953,
                                PHRDialogFragment.BUTTON_MODE.TWO);
                        AddRecordHbHCTFragment.this.dialogFragment = dialogFragment;
                        if (code == 0) {
                            String message = getString(2131886273) + kind;
                            dialogFragment.setTitle(message);
                            dialogFragment.setMessage(getString(2131886270));
                        } else {
                            String message;
                            StringBuilder builder = new StringBuilder();
                            // The format string gets kind, 0, the field's upper bound (300 for Hb,
                            // 100 for Hct) and a further string chosen per field; the Formatter
                            // writes into builder, which is read after close.
                            Formatter formatter = new Formatter(builder);
                            if (code == 1) {
                                formatter.format(getString(2131886277),
                                        kind,
                                        0,
                                        300,
                                        getString(2131887787));
                            } else if (code == 2) {
                                formatter.format(getString(2131886277),
                                        kind,
                                        0,
                                        100,
                                        getString(2131887789));
                            }
                            formatter.close();
                            message = builder.toString();
                            String title = kind + getString(2131886276);
                            dialogFragment.setTitle(title);
                            dialogFragment.setMessage(message);
                        }
                        // Both buttons do the same thing: dismiss, clear the field and re-enable
                        // save.
                        dialogFragment.setLastTwoButtons(
                                getString(2131886269),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AddRecordHbHCTFragment.this.dialogFragment.dismiss();
                                        AddRecordHbHCTFragment.this.dialogFragment = null;
                                        saveButton.setEnabled(true);
                                    }
                                },
                                getString(2131886271),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AddRecordHbHCTFragment.this.dialogFragment.dismiss();
                                        AddRecordHbHCTFragment.this.dialogFragment = null;
                                        saveButton.setEnabled(true);
                                    }
                                });
                        // Because the dialog is not cancelable, it closes only through its buttons
                        // or a dismiss from code, and the dismiss listener clears the field and
                        // re-enables save on any of these paths.
                        dialogFragment.setCancelable(false);
                        dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                AddRecordHbHCTFragment.this.dialogFragment = null;
                                saveButton.setEnabled(true);
                            }
                        });
                        dialogFragment.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                    }
                });
            }
        });
    }

    /**
     * Shows the one-button dialog the picker opens when the chosen time is later than the moment
     * the picker was opened. Unlike the validation dialog, it leaves the save button's state
     * alone.
     */
    final void showDateRangeError() {
        final PHRDialogFragment dialogFragment = PHRDialogFragment.newInstance(
                2,
                2131951953,
                PHRDialogFragment.BUTTON_MODE.ONE);
        this.dialogFragment = dialogFragment;
        dialogFragment.setTitle(getString(2131886276));
        dialogFragment.setMessage(getString(2131886272));
        dialogFragment.setFirstButton(getString(2131886434), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
            }
        });
        dialogFragment.setCancelable(false);
        dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AddRecordHbHCTFragment.this.dialogFragment = null;
            }
        });
        dialogFragment.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Opens a date dialog whose OK opens a time dialog, then clamps the combined time to the
     * allowed range and writes it to recordTimeMillis and timeText. Both the starting values and
     * the range bounds are taken once, when the picker opens.
     */
    private void showDatePicker() {
        final Calendar currTime = Calendar.getInstance();
        final SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);

        int suggestedYear = currTime.get(Calendar.YEAR);
        int suggestedMonth = currTime.get(Calendar.MONTH);
        int suggestedDayOfMonth = currTime.get(Calendar.DAY_OF_MONTH);
        final int suggestedHour = currTime.get(Calendar.HOUR_OF_DAY);
        final int suggestedMinute = currTime.get(Calendar.MINUTE);

        // selectable range: the last three years up to now
        final Calendar currTime2 = Calendar.getInstance();
        // The three-argument GregorianCalendar constructor sets the time to midnight, so the
        // earliest allowed moment is 00:00 on the same month and day three years back.
        final Calendar minTime = new GregorianCalendar(currTime2.get(Calendar.YEAR) - 3, currTime2.get(Calendar.MONTH), currTime2.get(Calendar.DATE));

        final Context context = new ContextThemeWrapper(getActivity(), 2131951918);
        DatePickerDialog datePickerDlg = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, final int year, final int month, final int day) {
                // The time dialog starts at the hour and minute from when the picker opened, with
                // is24HourView set to false.
                new TimePickerDialog(new ContextThemeWrapper(getActivity(), 2131951918), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        currTime.set(year, month, day, hour, minute);
                        // A time before the minimum is silently moved up to it. A time after the
                        // opening moment is moved back to it and the range dialog is shown; for
                        // example, today at 23:00 picked at 14:30 becomes 14:30.
                        if (currTime.before(minTime)) {
                            currTime.setTimeInMillis(minTime.getTimeInMillis());
                        } else if (currTime.after(currTime2)) {
                            currTime.setTimeInMillis(currTime2.getTimeInMillis());
                            showDateRangeError();
                        }
                        // The format stops at minutes and ":00" is appended, so the parsed value
                        // always has zero seconds; saveRecord later puts the current seconds back.
                        String suggestedTime = sdFormat.format(currTime.getTime()) + ":00";
                        recordTimeMillis = AppUtils.parseTime(suggestedTime, "", Locale.TAIWAN);
                        timeText.setText(AppUtils.formatBirthday(recordTimeMillis));
                    }
                }, suggestedHour, suggestedMinute, false).show();
            }
        }, suggestedYear, suggestedMonth, suggestedDayOfMonth);

        // The date dialog limits the selectable days to the same range that the time callback
        // enforces, but the time dialog has no bounds of its own, so the clamp above is still
        // needed for times later today.
        datePickerDlg.setCanceledOnTouchOutside(false);
        datePickerDlg.getDatePicker().setMaxDate(currTime2.getTimeInMillis());
        datePickerDlg.getDatePicker().setMinDate(minTime.getTimeInMillis());
        datePickerDlg.show();
    }

    private void showProcessing(final int stringId) {
        // If a dialog with the processing tag already exists, no second one is created.
        if (getChildFragmentManager().findFragmentByTag(TAG19 + "processing") != null)
            return;

        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog = new ProgressDialogFragment();
                            Bundle args = new Bundle();
                            args.putString("message", getString(stringId));
                            args.putInt("color", getResources().getColor(2131099721));
                            progressDialog.setArguments(args);
                            // The dialog is added under the processing tag that
                            // dismissProcessingDialog searches for, with 30000 ms passed to
                            // showWithDelay.
                            progressDialog.showWithDelay(getChildFragmentManager(),
                                    TAG19 + "processing",
                                    30000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Dispatches on the clicked view's id: the two back ids leave the screen, the save id saves,
     * and the time row id opens the picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both back ids fall into one case: hide the keyboard, then pop the activity's back
            // stack.
            case 2131297121:
            case 2131297326: {
                hideKeyboard();
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        activity.getSupportFragmentManager().popBackStack();
                    }
                });
            }
            break;
            case 2131296428: {
                // The enabled test together with setEnabled(false) keeps repeated taps from
                // sending a second request; the button is re-enabled by the validation dialog or
                // by the store result.
                if (saveButton.isEnabled()) {
                    saveButton.setEnabled(false);
                    hideKeyboard();
                    saveRecord();
                    // The analytics event is logged on every save tap, including taps that fail
                    // validation.
                    HBApplication.getInstance().logEvent("add_bp_btn");
                }
            }
            break;
            case 2131296860: {
                // Focus is cleared from each input before the picker opens so their containers
                // lose the selected state, and the time row alone is shown as selected.
                if (hbEdit.hasFocus()) {
                    hbEdit.clearFocus();
                }
                if (hctEdit.hasFocus()) {
                    hctEdit.clearFocus();
                }
                if (noteEdit.hasFocus()) {
                    noteEdit.clearFocus();
                }
                timeRow.setSelected(true);
                hideKeyboard();
                showDatePicker();
            }
            break;
        }
    }

    /**
     * Closes any open dialog and the progress dialog, detaches the text watchers and clears the
     * click listeners while the views still exist, and only then calls super.
     */
    @Override
    public void onDestroyView() {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        dismissProcessingDialog();
        removeTextWatchers();
        if (AppUtils.isTablet()) {
            backIcon.setOnClickListener(null);
        }
        backButton.setOnClickListener(null);
        timeRow.setOnClickListener(null);
        noteRow.setOnClickListener(null);
        saveButton.setOnClickListener(null);
        super.onDestroyView();
    }


    /**
     * EventBus subscriber for the result of storePhrData. It first closes the progress dialog and
     * then updates the screen on the UI thread.
     */
    @Subscribe
    public void onStorePHRDataFinishNotify(final StoreResultEvent event) {
        dismissProcessingDialog();
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Save is re-enabled on both success and failure, so after a failed store
                        // the user can retry from the same screen.
                        saveButton.setEnabled(true);
                        if (event.success) {
                            String apToken = PhrDataStore.getInstance().getApToken();
                            String accessToken = PhrDataStore.getInstance().getAccessToken();
                            // The follow-up refresh runs only when both tokens are non-empty. It
                            // switches HealthSettings to weekly mode and resets the report query
                            // dates before requesting the latest data with an empty type argument.
                            if (apToken != null && apToken.length() > 0
                                    && accessToken != null && accessToken.length() > 0) {
                                HealthSettings.getInstance().setWeeklyMode(true);
                                HealthSettings.getInstance().initReportQueryDates();
                                HealthSettings.getInstance().getReportStartDate();
                                HealthSettings.getInstance().getReportEndDate();
                                HealthSettings.getInstance().getMeasureTypes();
                                HealthSettings.getInstance().getDeviceName();
                                PhrRequestService.getInstance().getLatestPhrDataByType(apToken, accessToken, "");
                            }
                            Toast.makeText(activity, activity.getString(2131886278), Toast.LENGTH_LONG).show();
                            // On success the screen closes itself by popping the back stack after
                            // showing the toast.
                            activity.getSupportFragmentManager().popBackStack();
                        } else {
                            // On failure only a toast is shown and the entered values stay in
                            // place.
                            Toast.makeText(activity, activity.getString(2131886274), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * initViews must run before addTextWatchers, because the watchers are attached to the
     * EditTexts that initViews binds.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        addTextWatchers();
        readArguments();
    }
}
