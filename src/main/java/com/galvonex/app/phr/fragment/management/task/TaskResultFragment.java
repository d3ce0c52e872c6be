/*
 * Shows a seven-slot weekly result for one task, using a name, a bit-field progress value and
 * seven day labels passed in the fragment arguments. onViewCreated runs readArguments before
 * findViews, because findViews and the two binders it calls read the fields that readArguments
 * fills. bindProgressIcons fills slots up to today's weekday with a checked or unchecked icon.
 * bindDateLabels writes the labels and dims every slot after the one marked as today. The back row
 * and the back button both pop the activity's fragment back stack.
 */
package com.galvonex.app.phr.fragment.management.task;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import org.apache.commons.lang3.StringUtils;
import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TaskResultFragment extends PHRBaseFragment implements View.OnClickListener {
    private static final String TAG = TaskResultFragment.class.getSimpleName();

    private String taskName = "";
    /**
     * Bit field that bindProgressIcons tests once per slot index through
     * AppUtils.isBitSet(weeklyProgress, 6, i); it stays 0 when no argument is given.
     */
    private int weeklyProgress = 0;
    /**
     * Raw list whose elements are cast to String when read. readArguments replaces it with the
     * argument list, which is null when that key is missing, so bindDateLabels checks for null
     * first.
     */
    private List dateList = new ArrayList<>();

    private ConstraintLayout backLayout;
    private Button backButton;

    private TextView dayTextView1;
    private TextView dayTextView2;
    private TextView dayTextView3;
    private TextView dayTextView4;
    private TextView dayTextView5;
    private TextView dayTextView6;
    private TextView dayTextView7;

    private ConstraintLayout dayLayout1;
    private ConstraintLayout dayLayout2;
    private ConstraintLayout dayLayout3;
    private ConstraintLayout dayLayout4;
    private ConstraintLayout dayLayout5;
    private ConstraintLayout dayLayout6;
    private ConstraintLayout dayLayout7;

    private ImageView dayIcon1;
    private ImageView dayIcon2;
    private ImageView dayIcon3;
    private ImageView dayIcon4;
    private ImageView dayIcon5;
    private ImageView dayIcon6;
    private ImageView dayIcon7;

    private TextView taskNameTextView;

    /**
     * Must run after readArguments, since it reads taskName and the binders read weeklyProgress
     * and dateList. It also registers this fragment as click listener on the back row and the back
     * button.
     */
    private void findViews() {

        backLayout = rootView.findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);

        dayTextView1 = rootView.findViewById(R.id.dayTextView1);
        dayTextView2 = rootView.findViewById(R.id.dayTextView2);
        dayTextView3 = rootView.findViewById(R.id.dayTextView3);
        dayTextView4 = rootView.findViewById(R.id.dayTextView4);
        dayTextView5 = rootView.findViewById(R.id.dayTextView5);
        dayTextView6 = rootView.findViewById(R.id.dayTextView6);
        dayTextView7 = rootView.findViewById(R.id.dayTextView7);

        dayLayout1 = rootView.findViewById(R.id.dayLayout1);
        dayLayout2 = rootView.findViewById(R.id.dayLayout2);
        dayLayout3 = rootView.findViewById(R.id.dayLayout3);
        dayLayout4 = rootView.findViewById(R.id.dayLayout4);
        dayLayout5 = rootView.findViewById(R.id.dayLayout5);
        dayLayout6 = rootView.findViewById(R.id.dayLayout6);
        dayLayout7 = rootView.findViewById(R.id.dayLayout7);

        dayIcon1 = rootView.findViewById(R.id.dayIcon1);
        dayIcon2 = rootView.findViewById(R.id.dayIcon2);
        dayIcon3 = rootView.findViewById(R.id.dayIcon3);
        dayIcon4 = rootView.findViewById(R.id.dayIcon4);
        dayIcon5 = rootView.findViewById(R.id.dayIcon5);
        dayIcon6 = rootView.findViewById(R.id.dayIcon6);
        dayIcon7 = rootView.findViewById(R.id.dayIcon7);

        taskNameTextView = rootView.findViewById(R.id.taskNameTextView);
        // With an empty name the text view keeps whatever text the layout gives it.
        if (StringUtils.isNotEmpty(taskName)) {
            taskNameTextView.setText(taskName);
        }

        backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        // Both binders share one try, so an exception in bindProgressIcons also skips
        // bindDateLabels. A failure is logged and does not stop view creation.
        try {

            bindProgressIcons();
            bindDateLabels();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "findView: exception", e);
        }
    }

    /**
     * A missing name key gives "" and a missing progress key gives 0. A missing date list key
     * gives null. With no arguments bundle at all, every field keeps its initial value.
     */
    private void readArguments() {

        Bundle arguments = getArguments();
        if (arguments != null) {

            taskName = arguments.getString("BUNDLE_KEY_TASK_NAME", "");
            weeklyProgress = arguments.getInt("BUNDLE_KEY_TASK_WEEKLY_PROGRESS", 0);
            dateList = arguments.getStringArrayList("BUNDLE_KEY_TASK_DATE_LIST");
        }
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY); bindProgressIcons uses it as the
     * number of slots to fill.
     */
    private int getTodayWeekday() {

        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        int todayWeekday = calendar.get(Calendar.DAY_OF_WEEK);
        return todayWeekday;
    }

    /**
     * Does nothing unless there are exactly seven labels. Slot 0 is never dimmed. A slot is dimmed
     * to 0.3 alpha only if a label before it matched the today marker. Example: marker at index 4
     * leaves slots 0–4 at 1.0 and dims slots 5 and 6.
     */
    private void bindDateLabels() {

        if (dateList == null || dateList.size() != 7) return;

        // Days after the "today" entry are dimmed
        boolean todayCheckpoint = false;
        for (int i = 0; i < dateList.size(); i++) {

            switch (i) {
                case 0:
                    dayTextView1.setText((String) dateList.get(i));
                    break;

                case 1:
                    dayTextView2.setText((String) dateList.get(i));
                    dayLayout2.setAlpha(todayCheckpoint ? 0.3f : 1.0f);
                    break;

                case 2:
                    dayTextView3.setText((String) dateList.get(i));
                    dayLayout3.setAlpha(todayCheckpoint ? 0.3f : 1.0f);
                    break;

                case 3:
                    dayTextView4.setText((String) dateList.get(i));
                    dayLayout4.setAlpha(todayCheckpoint ? 0.3f : 1.0f);
                    break;

                case 4:
                    dayTextView5.setText((String) dateList.get(i));
                    dayLayout5.setAlpha(todayCheckpoint ? 0.3f : 1.0f);
                    break;

                case 5:
                    dayTextView6.setText((String) dateList.get(i));
                    dayLayout6.setAlpha(todayCheckpoint ? 0.3f : 1.0f);
                    break;

                case 6:
                    dayTextView7.setText((String) dateList.get(i));
                    dayLayout7.setAlpha(todayCheckpoint ? 0.3f : 1.0f);
                    break;
            }

            // The check comes after the slot is set, so the today slot itself keeps full alpha. A
            // null or non-String element throws here, and findViews catches and logs it.
            if (((String) dateList.get(i)).equalsIgnoreCase("今天")) {
                todayCheckpoint = true;
            }
        }
    }

    /**
     * Loops i from 0 to todayWeekday − 1, so only that many leading slots get an icon; the rest
     * keep the layout's icon. Example: DAY_OF_WEEK 4 sets slots 1–4 (i = 0..3), each checked when
     * isBitSet(weeklyProgress, 6, i) is true. Even at 7 the loop never passes case 6.
     */
    private void bindProgressIcons() {

        int todayWeekday = getTodayWeekday();
        for (int i = 0; i < todayWeekday; i++) {

            switch (i) {

                case 0:
                    if (AppUtils.isBitSet(weeklyProgress, 6, i)) {
                        dayIcon1.setImageResource(R.drawable.icon_task_checked);
                    } else {
                        dayIcon1.setImageResource(R.drawable.icon_task_unchecked);
                    }
                    break;
                case 1:
                    if (AppUtils.isBitSet(weeklyProgress, 6, i)) {
                        dayIcon2.setImageResource(R.drawable.icon_task_checked);
                    } else {
                        dayIcon2.setImageResource(R.drawable.icon_task_unchecked);
                    }
                    break;
                case 2:
                    if (AppUtils.isBitSet(weeklyProgress, 6, i)) {
                        dayIcon3.setImageResource(R.drawable.icon_task_checked);
                    } else {
                        dayIcon3.setImageResource(R.drawable.icon_task_unchecked);
                    }
                    break;
                case 3:
                    if (AppUtils.isBitSet(weeklyProgress, 6, i)) {
                        dayIcon4.setImageResource(R.drawable.icon_task_checked);
                    } else {
                        dayIcon4.setImageResource(R.drawable.icon_task_unchecked);
                    }
                    break;
                case 4:
                    if (AppUtils.isBitSet(weeklyProgress, 6, i)) {
                        dayIcon5.setImageResource(R.drawable.icon_task_checked);
                    } else {
                        dayIcon5.setImageResource(R.drawable.icon_task_unchecked);
                    }
                    break;
                case 5:
                    if (AppUtils.isBitSet(weeklyProgress, 6, i)) {
                        dayIcon6.setImageResource(R.drawable.icon_task_checked);
                    } else {
                        dayIcon6.setImageResource(R.drawable.icon_task_unchecked);
                    }
                    break;
                case 6:
                    if (AppUtils.isBitSet(weeklyProgress, 6, i)) {
                        dayIcon7.setImageResource(R.drawable.icon_task_checked);
                    } else {
                        dayIcon7.setImageResource(R.drawable.icon_task_unchecked);
                    }
                    break;
            }
        }
    }

    /**
     * Both back views pop the back stack inside the callback that receives the activity; other ids
     * fall through the switch unhandled.
     */
    @Override
    public void onClick(final View v) {

        runWhenActivityReady(new ActivityCallback() {
            public void onActivityReady(FragmentActivity activity) {

                switch (v.getId()) {

                    case R.id.backLayout:
                    case R.id.backButton:
                        activity.getSupportFragmentManager().popBackStack();
                        break;
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        readArguments();
        findViews();
    }

    /**
     * Layout that must contain every id looked up in findViews, or the first setOnClickListener or
     * setText on a missing view throws.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_result;
    }
}
