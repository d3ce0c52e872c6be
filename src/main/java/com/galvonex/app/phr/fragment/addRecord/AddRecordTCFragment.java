/*
 * Screen for adding a single record: an amount, a date and an optional note are entered, then sent
 * as a PhrDataParam2.TotalCholesterolData payload through PhrRequestService. The save flow runs in
 * this order: onClick disables the save button, saveRecord validates the text and shows a progress
 * dialog, then the request is sent. The result comes back through onStorePHRDataFinishNotify,
 * which dismisses the progress dialog, re-enables the button, and on success refreshes the latest
 * data and pops the back stack. The enabled state of addButton acts as the shared guard against
 * double submission, and recordTimeMillis holds the time that is sent with the record.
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
import androidx.fragment.app.FragmentManager;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import org.greenrobot.eventbus.Subscribe;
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

public class AddRecordTCFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Also the prefix of the progress dialog tag TAG + "processing", which both showProgressDialog
     * and dismissProcessingDialog look up.
     */
    private static final String TAG = "AddRecordTCFragment";

    /**
     * Holds whichever PHRDialogFragment is showing, either the error dialog or the info dialog, so
     * onDestroyView can dismiss it; it is reset to null on dismiss.
     */
    private PHRDialogFragment errorDialog;

    private ProgressDialogFragment progressDialog;

    /**
     * backButtonImage and backLayoutPhr are only looked up on tablets and stay null on phones, so
     * every use of them is guarded by AppUtils.isTablet().
     */
    private ConstraintLayout backLayout;
    private ConstraintLayout backLayoutPhr;
    private ImageView backButtonImage;

    private ConstraintLayout focusGuardLayout;

    private TextView titleView;
    private ConstraintLayout amountLayout;
    private EditText amountInput;
    private TextView unitView;
    private TextView summaryView;
    private TextView hintView;
    private ConstraintLayout dateLayout;
    TextView timeView;
    private ConstraintLayout noteLayout;
    private TextView labelView;
    private EditText noteInput;

    private Button addButton;
    private Button cancelButton;

    /**
     * The time sent with the record; it starts as the moment the views are created, and saveRecord
     * replaces its seconds with the current second.
     */
    long recordTimeMillis;

    /**
     * Scratch value for AmountTextWatcher: it holds the corrected text that is written back into
     * amountInput.
     */
    private String newText = "";

    private AmountTextWatcher watcher = new AmountTextWatcher();

    @Override
    public int getLayoutId() {
        // Tablets get a separate layout, which is the only one that has imageView2 and
        // color_back_layout_phr.
        if(AppUtils.isTablet()) {
            return R.layout.fragment_add_record_tc_phr;
        } else {
            return R.layout.fragment_add_record_tc;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // The watcher is added after initViews because it needs amountInput to be bound;
        // removeWatchers undoes this in onDestroyView.
        addWatchers();
    }

    private void addWatchers() {
        amountInput.addTextChangedListener(watcher);
    }

    private void hideKeyboard() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                InputMethodManager inputMethodManager;
                inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = activity.getCurrentFocus();
                // No focused view means no window token, so the keyboard is only hidden when
                // something has focus.
                if (focusedView != null && inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
        });
    }

    private void dismissProcessingDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failures such as getDialog() returning null are caught and printed, so a
                        // dismiss that runs after the dialog is already gone does not crash the
                        // screen.
                        try {
                            FragmentManager fragmentManager = getChildFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG + "processing");
                            if (fragment != null) {
                                if (fragment instanceof DialogFragment) {
                                    ((DialogFragment) fragment).getDialog().dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        backLayout = rootView.findViewById(R.id.color_back_layout);
        if(AppUtils.isTablet()) {
            backButtonImage = rootView.findViewById(R.id.imageView2);
        }
        titleView = rootView.findViewById(R.id.title);
        if(AppUtils.isTablet()) {
            backLayoutPhr = rootView.findViewById(R.id.color_back_layout_phr);
        }

        focusGuardLayout = rootView.findViewById(R.id.focus_guard);
        // Focus starts on the guard layout rather than an input, so neither input is highlighted
        // and the keyboard does not open when the screen appears.
        focusGuardLayout.requestFocus();

        amountLayout = rootView.findViewById(R.id.amount_layout);
        amountInput = rootView.findViewById(R.id.et_input_amount);
        unitView = rootView.findViewById(R.id.tv_unit);
        summaryView = rootView.findViewById(R.id.tv_comment);
        hintView = rootView.findViewById(R.id.amount_hint);

        dateLayout = rootView.findViewById(R.id.date_layout);
        timeView = rootView.findViewById(R.id.date);

        noteLayout = rootView.findViewById(R.id.note_layout);
        labelView = rootView.findViewById(R.id.tv_note);
        noteInput = rootView.findViewById(R.id.et_input_note);


        addButton = rootView.findViewById(R.id.btn_save);
        cancelButton = rootView.findViewById(R.id.btn_cancel);

        titleView.setText(getString(R.string.add_record_tc));

        if(AppUtils.isTablet()) {
            backButtonImage.setOnClickListener(this);
        }

        backLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        noteLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        recordTimeMillis = System.currentTimeMillis();
        // Only the initial time is shown here; the date picker passes timeView and this screen to
        // its DateSetListener.
        timeView.setText(AppUtils.formatBirthday(recordTimeMillis));

        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The layout's selected state follows the input's focus to highlight the field;
                // gaining focus also clears the date row's highlight so only one row looks active.
                amountLayout.setSelected(hasFocus);
                if(hasFocus) {
                    dateLayout.setSelected(false);
                }
            }
        });

        noteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                noteLayout.setSelected(hasFocus);
                if(hasFocus) {
                    dateLayout.setSelected(false);
                }
            }
        });

        // Swallow touches on the content area so they don't reach views underneath
        focusGuardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if(AppUtils.isTablet()) {
            // Touching outside the panel closes this page
            backLayoutPhr.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every event is consumed, but only ACTION_UP acts, so one tap pops the back
                    // stack once instead of once per DOWN/MOVE/UP.
                    if(event.getAction() != MotionEvent.ACTION_UP) {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color_back_layout:
            case R.id.imageView2:
            case R.id.btn_cancel:
                hideKeyboard();
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        activity.getSupportFragmentManager().popBackStack();
                    }
                });
                break;

            case R.id.date_layout:
                if(amountInput.hasFocus()) {
                    amountInput.clearFocus();
                }
                if(noteInput.hasFocus()) {
                    noteInput.clearFocus();
                }
                dateLayout.setSelected(true);
                hideKeyboard();
                showDatePicker();
                break;

            case R.id.btn_save:
                // The button's enabled flag guards against double taps: a second tap before the
                // result arrives falls into the break. The button is enabled again by the error
                // dialog or by onStorePHRDataFinishNotify.
                if(addButton.isEnabled()) {
                    addButton.setEnabled(false);
                } else {
                    break;
                }

                hideKeyboard();

                saveRecord();
                // The event is logged even when saveRecord only shows the empty-input error
                // dialog.
                HBApplication.getInstance().logEvent("add_ethanol_btn");
                break;

            default:
                break;
        }

    }

    @Override
    public void onDestroyView() {
        // Both kinds of dialog, and the progress dialog, are closed before the view goes away, so
        // their callbacks do not touch views that have been released.
        if(errorDialog != null) {
            errorDialog.dismiss();
        }
        dismissProcessingDialog();
        removeWatchers();
        if(AppUtils.isTablet()) {
            backButtonImage.setOnClickListener(null);
        }
        backLayout.setOnClickListener(null);
        dateLayout.setOnClickListener(null);
        noteLayout.setOnClickListener(null);
        addButton.setOnClickListener(null);
        super.onDestroyView();
    }

    /**
     * Limits the amount input to at most three integer digits or two decimal places,
     * and strips a leading zero.
     */
    public class AmountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each correction calls setText, which triggers this method again with the shortened
            // text; that pass makes no change, so the recursion stops after one step.
            String inputText = s.toString().trim();

            if(inputText.contains(".")) {
                if(!inputText.endsWith(".")) {
                    // Decimal places are the characters after the first dot. For example "12.345"
                    // has 6 - 3 = 3 of them, so it is cut to substring(0, 5) = "12.34". A trailing
                    // dot such as "12." is left as is.
                    if(inputText.length() - (inputText.indexOf(".") + 1) > 2) {
                        newText = inputText.substring(0, inputText.indexOf(".") + 3);
                        amountInput.setText(newText);
                        amountInput.setSelection(newText.length());
                    }
                }
            } else {
                // A leading zero is dropped only when no dot is present: "05" becomes "5", "00"
                // becomes "0", and a single "0" stays. "0.5" is kept because it takes the dot
                // branch.
                if(inputText.startsWith("0")) {
                    if(inputText.length() > 1) {
                        newText = inputText.substring(1);
                        amountInput.setText(newText);
                        amountInput.setSelection(newText.length());
                    }
                } else {
                    // With no dot the text is capped at three characters, so "1234" becomes "123".
                    if(inputText.length() > 3) {
                        newText = inputText.substring(0, 3);
                        amountInput.setText(newText);
                        amountInput.setSelection(newText.length());
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This reads the field itself rather than s, so the hint reflects the text after any
            // correction made in onTextChanged.
            int length = amountInput.getText().length();
            hintView.setVisibility(length > 0 ? View.GONE : View.VISIBLE);
        }


    }

    private void removeWatchers() {
        amountInput.removeTextChangedListener(watcher);
    }

    private void saveRecord() {
        String amountText = amountInput.getText().toString().trim();
        // Empty input and a lone "." carry no number; in that case the error dialog is shown and
        // the save button stays disabled until that dialog re-enables it.
        if(amountText.length() == 0 || amountText.equalsIgnoreCase(".")) {
            showErrorDialog();
        } else {
            showProgressDialog();
            // Dots at either end are made parseable: "5." becomes "5" and ".5" becomes "0.5", so
            // "5" and "0.5" are the values parsed.
            if(amountText.endsWith(".")) {
                amountText = amountText.substring(0, amountText.length() - 1);
            } else if(amountText.startsWith(".")) {
                amountText = "0" + amountText;
            }
            double inputAmount = Double.parseDouble(amountText);
            String noteText = noteInput.getText().toString();
            PhrDataParam2.TotalCholesterolData data = new PhrDataParam2.TotalCholesterolData(inputAmount, noteText);

            String apToken = PhrDataStore.getInstance().getApToken();
            String accessToken = PhrDataStore.getInstance().getAccessToken();
            // The numeric record type is passed unchanged into PhrDataParam2.
            int phrDataType = 6;
            String dateString = null;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            // Use the picked date and minute, with the seconds of the current time
            Calendar calendar = Calendar.getInstance();
            int seconds = calendar.get(Calendar.SECOND);
            calendar.setTimeInMillis(recordTimeMillis);
            calendar.set(Calendar.SECOND, seconds);
            dateString = dateFormat.format(calendar.getTime());

            PhrDataParam2 param = new PhrDataParam2(apToken, accessToken, phrDataType, dateString, data);

            PhrRequestService.getInstance().storePhrData(param);
        }

    }

    private void showDatePicker() {
        // target starts at the current date and time, so the picker opens on today rather than on
        // the date already chosen; the hour and minute are captured here and passed to the
        // listener.
        final Calendar target = Calendar.getInstance();
        final SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);

        int year = target.get(Calendar.YEAR);
        int month = target.get(Calendar.MONTH);
        int day = target.get(Calendar.DATE);
        final int hour = target.get(Calendar.HOUR_OF_DAY);
        final int minute = target.get(Calendar.MINUTE);

        // Selectable range: from three years ago up to now
        Calendar endDate = Calendar.getInstance();
        // A GregorianCalendar built from year, month and day starts at 00:00, so the earliest date
        // is the same day three years back at midnight; the latest is the current moment.
        Calendar startDate = new GregorianCalendar((endDate.get(Calendar.YEAR) - 3), endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE));

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(),
                R.style.DialogStytle);
        DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this, target, startDate, endDate, datetimeFormat, hour, minute);

        DatePickerDialog dialog = new DatePickerDialog(contextThemeWrapper, dateSetListener, year, month, day);
        // Tapping outside does not close the picker, so the only ways out are its own buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
        dialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
        dialog.show();
    }

    private void showErrorDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both buttons do the same thing: re-enable save and drop the dialog. The
                        // dismiss listener repeats this, so the button is enabled again however
                        // the dialog closes.
                        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.BaseDialog, PHRDialogFragment.BUTTON_MODE.TWO);
                        errorDialog = dialog;
                        dialog.setTitle(getString(R.string.text_warning) + getString(R.string.note));
                        dialog.setMessage(getString(R.string.delete_reminder_fail_message));
                        dialog.setLastTwoButtons(getString(R.string.delete_fail_oh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addButton.setEnabled(true);
                                errorDialog.dismiss();
                                errorDialog = null;
                            }
                        }, getString(R.string.delete_fail_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addButton.setEnabled(true);
                                errorDialog.dismiss();
                                errorDialog = null;
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                errorDialog = null;
                                addButton.setEnabled(true);
                            }
                        });
                        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                    }
                });
            }
        });
    }

    /**
     * Shows a single-button notice. It is stored in errorDialog so onDestroyView closes it too,
     * and the dismiss listener clears the reference.
     */
    final void showInfoDialog() {
        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.BaseDialog, PHRDialogFragment.BUTTON_MODE.ONE);
        errorDialog = dialog;
        dialog.setTitle(getString(R.string.change_reminder_fail_message));
        dialog.setMessage(getString(R.string.date_limit_warning));
        dialog.setFirstButton(getString(R.string.text_sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                errorDialog = null;
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    private void showProgressDialog() {
        // The tag check prevents a second progress dialog when one is already attached. The 30000
        // ms value is passed to ProgressDialogFragment.showWithDelay under the same tag that
        // dismissProcessingDialog searches for.
        if(getChildFragmentManager().findFragmentByTag(TAG + "processing") == null) {
            runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(FragmentActivity activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDialog = new ProgressDialogFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("message", getString(R.string.loading_wait));
                                // The message and color reach the dialog as arguments rather than
                                // setters.
                                bundle.putInt("color", getResources().getColor(R.color.color_button_processing));
                                progressDialog.setArguments(bundle);
                                progressDialog.showWithDelay(getChildFragmentManager(), TAG + "processing", 30000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    @Subscribe
    public void onStorePHRDataFinishNotify(final StoreResultEvent event) {
        dismissProcessingDialog();
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The button is re-enabled on both outcomes; on failure the user stays on
                        // the screen with the input intact and can retry.
                        addButton.setEnabled(true);
                        if(event.success) {
                            String currentMemberID = PhrDataStore.getInstance().getApToken();
                            String targetAccessToken = PhrDataStore.getInstance().getAccessToken();
                            // The latest data is requested again only when both tokens are
                            // non-empty; the success toast and back-stack pop happen either way.
                            if (currentMemberID != null && currentMemberID.length() > 0 && targetAccessToken != null && targetAccessToken.length() > 0) {

                                // Report settings are switched to weekly mode and their query
                                // dates are reset before the latest data is requested.
                                HealthSettings.getInstance().setWeeklyMode(true);
                                HealthSettings.getInstance().initReportQueryDates();
                                HealthSettings.getInstance().getReportStartDate();
                                HealthSettings.getInstance().getReportEndDate();
                                HealthSettings.getInstance().getMeasureTypes();
                                HealthSettings.getInstance().getDeviceName();

                                PhrRequestService.getInstance().getLatestPhrDataByType(currentMemberID, targetAccessToken, "");
                            }
                            Toast.makeText(activity, activity.getString(R.string.add_record_success), Toast.LENGTH_LONG).show();
                            activity.getSupportFragmentManager().popBackStack();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.add_record_fail), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

}
