/*
 * Date-range filter panel for report queries. onCreate loads the allowed range (minDate, maxDate)
 * and the current picks (startDate, endDate) from HealthSettings. initViews then shows the first
 * ten characters of each pick. Tapping a date row opens a bounded DatePickerDialog whose result is
 * written back as a start-of-day or end-of-day string. The confirm button hands both picks to
 * HealthSettings.updateReportDates and asks MainActivity to hide the filter.
 */
package com.galvonex.app.phr.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.management.report.ReportSetDurationFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.session2.HealthSettings;
import app.util.AppUtils;

public class HeaderFilterFragment extends PHRBaseFragment implements View.OnClickListener {
    private static final String TAG3 = ReportSetDurationFragment.class.getSimpleName();

    private String minDate;
    private String maxDate;
    private String startDate;
    private String endDate;

    private TextView startDateText;
    private TextView endDateText;

    /**
     * The min and max are rebuilt from year, month and day only, so each limit falls at midnight
     * of its day. A maxTime of 15:30 becomes 00:00 that day, and that day stays selectable.
     */
    private void showDatePicker(boolean isStart, long minTime, long maxTime, long currentTime) {
        // The "yyyy/MM/dd" pattern produces exactly ten characters, which is why the labels use
        // substring(0, 10).
        final SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        final GregorianCalendar tempCalendar = new GregorianCalendar();

        tempCalendar.setTimeInMillis(minTime);
        Calendar start = new GregorianCalendar(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DATE));;

        tempCalendar.setTimeInMillis(maxTime);
        Calendar end = new GregorianCalendar(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DATE));;

        tempCalendar.setTimeInMillis(currentTime);

        int year = tempCalendar.get(Calendar.YEAR);
        int month = tempCalendar.get(Calendar.MONTH);
        int day = tempCalendar.get(Calendar.DATE);

        DatePickerDialog dlg = new DatePickerDialog(new ContextThemeWrapper(getActivity(), R.style.TimePickerTheme), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int updateYear, int updateMonth, int updateDay) {
                // This calendar also seeded the picker. Only the date fields change here, and the
                // formatter drops the time, so the leftover time of day has no effect.
                tempCalendar.set(updateYear, updateMonth, updateDay);
                if (isStart) {
                    // The start gets 00:00:00 and the end gets 23:59:59, so both chosen days are
                    // covered whole. Picking the same day twice spans that entire day.
                    startDate = mFormatter.format(tempCalendar.getTime()) + " 00:00:00";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startDateText.setText(startDate.substring(0, 10));
                        }
                    });
                } else {
                    endDate = mFormatter.format(tempCalendar.getTime()) + " 23:59:59";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            endDateText.setText(endDate.substring(0, 10));
                        }
                    });
                }
            }
        }, year, month, day);
        dlg.getDatePicker().setMaxDate(end.getTimeInMillis());
        dlg.getDatePicker().setMinDate(start.getTimeInMillis());
        dlg.show();
    }

    private void initViews() {
        Button report_search = (Button) rootView.findViewById(R.id.confirm_btn);
        RelativeLayout start_date_layout = (RelativeLayout) rootView.findViewById(R.id.start_date_layout);
        RelativeLayout end_date_layout = (RelativeLayout) rootView.findViewById(R.id.end_date_layout);


        startDateText = (TextView) rootView.findViewById(R.id.start_date_text);
        endDateText = (TextView) rootView.findViewById(R.id.end_date_text);

        // A value shorter than ten characters, such as an empty string, shows a blank label
        // instead of throwing on substring.
        startDateText.setText(startDate.length() >= 10 ? startDate.substring(0, 10) : "");
        endDateText.setText(endDate.length() >= 10 ? endDate.substring(0, 10) : "");

        start_date_layout.setOnClickListener(this);
        end_date_layout.setOnClickListener(this);
        report_search.setOnClickListener(this);
    }

    /**
     * Unlike onCreate, this also writes the labels, so it can only run after initViews has bound
     * startDateText and endDateText.
     */
    public void loadDates() {
        HealthSettings.getInstance().initReportQueryDates();
        minDate = HealthSettings.getInstance().getReportStartDate();
        maxDate = HealthSettings.getInstance().getReportEndDate();
        startDate = HealthSettings.getInstance().getFromDate();
        endDate = HealthSettings.getInstance().getToDate();

        startDateText.setText(startDate.length() >= 10 ? startDate.substring(0, 10) : "");
        endDateText.setText(endDate.length() >= 10 ? endDate.substring(0, 10) : "");
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        Calendar cal = Calendar.getInstance();

        if (viewId == R.id.start_date_layout) {
            // The start picker is bounded by minDate and the current endDate, and the end picker
            // by the current startDate and maxDate. This keeps start no later than end. The
            // field's own parsed value preselects the day, and cal passes it through unchanged.
            long current = AppUtils.parseTime(startDate, "", null);
            cal.setTimeInMillis(current);
            showDatePicker(true, AppUtils.parseTime(minDate, "", null), AppUtils.parseTime(endDate, "", null), cal.getTimeInMillis());
        } else if (viewId == R.id.end_date_layout) {
            long current = AppUtils.parseTime(endDate, "", null);
            cal.setTimeInMillis(current);
            showDatePicker(false, AppUtils.parseTime(startDate, "", null), AppUtils.parseTime(maxDate, "", null), cal.getTimeInMillis());
        } else if (viewId == R.id.confirm_btn) {
            // Picks are saved only here. Until confirm, HealthSettings keeps its old range, while
            // the fields hold the unsaved picks until the next onCreate or loadDates.
            HealthSettings.getInstance().updateReportDates(startDate, endDate);
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.hideHeaderFilter();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        // This runs before onViewCreated, so the four fields are filled when initViews reads
        // startDate and endDate.
        HealthSettings.getInstance().initReportQueryDates();
        minDate = HealthSettings.getInstance().getReportStartDate();
        maxDate = HealthSettings.getInstance().getReportEndDate();
        startDate = HealthSettings.getInstance().getFromDate();
        endDate = HealthSettings.getInstance().getToDate();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_period;
    }
}
