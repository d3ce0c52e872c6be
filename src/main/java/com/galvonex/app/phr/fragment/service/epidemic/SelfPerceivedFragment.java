/*
 * Collects a symptom report from eleven checkboxes, a temperature with its type, SpO2, pulse, a
 * third three-digit value and a medical-visit choice, and uploads it as one semicolon-separated
 * line through UploadTask. onViewCreated wires the views, starts location updates into static
 * coordinate fields, requests the latest health data and restarts loader 0, whose onLoadFinished
 * pre-fills same-day temperature, SpO2 and pulse. The checkbox listener keeps the symptoms buffer
 * and feverState in step. Temperature entry, type choice and restored data recompute fever by a
 * per-type threshold and lock the fever box. onClick validates the form before submitRecord builds
 * the line, and the destroy callbacks dismiss dialogs and menus, stop the countdown and detach
 * watchers and location updates.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import com.galvonex.app.phr.R;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.business.data.MedicalEvaluationType;
import com.galvonex.phr.business.data.TemperatureType;
import com.galvonex.phr.manager.CursorLoaderFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.health.DebouncedClickListener;
import app.health.UploadTask;
import app.model.DataRow;
import app.util.AppUtils;

import org.apache.commons.lang3.StringUtils;
import text.TextUtil;
import org.apache.commons.lang3.math.NumberUtils;

import org.apache.commons.lang3.time.DateUtils;

import com.skydoves.powermenu.PowerMenuItem;
import com.skydoves.powermenu.OnMenuItemClickListener;

/**
 * Acts as the click listener for the back and send views and as the loader callbacks for loader id
 * 0. rootView and runWhenActivityReady come from PHRBaseFragment, and UI updates from callbacks
 * are routed through runWhenActivityReady plus runOnUiThread.
 */
public class SelfPerceivedFragment extends PHRBaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String LOG_TAG = SelfPerceivedFragment.class.getSimpleName();

    private CheckBox feverCheckBox;
    private CheckBox symptomBox1;
    private CheckBox symptomBox2;
    private CheckBox symptomBox3;
    private CheckBox symptomBox4;
    private CheckBox symptomBox5;
    private CheckBox symptomBox6;
    private CheckBox symptomBox7;
    private CheckBox symptomBox8;
    private CheckBox symptomBox9;
    private CheckBox symptomBox10;
    /**
     * Running list of checked labels, each followed by "、". addOrDeleteSymptom appends and removes
     * entries, and submitRecord drops the trailing separator. Checking A then B gives "A、B、", and
     * the record gets "A、B".
     */
    private StringBuffer symptoms = new StringBuffer();
    /**
     * Fever flag sent in the record. The fever checkbox sets it to "1" or "0", and
     * updateFeverState overwrites it with "1" or "2" whenever the entered temperature parses.
     */
    private String feverState = "2";

    private LocationManager locationManager;
    /**
     * Static, so the last fix written by the static locationListener is shared by every instance
     * of this fragment. It stays "0" until a fix arrives and is reset to "0" when a provider is
     * enabled or disabled.
     */
    private static String latitude = "0";
    private static String longitude = "0";
    /**
     * Fix time formatted as yyyyMMddHHmmss; it stays empty until the first onLocationChanged.
     */
    private static String gpsTime = "";
    private Button submitButton;
    private TextView countdownText;
    private TextView statusText;
    private ImageView statusIcon;
    private ConstraintLayout statusLayout;
    /**
     * Package-private so LoadingToggleRunnable can start and stop it.
     */
    RotateLoading loadingView;

    /**
     * The dialog currently shown, if any. Its buttons and its dismiss listener clear this field,
     * so onDestroy and onDestroyView only dismiss a dialog that is still open.
     */
    PHRDialogFragment dialogFragment;

    private ConstraintLayout temperatureLayout;
    private EditText temperatureInput;
    private TextView temperatureHint;
    private ConstraintLayout temperatureTypeLayout;
    private TextView temperatureTypeText;
    private PowerMenu temperatureMenu;
    private ConstraintLayout spo2Layout;
    private EditText spo2Input;
    private TextView spo2Hint;
    private ConstraintLayout pulseLayout;
    private EditText pulseInput;
    private TextView pulseHint;
    private ConstraintLayout thirdLayout;
    private EditText thirdInput;
    private TextView thirdHint;
    private ConstraintLayout evaluationLayout;
    private TextView evaluationText;
    /**
     * Same-day values restored by onLoadFinished. A non-empty value stops later rows with the same
     * tag from overwriting it. The date fields keep only the digits and dots of the stored
     * timestamp.
     */
    private String spo2Value = "";
    private String pulseValue = "";
    private String spo2Date = "";
    private String temperatureValue = "";
    /**
     * Type read from the restored temperature row. isTemperatureType compares against it when
     * buildTemperatureMenu preselects an item.
     */
    private String temperatureType = "耳溫";
    private String temperatureDate = "";
    /**
     * Timer and elapsed-second count driven by the status-layout toggle; cancelCountdown resets
     * both.
     */
    private CountDownTimer countDownTimer = null;
    private int countdownSeconds = 0;
    /**
     * Set by the click that starts the countdown and cleared by the next click, which cancels it;
     * onFinish does not reset it.
     */
    private boolean statusExpanded = false;
    /**
     * Kept as fields so removeTextWatchers can detach the same instances that addTextWatchers
     * attached.
     */
    private TemperatureWatcher temperatureWatcher = new TemperatureWatcher();
    private VitalSignWatcher spo2Watcher = new VitalSignWatcher(TEXT_WATCH_FOR.SPO2);
    private VitalSignWatcher pulseWatcher = new VitalSignWatcher(TEXT_WATCH_FOR.PULSE);
    private ThreeDigitWatcher thirdWatcher = new ThreeDigitWatcher();
    private ConstraintLayout backLayout;

    private OnMenuItemClickListener<PowerMenuItem> temperatureMenuListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem o) {
            onItemChosen(position, (PowerMenuItem) o);
        }

        // Shows the chosen title and marks it selected. Once a value is typed and the label no
        // longer shows the initial resource string set in initViews, it recomputes fever: the
        // checkbox is checked and dimmed to half alpha on fever, or cleared at full alpha
        // otherwise. Either way the box is disabled, so the reading decides it. setChecked fires
        // symptomListener only when the state changes, which updates feverState and the symptoms
        // list.
        public void onItemChosen(int position, PowerMenuItem menuItem) {
            temperatureTypeText.setText(menuItem.getTitle());
            temperatureMenu.setSelectedPosition(position);
            if ((temperatureInput.getText().toString().trim().length() > 0) && !StringUtils.equalsIgnoreCase(temperatureTypeText.getText().toString(), getString(2131886588))) {
                if (checkTemperatureIsFever()) {
                    feverCheckBox.setChecked(true);
                    feverCheckBox.setAlpha(0.5f);
                } else {
                    feverCheckBox.setChecked(false);
                    feverCheckBox.setAlpha(1.0f);
                }
                feverCheckBox.setEnabled(false);
            }
            temperatureMenu.dismiss();
        }

    };

    /**
     * Reads the current input and type label and returns whether the value reaches the threshold
     * for that type. A trailing or leading dot is normalised first, so "37." becomes "37" and ".5"
     * becomes "0.5". Empty or unparsable input gives false, and so does any exception, which is
     * also logged and reported to Crashlytics.
     */
    private boolean checkTemperatureIsFever() {
        try {
            String io = "";
            String editTempValue = temperatureInput.getText().toString().trim();
            String editTempType = temperatureTypeText.getText().toString().trim();
            // Any label other than "耳溫" uses the 37.5 threshold, including the "額溫、腋溫" menu title.
            // For example, 37.8 gives false with "耳溫" and true with "額溫、腋溫".
            if (StringUtils.equals(editTempType, "額溫")) {
                io = "額溫";
            } else {
                io = editTempType;
            }
            if (editTempValue.endsWith(".")) {
                editTempValue = editTempValue.substring(0, editTempValue.length() - 1);
            } else if (editTempValue.startsWith(".")) {
                editTempValue = "0" + editTempValue;
            }
            // Ear readings count as fever from 38.0, all other types from 37.5
            if (StringUtils.equalsIgnoreCase(io, "耳溫")) {
                if (NumberUtils.isParsable(editTempValue)) {
                    double io2 = Double.parseDouble(editTempValue);
                    if (io2 >= 38.0d) {
                        return true;
                    }
                    return false;
                }
            } else if (NumberUtils.isParsable(editTempValue)) {
                double d = Double.parseDouble(editTempValue);
                if (d >= 37.5d) {
                    return true;
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            Log.e(LOG_TAG, "checkTemperatureIsFever exception: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    private OnMenuItemClickListener<PowerMenuItem> evaluationMenuListener = new OnMenuItemClickListener<PowerMenuItem>() {

        @Override
        public void onItemClick(int position, PowerMenuItem o) {
            onItemChosen(position, (PowerMenuItem) o);
        }

        // Maps the menu index to the visit-state text stored in the record. Index 0 (the NO_NEED
        // item) and any unexpected index give "無", which onClick treats as no choice. Indices 1 to
        // 3 follow the order in which initViews adds the items. The shown label comes from
        // MedicalEvaluationType.fromIndex, so the menu order, this switch and that lookup must
        // stay aligned.
        public void onItemChosen(int position, PowerMenuItem menuItem) {
            switch (position) {
                case 1:
                    medicalVisitState = "擬就醫";
                    break;
                case 2:
                    medicalVisitState = "已就醫";
                    break;
                case 3:
                    medicalVisitState = "未就醫";
                    break;
                default:
                    medicalVisitState = "無";
                    break;
            }

            MedicalEvaluationType type = MedicalEvaluationType.fromIndex(position);
            evaluationText.setText(type.getTypeName());
            evaluationMenu.setSelectedPosition(position);
            evaluationMenu.dismiss();
        }
    };

    /**
     * Case-insensitive match of the restored temperatureType against a type name;
     * buildTemperatureMenu uses it to decide which item starts selected.
     */
    private boolean isTemperatureType(String type) {
        return StringUtils.equalsIgnoreCase(temperatureType, type);
    }

    private PowerMenu evaluationMenu;
    /**
     * Visit state placed last in the record. "無" means nothing was chosen and is one of the
     * conditions for the confirm-exit path in onClick.
     */
    private String medicalVisitState = "無";

    private enum TEXT_WATCH_FOR {
        SPO2,
        PULSE
    }

    private CompoundButton.OnCheckedChangeListener symptomListener;

    /**
     * Static and shared by all instances, it writes the static coordinate fields. Both the GPS and
     * the network provider feed it, so whichever reports last sets the values.
     */
    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
            gpsTime = AppUtils.formatTime(location.getTime(), "yyyyMMddHHmmss", Locale.TAIWAN);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            // Enabling or disabling a provider drops the coordinates back to "0" until the next
            // fix, while gpsTime keeps its previous value.
            latitude = "0";
            longitude = "0";
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            latitude = "0";
            longitude = "0";
        }
    };

    /**
     * initSymptomListener must run before initViews, which attaches symptomListener to every
     * checkbox. In the other order the boxes would get a null listener, and neither symptoms nor
     * feverState would ever change. fetchHealthData may show the spinner, and onLoadFinished hides
     * it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initSymptomListener();
        initViews();
        startLocationUpdates();
        fetchHealthData();
        restartCursorLoader();
    }

    private void initViews() {
        // Returning true consumes every touch that reaches the root view, so taps do not pass
        // through to views underneath this fragment.
        rootView.setOnTouchListener((view, event) -> true);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.title);
        titleTextView.setText("自覺症狀回報");

        backLayout = (ConstraintLayout) rootView.findViewById(R.id.back_layout);

        feverCheckBox = (CheckBox) rootView.findViewById(R.id.check_state_1);

        symptomBox1 = (CheckBox) rootView.findViewById(R.id.check_state_2);
        symptomBox4 = (CheckBox) rootView.findViewById(R.id.check_state_5);

        symptomBox6 = (CheckBox) rootView.findViewById(R.id.check_state_7);
        symptomBox7 = (CheckBox) rootView.findViewById(R.id.check_state_8);
        symptomBox8 = (CheckBox) rootView.findViewById(R.id.check_state_9);
        symptomBox9 = (CheckBox) rootView.findViewById(R.id.check_state_10);
        symptomBox10 = (CheckBox) rootView.findViewById(R.id.check_state_11);

        symptomBox2 = (CheckBox) rootView.findViewById(R.id.check_state_3);
        symptomBox3 = (CheckBox) rootView.findViewById(R.id.check_state_4);
        symptomBox5 = (CheckBox) rootView.findViewById(R.id.check_state_6);
        submitButton = (Button) rootView.findViewById(R.id.button_send);

        countdownText = (TextView) rootView.findViewById(R.id.countdown_text);
        // Same resource that resetTemperatureStatus restores when the countdown is cancelled.
        countdownText.setText(2131886579);
        statusText = (TextView) rootView.findViewById(R.id.status_text);
        statusIcon = (ImageView) rootView.findViewById(R.id.status_icon);

        statusLayout = (ConstraintLayout) rootView.findViewById(R.id.temperature_status_layout);
        loadingView = (RotateLoading) rootView.findViewById(R.id.loading_image);

        temperatureLayout = (ConstraintLayout) rootView.findViewById(R.id.temperature_layout);
        temperatureInput = (EditText) rootView.findViewById(R.id.editText_temperature_value);
        temperatureHint = (TextView) rootView.findViewById(R.id.temperatureHint);
        temperatureTypeLayout = (ConstraintLayout) rootView.findViewById(R.id.temperature_type_selector_layout);
        temperatureTypeText = (TextView) rootView.findViewById(R.id.temperature_type_selector_title);
        // This initial label is the value that the fever logic and onClick compare against: while
        // it is showing, no temperature type has been chosen.
        temperatureTypeText.setText(2131886588);
        spo2Layout = (ConstraintLayout) rootView.findViewById(R.id.spo2_layout);
        spo2Input = (EditText) rootView.findViewById(R.id.editText_spo2_value);
        spo2Hint = (TextView) rootView.findViewById(R.id.spo2Hint);
        pulseLayout = (ConstraintLayout) rootView.findViewById(R.id.pulse_layout);
        pulseInput = (EditText) rootView.findViewById(R.id.editText_pulse_value);
        pulseHint = (TextView) rootView.findViewById(R.id.pulseHint);
        thirdLayout = (ConstraintLayout) rootView.findViewById(R.id.third_vital_sign_layout);
        thirdInput = (EditText) rootView.findViewById(R.id.editText_third_vital_sign_value);
        thirdHint = (TextView) rootView.findViewById(R.id.thirdVitalSignHint);
        evaluationLayout = (ConstraintLayout) rootView.findViewById(R.id.medical_evaluation_selector_layout);
        // Hides the keyboard and clears focus from all four inputs before showing the menu. This
        // lets their focus listeners deselect their layouts, so only the evaluation selector stays
        // selected.
        evaluationLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                hideKeyboard();
                if (temperatureInput.hasFocus()) {
                    temperatureInput.clearFocus();
                }
                if (spo2Input.hasFocus()) {
                    spo2Input.clearFocus();
                }
                if (pulseInput.hasFocus()) {
                    pulseInput.clearFocus();
                }
                if (thirdInput.hasFocus()) {
                    thirdInput.clearFocus();
                }
                temperatureTypeLayout.setSelected(false);
                evaluationLayout.setSelected(true);
                evaluationMenu.showAsAnchorCenter(evaluationLayout);
            }
        });
        evaluationText = (TextView) rootView.findViewById(R.id.medical_evaluation_selector_title);

        // Every box shares one listener that switches on the view id, so each id wired here needs
        // a matching case in initSymptomListener.
        feverCheckBox.setOnCheckedChangeListener(symptomListener);
        symptomBox1.setOnCheckedChangeListener(symptomListener);
        symptomBox4.setOnCheckedChangeListener(symptomListener);
        symptomBox6.setOnCheckedChangeListener(symptomListener);
        symptomBox7.setOnCheckedChangeListener(symptomListener);
        symptomBox8.setOnCheckedChangeListener(symptomListener);
        symptomBox9.setOnCheckedChangeListener(symptomListener);
        symptomBox10.setOnCheckedChangeListener(symptomListener);
        symptomBox2.setOnCheckedChangeListener(symptomListener);
        symptomBox3.setOnCheckedChangeListener(symptomListener);
        symptomBox5.setOnCheckedChangeListener(symptomListener);

        // Highlights its own layout while focused and deselects both selector layouts, so only one
        // field appears selected at a time. The spo2, pulse and third inputs below follow the same
        // pattern.
        temperatureInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                temperatureLayout.setSelected(isFocused);
                if (isFocused) {
                    temperatureTypeLayout.setSelected(false);
                    evaluationLayout.setSelected(false);
                }
            }
        });
        temperatureTypeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                hideKeyboard();
                if (temperatureInput.hasFocus()) {
                    temperatureInput.clearFocus();
                }
                if (spo2Input.hasFocus()) {
                    spo2Input.clearFocus();
                }
                if (pulseInput.hasFocus()) {
                    pulseInput.clearFocus();
                }
                if (thirdInput.hasFocus()) {
                    thirdInput.clearFocus();
                }
                temperatureTypeLayout.setSelected(true);
                evaluationLayout.setSelected(false);
                temperatureMenu.showAsAnchorCenter(temperatureTypeLayout);
            }
        });

        // Debounced to 500 ms. The first click switches text and icon and starts the countdown.
        // The next click cancels it and restores text, icon and countdown through
        // resetTemperatureStatus. The flag flips after each branch.
        statusLayout.setOnClickListener(new DebouncedClickListener(500) {
            @Override
            public void onThrottledClick(View v) {
                if (statusExpanded) {
                    statusText.setText(2131886576);
                    statusIcon.setImageResource(2131231302);
                    cancelCountdown();
                    resetTemperatureStatus();
                } else {
                    statusText.setText(2131886577);
                    statusIcon.setImageResource(2131231337);
                    startCountdown();
                }
                statusExpanded = !statusExpanded;
            }
        });

        spo2Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                spo2Layout.setSelected(isFocused);
                if (isFocused) {
                    temperatureTypeLayout.setSelected(false);
                    evaluationLayout.setSelected(false);
                }
            }
        });
        pulseInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                pulseLayout.setSelected(isFocused);
                if (isFocused) {
                    temperatureTypeLayout.setSelected(false);
                    evaluationLayout.setSelected(false);
                }
            }
        });
        thirdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                thirdLayout.setSelected(isFocused);
                if (isFocused) {
                    temperatureTypeLayout.setSelected(false);
                    evaluationLayout.setSelected(false);
                }
            }
        });

        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Menu width is the screen width minus 64 dp, the same value buildTemperatureMenu
        // computes.
        float width = (float) AppUtils.displayMetrics().widthPixels - AppUtils.dpToPx(64.0F);

        // Built with the application context, with the first item preselected.
        // buildTemperatureMenu replaces this instance when a same-day temperature is restored.
        temperatureMenu = new PowerMenu.Builder(BaseApplication.getAppContext().getApplicationContext())
                .addItem(new PowerMenuItem("耳溫", true))
                .addItem(new PowerMenuItem("額溫、腋溫", false))
                .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
                .setMenuRadius((float) 10)
                .setMenuShadow((float) 10)
                .setTextSize(20)
                .setWidth((int) width)
                .setTextColor(BaseApplication.getAppContext().getApplicationContext().getResources().getColor(2131099722))
                .setSelectedTextColor(Color.WHITE)
                .setMenuColor(Color.WHITE)
                .setSelectedMenuColor(BaseApplication.getAppContext().getApplicationContext().getResources().getColor(2131099714))
                .setOnMenuItemClickListener(temperatureMenuListener)
                .build();

        // The order in which items are added fixes the indices that evaluationMenuListener maps: 0
        // NO_NEED, 1 INTEND_TO_DOCTOR, 2 ALREADY_GO_TO_DOCTOR, 3 NO_GO_TO_DOCTOR.
        evaluationMenu = new PowerMenu.Builder(BaseApplication.getAppContext().getApplicationContext())
                .addItem(new PowerMenuItem(MedicalEvaluationType.NO_NEED.getTypeName(), true))
                .addItem(new PowerMenuItem(MedicalEvaluationType.INTEND_TO_DOCTOR.getTypeName(), false))
                .addItem(new PowerMenuItem(MedicalEvaluationType.ALREADY_GO_TO_DOCTOR.getTypeName(), false))
                .addItem(new PowerMenuItem(MedicalEvaluationType.NO_GO_TO_DOCTOR.getTypeName(), false))
                .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
                .setMenuRadius((float) 10)
                .setMenuShadow((float) 10)
                .setTextSize(20)
                .setWidth((int) width)
                .setTextColor(BaseApplication.getAppContext().getApplicationContext().getResources().getColor(2131099722))
                .setSelectedTextColor(Color.WHITE)
                .setMenuColor(Color.WHITE)
                .setSelectedMenuColor(BaseApplication.getAppContext().getApplicationContext().getResources().getColor(2131099714))
                .setOnMenuItemClickListener(evaluationMenuListener)
                .build();

        // Watchers are attached last, after every view they read or write has been looked up.
        addTextWatchers();
    }

    private void addTextWatchers() {
        temperatureInput.addTextChangedListener(temperatureWatcher);
        spo2Input.addTextChangedListener(spo2Watcher);
        pulseInput.addTextChangedListener(pulseWatcher);
        thirdInput.addTextChangedListener(thirdWatcher);
    }

    /**
     * Called from both onDestroyView and onDestroy; removing a watcher that is no longer attached
     * has no effect on a TextView.
     */
    private void removeTextWatchers() {
        temperatureInput.removeTextChangedListener(temperatureWatcher);
        spo2Input.removeTextChangedListener(spo2Watcher);
        pulseInput.removeTextChangedListener(pulseWatcher);
        thirdInput.removeTextChangedListener(thirdWatcher);
    }

    /**
     * Requests the latest records with an empty type argument, but only when both tokens are
     * non-empty. Otherwise nothing is requested and the spinner is not started.
     */
    private void fetchHealthData() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        if ((apToken != null) && (apToken.length() > 0) && (accessToken != null)
                && (accessToken.length() > 0)) {
            setLoadingVisible(true);
            PhrRequestService.getInstance().getLatestPhrDataByType(apToken, accessToken, "");
        }
    }

    /**
     * Restarts loader 0 on the UI thread, guarded by isAdded so a detached fragment does not touch
     * its LoaderManager. restartLoader discards any existing loader with that id, so each call
     * queries afresh.
     */
    private void restartCursorLoader() {
        runWhenActivityReady(activity -> activity.runOnUiThread(() -> {
            if (isAdded()) {
                getLoaderManager().restartLoader(0, null, this);
            }
        }));
    }

    /**
     * Posts to the UI thread a reset of the countdown text, status text and icon to the resources
     * shown before the countdown starts.
     */
    private void resetTemperatureStatus() {
        runWhenActivityReady(activity -> activity.runOnUiThread(() -> {
            countdownText.setText(2131886579);
            statusText.setText(2131886576);
            statusIcon.setImageResource(2131231302);
        }));
    }

    /**
     * Walks every row of loader 0 and restores only readings dated today, parsing the Date column
     * as yyyy/MM/dd HH:mm:ss. An "SpO2" row fills SpO2 and pulse while both are still empty. A
     * "Temperature" row fills the temperature while it is still empty, so the first matching row
     * in cursor order wins.
     */
    @Override
    public void onLoadFinished(@NonNull androidx.loader.content.Loader loader,
                               Cursor cursor) {
        String delimiter = Pattern.quote("|");
        String splitString = "a||";
        String[] sourceStrArray = splitString.split(delimiter);

        if (loader.getId() == 0) {
            if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
                do {
                    if (cursor.getString(cursor.getColumnIndex("Tag")).equalsIgnoreCase("SpO2")) {
                        long dateMillis = AppUtils.parseTime(cursor.getString(cursor.getColumnIndex("Date")), "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
                        if (StringUtils.isEmpty(spo2Value) && StringUtils.isEmpty(pulseValue) && DateUtils.isSameDay(new Date(System.currentTimeMillis()), new Date(dateMillis))) {
                            try {
                                // Keeping only digits and dots turns yyyy/MM/dd HH:mm:ss into the
                                // yyyyMMddHHmmss form sent in the record. A failure here is
                                // logged, and the previous date is kept.
                                spo2Date = cursor.getString(cursor.getColumnIndex("Date")).replaceAll("[^0-9.]", "");
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "onLoadFinished: exception", e);
                            }
                            // The Value column is split on the quoted pipe delimiter;
                            // restoreSpo2AndPulse takes the first part as SpO2 and the second as
                            // pulse.
                            restoreSpo2AndPulse(TextUtil.split(cursor.getString(cursor.getColumnIndex("Value")), delimiter));
                        }
                    } else if (cursor.getString(cursor.getColumnIndex("Tag")).equalsIgnoreCase("Temperature")) {
                        long dateMillis = AppUtils.parseTime(cursor.getString(cursor.getColumnIndex("Date")), "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
                        if (StringUtils.isEmpty(temperatureValue) && DateUtils.isSameDay(new Date(System.currentTimeMillis()), new Date(dateMillis))) {
                            // The fields are set before the UI update is posted, so a later
                            // same-day row already sees temperatureValue as non-empty and is
                            // skipped.
                            temperatureValue = cursor.getString(cursor.getColumnIndex("Value"));
                            temperatureType = cursor.getString(cursor.getColumnIndex("Type"));
                            try {
                                temperatureDate = cursor.getString(cursor.getColumnIndex("Date")).replaceAll("[^0-9.]", "");
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "onLoadFinished: exception", e);
                            }
                            runWhenActivityReady(activity -> activity.runOnUiThread(() -> {
                                // setText fires TemperatureWatcher while the label still shows the
                                // old text, so the watcher's fever check may use the wrong type.
                                // The label is updated next and the fever check is repeated
                                // against it. A stored type other than "耳溫" or "額溫" leaves the
                                // label unchanged.
                                temperatureInput.setText(temperatureValue);
                                if (StringUtils.equals(temperatureType, "耳溫")) {
                                    temperatureTypeText.setText("耳溫");
                                } else if (StringUtils.equalsIgnoreCase(temperatureType, "額溫")) {
                                    temperatureTypeText.setText("額溫、腋溫");
                                }
                                if ((temperatureInput.getText().toString().trim().length() > 0)
                                        && !StringUtils.equalsIgnoreCase(temperatureTypeText.getText().toString(), getString(2131886588))) {
                                    if (checkTemperatureIsFever()) {
                                        feverCheckBox.setChecked(true);
                                        feverCheckBox.setAlpha(0.5f);
                                    } else {
                                        feverCheckBox.setChecked(false);
                                        feverCheckBox.setAlpha(1.0f);
                                    }
                                    feverCheckBox.setEnabled(false);
                                }
                                // Rebuilt so the menu preselects the restored type instead of the
                                // first item chosen in initViews.
                                buildTemperatureMenu();
                            }));
                        }
                    }
                } while (cursor.moveToNext());
            }
        }
        // Runs for any loader id and for a null or empty cursor, so the spinner started by
        // fetchHealthData is always hidden here.
        setLoadingVisible(false);
    }

    /**
     * Missing parts leave the current field values, so ["98"] sets SpO2 to "98" and keeps pulse.
     * The texts are then set on the UI thread, where VitalSignWatcher applies its limits to the
     * inputs.
     */
    private void restoreSpo2AndPulse(String[] vals) {
        if (vals.length >= 1) {
            spo2Value = vals[0];
        }

        if (vals.length >= 2) {
            pulseValue = vals[1];
        }

        runWhenActivityReady(activity -> activity.runOnUiThread(() -> {
            spo2Input.setText(spo2Value);
            pulseInput.setText(pulseValue);
        }));
    }

    /**
     * Back hides the keyboard and pops the back stack. Send takes one of three paths. If nothing
     * was entered (no symptoms, a temperature that is empty or just ".", visit state "無"), it asks
     * for confirmation. If a temperature was typed while the type label still shows the initial
     * string, it shows an info dialog and submits nothing. Anything else submits and pops.
     */
    @Override
    public void onClick(View v) {
        runWhenActivityReady(activity -> {
            if (v.getId() == R.id.back_layout) {
                hideKeyboard();
                activity.getSupportFragmentManager().popBackStack();
                return;
            }

            if (v.getId() == R.id.button_send) {
                hideKeyboard();
                String editTempValue = temperatureInput.getText().toString().trim();
                if (((symptoms.toString().length() == 0) && ((editTempValue.length() == 0)||(editTempValue.equalsIgnoreCase("."))) && StringUtils.equalsIgnoreCase(medicalVisitState, "無"))) {
                    showConfirmExitDialog();
                } else if ((editTempValue.length() > 0) && StringUtils.equalsIgnoreCase(temperatureTypeText.getText().toString(), getString(2131886588))) {
                    showInfoDialog();
                } else {
                    submitRecord();
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * Two-button, non-cancelable dialog. The first button only closes it. The second closes it,
     * submits the record and pops the back stack through the activity captured by
     * runWhenActivityReady. The dismiss listener clears dialogFragment however the dialog closes.
     */
    private void showConfirmExitDialog() {
        runWhenActivityReady(activity -> activity.runOnUiThread(() -> {
            PHRDialogFragment dialog = PHRDialogFragment.newInstance(2,
                    2131951953,
                    PHRDialogFragment.BUTTON_MODE.TWO);
            dialogFragment = dialog;
            dialog.setTitle(getString(2131886583));
            dialog.setMessage(getString(2131886582));
            dialog.setLastTwoButtons(getString(2131886432), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                        dialogFragment = null;
                    }
                }
            }, getString(2131886434), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                        dialogFragment = null;
                    }
                    submitRecord();
                    activity.getSupportFragmentManager().popBackStack();
                }
            });
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogFragment = null;
                }
            });
            dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
        }));
    }

    /**
     * Single-button, non-cancelable dialog shown when a temperature has no chosen type; closing it
     * returns to the form without submitting.
     */
    private void showInfoDialog() {
        runWhenActivityReady(activity -> activity.runOnUiThread(() -> {
            PHRDialogFragment dialog = PHRDialogFragment.newInstance(2,
                    2131951953,
                    PHRDialogFragment.BUTTON_MODE.ONE);
            dialogFragment = dialog;
            dialog.setTitle(getString(2131886587));
            dialog.setMessage(getString(2131886586));
            dialog.setFirstButton(getString(2131886488), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                        dialogFragment = null;
                    }
                }
            });
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogFragment = null;
                }
            });
            dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
        }));
    }

    /**
     * Only the fever box touches feverState ("1" when checked, "0" when unchecked). Every box adds
     * or removes its own visible label, so that text is what ends up in the record.
     */
    private void initSymptomListener() {
        symptomListener = (compoundButton, checked) -> {
            switch (compoundButton.getId()) {
                case R.id.check_state_1:
                    feverState = checked ? "1" : "0";
                    addOrDeleteSymptom(checked, feverCheckBox.getText().toString());
                    break;
                case R.id.check_state_2:
                    addOrDeleteSymptom(checked, symptomBox1.getText().toString());
                    break;
                case R.id.check_state_3:
                    addOrDeleteSymptom(checked, symptomBox2.getText().toString());
                    break;
                case R.id.check_state_4:
                    addOrDeleteSymptom(checked, symptomBox3.getText().toString());
                    break;
                case R.id.check_state_5:
                    addOrDeleteSymptom(checked, symptomBox4.getText().toString());
                    break;
                case R.id.check_state_6:
                    addOrDeleteSymptom(checked, symptomBox5.getText().toString());
                    break;
                case R.id.check_state_7:
                    addOrDeleteSymptom(checked, symptomBox6.getText().toString());
                    break;
                case R.id.check_state_8:
                    addOrDeleteSymptom(checked, symptomBox7.getText().toString());
                    break;
                case R.id.check_state_9:
                    addOrDeleteSymptom(checked, symptomBox8.getText().toString());
                    break;
                case R.id.check_state_10:
                    addOrDeleteSymptom(checked, symptomBox9.getText().toString());
                    break;
                case R.id.check_state_11:
                    addOrDeleteSymptom(checked, symptomBox10.getText().toString());
                    break;
            }
        };
    }

    /**
     * Appends "label、" on check. On uncheck it deletes the first occurrence, so "A、B、" minus A
     * gives "B、". Nothing is removed when the entry is absent, and exceptions are only logged.
     */
    private void addOrDeleteSymptom(boolean checked, String value) {
        String finalValue = value + "、";
        try {
            if (checked) {
                symptoms.append(finalValue);
                return;
            }
            int start = symptoms.indexOf(finalValue);
            if (start != -1) {
                int end = start + finalValue.length();
                symptoms.delete(start, end);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "addOrDeleteSymptom: ", e);
        }
    }

    /**
     * Reads the current field texts rather than the restored values and normalises the temperature
     * the same way checkTemperatureIsFever does. It then refreshes feverState and formats one
     * line, which it passes to UploadTask with the account id and both tokens.
     */
    private void submitRecord() {
        String apId = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        String accountId = "";
        // The account id is data3 of the stored "access_token" preference row, used only when it
        // parses as a number; otherwise an empty string is sent.
        DataRow row = PhrDataStore.getInstance().getPreference("access_token");
        if ((row != null) && NumberUtils.isParsable(row.data3)) {
            accountId = row.data3;
        }

        String tempVlaue = temperatureInput.getText().toString().trim();
        String st = temperatureTypeText.getText().toString().trim();
        String pluseValue = spo2Input.getText().toString().trim();
        String heartValue = pulseInput.getText().toString().trim();
        String temperValue = thirdInput.getText().toString().trim();
        // Any label containing "額溫", such as the "額溫、腋溫" menu title, is sent as plain "額溫".
        if (StringUtils.contains(st, "額溫")) {
            st = "額溫";
        }

        if (tempVlaue.endsWith(".")) {
            tempVlaue = tempVlaue.substring(0, tempVlaue.length() - 1);
        } else if (tempVlaue.startsWith(".")) {
            tempVlaue = "0" + tempVlaue;
        }
        // Runs after normalisation, so ".5" is parsed as 0.5. An empty or unparsable temperature
        // leaves the checkbox-driven feverState in place.
        updateFeverState(tempVlaue, st);

        // Semicolon-separated record of symptoms, fever state, location and vital signs
        String sb = "Epidemic;%s;%s;" +
                ";;" +
                ";%s;%s;%s;" +
                "%s;%s;%s;%s;%s;" +
                "%s;%s;%s;%s;%s;";
        // Fifteen placeholders are filled in this order: symptoms without the trailing "、",
        // feverState, a label chosen by whether feverState is "1", "APP", longitude, latitude,
        // gpsTime, temperature, type, temperatureDate, pulse input text, SpO2 input text,
        // spo2Date, third input text and medicalVisitState. The ";;" segment leaves empty fields
        // between feverState and the label.
        String commandStr = String.format(Locale.TAIWAN, sb, StringUtils.removeEnd(symptoms.toString(), "、"), feverState,
                String.format(Locale.TAIWAN, "ACME_自覺症狀_%s", StringUtils.equalsIgnoreCase(feverState, "1") ? "發燒_異常" : "未發燒_正常"),
                "APP", longitude, latitude, gpsTime,
                tempVlaue, st, temperatureDate, heartValue, pluseValue,
                spo2Date, temperValue, medicalVisitState);
        new UploadTask().execute(commandStr, "", "", "", accountId, apId, accessToken, "");
    }

    /**
     * Uses the same thresholds as checkTemperatureIsFever but writes feverState: "1" at or above
     * the threshold and "2" below it. For example, 37.8 gives "1" with "額溫" and "2" with "耳溫". An
     * unparsable value keeps the previous state.
     */
    private void updateFeverState(String tempVlaue, String st) {
        try {
            if (StringUtils.equalsIgnoreCase(st, "耳溫")) {
                if (NumberUtils.isParsable(tempVlaue)) {
                    double d = Double.parseDouble(tempVlaue);
                    if (d >= 38.0d) {
                        feverState = "1";
                        return;
                    } else {
                        feverState = "2";
                        return;
                    }
                }
                return;
            }
            if (NumberUtils.isParsable(tempVlaue)) {
                double d = Double.parseDouble(tempVlaue);
                if (d >= 37.5d) {
                    feverState = "1";
                } else {
                    feverState = "2";
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "updateFeverState: ", e);
        }
    }

    /**
     * Replaces temperatureMenu with items whose selected flag comes from isTemperatureType, so the
     * restored type is highlighted; styling and listener match initViews.
     */
    private void buildTemperatureMenu() {
        float width = (float) AppUtils.displayMetrics().widthPixels - AppUtils.dpToPx(64.0F);

        temperatureMenu = new PowerMenu.Builder(BaseApplication.getAppContext().getApplicationContext())
                .addItem(new PowerMenuItem(TemperatureType.EAR.getTypeName(), isTemperatureType(TemperatureType.EAR.getTypeName())))
                .addItem(new PowerMenuItem(TemperatureType.FOREHEAD.getTypeName(), isTemperatureType(TemperatureType.FOREHEAD.getTypeName())))
                .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
                .setMenuRadius((float) 10)
                .setMenuShadow((float) 10)
                .setTextSize(20)
                .setWidth((int) width)
                .setTextColor(BaseApplication.getAppContext().getApplicationContext().getResources().getColor(2131099722))
                .setSelectedTextColor(Color.WHITE)
                .setMenuColor(Color.WHITE)
                .setSelectedMenuColor(BaseApplication.getAppContext().getApplicationContext().getResources().getColor(2131099714))
                .setOnMenuItemClickListener(temperatureMenuListener)
                .build();
    }

    /**
     * Requires both fine and coarse location permission. Without them nothing is requested, and
     * the coordinates keep their last values, "0" by default. Both providers report to the shared
     * listener with a 1000 ms minimum interval and no minimum distance.
     */
    private void startLocationUpdates() {
        runWhenActivityReady(activity -> {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
            }
        });
    }

    /**
     * A 60-second timer that ticks every second. Each tick counts the elapsed seconds up and
     * redraws the text, and onFinish shows the final resource string.
     */
    private void startCountdown() {
        countdownSeconds = 0;
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownSeconds++;
                updateCountdownText();
            }

            @Override
            public void onFinish() {
                countdownSeconds = 0;
                countdownText.setText(BaseApplication.getAppContext().getString(2131886580));
            }
        }.start();
    }

    /**
     * Zero-pads the count to two digits (7 gives "07") and switches to the final string once the
     * count reaches 60.
     */
    private void updateCountdownText() {
        runWhenActivityReady(activity -> activity.runOnUiThread(() -> {
            String text = countdownSeconds >= 60 ? BaseApplication.getAppContext().getString(2131886580) : BaseApplication.getAppContext().getString(2131886578, String.format(Locale.TAIWAN, "%02d", countdownSeconds));
            countdownText.setText(text);
        }));
    }

    /**
     * Called from the status toggle and both teardown callbacks. When no timer is running it only
     * resets the count.
     */
    private void cancelCountdown() {
        countdownSeconds = 0;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Uses the window token of the activity's focused view; with no focused view nothing is
     * hidden.
     */
    private void hideKeyboard() {
        runWhenActivityReady(activity -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view != null && imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    /**
     * Skips the toggle while loadingView is unset. Otherwise it defers the toggle through
     * LoadingToggleAction, which runs it on the UI thread.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            runWhenActivityReady(new LoadingToggleAction(this, visible));
        }
    }

    @NonNull
    @Override
    public androidx.loader.content.Loader onCreateLoader(int loaderId,
                                                         Bundle bundle) {
        // Only id 0, the id restartCursorLoader uses, gets a loader; any other id returns null.
        return (loaderId == 0) ? CursorLoaderFactory.getInstance().createLatestPhrDataLoader() : null;
    }

    @Override
    public void onLoaderReset(@NonNull androidx.loader.content.Loader loader) {

    }

    /**
     * Dismisses any open dialog, stops the countdown and detaches the watchers. If onDestroyView
     * already did this, the dialog and timer fields are null and these calls find nothing left to
     * do.
     */
    @Override
    public void onDestroy() {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
        cancelCountdown();
        removeTextWatchers();
        super.onDestroy();
    }

    /**
     * Before the view goes away it dismisses both menus and any dialog, stops the countdown,
     * detaches the watchers and unregisters the static location listener. locationManager is
     * nulled so the removal runs only once.
     */
    @Override
    public void onDestroyView() {
        if (temperatureMenu != null) {
            temperatureMenu.dismiss();
        }
        if (evaluationMenu != null) {
            evaluationMenu.dismiss();
        }
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
        cancelCountdown();
        removeTextWatchers();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
            Log.e(LOG_TAG, "LocationManager removed.");
        }
        super.onDestroyView();
    }

    /**
     * Layout resource id handed to PHRBaseFragment.
     */
    @Override
    public int getLayoutId() {
        return 2131493259;
    }

    /**
     * Limits the temperature input to at most two integer digits and one decimal, and keeps the
     * fever checkbox in step with the reading.
     */
    public class TemperatureWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before,
                                  int count) {
            // Each setText re-enters this watcher with the shortened text, which then passes
            // unchanged. Examples: "36.55" becomes "36.5", a lone "0" is cleared, "365" becomes
            // "36", and "55" (above 50) drops to "5".
            String str = s.toString().trim();
            if (str.contains(".")) {
                if (!str.endsWith(".")
                        && str.length() - (str.indexOf(".") + 1) > 1) {
                    str = str.substring(0, str.indexOf(".") + 2);
                    temperatureInput.setText(str);
                    temperatureInput.setSelection(str.length());
                }
            } else {
                if (str.equalsIgnoreCase("0")) {
                    temperatureInput.setText("");
                    return;
                }
                if (str.length() > 2) {
                    str = str.substring(0, 2);
                    temperatureInput.setText(str);
                    temperatureInput.setSelection(str.length());
                    return;
                }
                if (!str.equals("") && Integer.parseInt(str) > 50) {
                    str = str.substring(0, 1);
                    temperatureInput.setText(str);
                    temperatureInput.setSelection(str.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Hides the hint whenever there is text. It drives the fever box only once a type has
            // been chosen. With text present it sets, dims and locks the box as the menu listener
            // does. With empty text it unlocks the box but keeps its checked state.
            temperatureHint.setVisibility(temperatureInput.getText().length() > 0 ? View.GONE : View.VISIBLE);
            if (!StringUtils.equalsIgnoreCase(temperatureTypeText.getText().toString(), getString(2131886588))) {
                if ((temperatureInput.getText().toString().trim().length() > 0)) {
                    if (checkTemperatureIsFever()) {
                        feverCheckBox.setChecked(true);
                        feverCheckBox.setAlpha(0.5f);
                    } else {
                        feverCheckBox.setChecked(false);
                        feverCheckBox.setAlpha(1.0f);
                    }
                    feverCheckBox.setEnabled(false);
                } else {
                    feverCheckBox.setEnabled(true);
                }
            }
        }
    }

    /**
     * One class serves both the SpO2 and the pulse input; watchFor selects which input each
     * instance edits.
     */
    public class VitalSignWatcher implements TextWatcher {

        private TEXT_WATCH_FOR watchFor;

        public VitalSignWatcher(TEXT_WATCH_FOR f) {
            watchFor = f;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before,
                                  int count) {
            // For SpO2, a lone "0" is cleared, more than three characters are cut to three, and a
            // value above 100 keeps its first two digits, so "150" becomes "15". Pulse gets only
            // the zero and three-character rules.
            String str = s.toString();
            if (watchFor == TEXT_WATCH_FOR.SPO2) {
                if (str.equalsIgnoreCase("0")) {
                    spo2Input.setText("");
                    return;
                }
                if (str.length() > 3) {
                    str = str.substring(0, 3);
                    spo2Input.setText(str);
                    spo2Input.setSelection(str.length());
                    return;
                }
                if (!str.equals("") && Integer.parseInt(str) > 100) {
                    str = str.substring(0, 2);
                    spo2Input.setText(str);
                    spo2Input.setSelection(str.length());
                }
            } else {
                if (str.equalsIgnoreCase("0")) {
                    pulseInput.setText("");
                    return;
                }
                if (str.length() > 3) {
                    str = str.substring(0, 3);
                    pulseInput.setText(str);
                    pulseInput.setSelection(str.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Shows the hint only while the watched input is empty.
            if (watchFor == TEXT_WATCH_FOR.SPO2) {
                spo2Hint.setVisibility(spo2Input.getText().length() > 0 ? View.GONE : View.VISIBLE);
            } else {
                pulseHint.setVisibility(pulseInput.getText().length() > 0 ? View.GONE : View.VISIBLE);
            }
        }

    }

    /**
     * Watches the third vital-sign input. It clears a lone "0" and cuts input to three characters,
     * so "1234" becomes "123", with no upper limit on the value.
     */
    public class ThreeDigitWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before,
                                  int count) {
            String str = s.toString();
            if (str.equalsIgnoreCase("0")) {
                thirdInput.setText("");
                return;
            }
            if (str.length() > 3) {
                str = str.substring(0, 3);
                thirdInput.setText(str);
                thirdInput.setSelection(str.length());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            thirdHint.setVisibility(thirdInput.getText().length() > 0 ? View.GONE : View.VISIBLE);
        }
    }

}
