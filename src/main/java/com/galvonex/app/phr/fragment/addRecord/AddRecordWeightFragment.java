/*
 * Runs a form where the user enters a weight and a height in centimetres, an optional note and a
 * record date, then stores height, weight and a computed BMI as three measurements in one request.
 * onViewCreated builds the views and only then attaches the two text watchers, which correct input
 * as it is typed; onDestroyView detaches them and clears listeners and dialogs. The save button's
 * enabled flag guards against a second save: it is turned off on tap and back on when the error
 * dialog closes or when onQueueFinished receives the store result, which also shows a toast and,
 * on success, leaves the screen.
 */
package com.galvonex.app.phr.fragment.addRecord;

import app.event.QueueFinishedEvent;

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
import app.model.DataRow;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.feed.param.PhrDataParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class AddRecordWeightFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Also prefixes the tag of the progress dialog, which showProgressDialog and
     * dismissProgressDialog both look up as TAG + "processing".
     */
    final private static String TAG = "AddRecordWeightFragment";

    private ConstraintLayout closeContainer;
    /**
     * Looked up only on tablets, like overlayContainer; on phones it stays null, which is why
     * every use of either is behind AppUtils.isTablet().
     */
    private ImageView closeImage;
    private TextView titleView;
    private ConstraintLayout overlayContainer;
    private ConstraintLayout blockerContainer;

    private ConstraintLayout weightContainer;
    private EditText weightInput;
    private TextView weightUnitText;
    private TextView heightUnitText;
    private TextView weightHint;

    private ConstraintLayout heightContainer;
    private EditText heightInput;
    private TextView heightHint;

    private ConstraintLayout noteContainer;
    private TextView noteHint;
    private EditText noteInput;

    private ConstraintLayout dateContainer;
    TextView dateText;

    private Button saveButton;
    private Button cancelButton;

    private ProgressDialogFragment progressDialog;

    private String emptyText = "";
    /**
     * Record time in milliseconds: initViews sets it to the current time and saveRecord takes its
     * date, hour and minute. It and dateText have package access rather than private, so code in
     * the same package can reach them.
     */
    long recordTime;
    /**
     * Holds whichever alert dialog is on screen so onDestroyView can dismiss it; each dialog's
     * dismiss listener sets it back to null.
     */
    PHRDialogFragment alertDialog;

    /**
     * The same watcher instances are added in addTextWatchers and removed in removeTextWatchers,
     * because removal only matches the reference that was added.
     */
    private WeightTextWatcher weightWatcher = new WeightTextWatcher();
    private HeightTextWatcher heightWatcher = new HeightTextWatcher();

    private void addTextWatchers() {
        weightInput.addTextChangedListener(weightWatcher);
        heightInput.addTextChangedListener(heightWatcher);
    }

    /**
     * Uses the window token of whichever view currently has focus; with no focused view, or no
     * input service, it does nothing.
     */
    private void hideKeyboard() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                View view = activity.getCurrentFocus();
                if (view != null && imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Finds the progress dialog by the tag showProgressDialog used and dismisses it on the UI
     * thread. Any exception, such as getDialog() returning null before the dialog exists, is
     * caught and printed so teardown carries on.
     */
    private void dismissProgressDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG + "processing");
                            if (fragment != null && fragment instanceof DialogFragment) {
                                ((DialogFragment) fragment).getDialog().dismiss();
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
     * It runs before addTextWatchers, so the height prefill below goes into the field without
     * passing through HeightTextWatcher's corrections.
     */
    private void initViews() {
        closeContainer = rootView.findViewById(R.id.close_container);
        if (AppUtils.isTablet()) {
            closeImage = rootView.findViewById(R.id.close_image);
        }
        titleView = rootView.findViewById(R.id.title);
        if (AppUtils.isTablet()) {
            overlayContainer = rootView.findViewById(R.id.overlay_container);
        }
        blockerContainer = rootView.findViewById(R.id.blocker_container);
        // Asking for focus on the blocker keeps the inputs from holding focus when the form first
        // opens.
        blockerContainer.requestFocus();

        weightContainer = rootView.findViewById(R.id.weight_container);
        weightInput = rootView.findViewById(R.id.weight_input);
        weightUnitText = rootView.findViewById(R.id.weight_unit_text);
        heightUnitText = rootView.findViewById(R.id.height_unit_text);
        weightHint = rootView.findViewById(R.id.weight_hint);

        heightContainer = rootView.findViewById(R.id.height_container);
        heightInput = rootView.findViewById(R.id.height_input);
        heightHint = rootView.findViewById(R.id.height_hint);

        // Prefill the height from the last stored health result
        DataRow row = PhrDataStore.getInstance().getLastHealthResult();
        // A null row leaves the height field and hint as the layout defines them; a row whose
        // data3 is null or empty clears the field and shows the hint.
        if (row != null) {
            if (row.data3 != null && row.data3.length() > 0) {
                heightHint.setVisibility(View.GONE);
                heightInput.setText(row.data3);
            } else {
                heightHint.setVisibility(View.VISIBLE);
                heightInput.setText("");
            }
        }

        dateContainer = rootView.findViewById(R.id.date_container);
        dateText = rootView.findViewById(R.id.date_text);

        noteContainer = rootView.findViewById(R.id.note_container);
        noteHint = rootView.findViewById(R.id.note_hint);
        noteInput = rootView.findViewById(R.id.note_input);
        saveButton = rootView.findViewById(R.id.save_button);
        cancelButton = rootView.findViewById(R.id.cancel_button);

        titleView.setText(getString(R.string.weight));

        if (AppUtils.isTablet()) {
            closeImage.setOnClickListener(this);
        }
        closeContainer.setOnClickListener(this);
        dateContainer.setOnClickListener(this);
        noteContainer.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The date text shows this time through AppUtils.formatBirthday.
        recordTime = System.currentTimeMillis();
        dateText.setText(AppUtils.formatBirthday(recordTime));

        // Each input's focus listener marks its own container selected while focused and deselects
        // the date container when focus arrives, so the date highlight does not linger once typing
        // starts.
        weightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                weightContainer.setSelected(hasFocus);
                if (hasFocus) {
                    dateContainer.setSelected(false);
                }
            }
        });

        heightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                heightContainer.setSelected(hasFocus);
                if (hasFocus) {
                    dateContainer.setSelected(false);
                }
            }
        });

        noteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                noteContainer.setSelected(hasFocus);
                if (hasFocus) {
                    dateContainer.setSelected(false);
                }
            }
        });

        // Returning true consumes every touch on the blocker, so none reaches the views beneath
        // it.
        blockerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        if (AppUtils.isTablet()) {
            // On tablets, a touch lifted on the overlay closes the form, as the close button does.
            overlayContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Every touch event is consumed, but only the lift (ACTION_UP) closes the
                    // form, so a press on the overlay closes it only when the finger is released.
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

    @Override
    public int getLayoutId() {
        // Tablets get a separate layout; initViews and onDestroyView use the same
        // AppUtils.isTablet() check to decide whether to touch the tablet-only close image and
        // overlay.
        if (AppUtils.isTablet()) {
            return R.layout.fragment_add_healthrecord_weight_tablet;
        }
        return R.layout.fragment_add_healthrecord_weight;
    }

    private void removeTextWatchers() {
        weightInput.removeTextChangedListener(weightWatcher);
        heightInput.removeTextChangedListener(heightWatcher);
    }

    /**
     * An empty field or a lone "." shows the error dialog and returns before any progress dialog
     * or request; the save button, already disabled by onClick, stays off until that dialog
     * closes.
     */
    private void saveRecord() {
        String w = weightInput.getText().toString().trim();
        String h = heightInput.getText().toString().trim();
        if (w.length() == 0 || w.equalsIgnoreCase(".") || h.length() == 0 ||
                h.equalsIgnoreCase(".")) {
            showErrorDialog();
            return;
        }

        showProgressDialog();

        // A trailing or leading dot is patched so the text reads as a plain number: "72." becomes
        // "72" and ".5" becomes "0.5". Height gets the same treatment below.
        if (w.endsWith(".")) {
            w = w.substring(0, w.length() - 1);
        } else if (w.startsWith(".")) {
            w = "0" + w;
        }

        if (h.endsWith(".")) {
            h = h.substring(0, h.length() - 1);
        } else if (h.startsWith(".")) {
            h = "0" + h;
        }

        double weight = Double.parseDouble(w);
        double height = Double.parseDouble(h);
        // BMI = kg / m^2, height is entered in cm
        double bmi = weight / ((height / 100) * (height / 100));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
        Calendar calendar = Calendar.getInstance();
        // Keep the current second on the chosen date and minute
        int s = calendar.get(Calendar.SECOND);
        calendar.setTimeInMillis(recordTime);
        // Example: if the clock now reads second 42, the stored time is recordTime's date, hour
        // and minute with second 42; milliseconds are dropped by the format.
        calendar.set(Calendar.SECOND, s);
        String dateString = sdf.format(calendar.getTime());

        String summary = noteInput.getText().toString();
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        // The types list and the data list are parallel, Height, Weight, BMI in both, so adding or
        // reordering a measurement must change both together.
        ArrayList<String> types = new ArrayList<>();
        types.add("Height");
        types.add("Weight");
        types.add("BMI");

        ArrayList<Object> data = new ArrayList<>();

        PhrDataParam.HeightData heightData = new PhrDataParam.HeightData();
        data.add(heightData.toJson(height, summary, dateString));

        PhrDataParam.WeightData weightData = new PhrDataParam.WeightData();
        data.add(weightData.toJson(weight, summary, dateString));

        PhrDataParam.BmiData bmiData = new PhrDataParam.BmiData();
        // BMI goes as text rounded to two decimals, alongside the raw height and weight it was
        // computed from.
        data.add(bmiData.toJson(String.format(Locale.TAIWAN, "%.2f", bmi), height, weight, summary, dateString));

        // Nothing comes back from this call; onQueueFinished reacts to the STORE_MEASURE_LIST_DATA
        // queue result, and that is where save is re-enabled and the progress dialog closed.
        PhrRequestService.getInstance().storeMeasureList(apToken, accessToken, false, true, types, data);
    }

    /**
     * Opens a date picker starting at today and bounded from three years ago up to now. The
     * current hour and minute, both bounds and a formatter are handed to DateSetListener, which
     * receives the picked date.
     */
    private void showDatePicker() {
        runWhenActivityReady((activity) -> {
            Calendar now = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DAY_OF_MONTH);
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            // Selectable range: the last three years up to now
            Calendar max = Calendar.getInstance();
            // A GregorianCalendar built from year, month and day starts at midnight, so if today
            // is day D of month M in year Y, the earliest pick is 00:00 on day D of month M in
            // year Y-3.
            Calendar min = new GregorianCalendar(max.get(Calendar.YEAR) - 3, max.get(Calendar.MONTH), max.get(Calendar.DATE));

            DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this, activity, now, min, max, sdf, hour, minute);
            DatePickerDialog dialog = new DatePickerDialog(
                    new ContextThemeWrapper(activity, R.style.PHRMaterialTheme),
                    dateSetListener, year, month, day);
            // Touching outside does not close the picker, so it closes only through its own
            // buttons.
            dialog.setCanceledOnTouchOutside(false);

            dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
            dialog.getDatePicker().setMinDate(min.getTimeInMillis());

            dialog.show();
        });
    }

    /**
     * Shown on the UI thread for incomplete input. Both buttons and the dismiss listener re-enable
     * save and clear alertDialog, so however the dialog closes, the user can try again.
     */
    private void showErrorDialog() {
        runWhenActivityReady((activity) -> {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final PHRDialogFragment df = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.TWO);
                    alertDialog = df;
                    df.setTitle(getString(R.string.incomplete_information) + getString(R.string.hint));
                    df.setMessage(getString(R.string.cancel_current_operation));
                    df.setLastTwoButtons(getString(R.string.back), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveButton.setEnabled(true);
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                    }, getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveButton.setEnabled(true);
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                    });

                    // Not cancelable, so it closes only through its buttons or a dismiss from code
                    // such as onDestroyView.
                    df.setCancelable(false);
                    df.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            alertDialog = null;
                            saveButton.setEnabled(true);
                        }
                    });
                    df.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                }
            });
        });
    }

    /**
     * One-button notice that future times cannot be entered. Unlike showErrorDialog, it runs
     * directly on the caller's thread and leaves the save button alone, only clearing alertDialog
     * on dismiss.
     */
    final void showFutureTimeDialog() {
        final PHRDialogFragment tmpDialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
        alertDialog = tmpDialog;
        tmpDialog.setTitle(getString(R.string.future_times_cannot_be_entered));
        tmpDialog.setMessage(getString(R.string.enter_current_time));
        tmpDialog.setFirstButton(getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tmpDialog.dismiss();
            }
        });
        tmpDialog.setCancelable(false);
        tmpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                alertDialog = null;
            }
        });
        tmpDialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Returns at once if a dialog with this tag is already in the child fragment manager, so
     * repeated saves do not stack dialogs; otherwise it builds one on the UI thread with a message
     * and text colour in its arguments.
     */
    private void showProgressDialog() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG + "processing");
        if (fragment != null) {
            return;
        }

        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog = new ProgressDialogFragment();
                            Bundle args = new Bundle();
                            args.putString("message", getString(R.string.connecting_and_searching_for_related_medical_institutions));
                            args.putInt("color", getResources().getColor(R.color.routineText));
                            progressDialog.setArguments(args);
                            progressDialog.showWithDelay(getChildFragmentManager(), TAG + "processing", 30000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Close container, close image and cancel all leave the form the same way: hide the
        // keyboard, then pop the activity's back stack.
        switch (v.getId()) {
            case R.id.close_container:
            case R.id.close_image:
            case R.id.cancel_button:
                hideKeyboard();
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        activity.getSupportFragmentManager().popBackStack();
                    }
                });
                break;
            case R.id.date_container:
                // Clearing focus first lets each input's focus listener deselect its container
                // before the date container is marked selected.
                if (weightInput.hasFocus()) {
                    weightInput.clearFocus();
                }
                if (heightInput.hasFocus()) {
                    heightInput.clearFocus();
                }
                if (noteInput.hasFocus()) {
                    noteInput.clearFocus();
                }
                dateContainer.setSelected(true);
                hideKeyboard();
                showDatePicker();
                break;
            case R.id.save_button:
                // The enabled check ignores taps while a save is under way. The button is disabled
                // before saveRecord, so even a validation failure keeps it off until the error
                // dialog closes; the event is logged in both cases.
                if (saveButton.isEnabled()) {
                    saveButton.setEnabled(false);
                    hideKeyboard();
                    saveRecord();
                    HBApplication.getInstance().logEvent("add_weight_btn");
                }
                break;
        }
    }

    /**
     * Tears down what setup added: open dialogs first, then watchers and click listeners, with the
     * tablet-only close image guarded the same way as in initViews.
     */
    @Override
    public void onDestroyView() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        dismissProgressDialog();
        removeTextWatchers();
        if (AppUtils.isTablet()) {
            closeImage.setOnClickListener(null);
        }
        closeContainer.setOnClickListener(null);
        dateContainer.setOnClickListener(null);
        noteContainer.setOnClickListener(null);
        saveButton.setOnClickListener(null);
        super.onDestroyView();
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        // Only results of the STORE_MEASURE_LIST_DATA queue are handled. The progress dialog is
        // dismissed and save re-enabled whether the store succeeded or not.
        if (event.queueType == QueueType.STORE_MEASURE_LIST_DATA) {
            dismissProgressDialog();
            runWhenActivityReady((activity) -> {
                // The fragment may have been removed while the request ran; in that case it stops
                // here without touching views.
                if (!isAdded()) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    saveButton.setEnabled(true);
                    if (event.success) {
                        final String apToken = PhrDataStore.getInstance().getApToken();
                        final String accessToken = PhrDataStore.getInstance().getAccessToken();
                        // The follow-up refresh runs only when both tokens are non-empty; on
                        // success the toast and leaving the screen happen either way.
                        if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
                            HealthSettings.getInstance().setWeeklyMode(true);
                            HealthSettings.getInstance().initReportQueryDates();
                            PhrRequestService.getInstance().getLatestPhrDataByType(apToken, accessToken, "");
                        }
                        Toast.makeText(activity, activity.getString(R.string.successfully_add_time_record), Toast.LENGTH_LONG).show();
                        activity.getSupportFragmentManager().popBackStack();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.fail_add_time_record), Toast.LENGTH_LONG).show();
                    }
                });
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must come first, because the watchers reference the inputs and hints it looks
        // up.
        initViews();
        addTextWatchers();
    }

    // Allows one decimal place and at most three integer digits, without leading zeros
    public class HeightTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Each correction calls setText, which fires this watcher again with the corrected text;
         * that text then passes the checks, so it settles after one round. Examples: "175.25" has
         * two digits after the dot (6 - 4 = 2), so it becomes "175.2"; "05" becomes "5"; "1755" is
         * cut to "175"; a lone "0" is cleared.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString().trim();

            if (str.contains(".")) {
                if (!str.endsWith(".") && str.length() - (str.indexOf(".") + 1) > 1) {
                    str = str.substring(0, str.indexOf(".") + 2);
                    heightInput.setText(str);
                    // Moving the selection to the end keeps the cursor after the last character of
                    // the corrected text.
                    heightInput.setSelection(str.length());
                    return;
                }
            } else {
                if (str.equalsIgnoreCase("0") && str.length() == 1) {
                    heightInput.setText("");
                    return;
                }

                if(str.startsWith("0") && str.length() > 1){
                    str = str.substring(1);
                    heightInput.setText(str);
                    heightInput.setSelection(str.length());
                    return;
                }

                if (str.length() > 3) {
                    str = str.substring(0, 3);
                    heightInput.setText(str);
                    heightInput.setSelection(str.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The hint is visible exactly when the field is empty, including after a lone "0" has
            // been cleared.
            int length = heightInput.getText().length();
            if (length > 0) {
                heightHint.setVisibility(View.GONE);
            } else {
                heightHint.setVisibility(View.VISIBLE);
            }
        }
    }

    // Allows one decimal place, at most three integer digits and no whole value above 200
    public class WeightTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Checks run in order and each correction re-enters the watcher. "2000" is cut to "200",
         * which then passes; "250" is over 200 and is cut to its first two digits, "25"; "85.75"
         * becomes "85.7". Unlike the height watcher, a leading zero before other digits is left in
         * place, and the 200 limit is checked only on text without a dot.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString().trim();

            if (str.contains(".")) {
                if (!str.endsWith(".") && str.length() - (str.indexOf(".") + 1) > 1) {
                    str = str.substring(0, str.indexOf(".") + 2);
                    weightInput.setText(str);
                    weightInput.setSelection(str.length());
                    return;
                }
            } else {
                if (str.equalsIgnoreCase("0")) {
                    weightInput.setText("");
                    return;
                }

                if (str.length() > 3) {
                    str = str.substring(0, 3);
                    weightInput.setText(str);
                    weightInput.setSelection(str.length());
                    return;
                }

                // By this point the text has no dot and at most three characters; the empty check
                // keeps parseInt from running on a cleared field.
                if (!str.equals("") && Integer.parseInt(str) > 200) {
                    str = str.substring(0, 2);
                    weightInput.setText(str);
                    weightInput.setSelection(str.length());
                    return;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // As with height, the hint shows only while the weight field is empty.
            int length = weightInput.getText().length();
            if (length > 0) {
                weightHint.setVisibility(View.GONE);
            } else {
                weightHint.setVisibility(View.VISIBLE);
            }

        }
    }
}
