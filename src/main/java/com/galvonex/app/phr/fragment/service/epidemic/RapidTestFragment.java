/*
 * Drives one form for recording a rapid test: a type chosen from a label list requested through
 * PhrRequestService, a result from two buttons, symptom checkboxes, a measurement time, and
 * optional temperature, SpO2, pulse and respiration readings. onViewCreated wires the listeners,
 * starts location updates, requests the labels and restarts loader 0. The label list comes back
 * through onQueueFinished, and the loader's cursor can prefill today's stored vitals. Text
 * watchers clamp each vital as it is typed and keep the fever checkbox in step with the
 * temperature and its type. On submit, onClick checks the required choices, then uploadRecord
 * joins everything into one semicolon-separated record for UploadTask, and the fragment pops
 * itself off the back stack.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.QueueFinishedEvent;
import app.health.DebouncedClickListener;
import app.health.UploadTask;
import app.model.DataRow;
import app.phr.response.StringListResponse;
import app.util.AppUtils;

import android.Manifest;
import android.app.DatePickerDialog;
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.galvonex.app.phr.R;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.business.data.TemperatureType;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.CursorLoaderFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import text.TextUtil;

import org.apache.commons.lang3.time.DateUtils;

import com.skydoves.powermenu.PowerMenuItem;
import com.skydoves.powermenu.OnMenuItemClickListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the back area, the two result buttons and submit. It is also the
 * callback for loader 0, which returns the latest stored readings.
 */
public class RapidTestFragment extends PHRBaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

   /**
    * Set by showProgress and nulled by dismissProgressDialog after dismissing, so a second dismiss
    * does nothing.
    */
   private ProgressDialogFragment progressDialog;
   private static final String TAG56 = RapidTestFragment.class.getSimpleName();

   private CheckBox feverCheckBox, symptomBox1, symptomBox2, symptomBox3, symptomBox4, symptomBox5, symptomBox6,
         symptomBox7, symptomBox8, symptomBox9, symptomBox10;

   private Button positiveButton, negativeButton, submitButton;
   private ConstraintLayout backContainer;

   /**
    * Holds the label of every checked box, the fever box included, each followed by 、, in the
    * order they were checked; uploadRecord strips the final 、. onClick treats an empty buffer as
    * no symptoms.
    */
   private StringBuffer symptomsBuffer = new StringBuffer();

   /**
    * Starts as "2". The fever checkbox writes "1" or "0", and updateFeverState overwrites it with
    * "1" or "2" whenever a temperature parses, so at upload a typed temperature wins over the box.
    */
   private String feverState = "2";
   /**
    * "1" or "2" from the two result buttons, or "" if neither is selected. It is null before any
    * press, which onClick treats like empty.
    */
   private String rapidTestResult;

   private ConstraintLayout anchorView, typeContainer, timeContainer;
   /**
    * Text of the item last clicked in symptomMenu. It is null until then, which blocks submission,
    * and it is sent as the third field of the upload.
    */
   String currentTypeSelection;
   private ImageView measureToggleIcon;
   private ConstraintLayout measureToggle;
   /**
    * Raw list of label strings, replaced by onQueueFinished and read by SymptomMenuCallback both
    * when building symptomMenu and on each click, so menu positions match indexes here.
    */
   ArrayList symptomOptions = new ArrayList();
   /**
    * Built by SymptomMenuCallback once labels arrive; while it is null, tapping typeContainer does
    * nothing.
    */
   PowerMenu symptomMenu;
   TextView typeView, timeView;
   RotateLoading loadingView;

   /**
    * Must run after initViews has found the inputs; removeWatchers in onDestroy detaches exactly
    * these four.
    */
   private void addWatchers() {
      temperatureInput.addTextChangedListener(temperatureWatcher);
      spo2Input.addTextChangedListener(spo2Watcher);
      pulseInput.addTextChangedListener(pulseWatcher);
      respirationInput.addTextChangedListener(respirationWatcher);
   }

   /**
    * Keeps symptomsBuffer as a list in which each label ends in 、. Example: checking A then B
    * gives "A、B、", and unchecking A deletes the first "A、", leaving "B、". Unchecking a label that
    * is not present leaves the buffer unchanged.
    */
   private void addOrDeleteSymptom(boolean flag, String content) {
      content += "、";

      try {
         if (flag) {
            symptomsBuffer.append(content);
         } else {
            int pos = symptomsBuffer.indexOf(content);
            if (pos != -1) {
               symptomsBuffer.delete(pos, pos + content.length());
            }
         }
      } catch (Exception e) {
         Log.e(TAG56, "addOrDeleteSymptom: ", e);
      }
   }

   private void dismissProgressDialog() {
      // Nulls the field after dismissing, so repeated calls are harmless.
      runWhenActivityReady(activity ->
            activity.runOnUiThread(() -> {
               if (progressDialog != null) {
                  progressDialog.dismiss();
                  progressDialog = null;
               }
            }));
   }

   /**
    * Uses the focused view's window token; with no focused view nothing is done.
    */
   private void hideKeyboard() {
      runWhenActivityReady(new ActivityCallback() {
         @Override
         public void onActivityReady(FragmentActivity activity) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = activity.getCurrentFocus();
            if (v != null && inputManager != null) {
               inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
         }
      });
   }

   /**
    * Reads the temperature and its type from the screen, not from fields. Any type containing 額溫,
    * such as the menu label 額溫、腋溫, is reduced to 額溫; 耳溫 needs 38 or more, and every other type
    * needs 37.5 or more. Example: 37.8 is a fever as 額溫 but not as 耳溫. Empty, unparsable or
    * failing input gives false, and an exception is reported to Crashlytics.
    */
   private boolean isFever() {
      try {
         String temperature = temperatureInput.getText().toString().trim();
         String type = temperatureTypeText.getText().toString().trim();

         if (StringUtils.contains(type, "額溫")) {
            type = "額溫";
         }

         // Normalises half-typed decimals before parsing: "38." becomes "38" and ".5" becomes
         // "0.5".
         if (temperature.endsWith(".")) {
            temperature = temperature.substring(0, temperature.length() - 1);
         } else if (temperature.startsWith(".")) {
            temperature = "0" + temperature;
         }

         // 需要以體溫類別，來判斷發燒的溫度（耳溫 >= 38，額溫 >= 37.5）
         if (StringUtils.equals(type, "耳溫")) {
            if (StringUtils.isNotEmpty(temperature) && Double.parseDouble(temperature) >= 38) {
               return true;
            }

            return false;
         }

         if (StringUtils.isNotEmpty(temperature) && Double.parseDouble(temperature) >= 37.5) {
            return true;
         }

         return false;
      } catch (Exception e) {
         Log.e(TAG56, "checkTemperatureIsFever exception: ", e);
         FirebaseCrashlytics.getInstance().recordException(e);
         return false;
      }
   }

   /**
    * Compares against the temperatureType field, which onLoadFinished may set from a stored row;
    * showTemperatureMenu uses it to preselect the matching item.
    */
   private boolean isTemperatureType(String thermometerType) {
      return StringUtils.equals(temperatureType, thermometerType);
   }

   /**
    * Expects initCheckListener to have run first, because every checkbox is handed
    * checkedChangeListener here. If that field were still null, the boxes would get no listener
    * and symptomsBuffer would never change.
    */
   private void initViews() {
      anchorView = rootView.findViewById(2131297585);
      // Consuming every touch that reaches the root keeps it from being passed on to views behind
      // this fragment.
      rootView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            return true;
         }
      });

      ((TextView) rootView.findViewById(R.id.title)).setText("居家快篩登錄");
      backContainer = rootView.findViewById(2131297121);

      feverCheckBox = rootView.findViewById(2131296626);
      symptomBox1 = rootView.findViewById(2131296629);
      symptomBox2 = rootView.findViewById(2131296621);
      symptomBox3 = rootView.findViewById(2131296642);
      symptomBox4 = rootView.findViewById(2131296639);
      symptomBox5 = rootView.findViewById(2131296634);
      symptomBox6 = rootView.findViewById(2131296635);
      symptomBox7 = rootView.findViewById(2131296623);
      symptomBox8 = rootView.findViewById(2131296648);
      symptomBox9 = rootView.findViewById(2131296640);
      symptomBox10 = rootView.findViewById(2131296620);

      positiveButton = rootView.findViewById(2131296550);
      negativeButton = rootView.findViewById(2131296553);
      submitButton = rootView.findViewById(2131296532);

      typeView = rootView.findViewById(2131298409);
      typeContainer = rootView.findViewById(2131296813);
      timeContainer = rootView.findViewById(2131296811);
      timeView = rootView.findViewById(2131298391);

      countdownText = rootView.findViewById(2131298178);
      // This is the same idle text that resetMeasureButton restores.
      countdownText.setText(2131886579);
      measureToggleText = rootView.findViewById(2131298177);
      measureToggleIcon = rootView.findViewById(2131297446);
      measureToggle = rootView.findViewById(2131296702);

      loadingView = rootView.findViewById(2131297899);

      temperatureContainer = rootView.findViewById(2131296876);
      temperatureInput = rootView.findViewById(2131296998);
      temperatureHint = rootView.findViewById(2131298610);
      temperatureTypeContainer = rootView.findViewById(2131296877);
      temperatureTypeText = rootView.findViewById(2131298651);
      // This initial text doubles as the no-type-chosen marker. The temperature watcher,
      // onItemSelected, onLoadFinished and onClick all compare temperatureTypeText against this
      // same string resource.
      temperatureTypeText.setText(2131886588);

      spo2Container = rootView.findViewById(2131296872);
      spo2Input = rootView.findViewById(2131296994);
      spo2Hint = rootView.findViewById(2131298606);
      pulseContainer = rootView.findViewById(2131296870);
      pulseInput = rootView.findViewById(2131296991);
      pulseHint = rootView.findViewById(2131298604);
      respirationContainer = rootView.findViewById(2131296854);
      respirationInput = rootView.findViewById(2131296981);
      respirationHint = rootView.findViewById(2131298595);

      // One listener serves all eleven boxes, and initCheckListener tells them apart by view id.
      feverCheckBox.setOnCheckedChangeListener(checkedChangeListener);
      symptomBox1.setOnCheckedChangeListener(checkedChangeListener);
      symptomBox2.setOnCheckedChangeListener(checkedChangeListener);
      symptomBox3.setOnCheckedChangeListener(checkedChangeListener);
      symptomBox4.setOnCheckedChangeListener(checkedChangeListener);
      symptomBox5.setOnCheckedChangeListener(checkedChangeListener);
      symptomBox6.setOnCheckedChangeListener(checkedChangeListener);
      symptomBox7.setOnCheckedChangeListener(checkedChangeListener);
      symptomBox8.setOnCheckedChangeListener(checkedChangeListener);
      symptomBox9.setOnCheckedChangeListener(checkedChangeListener);
      symptomBox10.setOnCheckedChangeListener(checkedChangeListener);

      // Defaults the measurement time to now; TimeSetCallback replaces it when the user picks a
      // date and time.
      measureTime = System.currentTimeMillis();
      timeView.setText(AppUtils.formatBirthday(measureTime));

      backContainer.setOnClickListener(this);
      positiveButton.setOnClickListener(this);
      negativeButton.setOnClickListener(this);
      submitButton.setOnClickListener(this);

      // symptomMenu only exists after the labels arrive, so earlier taps are ignored.
      typeContainer.setOnClickListener(new DebouncedClickListener() {
         @Override
         public void onThrottledClick(View view) {
            if (symptomMenu != null) {
               symptomMenu.showAsAnchorCenter(anchorView);
            }
         }
      });

      timeContainer.setOnClickListener(new DebouncedClickListener() {
         @Override
         public void onThrottledClick(View view) {
            showDateTimePicker();
         }
      });

      // Gaining focus here removes the type selector's highlight, the reverse of what the type
      // selector's click does to the inputs.
      temperatureInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            temperatureContainer.setSelected(hasFocus);
            if (hasFocus) {
               temperatureTypeContainer.setSelected(false);
            }
         }
      });

      // Clearing each input's focus fires its focus listener, which unhighlights that input's
      // container, so only the type selector stays highlighted while typeMenu is open.
      temperatureTypeContainer.setOnClickListener(new DebouncedClickListener() {
         @Override
         public void onThrottledClick(View view) {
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
            if (respirationInput.hasFocus()) {
               respirationInput.clearFocus();
            }
            temperatureTypeContainer.setSelected(true);
            typeMenu.showAsDropDown(temperatureTypeContainer);
         }
      });

      // measuring is flipped only after the branch, so the branch sees the state before the tap.
      // Stopping cancels the timer and restores the idle texts, and starting launches a fresh
      // one-minute countdown.
      measureToggle.setOnClickListener(new DebouncedClickListener(500) {
         @Override
         public void onThrottledClick(View view) {
            if (measuring) {
               measureToggleText.setText(2131886576);
               measureToggleIcon.setImageResource(2131231302);
               stopCountdown();
               resetMeasureButton();
            } else {
               measureToggleText.setText(2131886577);
               measureToggleIcon.setImageResource(2131231337);
               startCountdown();
            }
            measuring = !measuring;
         }
      });

      spo2Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            spo2Container.setSelected(hasFocus);
         }
      });

      pulseInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            pulseContainer.setSelected(hasFocus);
         }
      });

      respirationInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            respirationContainer.setSelected(hasFocus);
         }
      });

      backContainer.setOnClickListener(this);
      submitButton.setOnClickListener(this);

      // The width is the screen width less 64 dp, as in the other two menus.
      float wm = AppUtils.displayMetrics().widthPixels - AppUtils.dpToPx(64f);

      // 發燒溫度綁定菜單
      typeMenu = new PowerMenu.Builder(BaseApplication.getAppContext().getApplicationContext())
            .addItem(new PowerMenuItem("耳溫", true))
            .addItem(new PowerMenuItem("額溫、腋溫", false))
            .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
            .setMenuRadius(10)
            .setMenuShadow(10)
            .setTextSize(20)
            .setWidth((int) wm)
            .setTextColor(BaseApplication.getAppContext().getApplicationContext().getResources().getColor(2131099722))
            .setSelectedTextColor(-1)
            .setMenuColor(-1)
            .setSelectedMenuColor(BaseApplication.getAppContext().getApplicationContext().getResources().getColor(2131099714))
            .setOnMenuItemClickListener(menuSelectListener).build();

      addWatchers();
   }

   /**
    * Updates start only when both fine and coarse location are already granted, and this method
    * does not ask for them. Without them, latitude and longitude keep their current static values,
    * initially "0".
    */
   private void initLocation() {
      runWhenActivityReady(activity -> {
         locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
         if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // GPS and network both feed the same listener with a 1000 ms minimum interval and no
            // distance threshold; whichever reports last sets the upload's coordinates.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
         }
      });
   }


   private LocationManager locationManager;
   /**
    * Static like the listener, so they are shared by every instance and outlive this fragment.
    * They start at "0" and return to "0" whenever a provider is enabled or disabled, while
    * locationTime keeps its last yyyyMMddHHmmss value.
    */
   private static String latitude = "0";
   private static String longitude = "0";
   private static String locationTime = "";
   /**
    * Static, so it holds no fragment reference; onDestroy still has to call removeUpdates for the
    * manager to stop delivering to it.
    */
   private static LocationListener locationListener = new LocationListener() {
      @Override
      public void onLocationChanged(Location location) {
         latitude = String.valueOf(location.getLatitude());
         longitude = String.valueOf(location.getLongitude());
         locationTime = AppUtils.formatTime(location.getTime(), "yyyyMMddHHmmss", Locale.TAIWAN);
      }

      @Override
      public void onStatusChanged(String s, int i, Bundle bundle) {

      }

      @Override
      public void onProviderEnabled(String provider) {
         latitude = "0";
         longitude = "0";
      }

      @Override
      public void onProviderDisabled(String provider) {
         latitude = "0";
         longitude = "0";
      }
   };
   private ConstraintLayout temperatureContainer;
   private ConstraintLayout temperatureTypeContainer;
   private TextView temperatureHint;
   private TextView temperatureTypeText;

   /**
    * These values are filled only by restoreValues from a stored same-day reading. While both are
    * empty, onLoadFinished may still restore one.
    */
   private String spo2Value = "";
   private String pulseValue = "";
   /**
    * Holds the digits of the restored reading's date; it stays empty when nothing was restored and
    * is sent in the upload.
    */
   private String spo2Time = "";
   private EditText spo2Input;
   private EditText pulseInput;
   private ConstraintLayout spo2Container;
   private ConstraintLayout pulseContainer;
   private ConstraintLayout respirationContainer;
   private TextView spo2Hint;
   private TextView pulseHint;
   private EditText respirationInput;
   private TextView respirationHint;

   /**
    * These are set from a stored same-day temperature row in onLoadFinished, and temperatureType
    * also drives isTemperatureType. The upload takes its type from the screen text instead.
    */
   private String temperatureValue = "";
   private String temperatureType = "耳溫";
   private String temperatureTime = "";
   private EditText temperatureInput;
   private PowerMenu typeMenu;
   private TextView measureToggleText, countdownText;
   /**
    * Non-null only while a countdown runs; stopCountdown cancels and clears it.
    */
   private CountDownTimer countdownTimer = null;
   /**
    * Counts ticks since the last start; updateCountdownText shows it until it reaches 60.
    */
   private int countdownSeconds = 0;
   /**
    * True from a start tap on measureToggle until the next tap.
    */
   private boolean measuring = false;
   /**
    * Time in milliseconds, written by initViews and TimeSetCallback and formatted into the upload
    * and its date field.
    */
   long measureTime;

   /**
    * Each input has one watcher instance, so removeWatchers can detach exactly these.
    */
   private TemperatureWatcher temperatureWatcher = new TemperatureWatcher();
   private VitalSignWatcher spo2Watcher = new VitalSignWatcher(TEXT_WATCH_FOR.SPO2);
   private VitalSignWatcher pulseWatcher = new VitalSignWatcher(TEXT_WATCH_FOR.PULSE);
   private RespirationWatcher respirationWatcher = new RespirationWatcher();

   /**
    * Both builds of typeMenu share this listener, so the menu rebuilt by showTemperatureMenu
    * behaves the same.
    */
   private OnMenuItemClickListener<PowerMenuItem> menuSelectListener = new OnMenuItemClickListener<PowerMenuItem>() {
      @Override
      public void onItemClick(int position, PowerMenuItem item) {
         onItemSelected(position, (PowerMenuItem) item);
      }

      public void onItemSelected(int position, PowerMenuItem item) {
         // Changing the type re-evaluates the fever box for a temperature that is already typed;
         // for example, 37.8 switched from 耳溫 to 額溫、腋溫 checks the box. setChecked notifies
         // checkedChangeListener only when the state changes, and that listener then updates
         // feverState and symptomsBuffer.
         temperatureTypeText.setText(item.getTitle());
         typeMenu.setSelectedPosition(position);
         if (temperatureInput.getText().toString().trim().length() > 0) {
            if (!StringUtils.equals(temperatureTypeText.getText().toString(), getString(2131886588))) {
               if (isFever()) {
                  feverCheckBox.setChecked(true);
                  feverCheckBox.setAlpha(0.5f);
               } else {
                  feverCheckBox.setChecked(false);
                  feverCheckBox.setAlpha(1f);
               }
               // The box is locked whenever a temperature decides it; TemperatureWatcher unlocks
               // it again when the field is emptied.
               feverCheckBox.setEnabled(false);
            }
         }
         typeMenu.dismiss();
      }
   };
   /**
    * Created by initCheckListener, and it must exist before initViews passes it to the checkboxes.
    */
   private CompoundButton.OnCheckedChangeListener checkedChangeListener;

   private void initCheckListener() {
      checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The cases match the ids initViews looks up for each box. Only the fever box also
            // sets feverState ("1" checked, "0" unchecked), and every box adds or removes its own
            // label text.
            switch (compoundButton.getId()) {
               case 2131296626:
                  feverState = b ? "1" : "0";
                  addOrDeleteSymptom(b, feverCheckBox.getText().toString());
                  break;
               case 2131296629:
                  addOrDeleteSymptom(b, symptomBox1.getText().toString());
                  break;
               case 2131296621:
                  addOrDeleteSymptom(b, symptomBox2.getText().toString());
                  break;
               case 2131296642:
                  addOrDeleteSymptom(b, symptomBox3.getText().toString());
                  break;
               case 2131296639:
                  addOrDeleteSymptom(b, symptomBox4.getText().toString());
                  break;
               case 2131296634:
                  addOrDeleteSymptom(b, symptomBox5.getText().toString());
                  break;
               case 2131296635:
                  addOrDeleteSymptom(b, symptomBox6.getText().toString());
                  break;
               case 2131296623:
                  addOrDeleteSymptom(b, symptomBox7.getText().toString());
                  break;
               case 2131296648:
                  addOrDeleteSymptom(b, symptomBox8.getText().toString());
                  break;
               case 2131296640:
                  addOrDeleteSymptom(b, symptomBox9.getText().toString());
                  break;
               case 2131296620:
                  addOrDeleteSymptom(b, symptomBox10.getText().toString());
                  break;
               default:
                  break;
            }
         }
      };
   }

   /**
    * Builds symptomMenu from symptomOptions without showing it; tapping typeContainer shows it. An
    * empty list makes SymptomMenuCallback show a toast instead.
    */
   private void showSymptomMenu() {
      runWhenActivityReady(new SymptomMenuCallback(this));
   }

   /**
    * Rebuilds typeMenu so that its preselected item follows temperatureType, for example after
    * onLoadFinished loads a 額溫 reading.
    */
   private void showTemperatureMenu() {
      float wm = AppUtils.displayMetrics().widthPixels - AppUtils.dpToPx(64f);

      typeMenu = new PowerMenu.Builder(BaseApplication.getAppContext().getApplicationContext())
            .addItem(new PowerMenuItem(TemperatureType.EAR.getTypeName(),
                  isTemperatureType(TemperatureType.EAR.getTypeName())))
            .addItem(new PowerMenuItem(TemperatureType.FOREHEAD.getTypeName(),
                  isTemperatureType(TemperatureType.FOREHEAD.getTypeName())))
            .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
            .setMenuRadius(10)
            .setMenuShadow(10)
            .setTextSize(20)
            .setWidth((int) wm)
            .setTextColor(BaseApplication.getAppContext().getApplicationContext().getResources().getColor(2131099722))
            .setSelectedTextColor(-1)
            .setMenuColor(-1)
            .setSelectedMenuColor(BaseApplication.getAppContext().getApplicationContext().getResources().getColor(2131099714))
            .setOnMenuItemClickListener(menuSelectListener).build();
   }


   private void removeWatchers() {
      temperatureInput.removeTextChangedListener(temperatureWatcher);
      spo2Input.removeTextChangedListener(spo2Watcher);
      pulseInput.removeTextChangedListener(pulseWatcher);
      respirationInput.removeTextChangedListener(respirationWatcher);
   }

   /**
    * Skips both the request and the loading indicator unless both stored tokens are non-empty.
    * onLoadFinished turns the indicator off.
    */
   private void loadLatestData() {
      String uid = PhrDataStore.getInstance().getApToken();
      String token = PhrDataStore.getInstance().getAccessToken();
      if (uid == null || uid.length() <= 0 || token == null || token.length() <= 0)
         return;

      setLoading(true);
      PhrRequestService.getInstance().getLatestPhrDataByType(uid, token, "");
   }

   /**
    * Restores the idle text and icon that initViews and the stop branch of measureToggle also use,
    * applied on the UI thread.
    */
   private void resetMeasureButton() {
      runWhenActivityReady(new ActivityCallback() {
         @Override
         public void onActivityReady(FragmentActivity activity) {
            activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  countdownText.setText(2131886579);
                  measureToggleText.setText(2131886576);
                  measureToggleIcon.setImageResource(2131231302);
               }
            });
         }
      });
   }

   /**
    * Restarts loader 0 rather than reusing it, so a fresh query runs. The isAdded check skips the
    * restart if the fragment is detached by the time the UI thread runs it.
    */
   private void startLoader() {
      runWhenActivityReady(new ActivityCallback() {
         @Override
         public void onActivityReady(FragmentActivity activity) {
            activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  if (isAdded()) {
                     getLoaderManager().restartLoader(0, null, RapidTestFragment.this);
                  }
               }
            });
         }
      });
   }

   /**
    * Takes SpO2 from the first part and pulse from the second; a shorter array leaves the missing
    * value unchanged. Example: ["97","72"] sets both fields, and setText then passes each value
    * through its VitalSignWatcher clamps.
    */
   private void restoreValues(String[] values) {
      if (values.length >= 1) {
         spo2Value = values[0];
      }
      if (values.length >= 2) {
         pulseValue = values[1];
      }

      runWhenActivityReady(new ActivityCallback() {
         @Override
         public void onActivityReady(FragmentActivity activity) {
            activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  spo2Input.setText(spo2Value);
                  pulseInput.setText(pulseValue);
               }
            });
         }
      });
   }

   /**
    * Opens a date picker bounded from three years ago up to now, whose DateSetCallback then opens
    * a time picker. minDate is built from year, month and day only, so it falls at midnight of the
    * same calendar day three years back. currentDate becomes the Calendar that TimeSetCallback
    * overwrites with the choice.
    */
   private void showDateTimePicker() {
      final Calendar currentDate = Calendar.getInstance();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
      int year = currentDate.get(Calendar.YEAR);
      int month = currentDate.get(Calendar.MONTH);
      int day = currentDate.get(Calendar.DAY_OF_MONTH);
      int hour = currentDate.get(Calendar.HOUR_OF_DAY);
      int minute = currentDate.get(Calendar.MINUTE);
      Calendar currentTime = Calendar.getInstance();
      Calendar minDate = new GregorianCalendar(currentTime.get(Calendar.YEAR) - 3, currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DATE));
      DatePickerDialog datePickerDialog = new DatePickerDialog(new ContextThemeWrapper(getActivity(), 2131951918),
            new DateSetCallback(this, currentDate, minDate, currentTime, sdf, hour, minute), year, month, day);
      datePickerDialog.setCanceledOnTouchOutside(false);

      datePickerDialog.getDatePicker().setMaxDate(currentTime.getTimeInMillis());
      datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
      datePickerDialog.show();
   }

   /**
    * Shown on submit when nothing is checked and no temperature is typed. The first button only
    * closes the dialog; the second closes it, uploads the record as it stands and leaves the
    * screen.
    */
   private void showFeverDialog() {
      runWhenActivityReady(new ActivityCallback() {
         @Override
         public void onActivityReady(FragmentActivity activity) {
            activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.TWO);
                  dialog.setTitle(getString(2131886494));
                  dialog.setMessage(getString(2131886493));
                  dialog.setLastTwoButtons(getString(2131886432), new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                        if (dialog != null) {
                           dialog.dismiss();
                           dialog = null;
                        }
                     }
                  }, getString(2131886434), new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                        if (dialog != null) {
                           dialog.dismiss();
                           dialog = null;
                        }
                        uploadRecord();
                        activity.getSupportFragmentManager().popBackStack();
                     }
                  });
                  // It is not cancelable, so only a button closes it, and the dismiss listener
                  // clears dialog however it closes.
                  dialog.setCancelable(false);
                  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface dialog) {
                        RapidTestFragment.this.dialog = null;
                     }
                  });
                  dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
               }
            });
         }
      });
   }

   /**
    * One dialog slot is shared by every show*Dialog method. Each show replaces the reference, the
    * dismiss listeners reset it to null, and onDestroy dismisses whatever is left.
    */
   PHRDialogFragment dialog;

   /**
    * Shown on submit when no type or no result has been chosen. Its only caller, onClick, already
    * runs it inside an ActivityCallback.
    */
   private void showSummaryDialog() {
      String part1String = BaseApplication.getAppContext().getString(2131886491);
      String part2String = BaseApplication.getAppContext().getString(2131886490);
      String part3String = BaseApplication.getAppContext().getString(2131886489);
      int color = Color.parseColor("#F06273");
      // The span covers the three characters " * " appended after part2. With part1 of length 5
      // and part2 of length 4, start is 5 + 1 + 4 = 10 and end is 13.
      int start = part1String.length() + 1 + part2String.length();
      int end = start + 3;
      SpannableStringBuilder sssb = new SpannableStringBuilder(part1String);
      sssb.append("\n").append(part2String).append(" * ").setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      sssb.append(part3String);

      final PHRDialogFragment summaryDialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
      dialog = summaryDialog;
      dialog.setTitle(getString(2131886492));
      dialog.setMessage(sssb);
      dialog.setFirstButton(getString(2131886488), new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            summaryDialog.dismiss();
         }
      });
      dialog.setCancelable(true);
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialog) {
            RapidTestFragment.this.dialog = null;
         }
      });
      dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
   }

   /**
    * Shown on submit when a temperature is typed but the type text is still the initial one from
    * initViews; in that case nothing is uploaded.
    */
   private void showInvalidDialog() {
      runWhenActivityReady(new ActivityCallback() {
         @Override
         public void onActivityReady(FragmentActivity activity) {
            activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
                  dialog.setTitle(getString(2131886587));
                  dialog.setMessage(getString(2131886586));
                  dialog.setFirstButton(getString(2131886488), new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                        if (dialog != null) {
                           dialog.dismiss();
                           dialog = null;
                        }
                     }
                  });
                  dialog.setCancelable(false);
                  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface dialog) {
                        RapidTestFragment.this.dialog = null;
                     }
                  });
                  dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
               }
            });
         }
      });
   }

   /**
    * Package-visible so TimeSetCallback can call it after clamping a chosen time that lies past
    * the picker's maximum.
    */
   final void showLimitDialog() {
      final PHRDialogFragment limitDialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
      dialog = limitDialog;
      dialog.setTitle(getString(2131886276));
      dialog.setMessage(getString(2131886272));
      dialog.setFirstButton(getString(2131886434), new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            limitDialog.dismiss();
         }
      });
      dialog.setCancelable(false);
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialog) {
            RapidTestFragment.this.dialog = null;
         }
      });
      dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
   }

   /**
    * Opened in onViewCreated while the label request runs; onQueueFinished closes it.
    */
   private void showProgress() {
      runWhenActivityReady(activity ->
            activity.runOnUiThread(() -> {
               progressDialog = new ProgressDialogFragment();
               Bundle bundle = new Bundle();
               bundle.putString("message", getString(2131887266));
               bundle.putInt("color", getResources().getColor(2131099721));
               progressDialog.setArguments(bundle);
               progressDialog.showWithDelay(getChildFragmentManager(), TAG56 + "processing", 25000);
            }));
   }

   /**
    * Runs for 60 s with 1 s ticks. Each tick adds one to countdownSeconds and refreshes the text,
    * and finishing resets the count and shows the end text.
    */
   private void startCountdown() {
      countdownSeconds = 0;
      countdownTimer = new CountDownTimer(60000, 1000) {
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
    * Does nothing until initViews has found loadingView; LoadingCallback carries the requested
    * state.
    */
   private void setLoading(boolean enabled) {
      if (loadingView != null) {
         runWhenActivityReady(new LoadingCallback(this, enabled));
      }
   }

   private void stopCountdown() {
      countdownSeconds = 0;
      if (countdownTimer != null) {
         countdownTimer.cancel();
         countdownTimer = null;
      }
   }

   /**
    * At 60 or more it shows the finished text; otherwise it formats the count as two digits inside
    * the resource text, so 7 becomes "07".
    */
   private void updateCountdownText() {
      runWhenActivityReady(new ActivityCallback() {
         @Override
         public void onActivityReady(FragmentActivity activity) {
            activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  String text = "";
                  if (countdownSeconds >= 60) {
                     text = BaseApplication.getAppContext().getString(2131886580);
                  } else {
                     text = BaseApplication.getAppContext().getString(2131886578, String.format(Locale.TAIWAN, "%02d", countdownSeconds));
                  }
                  countdownText.setText(text);
               }
            });
         }
      });
   }

   /**
    * Same limits as isFever: 耳溫 at 38 or more, otherwise 37.5 or more. An empty or unparsable
    * temperature leaves feverState unchanged, whether it came from the checkbox or is still the
    * "2" it starts as.
    */
   private void updateFeverState(String temperature, String type) {
      try {
         // 需要以體溫類別，來判斷發燒的溫度 (耳溫 >= 38, 額溫 >= 37.5)
         if (StringUtils.equals(type, "耳溫")) {
            if (StringUtils.isNotEmpty(temperature)) {
               if (Double.parseDouble(temperature) >= 38) {
                  feverState = "1";
               } else {
                  feverState = "2";
               }
            }

         } else if (StringUtils.isNotEmpty(temperature)) {
            if (Double.parseDouble(temperature) >= 37.5) {
               feverState = "1";
            } else {
               feverState = "2";
            }
         }
      } catch (Exception e) {
         Log.e(TAG56, "updateFeverState: ", e);
      }
   }

   /**
    * A selected positive button gives "1", a selected negative button "2", and neither gives "".
    * onClick selects one button and clears the other before calling this.
    */
   private void updateResultState() {
      if (positiveButton.isSelected()) {
         rapidTestResult = "1";
      } else if (negativeButton.isSelected()) {
         rapidTestResult = "2";
      } else {
         rapidTestResult = "";
      }
   }

   /**
    * Reads every value from the screen at call time, so it must run before the fragment pops
    * itself. deviceId comes from data3 of the "access_token" preference row, or stays empty.
    */
   private void uploadRecord() {
      String uid = PhrDataStore.getInstance().getApToken();
      String token = PhrDataStore.getInstance().getAccessToken();

      String deviceId = "";
      DataRow dr = PhrDataStore.getInstance().getPreference("access_token");
      if (dr != null && StringUtils.isNotEmpty(dr.data3)) {
         deviceId = dr.data3;
      }
      // A rapidTestResult of "1" or "2" selects one of two result labels; anything else, null
      // included, keeps 無. Only the 陽性 label marks the record 異常.
      String isPositive = "無";
      if (StringUtils.equals(rapidTestResult, "1")) {
         isPositive = "陰性";
      } else if (StringUtils.equals(rapidTestResult, "2")) {
         isPositive = "陽性";
      }

      String temperature = temperatureInput.getText().toString().trim();
      // This local shadows the temperatureType field, so the upload carries the type shown on
      // screen, reduced to 額溫 for any 額溫 label, not the value loaded from storage.
      String temperatureType = temperatureTypeText.getText().toString().trim();
      String spo2 = spo2Input.getText().toString().trim();
      String pulse = pulseInput.getText().toString().trim();
      String respiration = respirationInput.getText().toString().trim();

      if (StringUtils.contains(temperatureType, "額溫"))
         temperatureType = "額溫";

      if (temperature.endsWith(".")) {
         temperature = temperature.substring(0, temperature.length() - 1);
      } else if (temperature.startsWith(".")) {
         temperature = "0" + temperature;
      }
      // Runs on the cleaned temperature, so a typed value overrides the checkbox's state; for
      // example, 耳溫 37.2 turns the box's "0" into "2".
      updateFeverState(temperature, temperatureType);

      String formattedSymptom = StringUtils.removeEnd(symptomsBuffer.toString(), "、");
      String formattedFeverState = feverState;
      String formattedKitCode = currentTypeSelection;
      String formattedMeasureDate = AppUtils.formatTime(measureTime, "yyyyMMddHHmmss", Locale.TAIWAN);
      String formattedIsAbnormal = StringUtils.equals(isPositive, "陽性") ? "異常" : "正常";
      // Seventeen fields follow "Epidemic", each ended by ";", and position is the only thing that
      // identifies a field. Empty values still take their slot, so no SpO2 gives an empty field
      // between two semicolons. The sixth field combines the result label with its 正常 or 異常 flag.
      String uploadContent = String.format(Locale.TAIWAN,
            "Epidemic;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;",
            formattedSymptom, formattedFeverState, formattedKitCode, formattedMeasureDate, isPositive,
            String.format(Locale.TAIWAN, "CHT_居家快篩_%s_%s", isPositive, formattedIsAbnormal),
            "APP",
            longitude,
            latitude,
            locationTime,
            temperature,
            temperatureType,
            temperatureTime,
            pulse,
            spo2,
            spo2Time,
            respiration);
      new UploadTask().execute(
            uploadContent,
            "",
            "",
            "",
            deviceId,
            uid,
            token,
            "");
   }

   /**
    * Tears down everything that could outlive the view: open menus and the dialog, the countdown
    * timer, the text watchers and the static location listener's registration.
    */
   @Override
   public void onDestroy() {
      if (typeMenu != null) {
         typeMenu.dismiss();
      }
      if (symptomMenu != null) {
         symptomMenu.dismiss();
      }
      if (dialog != null) {
         dialog.dismiss();
         dialog = null;
      }
      stopCountdown();
      removeWatchers();
      if (locationManager != null) {
         locationManager.removeUpdates(locationListener);
         locationManager = null;
         Log.e(TAG56, "LocationManager removed.");
      }
      super.onDestroy();
   }

   /**
    * Walks every row of loader 0's cursor once. A SpO2 row restores SpO2 and pulse, and a
    * Temperature row restores the temperature, only when the row is dated today and the matching
    * fields are still empty. Because restoring fills those fields, the first qualifying row of
    * each kind wins.
    */
   @Override
   public void onLoadFinished(Loader loader, Cursor data) {
      "a||".split(Pattern.quote("|"));

      if (loader.getId() == 0) {
         if (data != null && data.getCount() > 0 && data.moveToFirst()) {
            do {
               if (data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("SpO2")) {
                  long dataDate = AppUtils.parseTime(data.getString(data.getColumnIndex("Date")), "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
                  // 當無血氧與心跳時，讀取近期的歷史資料
                  if (StringUtils.isEmpty(spo2Value) && StringUtils.isEmpty(pulseValue) && DateUtils.isSameDay(new Date(System.currentTimeMillis()), new Date(dataDate))) {
                     try {
                        // Keeping only digits and dots turns a yyyy/MM/dd HH:mm:ss date into the
                        // 14-digit yyyyMMddHHmmss shape used by the upload's other times.
                        spo2Time = data.getString(data.getColumnIndex("Date")).replaceAll("[^0-9.]", "");
                     } catch (Exception e) {
                        Log.e(TAG56, "onLoadFinished: exception", e);
                     }
                     // The stored value holds SpO2 and pulse separated by |, and Pattern.quote
                     // makes the | literal instead of regex alternation.
                     restoreValues(TextUtil.split(data.getString(data.getColumnIndex("Value")), Pattern.quote(
                           "|")));
                  }
               }
               // 体温
               else if (data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("Temperature")) {
                  long dataDate = AppUtils.parseTime(data.getString(data.getColumnIndex("Date")), "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
                  // 當無体温時，讀取近期的歷史資料
                  if (StringUtils.isEmpty(temperatureValue) && DateUtils.isSameDay(new Date(System.currentTimeMillis()), new Date(dataDate))) {
                     temperatureValue = data.getString(data.getColumnIndex("Value"));
                     temperatureType = data.getString(data.getColumnIndex("Type"));
                     try {
                        temperatureTime = data.getString(data.getColumnIndex("Date")).replaceAll("[^0-9.]", "");
                     } catch (Exception e) {
                        Log.e(TAG56, "onLoadFinished: exception", e);
                     }
                     runWhenActivityReady(new ActivityCallback() {
                        @Override
                        public void onActivityReady(FragmentActivity activity) {
                           activity.runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                 temperatureInput.setText(temperatureValue);
                                 // Maps the stored type to the menu label, showing 額溫 as 額溫、腋溫;
                                 // any other stored type leaves the label as it was.
                                 if (StringUtils.equals(temperatureType, "耳溫")) {
                                    temperatureTypeText.setText("耳溫");
                                 } else if (StringUtils.equals(temperatureType,
                                       "額溫")) {
                                    temperatureTypeText.setText("額溫、腋溫");
                                 }
                                 if (temperatureInput.getText().toString().trim().length() > 0) {
                                    if (!StringUtils.equals(temperatureTypeText.getText().toString(),
                                          getString(2131886588))) {
                                       if (isFever()) {
                                          feverCheckBox.setChecked(true);
                                          feverCheckBox.setAlpha(0.5f);
                                       } else {
                                          feverCheckBox.setChecked(false);
                                          feverCheckBox.setAlpha(1f);
                                       }
                                       feverCheckBox.setEnabled(false);
                                    }
                                 }
                                 // Rebuilds typeMenu because temperatureType may have changed, so
                                 // the preselected item matches it.
                                 showTemperatureMenu();
                              }
                           });
                        }
                     });
                  }
               }
            } while (data.moveToNext());
         }
      }
      // Runs even for a null or empty cursor, ending the loading state that loadLatestData set.
      setLoading(false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);


      initCheckListener();
      initViews();
      initLocation();
      showProgress();
      PhrRequestService.getInstance().epidemicTestLabels();

      loadLatestData();
      startLoader();
   }

   @Override
   public int getLayoutId() {
      return 2131493190;
   }

   @Override
   public void onClick(View view) {
      runWhenActivityReady(new ActivityCallback() {
         @Override
         public void onActivityReady(FragmentActivity activity) {
            int viewId = view.getId();

            if (viewId == 2131297121) {
               hideKeyboard();
               activity.getSupportFragmentManager().popBackStack();

            } else if (viewId == 2131296550) {
               // Selecting one result deselects the other, so exactly one is selected after any
               // press.
               positiveButton.setSelected(true);
               negativeButton.setSelected(false);
               updateResultState();
            } else if (viewId == 2131296553) {
               positiveButton.setSelected(false);
               negativeButton.setSelected(true);
               updateResultState();
            } else if (viewId == 2131296532) {
               Log.e("###", "currentTypeSelection: " + currentTypeSelection + "\ntime: " + measureTime + "\ntime(format): " + AppUtils.formatTime(measureTime, "yyyy/MM/dd HH:mm", Locale.TAIWAN) + "\nrapidTestResult: " + rapidTestResult + "\nfeverState: " + feverState + "\nsymptom:" + symptomsBuffer);
               hideKeyboard();

               String temperature = temperatureInput.getText().toString().trim();

               // Submit checks in this order. A type and a result are required. With no symptoms
               // and no temperature (empty or a lone ".") the fever dialog asks first. A
               // temperature with no type chosen is refused. Otherwise the record uploads and the
               // screen closes.
               if (StringUtils.isEmpty(currentTypeSelection) || StringUtils.isEmpty(rapidTestResult)) {
                  showSummaryDialog();

               } else if (symptomsBuffer.toString().length() == 0 && (temperature.length() == 0 || temperature.equalsIgnoreCase("."))) {
                  showFeverDialog();

               } else {
                  if (temperature.length() > 0) {
                     if (StringUtils.equals(temperatureTypeText.getText().toString(), getString(2131886588))) {
                        showInvalidDialog();
                        return;
                     }
                  }
                  uploadRecord();
                  activity.getSupportFragmentManager().popBackStack();
               }
            }
         }
      });
   }

   @Override
   public Loader onCreateLoader(int id, Bundle args) {
      // Only id 0 is known; any other id yields null.
      switch (id) {
         case 0:
            return CursorLoaderFactory.getInstance().createLatestPhrDataLoader();
         default:
            break;
      }
      return null;
   }

   @Override
   public void onLoaderReset(Loader loader) {

   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onQueueFinished(final QueueFinishedEvent event) {
      // The progress dialog is dismissed in finally. A null, wrong-type or empty response still
      // ends the wait. Runs on the main thread, where the kit menu must be built.
      if (event.queueType == QueueType.EPIDEMIC_TEST_LABELS) {
         try {
            Object obj = event.data;
            if (obj != null) {
               StringListResponse r = (StringListResponse) obj;
               if (r.getValues() != null) {
                  // Replaces the list instead of appending, so a repeated response does not
                  // duplicate options before symptomMenu is rebuilt.
                  symptomOptions.clear();
                  symptomOptions.addAll(r.getValues());
                  showSymptomMenu();
               }
            }
         } catch (Exception e) {
            Log.e(TAG56, "EPIDEMIC_TEST_LABELS: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
         } finally {
            dismissProgressDialog();
         }
      }
   }

   /**
    * One class serves both SpO2 and pulse, choosing the field by watchFor. Calling setText inside
    * onTextChanged re-enters this watcher with the corrected text, which then passes the checks.
    */
   public class VitalSignWatcher implements TextWatcher {
      private TEXT_WATCH_FOR watchFor;

      public VitalSignWatcher(TEXT_WATCH_FOR target) {
         watchFor = target;
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
         String inputString = s.toString();
         if (watchFor == TEXT_WATCH_FOR.SPO2) {
            // Clearing a lone 0 stops a typed value from starting with 0.
            if (inputString.equalsIgnoreCase("0")) {
               spo2Input.setText("");
               return;
            }
         } else {
            if (inputString.equalsIgnoreCase("0")) {
               pulseInput.setText("");
               return;
            }
         }
         int maxLength = watchFor == TEXT_WATCH_FOR.SPO2 ? 3 : 3;
         int defaultMax = 100;
         // Both fields keep at most three characters. SpO2 above 100 also drops its last digit, so
         // 105 becomes 10, while pulse has no bound beyond three digits.
         if (inputString.length() > maxLength) {
            inputString = inputString.substring(0, maxLength);
            if (watchFor == TEXT_WATCH_FOR.SPO2) {
               spo2Input.setText(inputString);
               spo2Input.setSelection(inputString.length());
            } else {
               pulseInput.setText(inputString);
               pulseInput.setSelection(inputString.length());
            }
         } else if (!inputString.equals("") && watchFor == TEXT_WATCH_FOR.SPO2 && Integer.parseInt(inputString) > defaultMax) {
            inputString = inputString.substring(0, 2);
            if (watchFor == TEXT_WATCH_FOR.SPO2) {
               spo2Input.setText(inputString);
               spo2Input.setSelection(inputString.length());
            } else {
               pulseInput.setText(inputString);
               pulseInput.setSelection(inputString.length());
            }
         }
      }

      @Override
      public void afterTextChanged(Editable s) {
         // The hint shows only while the field is empty.
         if (watchFor == TEXT_WATCH_FOR.SPO2) {
            spo2Hint.setVisibility(spo2Input.getText().length() > 0 ? View.GONE : View.VISIBLE);
         } else {
            pulseHint.setVisibility(pulseInput.getText().length() > 0 ? View.GONE : View.VISIBLE);
         }
      }
   }

   private enum TEXT_WATCH_FOR {SPO2, PULSE}

   /**
    * Applies the typing rules listed below on every change, then keeps the fever box in step with
    * the result.
    */
   public class TemperatureWatcher implements TextWatcher {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
         String inputString = s.toString().trim();      /*
           規則：
           1. 體溫最大範圍 50度
           2. 第一個數值不可為 0
           3. 小數點後僅能接一個數值
          */
         if (inputString.contains(".")) {
            if (inputString.endsWith(".")) {
               // do nothing.
            } else {
               if (inputString.length() - (inputString.indexOf(".") + 1) <= 1) { // 防呆，小數點後只能一位數
                  // do nothing.
               } else {
                  // Keeps one decimal digit, so "37.56" becomes "37.5".
                  String num = inputString.substring(0, inputString.indexOf(".") + 2);
                  temperatureInput.setText(num);
                  temperatureInput.setSelection(num.length());
                  return;
               }
            }
         } else {
            if (inputString.equalsIgnoreCase("0")) { // 防呆，體溫的第一個數值不可為 0
               temperatureInput.setText("");
               return;
            }

            // With no dot, a third digit is dropped, so "375" becomes "37"; a value like 37.5
            // needs the dot typed after two digits.
            if (inputString.length() > 2) { // 防呆，體溫數字大於兩位數，後面的數值不保留
               String num = inputString.substring(0, 2);
               temperatureInput.setText(num);
               temperatureInput.setSelection(num.length());
            } else if (!inputString.equals("") && Integer.parseInt(inputString) > 50) { // 防呆，體溫不可大於 50 度，後面的數值不保留
               String num = inputString.substring(0, 1);
               temperatureInput.setText(num);
               temperatureInput.setSelection(num.length());
            }
         }
      }

      @Override
      public void afterTextChanged(Editable s) {
         temperatureHint.setVisibility(temperatureInput.getText().length() > 0 ? View.GONE : View.VISIBLE);
         // Acts only once a type is chosen. A non-empty temperature sets the fever box from
         // isFever and locks it, and an empty one unlocks the box without changing its state.
         if (!StringUtils.equals(temperatureTypeText.getText().toString(), getString(2131886588))) {

            if (temperatureInput.getText().toString().trim().length() > 0) {
               if (isFever()) {
                  feverCheckBox.setChecked(true);
                  feverCheckBox.setAlpha(0.5f);
               } else {
                  feverCheckBox.setChecked(false);
                  feverCheckBox.setAlpha(1f);
               }
               feverCheckBox.setEnabled(false);
            } else {
               feverCheckBox.setEnabled(true);
            }
         }
      }
   }

   /**
    * Clears a lone 0 and keeps at most three characters, with no range check.
    */
   public class RespirationWatcher implements TextWatcher {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
         String inputString = s.toString();
         if (inputString.equalsIgnoreCase("0")) {
            respirationInput.setText("");
            return;
         }
         if (inputString.length() > 3) {
            inputString = inputString.substring(0, 3);
            respirationInput.setText(inputString);
            respirationInput.setSelection(inputString.length());
         }
      }

      @Override
      public void afterTextChanged(Editable s) {
         respirationHint.setVisibility(respirationInput.getText().length() > 0 ? View.GONE : View.VISIBLE);
      }
   }

}
