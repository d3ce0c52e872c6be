/*
 * Shows one day's step breakdown from the arguments set by RecordDataAdapter: the date as a long
 * form with the weekday, the total, the device steps and the manual steps. The delete button posts
 * the day's date as a TextHolder on EventBus and closes the screen, and
 * MeasurementRecordDataFragment's TextHolder subscriber then starts a re-sync for that day.
 */
package com.galvonex.app.phr.fragment.management.record2;

import app.event.TextHolder;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.health.DebouncedClickListener;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class RecordDataDetailFragment extends PHRBaseFragment {
    private TextView headerText;
    private TextView dateText;
    private TextView totalStepsText;
    private TextView deviceStepsText;
    private TextView inputStepsText;
    private ConstraintLayout deleteButton;
    private ImageView backButton;

    /**
     * Raw argument strings; recordDate is in yyyy/MM/dd form, and all four stay null when no
     * arguments were given.
     */
    private String recordDate;
    private String totalSteps;
    private String deviceSteps;
    private String inputSteps;

    @Override
    public int getLayoutId() {
        return 2131493219;
    }

    private void initViews() {
        View rootView = this.rootView;

        backButton = (ImageView) rootView.findViewById(2131296531);
        dateText = (TextView) rootView.findViewById(2131297514);
        headerText = (TextView) rootView.findViewById(2131297515);
        totalStepsText = (TextView) rootView.findViewById(2131298405);
        deviceStepsText = (TextView) rootView.findViewById(2131298286);
        inputStepsText = (TextView) rootView.findViewById(2131298416);

        deleteButton = (ConstraintLayout) rootView.findViewById(2131296733);

        deleteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Posts the date before leaving, so the list fragment's subscriber starts the
                // re-sync for this day.
                EventBus.getDefault().post(new TextHolder(recordDate));
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Parses yyyy/MM/dd and shows it again with year, month and day characters and the weekday
        // name in Locale.TAIWAN. A parse failure is printed and leaves the date text unset.
        if (StringUtils.isNotEmpty(recordDate)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
                Date date = sdf.parse(recordDate);
                sdf = new SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.TAIWAN);
                String displayDate = sdf.format(date);
                dateText.setText(displayDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        headerText.setText(2131887267);

        totalStepsText.setText(buildHighlightedText(totalSteps));
        deviceStepsText.setText(buildHighlightedText(deviceSteps));
        inputStepsText.setText(buildHighlightedText(inputSteps));
    }

    private SpannableStringBuilder buildHighlightedText(String value) {
        // The value is placed into the resource format string, and then the first value.length()
        // characters are set to 16dp and bold. That styles the number only when the format puts it
        // first; for "170" it covers characters 0 to 3.
        String formatted = String.format(BaseApplication.getAppContext().getString(2131887283), value);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(formatted);
        // 對數字部分套用大字級和粗體（從 0 到 value.length()）
        spannableStringBuilder.setSpan(
                new AbsoluteSizeSpan(16, true),
                0, value.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(
                new StyleSpan(Typeface.BOLD),
                0, value.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Arguments are read before initViews, which fills the texts and the delete listener from
        // these fields.
        Bundle args = getArguments();
        if (args != null) {
            recordDate = args.getString("recordDate");
            totalSteps = args.getString("totalSteps");
            deviceSteps = args.getString("deviceSteps");
            inputSteps = args.getString("inputSteps");
        }
        initViews();
    }
}
