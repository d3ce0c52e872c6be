/*
 * Lets the user pick a report date range and up to four record categories, then posts the choice
 * as a Bundle on the default EventBus and closes itself. It is opened through newInstance with the
 * previous dates and a four-entry 0/1 checkbox list, which onViewCreated writes back into the
 * views. Checking a box feeds test-type names from HealthSettings into selectedFilters through
 * checkChangeListener, and the search button copies that list, snapshots the boxes and posts both
 * with the dates. Closing, by back row, close icon or after a search, clears selectedFilters and
 * pops the fragment back stack.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import app.event.BundleHolder;
import org.greenrobot.eventbus.EventBus;
import app.session2.HealthSettings;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MyRecordFilterFragment extends PHRBaseFragment implements View.OnClickListener {

    private ConstraintLayout backLayout;
    private TextView startDateView, endDateView;
    private ImageView closeButton;
    private Button searchButton;
    private CheckBox checkBoxCategory1, checkBoxCategory2, checkBoxCategory3,
            checkBoxCategory4;
    /**
     * Dates held as yyyy/MM/dd strings, the same format the pickers parse and write back.
     */
    private String startDate;
    private String endDate;
    /**
     * Test-type names for every checked box, grown and shrunk one change at a time by
     * updateFilter.
     */
    private ArrayList selectedFilters = new ArrayList();
    /**
     * Four 0/1 flags, index 0 to 3 for checkBoxCategory1 to 4; restoreCheckBoxes reads this order
     * and saveCheckBoxStatus writes it.
     */
    private ArrayList<Integer> checkBoxStatus = new ArrayList();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_epidemic_myrecord_filter;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs before the arguments are applied, so the listeners are attached when
        // restoreCheckBoxes sets the boxes; each box it turns on fires checkChangeListener and
        // adds that box's test types, rebuilding selectedFilters from the saved flags.
        initViews();
        if (getArguments() != null) {
            startDate = getArguments().getString("dateStart");
            endDate = getArguments().getString("dateEnd");
            startDateView.setText(String.format(getString(R.string.dateOfYearMonthDay), startDate));
            endDateView.setText(String.format(getString(R.string.dateOfyearMonthDay), endDate));
            // The arguments must carry a list of at least four entries; a missing key gives null
            // and restoreCheckBoxes then throws.
            checkBoxStatus = getArguments().getIntegerArrayList("listCheckBoxStatus");
            restoreCheckBoxes();
        }
    }

    private void initViews() {
        backLayout = rootView.findViewById(R.id.layoutBack);
        backLayout.setOnClickListener(this);
        closeButton = rootView.findViewById(R.id.imgClose);
        searchButton = rootView.findViewById(R.id.btnSearch);
        startDateView = rootView.findViewById(R.id.txtStartDate);
        endDateView = rootView.findViewById(R.id.txtEndDate);
        checkBoxCategory1 = rootView.findViewById(R.id.checkBoxCategory1);
        checkBoxCategory2 = rootView.findViewById(R.id.checkBoxCategory2);
        checkBoxCategory3 = rootView.findViewById(R.id.checkBoxCategory3);
        checkBoxCategory4 = rootView.findViewById(R.id.checkBoxCategory4);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        checkBoxCategory1.setOnCheckedChangeListener(checkChangeListener);
        checkBoxCategory2.setOnCheckedChangeListener(checkChangeListener);
        checkBoxCategory3.setOnCheckedChangeListener(checkChangeListener);
        checkBoxCategory4.setOnCheckedChangeListener(checkChangeListener);
    }

    /**
     * setChecked fires the listener only when the state changes, so a 0 for a box that starts
     * unchecked adds nothing.
     */
    private void restoreCheckBoxes() {
        checkBoxCategory1.setChecked(checkBoxStatus.get(0) == 1);
        checkBoxCategory2.setChecked(checkBoxStatus.get(1) == 1);
        checkBoxCategory3.setChecked(checkBoxStatus.get(2) == 1);
        checkBoxCategory4.setChecked(checkBoxStatus.get(3) == 1);
    }

    /**
     * Packs the range and flags under the same keys onViewCreated reads, so a reopened filter
     * shows the last search.
     */
    public static MyRecordFilterFragment newInstance(String dateStart, String dateEnd,
                                                     ArrayList listCheckBoxStatus) {
        Bundle args = new Bundle();
        args.putString("dateStart", dateStart);
        args.putString("dateEnd", dateEnd);
        args.putIntegerArrayList("listCheckBoxStatus", listCheckBoxStatus);
        MyRecordFilterFragment fragment = new MyRecordFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void saveCheckBoxStatus() {
        // Builds a new list rather than editing the one taken from the arguments, writing 1 for a
        // checked box and 0 otherwise.
        checkBoxStatus = new ArrayList<>();
        checkBoxStatus.add(checkBoxCategory1.isChecked() ? 1 : 0);
        checkBoxStatus.add(checkBoxCategory2.isChecked() ? 1 : 0);
        checkBoxStatus.add(checkBoxCategory3.isChecked() ? 1 : 0);
        checkBoxStatus.add(checkBoxCategory4.isChecked() ? 1 : 0);
    }

    private CompoundButton.OnCheckedChangeListener checkChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // getTestTypes must return at least five entries. Box 3 stands for two test types:
            // checking it adds entries 2 and 3 and unchecking removes both, while each other box
            // maps to one entry, box 4 to entry 4.
            switch (buttonView.getId()) {
                case R.id.checkBoxCategory1:
                    updateFilter(isChecked, HealthSettings.getInstance().getTestTypes()[0]);
                    break;
                case R.id.checkBoxCategory2:
                    updateFilter(isChecked, HealthSettings.getInstance().getTestTypes()[1]);
                    break;
                case R.id.checkBoxCategory3:
                    updateFilter(isChecked, HealthSettings.getInstance().getTestTypes()[2]);
                    updateFilter(isChecked, HealthSettings.getInstance().getTestTypes()[3]);
                    break;
                case R.id.checkBoxCategory4:
                    updateFilter(isChecked, HealthSettings.getInstance().getTestTypes()[4]);
                    break;
            }
        }
    };

    private void updateFilter(boolean isChecked, String filter) {
        if (isChecked) {
            selectedFilters.add(filter);
        } else {
            // ArrayList.remove(Object) takes out only the first equal entry and does nothing if
            // none is present.
            selectedFilters.remove(filter);
        }
    }

    private void showStartDatePicker() {
        /*
         * 開始日期選擇
         */
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        try {
            // On a ParseException the stack trace is printed and the calendar keeps the current
            // date, so the picker opens on today.
            calendar.setTime(dateFormat.parse(startDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int yyyy = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed on
        // unchanged.
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DATE);

        final Calendar maxDate = Calendar.getInstance();
        // The allowed range runs from the same month and day three years back up to now; the
        // picker gets these bounds and onDateSet clamps to them as well.
        final Calendar minDate = new GregorianCalendar((maxDate.get(Calendar.YEAR) - 3),
                maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));
        DatePickerDialog endTimePicker = new DatePickerDialog(new ContextThemeWrapper(getActivity(),
                R.style.MyDatePickerDialogTheme), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                // A date before minDate snaps to minDate and one after maxDate snaps to maxDate;
                // formatting then keeps only year, month and day.
                if (calendar.before(minDate)) {
                    calendar.setTimeInMillis(minDate.getTimeInMillis());
                } else if (calendar.after(maxDate)) {
                    calendar.setTimeInMillis(maxDate.getTimeInMillis());
                }
                startDate = dateFormat.format(calendar.getTime());
                startDateView.setText(String.format(getString(R.string.dateOfYearMonthDay),
                                startDate));
            }
        }, yyyy, mm, dd);
        endTimePicker.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        endTimePicker.getDatePicker().setMinDate(minDate.getTimeInMillis());
        endTimePicker.setTitle(getString(R.string.selectDate));
        endTimePicker.show();
    }

    private void showEndDatePicker() {
        /*
         * 結束日期選擇
         */
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        try {
            // Same steps as the start picker but reads and writes endDate; the two dates are set
            // independently of each other.
            calendar.setTime(dateFormat.parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int yyyy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DATE);
        final Calendar maxDate = Calendar.getInstance();
        final Calendar minDate = new GregorianCalendar((maxDate.get(Calendar.YEAR) - 3),
                maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));
        DatePickerDialog endTimePicker = new DatePickerDialog(new ContextThemeWrapper(getActivity(),
                R.style.MyDatePickerDialogTheme), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                if (calendar.before(minDate)) {
                    calendar.setTimeInMillis(minDate.getTimeInMillis());
                } else if (calendar.after(maxDate)) {
                    calendar.setTimeInMillis(maxDate.getTimeInMillis());
                }
                endDate = dateFormat.format(calendar.getTime());
                endDateView.setText(String.format(getString(R.string.dateOfYearMonthDay), endDate));
            }
        }, yyyy, mm, dd);
        endTimePicker.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        endTimePicker.getDatePicker().setMinDate(minDate.getTimeInMillis());
        endTimePicker.setTitle(getString(R.string.selectDate));
        endTimePicker.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // layoutBack has no statements of its own and falls through to the imgClose case, so
            // both leave without posting anything.
            case R.id.layoutBack:
                /*
                 * 取消搜尋
                 */
            case R.id.imgClose:
                /*
                 * 取消搜尋
                 */
                selectedFilters.clear();
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.txtStartDate:
                showStartDatePicker();
                break;
            case R.id.txtEndDate:
                showEndDatePicker();
                break;
            case R.id.btnSearch:
                /*
                 * 傳遞篩選條件
                 */
                ArrayList newList = new ArrayList(selectedFilters);
                saveCheckBoxStatus();
                Bundle args = new Bundle();
                args.putString("dateStart", startDate);
                args.putString("dateEnd", endDate);
                args.putStringArrayList("filter", newList);
                args.putIntegerArrayList("listCheckBoxStatus", checkBoxStatus);
                // Subscribers to BundleHolder get the keys dateStart, dateEnd, filter and
                // listCheckBoxStatus, the last matching newInstance so the filter can be reopened
                // in the same state.
                EventBus.getDefault().post(new BundleHolder(args));
                // Reuses the close path to clear the filters and pop this fragment once the result
                // is posted.
                closeButton.performClick();
                break;
        }
    }
}
