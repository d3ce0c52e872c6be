/*
 * Collects a numeric amount, a free-text type and a date, then sends them as one record through
 * PhrRequestService. onViewCreated calls bindViews to wire views and listeners, then attaches
 * AmountTextWatcher to limit what the amount field accepts. Pressing save disables the save button
 * and calls submitRecord, which validates the amount, shows a progress dialog and posts the
 * request. The outcome arrives as a StoreResultEvent in onStorePHRDataFinishNotify, which closes
 * the progress dialog, re-enables save, and on success refreshes the latest data, shows a toast
 * and pops the back stack. The save button's enabled flag, alertDialog and recordTimeMillis are
 * the state these steps share.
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
import com.galvonex.app.phr.R;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.request.feed.param.PhrDataParam2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class AddRecordSobrietyFragment extends PHRBaseFragment implements View.OnClickListener {
    private static final String TAG2X = "AddRecordSobrietyFragment";
    private ConstraintLayout backButton;
    private ImageView backButtonAlt;
    private TextView titleText;
    private ConstraintLayout backTouchArea;
    private ConstraintLayout touchBlocker;
    private ConstraintLayout amountContainer;
    private TextView labelTop;
    private TextView labelBottom;
    private EditText amountInput;
    private TextView amountHint;
    private ConstraintLayout dateContainer;
    TextView timeText;
    private ConstraintLayout typeContainer;
    private TextView typeLabel;
    private EditText typeInput;
    private Button saveButton;
    private Button cancelButton;
    /**
     * Time of the record in epoch milliseconds; bindViews sets it to the current time, and
     * submitRecord reads it together with the current second when it builds the timestamp.
     */
    long recordTimeMillis;
    /**
     * Holds the open alert so onDestroyView can dismiss it; every dismiss path sets it back to
     * null.
     */
    PHRDialogFragment alertDialog;
    private ProgressDialogFragment progressDialog;
    private String pendingText = "";
    /**
     * One shared instance, so removeAmountWatcher detaches exactly the listener that
     * attachAmountWatcher added.
     */
    private AmountTextWatcher amountWatcher = new AmountTextWatcher();

    private void attachAmountWatcher() {
        this.amountInput.addTextChangedListener(amountWatcher);
    }

    /**
     * Hides the soft keyboard for whichever view in the activity has focus; if nothing is focused,
     * nothing happens.
     */
    private void hideKeyboard() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = activity.getCurrentFocus();
                if (view != null && imm != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    /**
     * Finds the progress dialog by the same tag that showProcessingDialog uses and dismisses its
     * dialog on the UI thread. Any exception is printed rather than thrown, so teardown and result
     * handling continue.
     */
    private void dismissProcessingDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG2X + "processing");
                            if ((fragment != null) && (fragment instanceof androidx.fragment.app.DialogFragment)) {
                                ((androidx.fragment.app.DialogFragment)fragment).getDialog().dismiss();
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
     * Must run after rootView exists. backButtonAlt and backTouchArea are bound only on tablets
     * and stay null on phones, so every later use of them is guarded by AppUtils.isTablet().
     */
    private void bindViews() {
        backButton = rootView.findViewById(R.id.imageback_lt);
        if (AppUtils.isTablet()) {
            backButtonAlt = rootView.findViewById(R.id.ivBack);
        }
        titleText = rootView.findViewById(R.id.title);
        if (AppUtils.isTablet()) {
            backTouchArea = rootView.findViewById(R.id.layBack);
        }
        touchBlocker = rootView.findViewById(R.id.layRoot);
        // Giving the root focus at start means neither input begins focused, so neither container
        // starts selected.
        touchBlocker.requestFocus();
        amountContainer = rootView.findViewById(R.id.layAmount);
        amountInput = rootView.findViewById(R.id.etAmount);
        amountHint = rootView.findViewById(R.id.labelAmountPrompt);
        labelTop = rootView.findViewById(R.id.labelAmountTop);
        labelBottom = rootView.findViewById(R.id.labelAmountBottom);

        dateContainer = rootView.findViewById(R.id.layDate);
        timeText = rootView.findViewById(R.id.textDate);
        typeContainer = rootView.findViewById(R.id.layType);
        typeLabel = rootView.findViewById(R.id.labelType);
        typeInput = rootView.findViewById(R.id.etType);
        saveButton = rootView.findViewById(R.id.btnRecord);
        cancelButton = rootView.findViewById(R.id.btnClose);

        titleText.setText(getString(2131887318));
        if (AppUtils.isTablet()) {
            backButtonAlt.setOnClickListener(this);
        }
        backButton.setOnClickListener(this);
        dateContainer.setOnClickListener(this);
        typeContainer.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Defaults the record to the current time until a date is picked.
        recordTimeMillis =  System.currentTimeMillis();
        timeText.setText(AppUtils.formatBirthday(recordTimeMillis));

        // A container's selected state mirrors its input's focus. Focusing an input also deselects
        // the date container, so only one field looks active at a time.
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                amountContainer.setSelected(hasFocus);
                if (hasFocus) {
                    dateContainer.setSelected(false);
                }
            }
        });
        typeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                typeContainer.setSelected(hasFocus);
                if (hasFocus) {
                    dateContainer.setSelected(false);
                }
            }
        });
        // Returning true consumes every touch on the root, so touches on empty space don't pass
        // through to views beneath this fragment.
        touchBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        if (AppUtils.isTablet()){
            backTouchArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch event is consumed, but only ACTION_UP acts, so one tap pops the
                    // back stack once instead of once per DOWN or MOVE event.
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

    private void removeAmountWatcher() {
        this.amountInput.removeTextChangedListener(amountWatcher);
    }

    /**
     * An empty amount or a lone "." shows the error dialog and sends nothing. Otherwise a trailing
     * or leading dot is normalised so parseDouble accepts the value: "2." becomes "2" and ".5"
     * becomes "0.5".
     */
    private void submitRecord() {
        String amountStr = amountInput.getText().toString().trim();
        if ((amountStr.length() == 0) || amountStr.equalsIgnoreCase(".")) {
            showErrorDialog();
        } else {
            // The progress dialog is shown before the request is built, so it is already up when
            // storePhrData is called.
            showProcessingDialog();
            if (amountStr.endsWith(".")) {
                amountStr = amountStr.substring(0, amountStr.length() - 1);
            } else if (amountStr.startsWith(".")) {
                amountStr = "0" + amountStr;
            }
            double amount = Double.parseDouble(amountStr);
            PhrDataParam2.SobrietyData data = new PhrDataParam2.SobrietyData(amount, typeInput.getText().toString());
            String apToken = PhrDataStore.getInstance().getApToken();
            String accessToken = PhrDataStore.getInstance().getAccessToken();
            // The US locale keeps the digits and year plain on every device.
            DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            // Takes the seconds from the current clock and applies them to recordTimeMillis, so
            // the formatted timestamp carries the picked date and time with the present second.
            Calendar cal = Calendar.getInstance();
            int seconds = cal.get(Calendar.SECOND);
            cal.setTimeInMillis(recordTimeMillis);
            cal.set(Calendar.SECOND, seconds);
            String date = sdf.format(cal.getTime());
            // Both tokens are read from PhrDataStore at send time and passed along as they are;
            // this method does not check them.
            PhrDataParam2 phrData = new PhrDataParam2(
                    apToken, accessToken,
                    6, date, data);
            PhrRequestService.getInstance().storePhrData(phrData);
        }
    }

    /**
     * Opens a date picker that starts on today. The allowed range runs from midnight three years
     * before today's date up to the current moment. The current hour and minute, the range bounds
     * and a formatter go to DateSetListener, which handles the chosen date.
     */
    private void showDateDialog() {
        Calendar nowCal = Calendar.getInstance();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        final int year = nowCal.get(Calendar.YEAR);
        final int month = nowCal.get(Calendar.MONTH);
        final int day = nowCal.get(Calendar.DAY_OF_MONTH);
        final int hour = nowCal.get(Calendar.HOUR_OF_DAY);
        final int minute = nowCal.get(Calendar.MINUTE);

        Calendar nowPlusOne = Calendar.getInstance();
        // GregorianCalendar built from year, month and day only is set to midnight, so the lower
        // bound includes the whole first day.
        final Calendar minDate = new GregorianCalendar(nowPlusOne.get(Calendar.YEAR) - 3, nowPlusOne.get(Calendar.MONTH), nowPlusOne.get(Calendar.DATE));
        final Calendar maxDate = nowPlusOne;
        DatePickerDialog dialog = new DatePickerDialog(new ContextThemeWrapper(getActivity(), 2131951918),
                new DateSetListener(this, nowCal, minDate, maxDate, format, hour, minute), year, month, day);
        // Tapping outside does not close the picker; it closes only through its own buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        dialog.show();
    }

    /**
     * Shown when the amount is empty or only a dot. Both buttons and the dismiss listener
     * re-enable save, which onClick disabled before calling submitRecord; without that, the user
     * could not try again.
     */
    private void showErrorDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(DialogFragment.STYLE_NO_FRAME, 2131951953, PHRDialogFragment.BUTTON_MODE.TWO);
                        alertDialog = dialog;
                        dialog.setTitle(getString(2131886273) + getString(2131887804));
                        dialog.setMessage(getString(2131886270));
                        dialog.setLastTwoButtons(
                                getString(2131886269),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        saveButton.setEnabled(true);
                                        alertDialog.dismiss();
                                        alertDialog = null;
                                    }
                                },
                                getString(2131886271),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        saveButton.setEnabled(true);
                                        alertDialog.dismiss();
                                        alertDialog = null;
                                    }
                                });
                        // A non-cancelable dialog closes only through its buttons or a
                        // programmatic dismiss, and each of those paths restores the save button.
                        dialog.setCancelable(false);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                alertDialog = null;
                                saveButton.setEnabled(true);
                            }
                        });
                        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                    }
                });
            }
        });
    }

    /**
     * One-button alert whose button only dismisses it. The dismiss listener clears alertDialog so
     * onDestroyView won't dismiss it a second time.
     */
    final void showSingleButtonDialog() {
        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(DialogFragment.STYLE_NO_FRAME, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
        alertDialog = dialog;
        dialog.setTitle(getString(2131886276));
        dialog.setMessage(getString(2131886272));
        dialog.setFirstButton(
                getString(2131886434),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                alertDialog = null;
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Returns early if a dialog with the processing tag is already attached, so repeated calls
     * don't stack progress dialogs. The check runs on the calling thread, and creation happens on
     * the UI thread.
     */
    private void showProcessingDialog() {
        Fragment frag = getChildFragmentManager().findFragmentByTag(TAG2X + "processing");
        if (frag != null) {
            return;
        }
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Exceptions during creation are printed, so a failure to show the dialog
                        // does not stop the request that submitRecord sends next.
                        try {
                            progressDialog = new ProgressDialogFragment();
                            Bundle args = new Bundle();
                            args.putString("message", getString(2131887832));
                            args.putInt("color", getResources().getColor(2131099721));
                            progressDialog.setArguments(args);
                            progressDialog.showWithDelay(getChildFragmentManager(), TAG2X + "processing", 30*1000L);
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
        switch (v.getId()) {
            case R.id.layDate:
                // Clearing focus from both inputs triggers their focus listeners, which deselect
                // their containers. The date container is then marked selected while its picker is
                // open.
                if (amountInput.hasFocus()) {
                    amountInput.clearFocus();
                }
                if (typeInput.hasFocus()) {
                    typeInput.clearFocus();
                }
                dateContainer.setSelected(true);
                hideKeyboard();
                showDateDialog();
                break;
            // The phone back button, the tablet back button and the close button all do the same
            // thing: hide the keyboard and pop the fragment back stack.
            case R.id.imageback_lt:
            case R.id.ivBack:
            case R.id.btnClose:
                hideKeyboard();
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        activity.getSupportFragmentManager().popBackStack();
                    }
                });
                break;
            case R.id.btnRecord:
                // The enabled flag guards against double submission. It stays false until the
                // error dialog or the store result turns it back on.
                if (saveButton.isEnabled()) {
                    saveButton.setEnabled(false);
                    hideKeyboard();
                    submitRecord();
                    HBApplication.getInstance().logEvent("add_ethanol_btn");
                }
                break;
            default:
        }
    }

    /**
     * Runs before super so the views and child fragment manager are still valid while the alerts,
     * the progress dialog, the watcher and the click listeners are torn down.
     */
    @Override
    public void onDestroyView() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        dismissProcessingDialog();
        removeAmountWatcher();

        if (AppUtils.isTablet()){
            backButtonAlt.setOnClickListener(null);
        }
        backButton.setOnClickListener(null);
        dateContainer.setOnClickListener(null);
        typeContainer.setOnClickListener(null);
        saveButton.setOnClickListener(null);
        super.onDestroyView();
    }

    /**
     * EventBus subscriber for the store result. Its work is posted to the UI thread because it
     * touches views and fragments, whichever thread delivered the event.
     */
    @Subscribe
    public void onStorePHRDataFinishNotify(final StoreResultEvent event) {
        dismissProcessingDialog();
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveButton.setEnabled(true);
                        // The latest-data refresh is requested only when both tokens are
                        // non-empty. The toast and the back-stack pop happen on every success,
                        // whether or not that refresh runs.
                        if (event.success) {
                            String apToken = PhrDataStore.getInstance().getApToken();
                            String accessToken = PhrDataStore.getInstance().getAccessToken();
                            if ((apToken != null) && (apToken.length() > 0) && (accessToken != null) && (accessToken.length() > 0)) {
                                HealthSettings.getInstance().setWeeklyMode(true);
                                HealthSettings.getInstance().initReportQueryDates();
                                HealthSettings.getInstance().getReportStartDate();
                                HealthSettings.getInstance().getReportEndDate();
                                HealthSettings.getInstance().getMeasureTypes();
                                HealthSettings.getInstance().getDeviceName();
                                PhrRequestService.getInstance().getLatestPhrDataByType(apToken, accessToken, "");
                            }
                            Context context = activity;
                            Toast.makeText(context, context.getString(2131886278), Toast.LENGTH_LONG).show();
                            activity.getSupportFragmentManager().popBackStack();
                        } else {
                            Context context = activity;
                            Toast.makeText(context, context.getString(2131886274), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getLayoutId() {
        // Picks the tablet layout or the phone layout. bindViews relies on the same isTablet check
        // to decide which extra views exist.
        return AppUtils.isTablet() ? 2131493028 : 2131493036;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        attachAmountWatcher();
    }

    /**
     * Each setText call inside onTextChanged runs the watcher again with the shortened text. That
     * second pass meets the limits and leaves the text as it is, so the correction stops there.
     */
    public class AmountTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Keeps the amount to one integer digit no greater than 2 and at most two decimals.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String inputStr = s.toString().trim();

            if (inputStr.contains(".")) {
                // Counts the characters after the dot and cuts to two. For example, "1.234" has 3
                // decimals, so it is cut at index 1+3 to give "1.23". A trailing dot such as "1."
                // is left for the user to continue.
                if ((inputStr.endsWith(".") == false) && (inputStr.length() - (inputStr.indexOf(".") + 1) > 2)) {
                    inputStr = inputStr.substring(0, inputStr.indexOf(".") + 3);
                    amountInput.setText(inputStr);
                    // Moves the cursor back to the end, because setText would otherwise leave it
                    // at the start.
                    amountInput.setSelection(inputStr.length());
                }
            } else {
                // Without a dot, a second typed digit is dropped, so "12" becomes "1". A single
                // digit above 2, such as "3", clears the field, while "0" to "2" are kept.
                if (inputStr.length() > 1) {
                    inputStr = inputStr.substring(0, 1);
                    amountInput.setText(inputStr);
                    amountInput.setSelection(inputStr.length());
                } else if (!inputStr.equals("")) {
                    if (Integer.parseInt(inputStr) > 2) {
                        amountInput.setText("");
                    }
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The prompt label shows only while the amount field is empty and hides as soon as it
            // has any text.
            amountHint.setVisibility((amountInput.getText().length() > 0) ? View.GONE : View.VISIBLE);
        }
    }
}
