/*
 * Shows an epidemic-service screen summarising the user's latest rapid-test, self-reported and
 * vaccine records, and lets the user scan a code whose contents are sent as an SMS. On view
 * creation it binds the views, starts location updates and asks PhrRequestService for a year of
 * type-22 records. When a QueueFinishedEvent arrives, QueueCallback and QueueUiTask restart loader
 * 0 on the UI thread; onLoadFinished then picks one record per card and refreshRecordUI draws
 * them. The last known location is held in static fields fed by a static listener, and
 * onActivityResult sends it to the server with the scanned serial. The fields userId, userName and
 * the others are filled by QueueUiTask from a user-query event and later passed on by the
 * authorize button.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import app.event.PhrRequestEvent;
import app.event.QueueFinishedEvent;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.health.DebouncedClickListener;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.galvonex.phr.manager.CursorLoaderFactory;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import org.apache.commons.lang3.time.DateUtils;

import org.greenrobot.eventbus.Subscribe;

public class EpidemicHealthFragment2 extends PHRBaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String LOG_TAG = EpidemicHealthFragment2.class.getSimpleName();

    private TextView authorizeButton;

    private ConstraintLayout backButton;
    private SwipeRefreshLayout refreshLayout;

    private TextView fastTestDate;
    private TextView fastTestSummary;
    private TextView fastTestResult;
    private TextView reportedDate;
    private TextView reportedLabel;
    private TextView reportedStatus;
    private TextView vaccineDate;
    private TextView vaccineStatus;

    private ConstraintLayout barcodeCard;
    private ConstraintLayout scanCard;
    private ConstraintLayout cardLayout;

    private TextView rapidTestCard;
    private TextView myRecordSelfCard;
    private TextView selfPerceivedCard;
    private TextView myRecordCard;
    private TextView vaccineRecordCard;

    TextView serviceTitle;
    TextView serviceStatus;

    String userId;
    String userUuid;
    String userName;
    String userBirthday;
    String userPhone;

    /**
     * Filled by onLoadFinished with one MyRecord per cursor row, in cursor order, and cleared at
     * the start of each load.
     */
    private ArrayList records = new ArrayList();

    /**
     * Each is null until onLoadFinished finds a matching row; refreshRecordUI shows an empty-state
     * text for any record that stays null.
     */
    private MyRecord fastTestRecord;
    private MyRecord reportedRecord;
    private MyRecord vaccineRecord;

    private ProgressDialogFragment progressDialog;

    /**
     * Static, so the last fix outlives this fragment instance and is shared by all instances; "0"
     * is what onActivityResult sends when no fix has arrived.
     */
    private static String latitude = "0";

    private static String longitude = "0";

    /**
     * Set only on a location change, in yyyyMMddHHmmss form; it keeps its last value when a
     * provider is enabled or disabled.
     */
    private static String locationTime = "";

    /**
     * Static, so the same listener object is registered in startLocationUpdates and removed in
     * onDestroy; each callback only rewrites the static fields above.
     */
    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
            locationTime = AppUtils.formatTime(location.getTime(), "yyyyMMddHHmmss", Locale.TAIWAN);
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            latitude = "0";
            longitude = "0";
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            latitude = "0";
            longitude = "0";
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };
    /**
     * Stays null when startLocationUpdates never ran its callback; onDestroy checks for that
     * before removing updates.
     */
    private LocationManager locationManager;

    /**
     * Splits into at most three parts, so the last keeps any further ':': "a:b:c:d" gives
     * ["a","b","c:d"]. onActivityResult needs at least three parts.
     */
    private String[] splitScanResult(String result) {
        // Splitting "x:y" gives two parts, so pair[2] in onActivityResult throws and the catch
        // there shows the scan error.
        return result.split(":", 3);
    }

    /**
     * Called from loader and queue callbacks, so the view change is posted to the UI thread; the
     * null check covers a call that comes before initViews.
     */
    final void stopRefreshing() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Calling this twice is harmless: the first run dismisses and clears the field, and the second
     * sees null and does nothing.
     */
    final void hideProgressDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // A pull-to-refresh sends a new server request rather than reloading the cursor; the
        // loader restarts only after the queue event reports that request finished.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryRecords();
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        // Returning true consumes every touch on the root, so taps on empty areas do not fall
        // through to views lying under this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView titleTextView = rootView.findViewById(R.id.title);
        titleTextView.setText("防疫安全網");
        backButton = rootView.findViewById(R.id.backButton);

        barcodeCard = rootView.findViewById(R.id.barcodeCard);
        scanCard = rootView.findViewById(R.id.scanCard);

        // The debounced listener handles the scan tap, so rapid repeat taps do not start several
        // scans; the result comes back through onActivityResult.
        scanCard.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                IntentIntegrator.forSupportFragment(EpidemicHealthFragment2.this).
                        setPrompt("").
                        setBeepEnabled(false).
                        setOrientationLocked(true).
                        setCaptureActivity(CaptureActivity.class).
                        initiateScan();
            }
        });

        cardLayout = rootView.findViewById(R.id.cardLayout);

        fastTestDate = rootView.findViewById(R.id.fastTestDate);
        fastTestSummary = rootView.findViewById(R.id.fastTestSummary);
        fastTestResult = rootView.findViewById(R.id.fastTestResult);
        rapidTestCard = rootView.findViewById(R.id.rapidTestCard);
        myRecordSelfCard = rootView.findViewById(R.id.myRecordSelfCard);

        reportedDate = rootView.findViewById(R.id.reportedDate);
        reportedLabel = rootView.findViewById(R.id.reportedLabel);
        reportedStatus = rootView.findViewById(R.id.reportedStatus);
        selfPerceivedCard = rootView.findViewById(R.id.selfPerceivedCard);
        myRecordCard = rootView.findViewById(R.id.myRecordCard);

        vaccineDate = rootView.findViewById(R.id.vaccineDate);
        vaccineStatus = rootView.findViewById(R.id.vaccineStatus);
        vaccineRecordCard = rootView.findViewById(R.id.vaccineRecordCard);
        serviceTitle = rootView.findViewById(R.id.serviceTitle);
        serviceStatus = rootView.findViewById(R.id.serviceStatus);

        authorizeButton = rootView.findViewById(R.id.authorizeButton);

        // The fragment is the one click handler for these eight views, and onClick tells them
        // apart by view id.
        backButton.setOnClickListener(this);
        barcodeCard.setOnClickListener(this);
        rapidTestCard.setOnClickListener(this);
        myRecordSelfCard.setOnClickListener(this);
        selfPerceivedCard.setOnClickListener(this);
        myRecordCard.setOnClickListener(this);
        vaccineRecordCard.setOnClickListener(this);
        authorizeButton.setOnClickListener(this);
    }

    private void startLocationUpdates() {
        // Both FINE and COARSE must be granted; with either missing no updates are requested and
        // latitude and longitude stay "0".
        runWhenActivityReady(activity -> {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // 請求位置更新
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                // GPS and network providers share one listener, so whichever reports last sets the
                // static coordinates; each asks for updates at most every 1000 ms with no minimum
                // distance.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
            }
        });
    }

    /**
     * Keeps the first three and the last character with six stars between, for inputs of ten or
     * more characters: "0912345678" becomes "091******8". A shorter input of three to nine
     * characters is returned as is, and anything under three characters, or null, throws inside
     * the try and returns the empty builder.
     */
    static String maskPhone(String phone) {
        StringBuilder builder = new StringBuilder();
        try {
            // The prefix is appended before the length check, but the early return gives back the
            // original string, so the prefix never leaks into that result.
            builder.append(phone.substring(0, 3));
            if (phone.length() < 10)
                return phone;

            for (int i = 1; i <= 6; i++){
                builder.append('*');
            }
            builder.append(phone.substring(phone.length() - 1));
        } catch (Exception e) {
            Log.e(LOG_TAG, "exception: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return builder.toString();
    }

    /**
     * Keeps the first and last characters and stars out the middle: "ABCD" gives "A**D", "AB"
     * gives "A*", and "A" is returned unchanged. An empty or null name throws at charAt and
     * returns an empty string.
     */
    static String maskName(String userName) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(userName.charAt(0));
            if (userName.length() > 2) {
                for (int i = 1; i <= userName.length() - 2; i++) {
                    builder.append('*');
                }
                builder.append(userName.substring(userName.length() - 1));
            } else if (userName.length() == 2) {
                builder.append('*');
            } else {
                return userName;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "exception: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return builder.toString();
    }

    /**
     * Redraws the three cards from fastTestRecord, reportedRecord and vaccineRecord on the UI
     * thread; a null record switches its card to the empty state.
     */
    private void refreshRecordUI() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One try covers all three sections, so a report time that fails to parse
                        // stops the cards after it from being redrawn on this pass.
                        try {
                            Date current = Calendar.getInstance().getTime();

                            // A record dated today shows the prefix literal and time, any other
                            // day shows yyyy/MM/dd; DateUtils.isSameDay compares year and day of
                            // year in the default time zone.
                            DateFormat todayFormat = new SimpleDateFormat("今天 HH:mm", Locale.TAIWAN);
                            DateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
                            if (fastTestRecord != null) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
                                // Report times come from the cursor's SortDate column and must
                                // match yyyy-MM-dd HH:mm:ss, the same pattern onLoadFinished used
                                // to filter them.
                                Date recordDate = dateFormat.parse(fastTestRecord.getReportTime());
                                if (recordDate != null) {
                                    if (DateUtils.isSameDay(recordDate, current))
                                        fastTestDate.setText(todayFormat.format(recordDate));
                                    else
                                        fastTestDate.setText(dayFormat.format(recordDate));
                                }

                                fastTestResult.setVisibility(View.VISIBLE);
                                fastTestResult.setText(fastTestRecord.getRapidTestResult());
                                // Only these two exact result strings get a colour; any other
                                // result keeps whatever colour the view already had.
                                if (StringUtils.equals(fastTestRecord.getRapidTestResult(), "陰性")) {
                                    fastTestResult.setTextColor(Color.parseColor("#4FA7F4"));
                                } else if (StringUtils.equals(fastTestRecord.getRapidTestResult(), "陽性")) {
                                    fastTestResult.setTextColor(Color.parseColor("#F17A91"));
                                }

                                // The record text is followed by " / " so that it reads as a
                                // prefix to the result shown in the next view.
                                fastTestSummary.setText(String.format(Locale.TAIWAN, "%s / ", fastTestRecord.getRecord()));
                                fastTestSummary.setTextColor(Color.parseColor("#666666"));

                            } else {
                                fastTestDate.setText(R.string.noNeedToAnswer);
                                fastTestSummary.setText("無快篩紀錄");
                                fastTestSummary.setTextColor(Color.parseColor("#999999"));
                                fastTestResult.setVisibility(View.GONE);
                            }

                            if (reportedRecord != null) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
                                Date recordDate = dateFormat.parse(reportedRecord.getReportTime());
                                if (recordDate != null) {
                                    if (DateUtils.isSameDay(recordDate, current))
                                        reportedDate.setText(todayFormat.format(recordDate));
                                    else
                                        reportedDate.setText(dayFormat.format(recordDate));
                                }

                                reportedStatus.setVisibility(View.VISIBLE);
                                reportedStatus.setText(reportedRecord.getRapidTestResult());
                                // Unlike the fast-test card, an unmatched status is reset to grey
                                // here.
                                if (StringUtils.equals(reportedRecord.getRapidTestResult(), "未發燒")) {
                                    reportedStatus.setTextColor(Color.parseColor("#4FA7F4"));
                                } else if (StringUtils.equals(reportedRecord.getRapidTestResult(), "發燒")) {
                                    reportedStatus.setTextColor(Color.parseColor("#F17A91"));
                                } else {
                                    reportedStatus.setTextColor(Color.parseColor("#666666"));
                                }
                                reportedLabel.setText("已回報 / ");
                                reportedLabel.setTextColor(Color.parseColor("#666666"));
                            } else {
                                reportedDate.setText(2131886476);
                                reportedLabel.setText("無回報紀錄");
                                reportedLabel.setTextColor(Color.parseColor("#999999"));
                                reportedStatus.setVisibility(View.GONE);
                            }

                            if (vaccineRecord != null) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
                                Date recordDate = dateFormat.parse(vaccineRecord.getReportTime());
                                if (recordDate != null) {
                                    if (DateUtils.isSameDay(recordDate, current))
                                        vaccineDate.setText(todayFormat.format(recordDate));
                                    else
                                        vaccineDate.setText(dayFormat.format(recordDate));
                                }
                                try {
                                    // Checks run in order and stop at the first match, so a result
                                    // containing both "1" and "2" shows the first-dose text; a
                                    // result with none of the listed characters is shown after the
                                    // fixed prefix.
                                    if (StringUtils.containsAny(vaccineRecord.getRapidTestResult(), "一", "1")) {
                                        vaccineStatus.setText("已接種第1劑");
                                    } else if (StringUtils.containsAny(vaccineRecord.getRapidTestResult(), "二", "2")) {
                                        vaccineStatus.setText("已接種第2劑");
                                    } else if (StringUtils.containsAny(vaccineRecord.getRapidTestResult(), "三", "3")) {
                                        vaccineStatus.setText("已接種第3劑");
                                    } else if (StringUtils.containsAny(vaccineRecord.getRapidTestResult(), "四", "4")) {
                                        vaccineStatus.setText("已接種第4劑");
                                    } else if (StringUtils.containsAny(vaccineRecord.getRapidTestResult(), "五", "5")) {
                                        vaccineStatus.setText("已接種第5劑");
                                    } else {
                                        vaccineStatus.setText(String.format(Locale.TAIWAN, "已接種%s", vaccineRecord.getRapidTestResult()));
                                    }
                                } catch (Exception e) {
                                    // Falls back to showing the raw result after the prefix, so
                                    // the card still has text if the checks above throw.
                                    Log.e(LOG_TAG, "onBindViewHolder exception: ", e);
                                    vaccineStatus.setText(String.format(Locale.TAIWAN, "已接種%s", vaccineRecord.getRapidTestResult()));
                                }
                                vaccineStatus.setTextColor(Color.parseColor("#4FA7F4"));
                            } else {
                                vaccineDate.setText(2131886477);
                                vaccineStatus.setText("無接種紀錄");
                                vaccineStatus.setTextColor(Color.parseColor("#999999"));
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "refreshRecordUI: exception", e);
                        }
                    }
                });
            }
        });
    }

    /**
     * restartLoader drops the old loader for id 0 and builds a new one through onCreateLoader, so
     * rows saved by the latest request are read again.
     */
    final void restartRecordLoader() {
        runWhenActivityReady(activity -> activity.runOnUiThread(() -> LoaderManager.getInstance(activity).restartLoader(0, null, EpidemicHealthFragment2.this)));
    }

    /**
     * Sends the request only; results reach the screen later, through a QueueFinishedEvent,
     * restartRecordLoader and onLoadFinished.
     */
    private void queryRecords() {
        // The dialog opened here is closed by hideProgressDialog, either from onLoadFinished or
        // from QueueUiTask when the request fails.
        showProgressDialog();
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        Calendar current = Calendar.getInstance();

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        // The window runs from midnight one year before today through the end of today, both in
        // yyyy/MM/dd HH:mm:ss form.
        String endDate = format.format(current.getTime()) + " 23:59:59";

        // Calendar.add moves the same object, so the end date has to be formatted before this
        // line.
        current.add(Calendar.YEAR, -1);
        String startDate = format.format(current.getTime()) + " 00:00:00";
        String requestParams = HealthSettings.getInstance().getDeviceName();

        ArrayList fields = new ArrayList();
        // Type 22 here matches the "22" that onCreateLoader passes to the cursor loader, so the
        // loader reads the same kind of data this call requests.
        PhrRequestService.getInstance().accessPhrDataQuantityByDate(apToken, accessToken, 22, startDate, endDate, fields, requestParams, false);
    }

    private void showProgressDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each call creates a new dialog and stores it in the field that
                        // hideProgressDialog later dismisses.
                        progressDialog = new ProgressDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("message", getString(R.string.processing));
                        args.putInt("color", getResources().getColor(R.color.mainThemeColor));

                        progressDialog.setArguments(args);
                        // The tag joins LOG_TAG with a fixed suffix and the dialog goes to the
                        // child fragment manager, so it belongs to this fragment.
                        progressDialog.showWithDelay(getChildFragmentManager(), LOG_TAG + "processing", 25000);
                    }
                });
            }
        });
    }

    /**
     * Used only when a scanned code cannot be parsed or acted on in onActivityResult.
     */
    private void showScanError() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getString(R.string.withoutValidVaccineRecords), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Only id 0 is known; any other id returns null.
     */
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        switch (id) {
            case 0:
                // The "22" matches the data type asked for in queryRecords.
                return CursorLoaderFactory.getInstance().createPhrDataQuantityLoader("22", "", "");
        }

        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Cursor data) {
        // Results of other loaders are ignored, and refresh and dialog state are left as they
        // were.
        if (loader.getId() != 0)
            return;

        // Refresh and dialog are cleared before the rows are read, so they end even when the
        // cursor is null or empty.
        stopRefreshing();
        hideProgressDialog();

        // Everything is reset first, so a record from a previous load cannot survive a load that
        // no longer contains it.
        records.clear();
        fastTestRecord = null;
        reportedRecord = null;
        vaccineRecord = null;

        if (data != null && data.getCount() > 0) {
            if (data.moveToFirst()) {
                Calendar current = Calendar.getInstance();
                // Fast-test and self-reported rows count only when dated after this cutoff, six
                // months before now; vaccine rows have no such limit.
                current.add(Calendar.MONTH, -6);
                Date date = new Date();
                date.setTime(current.getTimeInMillis());

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
                do {
                    String fileName = data.getString(data.getColumnIndex("FileName"));
                    String type = data.getString(data.getColumnIndex("Source"));
                    String sortDate = data.getString(data.getColumnIndex("SortDate"));

                    String phrType = "";
                    String phrSubType = "";
                    // The Source value is split on "_" and the second and third tokens give type
                    // and subtype: "A_B_C" gives type "B", subtype "C"; "A_B" gives type "B" and
                    // an empty subtype; a single token leaves both empty.
                    String[] tokens = StringUtils.split(type, "_");
                    if (tokens.length >= 3) {
                        phrType = tokens[1];
                        phrSubType = tokens[2];
                    } else if (tokens.length == 2) {
                        phrType = tokens[1];
                    }

                    try {
                        Date recordDate = dateFormat.parse(sortDate);
                        if (recordDate != null && recordDate.after(date)) {
                            // The first matching row in cursor order wins for each card, because
                            // each slot is filled only while it is still null.
                            if (fastTestRecord == null && StringUtils.contains(phrType, "快篩")) {
                                fastTestRecord = new MyRecord(phrType, sortDate, phrSubType, fileName);
                            } else if (reportedRecord == null && StringUtils.contains(phrType, "自覺")) {
                                reportedRecord = new MyRecord(phrType, sortDate, phrSubType, fileName);
                            }
                        }

                        // Kept outside the cutoff check, so a vaccine row of any age can fill the
                        // card, but only when its date parsed; a parse exception skips this check
                        // for that row.
                        if (vaccineRecord == null && StringUtils.contains(phrType, "疫苗")) {
                            vaccineRecord = new MyRecord(phrType, sortDate, phrSubType, fileName);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "dateRecord exception: ", e);
                    }

                    // Every row is added, whether or not it filled a card and even if its date
                    // failed to parse.
                    records.add(new MyRecord(phrType, sortDate, phrSubType, fileName));
                } while (data.moveToNext());
            }
        }

        // Runs for empty or null cursors too, so each card shows its empty state after a load with
        // no matches.
        refreshRecordUI();
    }

    /**
     * Handles the barcode result started from scanCard; results that IntentIntegrator does not
     * recognise, or scans with no contents, go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            String content = result.getContents();
            try {
                // The second part is used as the SMS recipient and the third part as the message
                // body.
                String[] pair = splitScanResult(content);

                // Keeps only digits and dots from the third part, so "ab12.3x" becomes "12.3", and
                // sends it as the serial.
                String serial = pair[2].replaceAll("[^0-9.]", "");

                // Uses whatever coordinates and time the static listener last stored, "0" if it
                // never reported.
                PhrRequestService.getInstance().epidemicLocation(PreferenceManager.getInstance().getEpidemicUuid(), serial, latitude, longitude, locationTime);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("address", pair[1]);
                intent.putExtra("sms_body", pair[2]); // 要發送的文字
                // The smsto: URI names the recipient; the address and sms_body extras give the
                // same recipient and the message text to the SMS app.
                intent.setData(Uri.parse("smsto:" + pair[1]));

                startActivity(intent);

                // Returns right after launching the SMS app, so the superclass never sees a result
                // that was handled.
                return;
            } catch (Exception e) {
                Log.e(LOG_TAG, "onActivityResult: exception", e);
                // Any failure in parsing, in the server call or in starting the activity ends here
                // and shows a toast.
                showScanError();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * All branches cast the activity to MainActivity and open the target screen with
     * addFullContentFragment.
     */
    @Override
    public void onClick(View view) {
        runWhenActivityReady(activity -> {
            int id = view.getId();
            if (id == R.id.backButton) {
                activity.getSupportFragmentManager().popBackStack();
            } else if (id == R.id.barcodeCard) {
                EpidemicBarcodeFragment epidemicBarcodeFragment = new EpidemicBarcodeFragment();
                ((MainActivity) activity).addFullContentFragment(epidemicBarcodeFragment);
            } else if (id == R.id.rapidTestCard) {
                RapidTestFragment rapidTestFragment = new RapidTestFragment();
                ((MainActivity) activity).addFullContentFragment(rapidTestFragment);
            } else if (id == R.id.selfPerceivedCard) {
                SelfPerceivedFragment selfPerceivedFragment = new SelfPerceivedFragment();
                ((MainActivity) activity).addFullContentFragment(selfPerceivedFragment);
            } else if (id == R.id.myRecordCard) {
                // The "type" argument selects the list MyRecordFragment shows: 0 for myRecordCard,
                // 1 for myRecordSelfCard and 2 for vaccineRecordCard.
                Fragment myRecordFragment = new MyRecordFragment();
                Bundle args = new Bundle();
                args.putInt("type", 0);
                myRecordFragment.setArguments(args);
                ((MainActivity) activity).addFullContentFragment(myRecordFragment);
            } else if (id == R.id.myRecordSelfCard) {
                Fragment myRecordFragment = new MyRecordFragment();
                Bundle args = new Bundle();
                args.putInt("type", 1);
                myRecordFragment.setArguments(args);
                ((MainActivity) activity).addFullContentFragment(myRecordFragment);
            } else if (id == R.id.vaccineRecordCard) {
                Fragment myRecordFragment = new MyRecordFragment();
                Bundle args = new Bundle();
                args.putInt("type", 2);
                myRecordFragment.setArguments(args);
                ((MainActivity) activity).addFullContentFragment(myRecordFragment);
            } else if (id == R.id.authorizeButton) {
                PreferenceManager preferenceManager = PreferenceManager.getInstance();
                // Counts as authorised only when both the stored uuid and the utoken are
                // non-empty; otherwise the login screen opens.
                boolean isAuth = StringUtils.isNoneEmpty(preferenceManager.getEpidemicUuid(), preferenceManager.getEpidemicUtoken());
                Fragment fragment = null;
                if (isAuth) {
                    fragment = new ServiceSettingFragment();

                    Bundle args = new Bundle();
                    // These values come from the last successful user-query event, so they are
                    // null if none has arrived yet.
                    args.putString("userId", userId);
                    args.putString("userUuid", userUuid);
                    args.putString("userName", userName);
                    args.putString("userBirthday", userBirthday);
                    args.putString("userPhone", userPhone);

                    fragment.setArguments(args);
                } else {
                    fragment = new EpidemicLoginFragment();
                }
                ((MainActivity) activity).addFullContentFragment(fragment);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes the static listener from both providers; without this it would keep receiving
        // updates after the fragment is gone.
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }

    /**
     * Hands the event to QueueCallback, which waits for an activity and then runs QueueUiTask on
     * the UI thread.
     */
    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        runWhenActivityReady(new QueueCallback(this, event));
    }

    /**
     * Any PhrRequestEvent starts a new server query, with the same dialog and reload path as a
     * pull-to-refresh.
     */
    @Subscribe
    public void onRequestPHRDataForEpidemicEvent(PhrRequestEvent event) {
        queryRecords();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        // Runs before queryRecords, so a fix may already be stored by the time a scan needs it.
        startLocationUpdates();

        Bundle args = getArguments();
        if (args != null) {
            // Missing hideItem counts as true, so the cards are hidden and the service is shown as
            // not yet opened unless the caller passes false.
            boolean hideItem = args.getBoolean("hideItem", true);
            if (hideItem) {
                barcodeCard.setVisibility(View.GONE);
                scanCard.setVisibility(View.GONE);
                cardLayout.setVisibility(View.GONE);
                serviceTitle.setText("防疫安全網服務");
                serviceStatus.setText("尚未開通");
                authorizeButton.setText("服務授權開通");
            } else {
                // Runs only when hideItem is false; the reply fills the user fields through
                // QueueUiTask and sets the masked name and id.
                PhrRequestService.getInstance().epidemicUserQuery(PreferenceManager.getInstance().getEpidemicUuid());
            }
        }

        // Records are always queried, whatever the arguments say.
        queryRecords();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_epidemic_health2;
    }
}
