/*
 * Shows a health-report menu whose header says how long ago the stored last-update time was, and
 * whose three tappable areas each open a full-content screen through MainActivity. onViewCreated
 * binds the views and fills the header once, and onResume fills it again so the text stays current
 * when the user comes back. The relative time comes from the last-update string kept in
 * PreferenceManager: it is split into calendar fields, and only its largest nonzero unit is shown.
 * Clicks are handled by view id inside runWhenActivityReady, and navigation uses the activity that
 * call supplies.
 */
package com.galvonex.app.phr.fragment.management.health_report;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.health.DebouncedClickListener;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.about.healthAnalysis.HealthAnalysisFragment;
import com.galvonex.app.phr.fragment.about.healthTimeline.HealthTimelineFragment;
import com.galvonex.app.phr.fragment.management.report.ReportFragment;
import com.galvonex.app.phr.fragment.management.report.ReportTabletFragment;
import com.galvonex.phr.manager.PreferenceManager;

import org.jetbrains.annotations.NotNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import app.util.AppUtils;

public class HealthReportFragment extends PHRBaseFragment implements View.OnClickListener {


    /**
     * Log tag, the class's simple name, used by the difference log and the parse-failure log.
     */
    private static final String TAG32 = HealthReportFragment.class.getSimpleName();
    private TextView dataBankView;
    private TextView detailView;
    private ConstraintLayout timelineLayout;
    private ConstraintLayout analysisLayout;
    private ConstraintLayout reportLayout;
    private TextView lastUpdateText;

    @Override
    public int getLayoutId() {
        if (AppUtils.isTablet()) {
            return 2131493132;
        } else {
            return 2131493131;
        }
    }

    /**
     * Called from onViewCreated. It binds the header and the entry areas and fills the update text
     * at once, so the text does not wait for onResume.
     */
    private void initViews() {
        dataBankView = rootView.findViewById(R.id.dataBankView);
        detailView = rootView.findViewById(R.id.detailView);
        timelineLayout = rootView.findViewById(R.id.timelineLayout);
        analysisLayout = rootView.findViewById(R.id.analysisLayout);
        reportLayout = rootView.findViewById(R.id.reportLayout);
        lastUpdateText = rootView.findViewById(R.id.lastUpdateText);
        updateLastUpdateStatus();
        dataBankView.setOnClickListener(new DebouncedClickListener(5000) {
            @Override
            public void onThrottledClick(View v) {
            }
        });
        // The fragment handles these clicks itself, and onClick chooses the action by view id.
        detailView.setOnClickListener(this);
        timelineLayout.setOnClickListener(this);
        analysisLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
    }

    /**
     * Factory that attaches an empty argument Bundle; the debug log records the creation time in
     * milliseconds.
     */
    public static HealthReportFragment newInstance() {
        Log.d("###", "HealthReportFragment newInstance:" + System.currentTimeMillis());
        Bundle bundle = new Bundle();
        HealthReportFragment fragment = new HealthReportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the stored update time, which has the form "yyyy-MM-dd HH:mm:ss". An empty value or a
     * parse failure leaves the text blank. Calendar fields are compared one by one, and a negative
     * field borrows from the next larger unit. For example, 09:30 and 11:10 on the same day give
     * diffHour 1 and diffMin 40, shown as "1 小時前更新".
     */
    private void updateLastUpdateStatus() {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        try {
            // The preference is read twice, once for the emptiness check and once for parsing. A
            // value that does not match the pattern throws ParseException and ends in the catch
            // below.
            if (StringUtils.isNotEmpty(PreferenceManager.getInstance().getLastUpdateHealthBankDate())) {
                Date lastDate = sdf.parse(PreferenceManager.getInstance().getLastUpdateHealthBankDate());
                Date currentDate = new Date();

                if (lastDate != null) {
                    // Both instants go into calendars in the device's default time zone, the same
                    // zone the parser used, so their fields can be compared directly.
                    Calendar cl = new GregorianCalendar();
                    cl.setTime(lastDate);

                    Calendar cl2 = new GregorianCalendar();
                    cl2.setTime(currentDate);


                    int diffYear = cl2.get(Calendar.YEAR) - cl.get(Calendar.YEAR);
                    int diffMonth = cl2.get(Calendar.MONTH) - cl.get(Calendar.MONTH);
                    int diffDay = cl2.get(Calendar.DAY_OF_MONTH) - cl.get(Calendar.DAY_OF_MONTH);
                    int diffHour = cl2.get(Calendar.HOUR_OF_DAY) - cl.get(Calendar.HOUR_OF_DAY);
                    int diffMin = cl2.get(Calendar.MINUTE) - cl.get(Calendar.MINUTE);
                    // Seconds only go to the log and never change the displayed text.
                    int diffSec = Math.abs(cl2.get(Calendar.SECOND) - cl.get(Calendar.SECOND));
                    // Borrowing runs from minutes upward, because each step can make the next
                    // larger field negative. For example, 23:50 to 00:10 on the next day gives
                    // diffMin -40, which becomes 20, and diffHour -23, which becomes -24 and then
                    // 0 as diffDay drops from 1 to 0. The text is "20 分鐘前更新".
                    if (diffMin < 0) { diffMin += 60; diffHour--; }
                    if (diffHour < 0) { diffHour += 24; diffDay--; }
                    // A day borrow adds the length of the stored date's month. For example, day 28
                    // of a 31-day month to day 2 of the next month at the same time gives -26 + 31
                    // = 5 days and diffMonth 0, shown as "最近5天前更新".
                    if (diffDay < 0) { diffDay += cl.getActualMaximum(Calendar.DAY_OF_MONTH); diffMonth--; }
                    if (diffMonth < 0) { diffMonth += 12; diffYear--; }

                    Log.e(TAG32, "diffYear: " + diffYear + "\ndiffMonth: " + diffMonth + "\ndiffDay: " + diffDay + "\ndiffHour: " + diffHour + "\ndiffMin: " + diffMin + "\ndiffSec: " + diffSec);

                    // The largest positive unit decides the text, so 1 month and 20 days shows
                    // only "1 個月前更新".
                    if (diffYear > 0) {
                        lastUpdateText.setText(diffYear + " 年前更新");
                        return;
                    } else if (diffMonth > 0) {
                        lastUpdateText.setText(diffMonth + " 個月前更新");
                        return;
                    } else if (diffDay > 0) {
                        lastUpdateText.setText("最近" + diffDay + "天前更新");
                        return;
                    } else if (diffHour > 0) {
                        lastUpdateText.setText(diffHour + " 小時前更新");
                        return;
                    } else if (diffMin > 0) {
                        lastUpdateText.setText(diffMin + " 分鐘前更新");
                        return;
                    } else {
                        // Reached when every unit is zero, that is, the update is less than a
                        // minute old.
                        lastUpdateText.setText("0 分鐘前更新");
                        return;
                    }
                }
            } else {
                lastUpdateText.setText("");
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG32, "setLastHealthBankUpdateStatus: ", e);
            lastUpdateText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Each case creates a new fragment and hands it to MainActivity.addFullContentFragment, so
        // the activity the callback supplies must be a MainActivity.
        runWhenActivityReady(activity -> {
            switch (v.getId()) {
                case R.id.timelineLayout:
                    HealthTimelineFragment fragment1 = new HealthTimelineFragment();
                    ((MainActivity) activity).addFullContentFragment(fragment1);
                    break;
                case R.id.analysisLayout:
                    HealthAnalysisFragment fragment2 = new HealthAnalysisFragment();
                    ((MainActivity) activity).addFullContentFragment(fragment2);
                    break;
                case R.id.reportLayout:
                    // Tablets get the menu and the list side by side.
                    Fragment fragment3 = AppUtils.isTablet() ? new ReportTabletFragment() : new ReportFragment();
                    ((MainActivity) activity).addFullContentFragment(fragment3);
                    break;
            }
        });
    }

    @Override
    public void onResume() {
        // Recomputes the relative time whenever the fragment resumes, since the clock or the
        // stored time may have moved while it was hidden. lastUpdateText is already bound because
        // onViewCreated runs before onResume.
        super.onResume();
        updateLastUpdateStatus();
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
}
