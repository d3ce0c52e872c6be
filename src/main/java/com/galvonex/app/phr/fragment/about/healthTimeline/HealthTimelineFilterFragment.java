/*
 * Shows a filter screen for a health timeline: a start date chosen in a date picker limited to the
 * last three years, and 22 item checkboxes split into a 12-box physiology group and a 10-box
 * health-bank group, each group with a select-all box. Each item box's checked-change listener
 * maps the box to a name from HealthSettings' measure-name or disease-code list, adds or removes
 * it in one of two tag lists, and then recomputes both select-all boxes from the list sizes. On
 * confirm, the date, the tags and a 0/1 snapshot of every item box go out in a Bundle posted on
 * the default EventBus. The caller can pass that snapshot back through newInstance to rebuild the
 * same state later. Reset, close and confirm all end by clearing the tag lists and popping the
 * fragment back stack.
 */
package com.galvonex.app.phr.fragment.about.healthTimeline;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

import app.session2.HealthSettings;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles clicks for the date row, reset, close, confirm and the two select-all boxes; the item
 * boxes use checkedChangeListener instead.
 */
public class HealthTimelineFilterFragment extends PHRBaseFragment implements View.OnClickListener {

    private ConstraintLayout dateRangeLayout;
    private TextView dateTextView;
    private ConstraintLayout resetLayout;
    private ImageView closeImage;
    private Button confirmButton;

    /**
     * Start date as text in yyyy/MM/dd form: read from the arguments, rewritten by the date picker
     * and sent out on confirm. It stays null when the fragment has no arguments.
     */
    private String selectedDate;

    private CheckBox selectAllPhysiologyCheckBox;
    private CheckBox stepsCheckBox;
    private CheckBox heartCheckBox;
    private CheckBox lungCheckBox;
    private CheckBox kidneyCheckBox;
    private CheckBox glucoseCheckBox;
    private CheckBox bloodPressureCheckBox;
    private CheckBox heartRateCheckBox;
    private CheckBox weightCheckBox;
    private CheckBox bodyFatCheckBox;
    private CheckBox sleepCheckBox;
    private CheckBox temperatureCheckBox;
    private CheckBox exerciseCheckBox;
    /**
     * Although declared among the physiology boxes, cholesterol and uric acid map to disease codes
     * 0 and 1, and every method here treats them as part of the health-bank group.
     */
    private CheckBox cholesterolCheckBox;
    private CheckBox uricAcidCheckBox;

    private CheckBox selectAllHealthBankCheckBox;
    private CheckBox allergyCheckBox;
    private CheckBox vaccineCheckBox;
    private CheckBox surgeryCheckBox;
    private CheckBox medicationCheckBox;
    private CheckBox immunizationCheckBox;
    private CheckBox labReportCheckBox;
    private CheckBox imagingCheckBox;
    private CheckBox otherCheckBox;

    /**
     * Hold the selected tag strings. While steps is checked, the physiology list also holds an
     * extra "StepManual" entry, so a full selection has one more entry than the measure-name list.
     * Removing a tag deletes one matching entry.
     */
    private ArrayList selectedPhysiologyTags = new ArrayList();
    private ArrayList selectedHealthBankTags = new ArrayList();

    /**
     * Flags in a fixed order: indices 0 to 11 are the physiology boxes from steps to exercise, and
     * 12 to 21 are the health-bank boxes from cholesterol to other; 1 means checked and any other
     * value means unchecked.
     */
    private ArrayList<Integer> checkBoxStatus = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.fragment_health_timeline_filter;
    }

    /**
     * With isFirstFilter true, every box is selected on open. Otherwise listCheckBoxStatus must
     * hold at least 22 entries in the order saveCheckBoxStatus writes them, because
     * restoreCheckBoxStatus reads indices 0 to 21.
     */
    public static HealthTimelineFilterFragment newInstance(boolean isFirstFilter, String startDate,
                                                           ArrayList listCheckBoxStatus) {
        Log.d("###", "HealthTimelineFilterFragment newInstance:" + System.currentTimeMillis());
        HealthTimelineFilterFragment fragment = new HealthTimelineFilterFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("isFirstFilter", isFirstFilter);
        arguments.putString("startDate", startDate);
        arguments.putIntegerArrayList("listCheckBoxStatus", listCheckBoxStatus);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before the arguments are applied, because the select-all and restore
        // steps below act on the checkboxes.
        bindViews();

        if (getArguments() != null) {

            selectedDate = getArguments().getString("startDate");
            dateTextView.setText(String.format(getString(R.string.health_timeline_filter_date_range), selectedDate));

            // performClick toggles each select-all box and runs onClick, which sets every item box
            // in that group to the box's new state; each change then fires checkedChangeListener
            // and fills the tag lists.
            if (getArguments().getBoolean("isFirstFilter")) {
                selectAllPhysiologyCheckBox.performClick();
                selectAllHealthBankCheckBox.performClick();
            } else {
                // Replaces the field with the caller's list. saveCheckBoxStatus later builds a
                // fresh list, so it never writes into this one.
                checkBoxStatus = getArguments().getIntegerArrayList("listCheckBoxStatus");
                restoreCheckBoxStatus();
            }
        }
    }

    /**
     * Looks up every view in rootView, inherited from PHRBaseFragment, and wires the listeners;
     * rootView must already be set when this runs.
     */
    private void bindViews() {
        dateRangeLayout = rootView.findViewById(R.id.dateRangeLayout);
        dateTextView = rootView.findViewById(R.id.dateTextView);
        resetLayout = rootView.findViewById(R.id.resetLayout);
        closeImage = rootView.findViewById(R.id.closeImageView);
        confirmButton = rootView.findViewById(R.id.confirmButton);

        selectAllPhysiologyCheckBox = rootView.findViewById(R.id.selectAllPhysiologyCheckBox);
        stepsCheckBox = rootView.findViewById(R.id.stepsCheckBox);
        heartCheckBox = rootView.findViewById(R.id.heartCheckBox);
        lungCheckBox = rootView.findViewById(R.id.lungCheckBox);
        kidneyCheckBox = rootView.findViewById(R.id.kidneyCheckBox);
        glucoseCheckBox = rootView.findViewById(R.id.glucoseCheckBox);
        bloodPressureCheckBox = rootView.findViewById(R.id.bloodPressureCheckBox);
        heartRateCheckBox = rootView.findViewById(R.id.heartRateCheckBox);
        weightCheckBox = rootView.findViewById(R.id.weightCheckBox);
        bodyFatCheckBox = rootView.findViewById(R.id.bodyFatCheckBox);
        sleepCheckBox = rootView.findViewById(R.id.sleepCheckBox);
        temperatureCheckBox = rootView.findViewById(R.id.temperatureCheckBox);
        exerciseCheckBox = rootView.findViewById(R.id.exerciseCheckBox);

        selectAllHealthBankCheckBox = rootView.findViewById(R.id.selectAllHealthBankCheckBox);
        cholesterolCheckBox = rootView.findViewById(R.id.cholesterolCheckBox);
        uricAcidCheckBox = rootView.findViewById(R.id.uricAcidCheckBox);
        allergyCheckBox = rootView.findViewById(R.id.allergyCheckBox);
        vaccineCheckBox = rootView.findViewById(R.id.vaccineCheckBox);
        surgeryCheckBox = rootView.findViewById(R.id.surgeryCheckBox);
        medicationCheckBox = rootView.findViewById(R.id.medicationCheckBox);
        immunizationCheckBox = rootView.findViewById(R.id.immunizationCheckBox);
        labReportCheckBox = rootView.findViewById(R.id.labReportCheckBox);
        imagingCheckBox = rootView.findViewById(R.id.imagingCheckBox);
        otherCheckBox = rootView.findViewById(R.id.otherCheckBox);

        resetLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        dateRangeLayout.setOnClickListener(this);
        // The select-all boxes respond only to clicks, so the listener can set their checked state
        // from the tag counts without toggling the whole group again.
        selectAllPhysiologyCheckBox.setOnClickListener(this);
        selectAllHealthBankCheckBox.setOnClickListener(this);

        // Item boxes use a checked-change listener, so setChecked calls from the select-all and
        // restore paths also update the tag lists, just as a user tap does.
        stepsCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        heartCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        lungCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        kidneyCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        glucoseCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        bloodPressureCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        heartRateCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        weightCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        bodyFatCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        sleepCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        temperatureCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        exerciseCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        cholesterolCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        uricAcidCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        allergyCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        vaccineCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        surgeryCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        medicationCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        immunizationCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        labReportCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        imagingCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        otherCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Restore the CheckBox selection status
     */
    private void restoreCheckBoxStatus() {

        // Each setChecked fires checkedChangeListener only when the box's state actually changes,
        // and that is how the tag lists get filled here; a box already in the wanted state adds
        // nothing.
        stepsCheckBox.setChecked(checkBoxStatus.get(0) == 1);
        heartCheckBox.setChecked(checkBoxStatus.get(1) == 1);
        lungCheckBox.setChecked(checkBoxStatus.get(2) == 1);
        kidneyCheckBox.setChecked(checkBoxStatus.get(3) == 1);
        glucoseCheckBox.setChecked(checkBoxStatus.get(4) == 1);
        bloodPressureCheckBox.setChecked(checkBoxStatus.get(5) == 1);
        heartRateCheckBox.setChecked(checkBoxStatus.get(6) == 1);
        weightCheckBox.setChecked(checkBoxStatus.get(7) == 1);
        bodyFatCheckBox.setChecked(checkBoxStatus.get(8) == 1);
        sleepCheckBox.setChecked(checkBoxStatus.get(9) == 1);
        temperatureCheckBox.setChecked(checkBoxStatus.get(10) == 1);
        exerciseCheckBox.setChecked(checkBoxStatus.get(11) == 1);
        cholesterolCheckBox.setChecked(checkBoxStatus.get(12) == 1);
        uricAcidCheckBox.setChecked(checkBoxStatus.get(13) == 1);

        allergyCheckBox.setChecked(checkBoxStatus.get(14) == 1);
        vaccineCheckBox.setChecked(checkBoxStatus.get(15) == 1);
        surgeryCheckBox.setChecked(checkBoxStatus.get(16) == 1);
        medicationCheckBox.setChecked(checkBoxStatus.get(17) == 1);
        immunizationCheckBox.setChecked(checkBoxStatus.get(18) == 1);
        labReportCheckBox.setChecked(checkBoxStatus.get(19) == 1);
        imagingCheckBox.setChecked(checkBoxStatus.get(20) == 1);
        otherCheckBox.setChecked(checkBoxStatus.get(21) == 1);

        // Recomputed from the list sizes, with one added to the physiology count for StepManual.
        // With, say, 12 measure names and every physiology box checked, the list holds 13 tags,
        // and the box is checked.
        selectAllPhysiologyCheckBox.setChecked(selectedPhysiologyTags.size()
                == HealthSettings.getInstance().getMeasureNames().size() + 1);
        selectAllHealthBankCheckBox.setChecked(selectedHealthBankTags.size()
                == HealthSettings.getInstance().getDiseaseCodes().size());
    }


    /**
     * Store the CheckBox selection status
     */
    private void saveCheckBoxStatus() {
        // Builds a new list each time, so a list already handed out in an earlier Bundle is left
        // as it was. The order must match restoreCheckBoxStatus index for index.
        checkBoxStatus = new ArrayList<>();

        checkBoxStatus.add(stepsCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(heartCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(lungCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(kidneyCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(glucoseCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(bloodPressureCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(heartRateCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(weightCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(bodyFatCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(sleepCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(temperatureCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(exerciseCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(cholesterolCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(uricAcidCheckBox.isChecked() ? 1 : 0);

        checkBoxStatus.add(allergyCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(vaccineCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(surgeryCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(medicationCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(immunizationCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(labReportCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(imagingCheckBox.isChecked() ? 1 : 0);
        checkBoxStatus.add(otherCheckBox.isChecked() ? 1 : 0);
    }

    private void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);

        try {
            // If selectedDate does not parse, the exception is only printed and the picker opens
            // on the current date.
            calendar.setTime(dateFormat.parse(selectedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // The allowed range runs from the same month and day three years back, at midnight, up to
        // the current moment. Under the lenient default calendar, a 29 February today becomes 1
        // March in a non-leap year.
        final Calendar maxCalendar = Calendar.getInstance();
        final Calendar minCalendar = new GregorianCalendar(maxCalendar.get(Calendar.YEAR) - 3,
                maxCalendar.get(Calendar.MONTH), maxCalendar.get(Calendar.DAY_OF_MONTH));

        DatePickerDialog datePickerDialog = new DatePickerDialog(new ContextThemeWrapper(getActivity(), R.style.DatePickerTheme),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        // check to see if the input time is within the range
                        calendar.set(year, month, dayOfMonth);

                        // Clamps the chosen day into the range as a second guard next to the
                        // picker's own limits. A day before the minimum is replaced by the minimum
                        // itself, and a day after now becomes now.
                        if (calendar.before(minCalendar))
                            calendar.setTimeInMillis(minCalendar.getTimeInMillis());
                        else if (calendar.after(maxCalendar))
                            calendar.setTimeInMillis(maxCalendar.getTimeInMillis());

                        // Formats with the same pattern used for parsing, so the next
                        // showDatePicker call can read the value back.
                        selectedDate = dateFormat.format(calendar.getTime());
                        dateTextView.setText(String.format(getString(R.string.health_timeline_filter_date_range), selectedDate));
                    }
                }, year, month, dayOfMonth);

        // Stops the picker UI from offering days outside the range computed above.
        datePickerDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
        datePickerDialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
        datePickerDialog.setTitle(getString(R.string.date_picker_title));
        datePickerDialog.show();
    }

    /**
     * Maps each item box by view id to one entry in HealthSettings: physiology boxes to measure
     * names 0 to 11 and health-bank boxes to disease codes 0 to 9. Those lists must therefore hold
     * at least 12 and 10 entries.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {
                case R.id.stepsCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getMeasureNames().get(0), TagType.PHYSIOLOGICAL);
                    break;
                case R.id.heartCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getMeasureNames().get(1), TagType.PHYSIOLOGICAL);
                    break;
                case R.id.lungCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getMeasureNames().get(2), TagType.PHYSIOLOGICAL);
                    break;
                case R.id.kidneyCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getMeasureNames().get(3), TagType.PHYSIOLOGICAL);
                    break;
                case R.id.glucoseCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getMeasureNames().get(4), TagType.PHYSIOLOGICAL);
                    break;
                case R.id.bloodPressureCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getMeasureNames().get(5), TagType.PHYSIOLOGICAL);
                    break;
                case R.id.heartRateCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getMeasureNames().get(6), TagType.PHYSIOLOGICAL);
                    break;
                case R.id.weightCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getMeasureNames().get(7), TagType.PHYSIOLOGICAL);
                    break;
                case R.id.bodyFatCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getMeasureNames().get(8), TagType.PHYSIOLOGICAL);
                    break;
                case R.id.sleepCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getMeasureNames().get(9), TagType.PHYSIOLOGICAL);
                    break;
                case R.id.temperatureCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getMeasureNames().get(10), TagType.PHYSIOLOGICAL);
                    break;
                case R.id.exerciseCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getMeasureNames().get(11), TagType.PHYSIOLOGICAL);
                    break;
                case R.id.cholesterolCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getDiseaseCodes().get(0), TagType.HEALTHBANK);
                    break;
                case R.id.uricAcidCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getDiseaseCodes().get(1), TagType.HEALTHBANK);
                    break;
                case R.id.allergyCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getDiseaseCodes().get(2), TagType.HEALTHBANK);
                    break;
                case R.id.vaccineCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getDiseaseCodes().get(3), TagType.HEALTHBANK);
                    break;
                case R.id.surgeryCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getDiseaseCodes().get(4), TagType.HEALTHBANK);
                    break;
                // Case order differs from the index order: medication maps to disease code 5 and
                // immunization to 6, matching their places in setHealthBankChecked.
                case R.id.immunizationCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getDiseaseCodes().get(6), TagType.HEALTHBANK);
                    break;
                case R.id.labReportCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getDiseaseCodes().get(7), TagType.HEALTHBANK);
                    break;
                case R.id.medicationCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getDiseaseCodes().get(5), TagType.HEALTHBANK);
                    break;
                case R.id.imagingCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getDiseaseCodes().get(8), TagType.HEALTHBANK);
                    break;
                case R.id.otherCheckBox:
                    updateTagSelection(isChecked, HealthSettings.getInstance().getDiseaseCodes().get(9), TagType.HEALTHBANK);
                    break;
            }

            // Runs after every item change. Calling setChecked on a select-all box does not
            // trigger onClick, so this does not cascade into checking or clearing the whole group.
            selectAllPhysiologyCheckBox.setChecked(selectedPhysiologyTags.size()
                    == HealthSettings.getInstance().getMeasureNames().size() + 1); // Add StepManual
            selectAllHealthBankCheckBox.setChecked(selectedHealthBankTags.size()
                    == HealthSettings.getInstance().getDiseaseCodes().size());
        }
    };

    /**
     * Chooses which tag list updateTagSelection edits.
     */
    public enum TagType {
        PHYSIOLOGICAL,
        HEALTHBANK
    }

    /**
     * The measure name "Steps" carries a companion "StepManual" tag that is added and removed with
     * it. For example, checking the steps box adds "StepManual" and then "Steps", so the list
     * grows by two.
     */
    private void updateTagSelection(boolean isChecked, String tag, TagType tagType) {
        switch (tagType) {
            case PHYSIOLOGICAL:
                if (isChecked) {
                    if (StringUtils.equals(tag, "Steps")) {
                        selectedPhysiologyTags.add("StepManual");
                    }

                    selectedPhysiologyTags.add(tag);
                } else {
                    if (StringUtils.equals(tag, "Steps")) {
                        selectedPhysiologyTags.remove("StepManual");
                    }

                    selectedPhysiologyTags.remove(tag);
                }
                break;
            case HEALTHBANK:
                if (isChecked)
                    selectedHealthBankTags.add(tag);
                else
                    selectedHealthBankTags.remove(tag);
                break;
        }
    }

    /**
     * Each setChecked that changes a box's state triggers checkedChangeListener, so tags go
     * through the normal add and remove path, and the select-all states are recomputed after each
     * one.
     */
    private void setPhysiologyChecked(boolean isChecked) {
        stepsCheckBox.setChecked(isChecked);
        heartCheckBox.setChecked(isChecked);
        lungCheckBox.setChecked(isChecked);
        kidneyCheckBox.setChecked(isChecked);
        glucoseCheckBox.setChecked(isChecked);
        bloodPressureCheckBox.setChecked(isChecked);
        heartRateCheckBox.setChecked(isChecked);
        weightCheckBox.setChecked(isChecked);
        bodyFatCheckBox.setChecked(isChecked);
        sleepCheckBox.setChecked(isChecked);
        temperatureCheckBox.setChecked(isChecked);
        exerciseCheckBox.setChecked(isChecked);
    }

    /**
     * Covers the ten health-bank boxes, cholesterol and uric acid included.
     */
    private void setHealthBankChecked(boolean isChecked) {
        cholesterolCheckBox.setChecked(isChecked);
        uricAcidCheckBox.setChecked(isChecked);
        allergyCheckBox.setChecked(isChecked);
        vaccineCheckBox.setChecked(isChecked);
        surgeryCheckBox.setChecked(isChecked);
        medicationCheckBox.setChecked(isChecked);
        immunizationCheckBox.setChecked(isChecked);
        labReportCheckBox.setChecked(isChecked);
        imagingCheckBox.setChecked(isChecked);
        otherCheckBox.setChecked(isChecked);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dateRangeLayout:
                showDatePicker();
                break;
            // Reset and close share this path: both drop the selected tags and leave the screen
            // without posting any event.
            case R.id.resetLayout:
            case R.id.closeImageView:
                selectedPhysiologyTags.clear();
                selectedHealthBankTags.clear();
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.confirmButton:
                // The tags are copied into a new list before closing, because the close path below
                // clears both tag lists.
                ArrayList filterList = new ArrayList();
                filterList.addAll(selectedPhysiologyTags);
                filterList.addAll(selectedHealthBankTags);

                saveCheckBoxStatus();

                // pass to health timeline fragment
                Bundle arguments = new Bundle();
                arguments.putString("startDate", selectedDate);
                arguments.putStringArrayList("filter", filterList);
                arguments.putIntegerArrayList("listCheckBoxStatus", checkBoxStatus);

                // Subscribers on the default EventBus receive the date, the combined tag list and
                // the 0/1 snapshot; the caller can pass that snapshot back to newInstance.
                EventBus.getDefault().post(new HealthTimelineFragment.HealthTimelineFilterEvent(true, arguments));

                // Reuses the close branch of onClick to clear the tags and pop the back stack
                // after posting.
                closeImage.performClick();
                break;
            case R.id.selectAllPhysiologyCheckBox:
                // The tap or performClick has already toggled the box, so its new state is copied
                // to every item in the group.
                setPhysiologyChecked(selectAllPhysiologyCheckBox.isChecked());
                break;
            case R.id.selectAllHealthBankCheckBox:
                setHealthBankChecked(selectAllHealthBankCheckBox.isChecked());
                break;
        }
    }
}
