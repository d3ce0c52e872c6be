/*
 * Runs the add-blood-glucose form: a value field capped at three digits, a meal-and-order
 * drop-down, a record time picked through DateSetListener and TimeSetListener, and a note. A value
 * comes either from typing or from photo recognition, which readArguments starts when the fragment
 * opens with a successful image. The recognition result returns as a BpDataEvent that fills the
 * field and is kept in bgData. Save checks that the value lies between 10 and 600, shows a
 * processing dialog and sends storePhrData. The StoreResultEvent handler then reports through
 * reportPhrDataImage whether a recognized value was kept, requests the latest data and pops the
 * back stack.
 */
package com.galvonex.app.phr.fragment.addRecord;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.BpDataEvent;
import app.event.StoreResultEvent;
import app.event.TakeShotEvent;
import app.session2.HealthSettings;
import app.util.AppUtils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.business.data.MealOrder;
import com.galvonex.phr.connection.request.feed.param.PhrDataParam2;
import com.galvonex.phr.manager.PreferenceManager;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import com.skydoves.powermenu.PowerMenuItem;
import com.skydoves.powermenu.OnMenuItemClickListener;

import org.greenrobot.eventbus.Subscribe;

public class AddRecordBGFragment extends PHRBaseFragment implements View.OnClickListener {
    /**
     * Also forms the child-fragment tag TAG17 + "processing", which showProcessingDialog and
     * dismissProcessingDialog both look up.
     */
    static final String TAG17 = "AddRecordBGFragment";

    private ConstraintLayout backButton;
    private ImageView backIcon;
    private TextView titleView;
    private ConstraintLayout cancelArea;
    private ConstraintLayout touchBlocker;

    private ConstraintLayout valueContainer;
    private EditText valueInput;
    private TextView valueLabel;
    private TextView timeLabel;
    private TextView hintView;
    private ConstraintLayout mealContainer;
    private TextView mealLabel;
    private TextView mealOrderText;
    private ConstraintLayout timeContainer;
    /**
     * Package-visible because TimeSetListener writes the formatted record time into it directly.
     */
    TextView timeText;

    private ConstraintLayout noteContainer;
    private TextView noteLabel;
    private EditText noteInput;

    private Button saveButton;
    private Button takePhotoButton;

    private PowerMenu mealPowerMenu;
    /**
     * Sent with each record as the meal and its order. The defaults match the first menu item,
     * which bindViews builds as the preselected one, and selectMealOrder replaces both together.
     */
    private String mealName = "breakfast";
    private String mealOrderName = "before";

    /**
     * Epoch millis of the record time. It starts at the moment the views are bound and is
     * overwritten by TimeSetListener, which writes this package-visible field directly.
     * submitRecord keeps its date, hour and minute but replaces its seconds.
     */
    long recordTimeMillis;
    /**
     * A single watcher instance, so removeValueWatcher in onDestroyView detaches the same object
     * that addValueWatcher attached.
     */
    private BgValueWatcher valueWatcher = new BgValueWatcher();

    /**
     * Both come from the fragment arguments. Recognition starts only when isSuccess is true and
     * imagePath is not empty.
     */
    private boolean isSuccess = false;
    private String imagePath;
    /**
     * Holds the last recognition result. It starts as a failed event, so uploadBgData and
     * isValueChanged do nothing until a successful BpDataEvent is stored, and it returns to that
     * state after each report.
     */
    private BpDataEvent bgData = new BpDataEvent(false);

    /**
     * The error or info dialog now showing, or null. Its buttons and dismiss listener clear it,
     * and onDestroyView dismisses it.
     */
    PHRDialogFragment pendingDialog;
    ProgressDialogFragment progressDialog;

    @Override
    public int getLayoutId() {
        // Tablet and phone use different layouts. bindViews looks up backIcon and cancelArea only
        // on tablets, so any code that touches them checks AppUtils.isTablet() as well.
        if (AppUtils.isTablet()) return 2131493024;
        else return 2131493017;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the watcher is attached. readArguments comes last because it
        // may start recognition and show the processing dialog.
        bindViews();
        addValueWatcher();
        readArguments();
    }

    private void addValueWatcher() {
        valueInput.addTextChangedListener(valueWatcher);
    }

    /**
     * Keeps the value field to at most three characters and hides the hint while the field has
     * text. A setText call inside onTextChanged re-enters this watcher, and each re-entry sees an
     * empty or three-character string, so the re-entry stops after one pass.
     */
    public class BgValueWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();
            // no leading zero and at most three digits
            if (str.equalsIgnoreCase("0")) {
                // Only the exact string "0" is cleared, so a zero cannot stand as the first typed
                // digit. Zeros after another digit, as in "100", stay.
                valueInput.setText("");
                return;
            }

            // Example: typing a fourth digit into "123" gives "1234", which is cut back to "123"
            // with the cursor moved to the end.
            if (str.length() > 3) {
                str = str.substring(0, 3);
                valueInput.setText(str);
                valueInput.setSelection(str.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The hint shows only while the field is empty, including just after a lone "0" has
            // been cleared.
            hintView.setVisibility((valueInput.getText().length() > 0) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Tells whether the user edited a recognized value. It returns false when no successful
     * recognition is held or the field does not parse as an integer; otherwise it returns true
     * when the parsed number differs from bgData.value. Example: recognized 120 with field 125
     * gives true, field 120 gives false, and an empty field gives false.
     */
    private boolean isValueChanged() {
        if (bgData.success) {
            try {
                int value = Integer.parseInt(valueInput.getText().toString());
                if (value != bgData.value) return true;
                else return false;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void clearValueInput() {
        // The clear runs on the UI thread once an activity is available. It passes through the
        // value watcher, which shows the hint again.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        valueInput.setText("");
                    }
                });
            }
        });
    }

    private void resetBgData() {
        // A new failed event replaces the old one instead of editing it, so a later report sees
        // success false and sends nothing.
        bgData = new BpDataEvent(false);
    }

    private void readArguments() {
        Bundle arg = getArguments();
        if (arg != null) {
            // Missing keys give false and an empty path, so recognition cannot start unless both
            // are present.
            isSuccess = arg.getBoolean("isSuccess", false);
            imagePath = arg.getString("image", "");
            if (isSuccess && StringUtils.isNotEmpty(imagePath)) {
                String access_token = PhrDataStore.getInstance().getApToken();
                String member_id = PhrDataStore.getInstance().getAccessToken();
                // Recognition is requested only when both stored strings are non-empty; otherwise
                // no request is sent and no processing dialog appears.
                if (access_token != null && access_token.length() > 0 &&
                        member_id != null && member_id.length() > 0) {
                    // The result comes back later as a BpDataEvent, handled by
                    // onPHRDataImageEventNotify, which also dismisses the processing dialog.
                    PhrRequestService.getInstance().recognizePhrDataImage(access_token, member_id, imagePath, 1);
                    showProcessingDialog(2131887833);
                }
            }
        }
    }

    private void hideKeyboard() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                InputMethodManager imm = (InputMethodManager)activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = activity.getCurrentFocus();
                // With no focused view or no input service there is nothing to hide.
                if (view != null && imm != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    private void removeValueWatcher() {
        valueInput.removeTextChangedListener(valueWatcher);
    }

    private void showProcessingDialog(final int messageResId) {
        // Returns early when a processing dialog with this tag is already attached to the child
        // fragment manager.
        if (getChildFragmentManager().findFragmentByTag(TAG17 + "processing") != null) return;

        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The dialog is kept in progressDialog and shown under the shared tag
                            // so dismissProcessingDialog can find it. Any exception while building
                            // or showing it is printed and ignored.
                            progressDialog = new ProgressDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("message", getString(messageResId));
                            bundle.putInt("color", getResources().getColor(2131099721));
                            progressDialog.setArguments(bundle);
                            progressDialog.showWithDelay(getChildFragmentManager(), TAG17 + "processing", 10000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void dismissProcessingDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Found by tag rather than through progressDialog. If the fragment has
                            // no dialog yet, getDialog() returns null and the resulting exception
                            // is caught, so the call ends without dismissing anything.
                            Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG17 + "processing");
                            if (fragment != null && fragment instanceof DialogFragment)
                                ((DialogFragment) fragment).getDialog().dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports what became of a recognized value, only when bgData holds a successful recognition,
     * then resets bgData so each result is reported at most once. The photo flow always sends code
     * 3. After a save it sends 2 when the field still equals the recognized value and 3 when it
     * differs.
     */
    private void uploadBgData(boolean isPhotoFlow) {
        if (bgData.success) {
            String access_token = PhrDataStore.getInstance().getApToken();
            String member_id = PhrDataStore.getInstance().getAccessToken();
            // Missing credentials skip the report, but bgData is still reset below.
            if (access_token != null && access_token.length() > 0 &&
                    member_id != null && member_id.length() > 0) {
                if (isPhotoFlow)
                    PhrRequestService.getInstance().reportPhrDataImage(access_token, member_id, bgData.dataId, 3);
                else {
                    if (!isValueChanged())
                        PhrRequestService.getInstance().reportPhrDataImage(access_token, member_id, bgData.dataId, 2);
                    else
                        PhrRequestService.getInstance().reportPhrDataImage(access_token, member_id, bgData.dataId, 3);
                }
            }
            resetBgData();
        }
    }

    private void submitRecord() {
        // An empty field gives error 0. Otherwise the value must lie between 10 and 600 inclusive,
        // or error 1 is shown. Example: "9" and "601" fail with error 1, while "10" and "600"
        // pass. The error dialog re-enables the save button when it closes.
        if (valueInput.getText().length() == 0) {
            showInputError(0);
            return;
        } else {
            int glucose = Integer.parseInt(valueInput.getText().toString());
            if (glucose < 10 || glucose > 600) {
                showInputError(1);
                return;
            }
        }

        // The processing dialog shows before the request is sent. onStorePHRDataFinishNotify
        // dismisses it and re-enables the save button.
        showProcessingDialog(2131887832);
        int glucose = Integer.parseInt(valueInput.getText().toString());
        PhrDataParam2.BloodGlucoseData data = new PhrDataParam2.BloodGlucoseData(glucose,
                mealName, mealOrderName, noteInput.getText().toString());
        String access_token = PhrDataStore.getInstance().getApToken();
        String member_id = PhrDataStore.getInstance().getAccessToken();
        // The default time zone and the US locale (plain digits and year) format the timestamp.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // the picked time has no seconds, so take the current ones
        int second = calendar.get(Calendar.SECOND);
        // The current seconds are read before setTimeInMillis replaces the calendar's time.
        // Example: a picked time of 14:30 at a moment whose seconds are 42 is sent as 14:30:42 on
        // the picked day.
        calendar.setTimeInMillis(recordTimeMillis);
        calendar.set(Calendar.SECOND, second);
        String device_insp_time = inputFormat.format(calendar.getTime());
        PhrDataParam2 param = new PhrDataParam2(access_token, member_id,
                6, device_insp_time, data);
        // The outcome arrives as a StoreResultEvent, handled by onStorePHRDataFinishNotify.
        PhrRequestService.getInstance().storePhrData(param);
    }

    /**
     * Kept in a field and passed to the PowerMenu builder in bindViews. It only forwards the
     * clicked position.
     */
    private OnMenuItemClickListener<PowerMenuItem> mealSelectListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem item) {
            selectMealOrder(position, (PowerMenuItem) item);
        }
    };

    private void selectMealOrder(int position, PowerMenuItem item) {
        // The menu position goes straight to MealOrder.fromIndex, so reordering the items built in
        // bindViews changes which meal and order are sent.
        MealOrder order = MealOrder.fromIndex(position);
        mealName = order.getMealName();
        mealOrderName = order.getOrderName();
        mealOrderText.setText(order.getMealOrderName());
        // Marks the clicked item as the selected one in the menu before closing it.
        mealPowerMenu.setSelectedPosition(position);
        mealPowerMenu.dismiss();
    }

    private void setBgData(BpDataEvent data) {
        bgData = data;
    }

    private void bindViews() {
        backButton = rootView.findViewById(R.id.layout_back);
        if (AppUtils.isTablet()) backIcon = rootView.findViewById(R.id.img_back);
        titleView = rootView.findViewById(R.id.title);
        if (AppUtils.isTablet()) cancelArea = rootView.findViewById(R.id.area_cancel);
        touchBlocker = rootView.findViewById(R.id.touch_blocker);
        // Focus is requested on the touch blocker at start. Its touch listener below consumes
        // every touch on it.
        touchBlocker.requestFocus();

        valueContainer = rootView.findViewById(R.id.area_value);
        valueInput = rootView.findViewById(R.id.edit_value);
        valueLabel = rootView.findViewById(R.id.text_value_name);
        timeLabel = rootView.findViewById(R.id.text_value_unit);
        hintView = rootView.findViewById(R.id.text_hint);

        mealContainer = rootView.findViewById(R.id.area_meal_order);
        mealLabel = rootView.findViewById(R.id.text_meal_order_name);
        mealOrderText = rootView.findViewById(R.id.text_meal_order);

        timeContainer = rootView.findViewById(R.id.area_time);
        timeText = rootView.findViewById(R.id.text_time);

        noteContainer = rootView.findViewById(R.id.area_note);
        noteLabel = rootView.findViewById(R.id.text_note_name);
        noteInput = rootView.findViewById(R.id.edit_note);

        saveButton = rootView.findViewById(R.id.btn_save);
        takePhotoButton = rootView.findViewById(R.id.btn_take_photo);

        titleView.setText(getString(2131887310));
        // backIcon is bound only on tablets, so its listener is set only there. onDestroyView
        // repeats the same check.
        if (AppUtils.isTablet()) backIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        mealContainer.setOnClickListener(this);
        timeContainer.setOnClickListener(this);
        noteContainer.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);

        // The record time starts at now and is shown with AppUtils.formatBirthday, the same
        // formatter TimeSetListener uses after a pick.
        recordTimeMillis = System.currentTimeMillis();
        timeText.setText(AppUtils.formatBirthday(recordTimeMillis));

        // The menu is 64 dp narrower than the screen width.
        float powerMenuWidth = AppUtils.displayMetrics().widthPixels - AppUtils.dpToPx(64f);
        // Six items, with only the first starting checked, which matches the default meal fields.
        mealPowerMenu = new PowerMenu.Builder(getContext())
                .addItem(new PowerMenuItem(MealOrder.BREAKFAST_BEFORE.getMealOrderName(), true))
                .addItem(new PowerMenuItem(MealOrder.BREAKFAST_ATFER.getMealOrderName(), false))
                .addItem(new PowerMenuItem(MealOrder.LUNCH_BEFORE.getMealOrderName(), false))
                .addItem(new PowerMenuItem(MealOrder.LUNCH_AFTER.getMealOrderName(), false))
                .addItem(new PowerMenuItem(MealOrder.DINNER_BEFORE.getMealOrderName(), false))
                .addItem(new PowerMenuItem(MealOrder.DINNER_AFTER.getMealOrderName(), false))
                .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setTextSize(20)
                .setWidth((int) powerMenuWidth)
                .setTextColor(getContext().getResources().getColor(2131099722))
                .setSelectedTextColor(Color.WHITE)
                .setMenuColor(Color.WHITE)
                .setSelectedMenuColor(getContext().getResources().getColor(2131099714))
                .setOnMenuItemClickListener(mealSelectListener)
                .build();

        // Focusing the value field marks its container selected and clears the meal and time
        // selections.
        valueInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (view.getId() == R.id.edit_value) {
                    valueContainer.setSelected(b);
                    if (b) {
                        mealContainer.setSelected(false);
                        timeContainer.setSelected(false);
                    }
                }
            }
        });
        // The note field does the same for its own container.
        noteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (view.getId() == R.id.edit_note) {
                    noteContainer.setSelected(b);
                    if (b) {
                        mealContainer.setSelected(false);
                        timeContainer.setSelected(false);
                    }
                }
            }
        });
        // Returning true consumes every touch on the blocker, so none reaches the views beneath
        // it.
        touchBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        if (AppUtils.isTablet()) {
            cancelArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only the ACTION_UP of a touch closes the form. Earlier events are consumed
                    // so the gesture is not passed on.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                // The enabled check ignores repeated taps while a save is running. The button is
                // disabled before submitRecord and re-enabled by the error dialog or by the store
                // result.
                if (saveButton.isEnabled()) {
                    saveButton.setEnabled(false);
                    hideKeyboard();
                    submitRecord();

                    HBApplication.getInstance().logEvent("add_bg_btn");
                }
                break;
            // Both back targets hide the keyboard and pop one back-stack entry.
            case R.id.img_back:
            case R.id.layout_back:
                hideKeyboard();
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        activity.getSupportFragmentManager().popBackStack();
                    }
                });
                break;
            case R.id.btn_take_photo:
                // Starting a photo discards the typed value and reports any held recognition with
                // code 3 before the camera flow opens.
                clearValueInput();
                uploadBgData(true);
                Fragment content;
                // Depending on PreferenceManager.hasUnderstoodShotUpload(), this opens
                // AddRecordTakeShotFragment or AddRecordAboutTakeShotFragment. Both receive
                // category 1 in their arguments.
                if (PreferenceManager.getInstance().hasUnderstoodShotUpload())
                    content = new AddRecordTakeShotFragment();
                else content = new AddRecordAboutTakeShotFragment();
                Bundle args = new Bundle();
                args.putInt("category", 1);
                content.setArguments(args);
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        ((MainActivity) activity).addFullContentFragment(content);
                    }
                });
                break;
            case R.id.area_meal_order:
                // Clearing input focus lets the focus listeners drop the field highlight. Only the
                // meal area is then marked selected before the drop-down opens under it.
                if (valueInput.hasFocus()) valueInput.clearFocus();
                if (noteInput.hasFocus()) noteInput.clearFocus();
                mealContainer.setSelected(true);
                timeContainer.setSelected(false);
                hideKeyboard();
                mealPowerMenu.showAsDropDown(mealContainer);
                break;
            case R.id.area_time:
                // Same focus handling as the meal area, with the time area marked instead.
                if (valueInput.hasFocus()) valueInput.clearFocus();
                if (noteInput.hasFocus()) noteInput.clearFocus();
                mealContainer.setSelected(false);
                timeContainer.setSelected(true);
                hideKeyboard();
                showDateTimePicker();
                break;
        }
    }

    private void showDateTimePicker() {
        // Both pickers open at the current date and time, not at recordTimeMillis. TimeSetListener
        // writes the picked result into this calendar.
        Calendar install = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        int year = install.get(Calendar.YEAR);
        int month = install.get(Calendar.MONTH);
        int day = install.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = install.get(Calendar.HOUR_OF_DAY);
        int minute = install.get(Calendar.MINUTE);
        // The end bound is now. The start bound is midnight of the same day three years back,
        // because the GregorianCalendar constructor that takes only year, month and day sets the
        // time to zero.
        Calendar tempEndCalendar = Calendar.getInstance();
        // records may go back at most three years
        Calendar tempStartCalendar = new GregorianCalendar(tempEndCalendar.get(Calendar.YEAR) - 3, tempEndCalendar.get(Calendar.MONTH), tempEndCalendar.get(Calendar.DAY_OF_MONTH));
        // The listener carries the calendars, the format and the current hour and minute into the
        // time dialog that opens after a date is chosen.
        DatePickerDialog dialog = new DatePickerDialog(new ContextThemeWrapper(getActivity(),
                2131951918), new DateSetListener(this, install, tempStartCalendar, tempEndCalendar, format, hourOfDay, minute), year, month, day);
        dialog.setCanceledOnTouchOutside(false);
        // The date limits mirror the bounds TimeSetListener clamps against. A time later today
        // still passes here, and TimeSetListener then clamps it to now and calls showInfoDialog.
        dialog.getDatePicker().setMaxDate(tempEndCalendar.getTimeInMillis());
        dialog.getDatePicker().setMinDate(tempStartCalendar.getTimeInMillis());
        dialog.show();
    }

    private void showInputError(int messageIndex) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each call creates a new dialog and stores it in pendingDialog, which the
                        // button and dismiss handlers clear.
                        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2,
                                2131951953, PHRDialogFragment.BUTTON_MODE.TWO);
                        pendingDialog = dialog;
                        String title = getString(2131887782);

                        // Index 0 gives the empty-field message. Any other index builds the range
                        // message by formatting a string resource with the title, 10, 600 and
                        // another string, the same bounds submitRecord checks.
                        if (messageIndex == 0) {
                            dialog.setTitle(getString(2131886273) + title);
                            dialog.setMessage(getString(2131886270));
                        } else {
                            StringBuilder builder = new StringBuilder();
                            Formatter formatter = new Formatter(builder);
                            formatter.format(getString(2131886277), title,
                                    10, 600, getString(2131887785));
                            formatter.close();
                            dialog.setTitle(title + getString(2131886276));
                            dialog.setMessage(builder.toString());
                        }

                        // Both buttons dismiss the dialog, clear pendingDialog and re-enable save.
                        dialog.setLastTwoButtons(getString(2131886269),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        pendingDialog.dismiss();
                                        pendingDialog = null;
                                        saveButton.setEnabled(true);
                                    }
                                }, getString(2131886271),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        pendingDialog.dismiss();
                                        pendingDialog = null;
                                        saveButton.setEnabled(true);
                                    }
                                });
                        dialog.setCancelable(false);
                        // The dismiss listener repeats the reset, so save comes back however the
                        // dialog closes.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                pendingDialog = null;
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
     * Called by TimeSetListener when a picked time was later than now and has been clamped. It
     * sets pendingDialog but leaves the save button alone.
     */
    final void showInfoDialog() {
        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2,
                2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
        pendingDialog = dialog;

        dialog.setTitle(getString(2131886276));
        dialog.setMessage(getString(2131886272));
        dialog.setFirstButton(getString(2131886434), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                pendingDialog = null;
            }
        });

        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    @Override
    public void onDestroyView() {
        // Closes what could outlive the view: the open menu, the pending dialog and the processing
        // dialog. It then detaches the watcher and the click listeners before the base class runs.
        if (mealPowerMenu.isShowing())
            mealPowerMenu.dismiss();
        if (pendingDialog != null)
            pendingDialog.dismiss();
        dismissProcessingDialog();
        removeValueWatcher();
        if (AppUtils.isTablet()) backIcon.setOnClickListener(null);
        backButton.setOnClickListener(null);
        mealContainer.setOnClickListener(null);
        timeContainer.setOnClickListener(null);
        noteContainer.setOnClickListener(null);
        saveButton.setOnClickListener(null);

        super.onDestroyView();
    }

    @Subscribe
    public void onTakeShotFinishNotify(TakeShotEvent data) {
        throw null;
    }

    @Subscribe
    public void onPHRDataImageEventNotify(BpDataEvent data) {
        // A failed event changes nothing in the form but still closes the processing dialog below.
        if (data.success) {
            // Stored before the field is filled, so a later save or photo can report this result.
            setBgData(data);
            runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(FragmentActivity activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Writing the value passes through the watcher, so a recognized number
                            // longer than three digits is cut to three and a lone 0 is cleared.
                            valueInput.setText(String.format(Locale.getDefault(), "%d", data.value));
                        }
                    });
                }
            });
        }
        dismissProcessingDialog();
    }

    @Subscribe
    public void onStorePHRDataFinishNotify(StoreResultEvent data) {
        // Dismissed first whatever the outcome, and the save button is re-enabled on both
        // outcomes.
        dismissProcessingDialog();
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveButton.setEnabled(true);
                        if (data.success) {
                            // On success, a held recognition is reported with code 2 or 3,
                            // depending on isValueChanged, before the form closes.
                            uploadBgData(false);
                            String access_token = PhrDataStore.getInstance().getApToken();
                            String member_id = PhrDataStore.getInstance().getAccessToken();
                            if (access_token != null && access_token.length() > 0 && member_id != null && member_id.length() > 0) {
                                // Runs only when both stored strings are non-empty. It sets weekly
                                // mode and report dates in HealthSettings, then requests the
                                // latest records with an empty type string.
                                HealthSettings.getInstance().setWeeklyMode(true);
                                HealthSettings.getInstance().initReportQueryDates();
                                HealthSettings.getInstance().getReportStartDate();
                                HealthSettings.getInstance().getReportEndDate();
                                HealthSettings.getInstance().getMeasureTypes();
                                HealthSettings.getInstance().getDeviceName();
                                PhrRequestService.getInstance().getLatestPhrDataByType(access_token, member_id, "");
                            }
                            Toast.makeText(activity, activity.getString(2131886278),
                                    Toast.LENGTH_LONG).show();
                            // Popping the back stack closes this form, and its onDestroyView then
                            // cleans up dialogs and listeners.
                            activity.getSupportFragmentManager().popBackStack();
                        } else {
                            Toast.makeText(activity, activity.getString(2131886274), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
