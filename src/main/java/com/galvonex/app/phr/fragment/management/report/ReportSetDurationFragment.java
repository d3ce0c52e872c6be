/*
 * Lets the user pick the start and end dates of the report query, opened from the report list's
 * filter button. onCreate copies the allowed outer bounds and the current range out of
 * HealthSettings; each date row then opens a DatePickerDialog whose limits come from those copies,
 * so the start can't pass the end and neither can leave the bounds. A pick rewrites the local
 * start as that day at 00:00:00 or the end at 23:59:59 and updates its label. OK writes both dates
 * back through updateReportDates and pops, while the back button pops without writing.
 */
package com.galvonex.app.phr.fragment.management.report;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

import app.session2.HealthSettings;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ReportSetDurationFragment extends PHRBaseFragment implements View.OnClickListener {
    /**
     * earliestDate and latestDate are the outer limits; startDate and endDate are the working
     * range. bindViews shows the first 10 characters of the working dates, so those strings need
     * at least 10 characters; the ones built here have the form yyyy/MM/dd HH:mm:ss.
     */
    private String earliestDate, latestDate, startDate, endDate;
    private TextView startDateView, endDateView;
    /**
     * Stay -1 without arguments; with arguments, a missing key reads as 0 through Bundle.getInt.
     */
    private int groupPosition = -1, childPosition = -1;

    /**
     * Logs the OK event for childPosition 0 to 6, mirroring the list screen's filter events; other
     * values log nothing.
     */
    private void trackChildFilterOkClick() {
        switch (childPosition) {
            case 0:
                HBApplication.getInstance().logEvent("hm_report_bp_filter_ok_btn");
                break;
            case 1:
                HBApplication.getInstance().logEvent("hm_report_bg_filter_ok_btn");
                break;
            case 2:
                HBApplication.getInstance().logEvent("hm_report_bo_filter_ok_btn");
                break;
            case 3:
                HBApplication.getInstance().logEvent("hm_report_weight_filter_ok_btn");
                break;
            case 4:
                HBApplication.getInstance().logEvent("hm_report_step_filter_ok_btn");
                break;
            case 5:
                HBApplication.getInstance().logEvent("hm_report_temperature_filter_ok_btn");
                break;
            case 6:
                HBApplication.getInstance().logEvent("hm_report_ethanol_filter_ok_btn");
                break;
        }
    }

    /**
     * Logs the OK event for groupPosition 1 to 13; other values, including 0 and -1, log nothing.
     */
    private void trackGroupFilterOkClick() {
        switch (groupPosition) {
            case 1:
                HBApplication.getInstance().logEvent("hm_report_health_filter_ok_btn");
                break;
            case 2:
                HBApplication.getInstance().logEvent("hm_report_blood_filter_ok_btn");
                break;
            case 3:
                HBApplication.getInstance().logEvent("hm_report_image_filter_ok_btn");
                break;
            case 4:
                HBApplication.getInstance().logEvent("hm_report_drug_history_filter_ok_btn");
                break;
            case 5:
                HBApplication.getInstance().logEvent("hm_report_health_bank_filter_ok_btn");
                break;
            case 6:
                HBApplication.getInstance().logEvent("hm_report_visit_note_filter_ok_btn");
                break;
            case 7:
                HBApplication.getInstance().logEvent("hm_report_discharged_filter_ok_btn");
                break;
            case 8:
                HBApplication.getInstance().logEvent("hm_report_medication_use_filter_ok_btn");
                break;
            case 9:
                HBApplication.getInstance().logEvent("hm_report_evaluation_note_filter_ok_btn");
                break;
            case 10:
                HBApplication.getInstance().logEvent("hm_report_transfer_filter_ok_btn");
                break;
            case 11:
                HBApplication.getInstance().logEvent("hm_report_transfer_of_care_filter_ok_btn");
                break;
            case 12:
                HBApplication.getInstance().logEvent("hm_report_assessment_filter_ok_btn");
                break;
            case 13:
                HBApplication.getInstance().logEvent("hm_report_health_service_filter_ok_btn");
                break;
        }
    }

    /**
     * One calendar serves three roles in turn: it truncates the max bound, then the min bound, to
     * midnight of their days, then seeds the dialog with dateToSet. An end bound at 23:59:59
     * therefore still allows its own day, because only the date reaches the picker.
     */
    private void showDatePicker(boolean isSetStartDate, long dateToSet, long minimumDate, long maximumDate) {
        // This pattern yields the 10-character date that the labels show through substring(0, 10).
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        final GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(maximumDate);
        Calendar maxDate = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        calendar.setTimeInMillis(minimumDate);
        Calendar minDate = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        calendar.setTimeInMillis(dateToSet);
        DatePickerDialog dialog = new DatePickerDialog(new ContextThemeWrapper(getActivity(), R.style.DatePickerDialogStyle), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date fields change here; the time of day left over from dateToSet is
                // dropped because the format prints only the date, and a fixed time is appended.
                calendar.set(year, month, dayOfMonth);
                // Start dates cover the whole day from midnight, end dates up to the last second
                if (isSetStartDate) {
                    startDate = dateFormat.format(calendar.getTime()) + " 00:00:00";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startDateView.setText(startDate.substring(0, 10));
                        }
                    });
                } else {
                    endDate = dateFormat.format(calendar.getTime()) + " 23:59:59";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            endDateView.setText(endDate.substring(0, 10));
                        }
                    });
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // Month values are zero-based both in Calendar and in DatePicker, so they pass through
        // unchanged.
        dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        dialog.show();
    }

    /**
     * Relies on onCreate having filled startDate and endDate, since the labels are cut from them
     * here.
     */
    private void bindViews() {
        // Consume touches so they don't reach the views underneath
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        ImageView backButton = rootView.findViewById(R.id.button_back);
        TextView titleView = rootView.findViewById(R.id.title);
        Button okButton = rootView.findViewById(R.id.button_ok);
        ConstraintLayout startDateLayout = rootView.findViewById(R.id.layout_date_start);
        ConstraintLayout endDateLayout = rootView.findViewById(R.id.layout_date_end);
        startDateView = rootView.findViewById(R.id.text_date_start);
        endDateView = rootView.findViewById(R.id.text_date_end);
        // The labels start from the range read in onCreate, before any pick is made.
        startDateView.setText(startDate.substring(0, 10));
        endDateView.setText(endDate.substring(0, 10));
        titleView.setText(getString(R.string.title_set_query_date));
        backButton.setOnClickListener(this);

        TextView durationLabel = rootView.findViewById(R.id.label_set_duration);
        int durationId = (HealthSettings.getInstance().isWeeklyMode()) ?
                R.string.set_duration_label_weekly : R.string.set_duration_label_daily;
        durationLabel.setText(durationId);

        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.layout_date_start:
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTimeInMillis(AppUtils.parseTime(startDate, "", null));
                showDatePicker(true, startCalendar.getTimeInMillis(), AppUtils.parseTime(earliestDate, "", null), AppUtils.parseTime(endDate, "", null));
                break;
            case R.id.layout_date_end:
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTimeInMillis(AppUtils.parseTime(endDate, "", null));
                showDatePicker(false, endCalendar.getTimeInMillis(), AppUtils.parseTime(startDate, "", null), AppUtils.parseTime(latestDate, "", null));
                break;
            case R.id.button_ok:
                trackGroupFilterOkClick();
                trackChildFilterOkClick();
                // Only OK commits the picks to HealthSettings. The back button pops without
                // writing, so any picks made are discarded.
                HealthSettings.getInstance().updateReportDates(startDate, endDate);
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupPosition = bundle.getInt("groupPosition");
            childPosition = bundle.getInt("childPosition");
        }
        // The limits and current range are read once, as the report list set them. Picker edits
        // change only these copies.
        earliestDate = HealthSettings.getInstance().getReportStartDate();
        latestDate = HealthSettings.getInstance().getReportEndDate();
        startDate = HealthSettings.getInstance().getFromDate();
        endDate = HealthSettings.getInstance().getToDate();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_report_set_duration;
    }
}
