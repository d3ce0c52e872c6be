/*
 * Provides a form for entering one body-temperature reading: a value, a measurement type picked
 * from a dropdown, a measurement date, and a free-text note. onViewCreated runs initViews, which
 * looks up the views, wires click and focus listeners, stamps measureTime with the current time
 * and builds the type menu; then it attaches TemperatureTextWatcher, which trims the value as it
 * is typed. A submit click disables the button and calls submitRecord, which validates, shows
 * progress and sends a PhrDataParam2 through PhrRequestService.storePhrData. The outcome arrives
 * later in onStorePHRDataFinishNotify, which hides the progress, re-enables submit and leaves the
 * screen on success. The dialogFragment field and the progress tag are shared, so onDestroyView
 * can close whatever is still open.
 */
package com.galvonex.app.phr.fragment.addRecord;

import app.event.StoreResultEvent;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.business.data.TemperatureType;
import com.galvonex.phr.connection.request.feed.param.PhrDataParam2;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import com.skydoves.powermenu.PowerMenuItem;
import com.skydoves.powermenu.OnMenuItemClickListener;

import org.greenrobot.eventbus.Subscribe;

public class AddRecordTemperatureFragment extends PHRBaseFragment implements View.OnClickListener {
    /**
     * Also used as the prefix of the progress dialog's fragment tag (TAG + "processing"), so
     * showProgress and dismissProcessing find the same dialog.
     */
    private static final String TAG = AddRecordTemperatureFragment.class.getSimpleName();

    private ConstraintLayout backButton, closeLayout, blankLayout, temperatureLayout, earButton, foreheadLayout, noteLayout;
    private ImageView backIcon;
    private TextView titleView, hintText, typeText, noteLabel, label1, label2;
    private EditText temperatureInput, noteInput;
    private Button submitButton, cancelButton;

    /**
     * Holds the PHRDialogFragment currently on screen, if any; each dialog's dismiss listener sets
     * it back to null, so onDestroyView dismisses only a live dialog.
     */
    PHRDialogFragment dialogFragment;
    private ProgressDialogFragment progressDialog;

    TextView timeText;
    /**
     * Epoch milliseconds of the reading, set to now in initViews; submitRecord takes its date,
     * hour and minute but replaces its seconds with the current clock's. Package-private.
     */
    long measureTime;
    /**
     * Compared against the trimmed input and used to clear the field when the user types a lone
     * "0".
     */
    private String emptyText = "";
    /**
     * Starts as "ear", matching the menu's first item, which is built as selected; selectType
     * overwrites it with the English name of the chosen type.
     */
    private String typeKey = "ear";

    /**
     * One shared instance, so removeTextWatcher detaches exactly the watcher that addTextWatcher
     * attached.
     */
    private TemperatureTextWatcher textWatcher = new TemperatureTextWatcher();
    private PowerMenu powerMenu;

    @Override
    public int getLayoutId() {
        // The tablet layout is the one that carries the back icon and the close area; initViews
        // looks those up only when isTablet() is true, so they stay null on phones.
        return AppUtils.isTablet() ? R.layout.fragment_add_temperature_tablet : R.layout.fragment_add_temperature;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because it assigns temperatureInput, which addTextWatcher
        // dereferences.
        initViews();
        addTextWatcher();
    }

    @Override
    public void onDestroyView() {
        // Teardown order: close the menu and any dialog, post the progress dismissal, detach the
        // watcher and click listeners, and only then let the base class destroy the view.
        if (powerMenu.isShowing()) {
            powerMenu.dismiss();
        }

        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }

        dismissProcessing();
        removeTextWatcher();
        if (AppUtils.isTablet()) {
            backIcon.setOnClickListener(null);
        }
        backButton.setOnClickListener(null);
        earButton.setOnClickListener(null);
        foreheadLayout.setOnClickListener(null);
        noteLayout.setOnClickListener(null);
        submitButton.setOnClickListener(null);
        super.onDestroyView();
    }

    private void addTextWatcher() {
        temperatureInput.addTextChangedListener(textWatcher);
    }

    private void removeTextWatcher() {
        temperatureInput.removeTextChangedListener(textWatcher);
    }

    private void initViews() {
        //01. 左上 icon 返回功能
        backButton = rootView.findViewById(R.id.back_button);
        if (AppUtils.isTablet()) {
            backIcon = rootView.findViewById(R.id.back);
        }

        //02. 標題
        titleView = rootView.findViewById(R.id.title);

        //03. 右上 X 功能區塊
        if (AppUtils.isTablet()) {
            closeLayout = rootView.findViewById(R.id.close);
        }

        //04. 畫面空白區塊, 設定 focus 空白區塊
        blankLayout = rootView.findViewById(R.id.blank);
        // Focus starts on the blank area rather than on an input when the screen opens.
        blankLayout.requestFocus();

        //05. 體溫輸入區塊
        temperatureLayout = rootView.findViewById(R.id.temperature_layout);
        temperatureInput = rootView.findViewById(R.id.temperature_input);
        label1 = rootView.findViewById(R.id.temperature_label1);
        label2 = rootView.findViewById(R.id.temperature_label2);
        hintText = rootView.findViewById(R.id.temperature_hint);

        //06. 類型 : 選單功能
        earButton = rootView.findViewById(R.id.ear_button);
        typeText = rootView.findViewById(R.id.type_value);

        //07. 測量時間 : DatePicker 功能
        foreheadLayout = rootView.findViewById(R.id.time_layout);
        timeText = rootView.findViewById(R.id.time_value);

        //08. 備註輸入區塊
        noteLayout = rootView.findViewById(R.id.note_layout);
        noteLabel = rootView.findViewById(R.id.note_label);
        noteInput = rootView.findViewById(R.id.note_input);

        //09.1 送出按鈕功能
        submitButton = rootView.findViewById(R.id.submit);

        //09.2 取消按鈕功能
        cancelButton = rootView.findViewById(R.id.cancel);

        //10. 資料設定初始值
        titleView.setText(getString(R.string.measure_temp));
        if (AppUtils.isTablet()) {
            backIcon.setOnClickListener(this);
        }
        backButton.setOnClickListener(this);
        earButton.setOnClickListener(this);
        foreheadLayout.setOnClickListener(this);
        noteLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        measureTime = System.currentTimeMillis();
        // The initial label shows the current time, formatted by AppUtils.formatBirthday.
        timeText.setText(AppUtils.formatBirthday(measureTime));

        //11. 選單寬度: 螢幕寬度扣除 64dp
        int itemWidth = 0;
        // Menu width in pixels is the screen width minus 64dp. For example, a 1080px-wide screen
        // at density 3 gives 1080 − 192 = 888px.
        float xdpi = AppUtils.displayMetrics().widthPixels - AppUtils.dpToPx(64f);
        itemWidth = (int) xdpi;

        // Items are added EAR first, then FOREHEAD, with EAR marked selected. selectType maps the
        // clicked position through TemperatureType.fromIndex, so this order must match that index
        // mapping. The menu is built with the application context.
        powerMenu = new PowerMenu.Builder(BaseApplication.getAppContext().getApplicationContext())
                .addItem(new PowerMenuItem(TemperatureType.EAR.getTypeName(), true))
                .addItem(new PowerMenuItem(TemperatureType.FOREHEAD.getTypeName(), false))
                .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setTextSize(20)
                .setWidth(itemWidth)
                .setTextColor(BaseApplication.getAppContext().getApplicationContext().getResources().getColor(R.color.black_black50))
                .setSelectedTextColor(Color.WHITE)
                .setMenuColor(Color.WHITE)
                .setSelectedMenuColor(BaseApplication.getAppContext().getApplicationContext().getResources().getColor(R.color.black_black10))
                .setOnMenuItemClickListener(menuListener)
                .build();

        //12.1 temperature input focus 動畫
        temperatureInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // The input's focus is mirrored onto its container's selected state. Gaining focus
                // deselects the type and time rows, so only one row looks active.
                temperatureLayout.setSelected(hasFocus);
                if (hasFocus) {
                    earButton.setSelected(false);
                    foreheadLayout.setSelected(false);
                }
            }
        });

        //12.2 note input focus 動畫
        noteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Same rule as the temperature row: the note container's selected state follows
                // focus, and gaining focus clears the other rows.
                noteLayout.setSelected(hasFocus);
                if (hasFocus) {
                    earButton.setSelected(false);
                    foreheadLayout.setSelected(false);
                }
            }
        });

        //13.1 blankLayout 空白區塊 setOnTouchListener, 避免點擊穿透
        blankLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Consumes every touch on the blank area, so it never reaches views lying
                // underneath.
                return true;
            }
        });

        //13.2 closeLayout 區塊 setOnTouchListener, 點擊關閉畫面
        if (AppUtils.isTablet()) {
            // Lifting a touch on the close area hides the keyboard and leaves the screen. Returning true
            // consumes the event.
            closeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // DOWN and MOVE events are also consumed, so the gesture stays with the close
                    // area until the finger lifts.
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
     * 點選提交按鈕送出資料
     */
    private void submitRecord() {
        String str_T = temperatureInput.getText().toString().trim();
        String str_Type = typeText.getText().toString().trim();

        // An empty field or a lone "." opens the error dialog before any progress is shown. The
        // submit button, already disabled by onClick, is re-enabled only when that dialog closes.
        if (str_T.length() == 0 || str_T.equalsIgnoreCase(".")) {
            showErrorDialog();
            return;
        }
        showProgress();

        // Normalises a dangling dot before parsing: "36." becomes "36" and ".5" becomes "0.5".
        if (str_T.endsWith(".")) {
            str_T = str_T.substring(0, str_T.length() - 1);
        } else if (str_T.startsWith(".")) {
            str_T = "0" + str_T;
        }

        double t = Double.parseDouble(str_T);
        // The type sent is the visible text of typeText, not typeKey. The note is sent untrimmed.
        PhrDataParam2.TemperatureData data = new PhrDataParam2.TemperatureData(t, str_Type, noteInput.getText().toString());
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        // Date, hour and minute come from measureTime; the second is taken from the current clock.
        // For example, a measureTime of 14:05:00 combined with a current second of 37 gives an
        // event time ending "14:05:37". Locale.US keeps the digits ASCII.
        Calendar c = Calendar.getInstance();
        int second = c.get(Calendar.SECOND);
        c.setTimeInMillis(measureTime);
        c.set(Calendar.SECOND, second);
        String eventTime = sdf.format(c.getTime());

        PhrDataParam2 param2 = new PhrDataParam2(apToken, accessToken, 6, eventTime, data);
        // The request only starts the upload; its outcome is handled in
        // onStorePHRDataFinishNotify.
        PhrRequestService.getInstance().storePhrData(param2);
    }

    /**
     * 點選測量時間, 跳出日期選單
     */
    private void showDatePicker() {
        // The picker opens on today. The calendar, the date bounds, the formatter and the current
        // hour and minute are all handed to DateSetListener together with this fragment and the
        // activity.
        runWhenActivityReady(activity -> {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            Calendar maxC = Calendar.getInstance();
            // The lower bound is midnight on the same month and day three years back.
            // GregorianCalendar is lenient by default, so starting from 29 February it rolls
            // forward to 1 March.
            Calendar minC = new GregorianCalendar(maxC.get(Calendar.YEAR) - 3, maxC.get(Calendar.MONTH), maxC.get(Calendar.DAY_OF_MONTH));

            Context dialogContext = new ContextThemeWrapper(activity, R.style.DialogTheme);
            DatePickerDialog datePickerDialog = new DatePickerDialog(dialogContext, new DateSetListener(this, activity, c, minC, maxC, sdf, hour, minute), year, month, day);
            // Touching outside the dialog does not close it; only its own buttons do.
            datePickerDialog.setCanceledOnTouchOutside(false);
            datePickerDialog.getDatePicker().setMaxDate(maxC.getTimeInMillis());
            datePickerDialog.getDatePicker().setMinDate(minC.getTimeInMillis());
            datePickerDialog.show();
        });
    }

    /**
     * 提交提示錯誤訊息
     */
    private void showErrorDialog() {
        // Built and shown on the UI thread once an activity is available.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogFragment = PHRDialogFragment.newInstance(2, R.style.DialogMiddle, PHRDialogFragment.BUTTON_MODE.TWO);
                        PHRDialogFragment dialog = dialogFragment;
                        dialog.setTitle(getString(R.string.hint) + getString(R.string.temperature));
                        dialog.setMessage(getString(R.string.value_error));
                        dialog.setLastTwoButtons(getString(R.string.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Both buttons act the same way: re-enable submit,
                                        // dismiss, and clear the field so the user can correct the
                                        // value.
                                        submitButton.setEnabled(true);
                                        dialogFragment.dismiss();
                                        dialogFragment = null;
                                    }
                                },
                                getString(R.string.keep_input), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        submitButton.setEnabled(true);
                                        dialogFragment.dismiss();
                                        dialogFragment = null;
                                    }
                                });
                        dialog.setCancelable(false);
                        // The dismiss listener repeats the reset, so submit is re-enabled however
                        // the dialog closes.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogFragment = null;
                                submitButton.setEnabled(true);
                            }
                        });

                        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                    }
                });
            }
        });
    }

    /**
     * 日期提示錯誤訊息
     */
    final void showSingleButtonDialog() {
        // Unlike showErrorDialog, this runs directly on the caller's thread with no activity
        // check, so it must be called on the UI thread while the fragment is attached. It is
        // package-private and cannot be overridden.
        dialogFragment = PHRDialogFragment.newInstance(2, R.style.DialogMiddle, PHRDialogFragment.BUTTON_MODE.ONE);
        PHRDialogFragment dialog = dialogFragment;
        dialog.setTitle(getString(R.string.warning));
        dialog.setMessage(getString(R.string.date_error));
        dialog.setFirstButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses through the local reference; the dismiss listener below clears
                        // the field.
                        dialog.dismiss();
                    }
                });

        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogFragment = null;
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * 等待新增資料進度
     */
    private void showProgress() {
        // Returns early if a progress dialog with this tag is already in the child fragment
        // manager.
        Fragment dialog = getChildFragmentManager().findFragmentByTag(TAG + "processing");
        if (dialog != null) {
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
                            // 自訂文字
                            Bundle bundle = new Bundle();
                            bundle.putString("message", getString(R.string.uploading));
                            bundle.putInt("color", getResources().getColor(R.color.primary));

                            progressDialog.setArguments(bundle);
                            // Uses the same tag that showProgress checks and that
                            // dismissProcessing looks up.
                            progressDialog.showWithDelay(getChildFragmentManager(), TAG + "processing", 30000L);
                        } catch (Exception e) {
                            // Any failure while creating or showing the dialog is only printed;
                            // the upload started by submitRecord goes on regardless.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 取消等待新增資料進度
     */
    private void dismissProcessing() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Found by tag rather than through the progressDialog field. If
                            // getDialog() returns null, the resulting exception is caught and
                            // printed.
                            Fragment dialog = getChildFragmentManager().findFragmentByTag(TAG + "processing");
                            if (dialog != null && dialog instanceof DialogFragment) {
                                ((DialogFragment) dialog).getDialog().dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void hideKeyboard() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                // Hides the keyboard using the window token of the activity's focused view;
                // nothing happens when no view has focus.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = activity.getCurrentFocus();
                if (view != null && imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back button, the tablet back icon and cancel all hide the keyboard and pop this
            // screen off the activity's back stack.
            case R.id.back_button:
            case R.id.back:
            case R.id.cancel:
                hideKeyboard();
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        activity.getSupportFragmentManager().popBackStack();
                    }
                });
                break;
            case R.id.ear_button:
                // Focus is cleared first, so the input focus listeners drop their rows' selected
                // state before the type row is marked selected.
                if (temperatureInput.hasFocus()) {
                    temperatureInput.clearFocus();
                }

                if (noteInput.hasFocus()) {
                    noteInput.clearFocus();
                }

                earButton.setSelected(true);
                foreheadLayout.setSelected(false);
                hideKeyboard();
                powerMenu.showAsDropDown(earButton);
                break;
            case R.id.time_layout:
                // Same focus handling as the type row, then the date picker opens for the time
                // row.
                if (temperatureInput.hasFocus()) {
                    temperatureInput.clearFocus();
                }

                if (noteInput.hasFocus()) {
                    noteInput.clearFocus();
                }

                earButton.setSelected(false);
                foreheadLayout.setSelected(true);
                hideKeyboard();
                showDatePicker();
                break;
            case R.id.submit:
                // The isEnabled check, followed by immediately disabling the button, blocks repeat
                // submissions until the result event or the error dialog re-enables it. The click
                // is logged even when validation then fails.
                if (submitButton.isEnabled()) {
                    submitButton.setEnabled(false);
                    hideKeyboard();
                    submitRecord();
                    HBApplication.getInstance().logEvent("add_temperature_btn");
                }
                break;
        }
    }

    /**
     * Constrains the typed value: at most one digit after the dot, at most two digits with no dot,
     * a whole number no greater than 50, and a lone "0" is cleared. Each setText here fires this
     * watcher again, and the second pass finds the text already within limits, so it stops.
     */
    public class TemperatureTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString().trim();
            if(str.contains(".")) {
                if (!str.endsWith(".")) {
                    // Counts the digits after the first dot. For "36.75", indexOf(".") is 2 and
                    // afterDotLen is 5 − 3 = 2, so the text is cut to "36.7" and the cursor moves
                    // to the end.
                    int afterDotLen = str.length() - (str.indexOf(".") + 1);
                    if (afterDotLen > 1) {
                        str = str.substring(0, str.indexOf(".") + 2);

                        temperatureInput.setText(str);
                        temperatureInput.setSelection(str.length());
                    }
                }
            } else {
                if (str.equalsIgnoreCase("0")) {
                    temperatureInput.setText(emptyText);
                } else {
                    // With no dot, a third digit is dropped: "376" becomes "37".
                    if (str.length() > 2) {
                        str = str.substring(0, 2);
                        temperatureInput.setText(str);
                        temperatureInput.setSelection(str.length());
                    } else if (!str.equals(emptyText)) {
                        // A two-digit value above 50 keeps only its first digit: "57" becomes "5",
                        // while "50" stays.
                        int value = Integer.parseInt(str);
                        if (value > 50)
                        {
                            str = str.substring(0, 1);
                            temperatureInput.setText(str);
                            temperatureInput.setSelection(str.length());
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The hint shows only while the field is empty. It reads the field's current text,
            // which reflects any trimming done above.
            hintText.setVisibility(temperatureInput.getText().length() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Subscribe
    public void onStorePHRDataFinishNotify(StoreResultEvent event) {
        dismissProcessing();
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitButton.setEnabled(true);
                        // On success, and only when both tokens are non-empty, the report settings
                        // are switched to weekly mode and re-initialised, and the latest data is
                        // requested with an empty type string. Then a toast is shown and the
                        // screen is popped.
                        if (event.success) {
                            final String apToken = PhrDataStore.getInstance().getApToken();
                            final String accessToken = PhrDataStore.getInstance().getAccessToken();
                            if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
                                HealthSettings.getInstance().setWeeklyMode(true);
                                HealthSettings.getInstance().initReportQueryDates();
                                HealthSettings.getInstance().getReportStartDate();
                                HealthSettings.getInstance().getReportEndDate();
                                HealthSettings.getInstance().getMeasureTypes();
                                HealthSettings.getInstance().getDeviceName();
                                PhrRequestService.getInstance().getLatestPhrDataByType(apToken, accessToken, "");
                            }

                            Toast.makeText(activity, activity.getString(R.string.data_has_been_uploaded), Toast.LENGTH_LONG).show();
                            activity.getSupportFragmentManager().popBackStack();
                        } else {
                            // On failure the screen stays open with submit already re-enabled, so
                            // the user can send the record again.
                            Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * As a field initializer, this is set when the fragment is constructed, so it is already
     * non-null when initViews passes it to the menu builder.
     */
    private OnMenuItemClickListener<PowerMenuItem> menuListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int i, PowerMenuItem o) {
            PowerMenuItem menuItemData = (PowerMenuItem) o;
            selectType(i, menuItemData);
        }

        public void selectType(int pos, PowerMenuItem item) {
            // The position maps straight to a TemperatureType. setSelectedPosition moves the
            // highlight, so reopening the menu shows the current choice.
            TemperatureType temperatureType = TemperatureType.fromIndex(pos);

            typeKey = temperatureType.getTypeNameEng();
            typeText.setText(temperatureType.getTypeName());

            powerMenu.setSelectedPosition(pos);
            powerMenu.dismiss();
        }
    };

}
