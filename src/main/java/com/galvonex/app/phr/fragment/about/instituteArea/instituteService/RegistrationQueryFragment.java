/*
 * Hosts a two-tab pager of registration views, with a shared month label and month picker above
 * it. Each tab keeps its own month as a "yyyy/MM" string. firstDate belongs to tab 0 and
 * secondDate to tab 1, each seeded from the stored calendar date of type "1" or "2" nearest to
 * now, or else from the current month. isFirstTab is switched by the page listener and decides
 * which date the label shows and which one the picker edits. Picking a month stores it for the
 * current tab and sets the pager adapter again, so the tab's page is rebuilt with the new month as
 * its "selectedDate" argument.
 */
package com.galvonex.app.phr.fragment.about.instituteArea.instituteService;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

public class RegistrationQueryFragment extends PHRBaseFragment implements View.OnClickListener {

    ViewPager viewPager;
    TabLayout tabLayout;
    TabsPagerAdapter pagerAdapter;

    /**
     * Created with the fragment and attached to the pager in setupViewPager.
     */
    MyOnPageChangeListener pageChangeListener = new MyOnPageChangeListener();

    private String hospitalId;

    private ConstraintLayout backLayout;
    private TextView dateTitleView;
    private TextView dateView;

    private Button serviceButton;
    private String serviceName;
    private String url;

    /**
     * True while tab 0 is selected. It chooses which of firstDate and secondDate the label, the
     * picker and setSelectedDate use.
     */
    private boolean isFirstTab = true;
    /**
     * Month strings in "yyyy/MM" form with a zero-padded month. They stay empty until
     * updateDateLabel runs in initViews.
     */
    private String firstDate = "";
    private String secondDate = "";

    private void initViews() {
        // Returning true consumes every touch that reaches the root view, so touches on empty
        // areas do not pass to views beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        backLayout = rootView.findViewById(R.id.layout_back);

        TextView mainTitle = rootView.findViewById(R.id.title);
        mainTitle.setText(serviceName);

        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);

        dateTitleView = rootView.findViewById(R.id.service_date_title);
        dateTitleView.setText(getString(R.string.date_of_register));

        dateView = rootView.findViewById(R.id.service_date);
        // Type "1" is handled first. When stored dates exist, each call shows the current tab's
        // date, so firstDate must be set before the type "2" call displays it.
        updateDateLabel("1");
        updateDateLabel("2");

        datePickerLayout = rootView.findViewById(R.id.select_date_layout);

        serviceButton = rootView.findViewById(R.id.go_register_button);

        backLayout.setOnClickListener(this);
        datePickerLayout.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
    }

    private void updateDateLabel(String type) {
        // Stored calendar dates of the given type; formatNearestMonth treats each element as a
        // Date.
        ArrayList list = PhrDataStore.getInstance().queryCalendarDates(type);

        if (list.size() > 0) {
            // The nearest date comes back as "yyyy/MM". Splitting it, parsing it and padding it
            // again yields the same form: "yyyy/03" parses to m = 3 and is rebuilt as "yyyy/03".
            String tmpDate = formatNearestMonth(list);
            String[] dateStrings = tmpDate.split("/");
            int y = Integer.parseInt(dateStrings[0]);
            int m = Integer.parseInt(dateStrings[1]);

            String dateFormat;
            if (m >= 10) {
                dateFormat = y + "/" + m;
            } else {
                dateFormat = y + "/0" + m;
            }

            if (type.equals("1")) {
                firstDate = dateFormat;
            } else {
                secondDate = dateFormat;
            }

            // Shows the current tab's month, whichever type was just updated.
            dateView.setText(formatDateLabel(isFirstTab ? firstDate : secondDate));
        } else {
            int y = Calendar.getInstance().get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so one is added; March reads 2 and becomes 3.
            int m = Calendar.getInstance().get(Calendar.MONTH) + 1;

            String viewFormat = y + " 年 " + m + " 月";
            // The label changes only when this type belongs to the selected tab: "1" while
            // isFirstTab is true, or any other type while it is false.
            if (type.equals("1") == isFirstTab) {
                dateView.setText(viewFormat);
            }

            String dateFormat;
            if (m >= 10) {
                dateFormat = y + "/" + m;
            } else {
                dateFormat = y + "/0" + m;
            }

            if (type.equals("1")) {
                firstDate = dateFormat;
            } else {
                secondDate = dateFormat;
            }
        }
    }

    /**
     * Turns "yyyy/MM" into the label form, parsing the month to drop its leading zero, so
     * "yyyy/03" becomes "yyyy 年 3 月".
     */
    private String formatDateLabel(String dateString) {
        String[] dateStrings = dateString.split("/");
        String viewString = dateStrings[0] + " 年 " + Integer.parseInt(dateStrings[1]) + " 月";
        return viewString;
    }

    private LinearLayout datePickerLayout;

    // set dateView, firstDate / secondDate
    // month: 1-based
    private void setSelectedDate(int year, int month) {
        String viewFormat = year + " 年 " + month + " 月";
        dateView.setText(viewFormat);    // show / select new date label

        String dateFormat;
        if (month >= 10) {
            dateFormat = year + "/" + month;
        } else {
            dateFormat = year + "/0" + month;
        }

        // Only the selected tab's month changes; the other tab keeps its own.
        if (isFirstTab) {
            firstDate = dateFormat;
        } else {
            secondDate = dateFormat;
        }
    }

    private void showDatePicker() {
        // The day field is hidden below, so only year and month matter. The first day, which every
        // month has, just fills the field.
        int day = 1;
        // The picker opens on the month stored for the selected tab.
        int y = Integer.parseInt(isFirstTab ? firstDate.split("/")[0] : secondDate.split("/")[0]);
        int m = Integer.parseInt(isFirstTab ? firstDate.split("/")[1] : secondDate.split("/")[1]);

        // The dialog counts months from zero, which is why it is given m - 1.
        DatePickerDialog mDatePicker = new DatePickerDialog(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // The dialog reports a zero-based month, so one is added before storing it. The
                // pager is then rebuilt so that the page uses the new month.
                setSelectedDate(selectedyear, selectedmonth + 1);

                refreshViewPager();
            }
        }, y, m - 1, day) {
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // Platform view ids are looked up by name. getIdentifier gives 0 for a name it
                // cannot find, and findViewById then returns null, which is why every lookup is
                // null-checked.
                LinearLayout pickerLayout = findViewById(getContext().getResources().getIdentifier("android:id/pickers", null,
                        null));

                if (pickerLayout != null) {
                    NumberPicker months = findViewById(getContext().getResources().getIdentifier("android:id/month", null,
                            null));

                    NumberPicker years = findViewById(getContext().getResources().getIdentifier("android:id/year", null,
                            null));

                    // The pickers row is emptied and refilled with the year and then the month,
                    // which fixes that order and leaves the day field out of the row.
                    pickerLayout.removeAllViews();

                    if (years != null) {
                        pickerLayout.addView(years);
                    }

                    if (months != null) {
                        pickerLayout.addView(months);
                    }
                }

                View dayPicker = findViewById(getContext().getResources().getIdentifier("android:id/day", null,
                        null));

                if (dayPicker != null) {
                    dayPicker.setVisibility(View.GONE);
                }
            }
        };

        mDatePicker.setTitle(getString(R.string.post_date_txt4));
        mDatePicker.show();
    }

    private void setupViewPager() {
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void refreshViewPager() {
        // The index is saved first because setting an adapter on the pager returns it to page 0.
        // setCurrentItem then moves back to the tab the user was on.
        int index = viewPager.getCurrentItem();

        pagerAdapter.notifyDataSetChanged();
        // Setting the same adapter again makes the pager drop its pages and ask getItem for them
        // anew, so the pages receive the updated firstDate or secondDate.
        viewPager.setAdapter(pagerAdapter);  // refresh TabPagerAdapter contents

        viewPager.setCurrentItem(index);
    }

    /**
     * Picks the date closest to now, in either direction, by a linear scan and returns its year
     * and month as "yyyy/MM". minPeriod starts at -1 to mark that no date is chosen yet, and on a
     * tie the earlier element stays. The list must hold at least one Date, since an empty list
     * leaves minDate null; callers check the size first.
     */
    public String formatNearestMonth(List dateList) {
        long currentTime = System.currentTimeMillis();
        long minPeriod = -1;
        Date minDate = null;

        for (Date date : (List<Date>)dateList) {
            long period = Math.abs(currentTime - date.getTime());
            if (minPeriod == -1 || period < minPeriod) {
                minDate = date;
                minPeriod = period;
            }
        }

        String dateFormat = "yyyy/MM";

        String dateString = new SimpleDateFormat(dateFormat,  Locale.TAIWAN).format(minDate);

        return dateString;
    }

    /**
     * Builds a new page fragment on each getItem call, reading firstDate or secondDate at that
     * moment. This is what lets refreshViewPager hand a new month to a page.
     */
    public class TabsPagerAdapter extends FragmentStatePagerAdapter {

        final int pageCount = 2;
        private Context context;

        public TabsPagerAdapter(FragmentManager fm, Context ctx) {
            super(fm);
            context = ctx;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    Bundle bundle = new Bundle();
                    // Tab 0 gets firstDate as its "selectedDate" argument, and tab 1 gets
                    // secondDate.
                    bundle.putString("selectedDate", firstDate);
                    RegistrationInfoFragment fragment = new RegistrationInfoFragment();
                    fragment.setArguments(bundle);
                    return fragment;
                case 1:
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("selectedDate", secondDate);
                    RegistrationMessageFragment fragment2 = new RegistrationMessageFragment();
                    fragment2.setArguments(bundle2);
                    return fragment2;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = null;

            switch (position) {
                case 0:
                    title = getString(R.string.menu_ele_register_schedule_less_title);
                    break;
                case 1:
                    title = getString(R.string.title_1);
                    break;
            }
            return title;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d("###", "Education onPageScrollStateChanged state:" + state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d("###", "Education onPageScrolled position:" + position);
        }

        @Override
        public void onPageSelected(int position) {
            Log.d("###", "Education onPageSelected position:" + position);

            // Remembers the selected page through PreferenceManager and resets
            // HBApplication.startTime to the current time.
            PreferenceManager.getInstance().setLastEducationSubTab(position);
            HBApplication.startTime = System.currentTimeMillis();

            switch (position) {
                case 0:
                    // isFirstTab is updated before the label is redrawn, so the label, the picker
                    // and setSelectedDate follow the new tab. The register button shows only on
                    // tab 0.
                    isFirstTab = true;
                    dateTitleView.setText(getString(R.string.date_of_register));
                    dateView.setText(formatDateLabel(firstDate));

                    serviceButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    isFirstTab = false;
                    dateTitleView.setText(getString(R.string.title_6));
                    dateView.setText(formatDateLabel(secondDate));

                    serviceButton.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                // Back removes the top entry of the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.go_register_button:
                // Opens the "url" argument in a WebViewFragment added through MainActivity.
                WebViewFragment webViewFragment = new WebViewFragment();

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("serviceName", getString(R.string.menu_oneclick_to_doctor_title));
                webViewFragment.setArguments(bundle);

                ((MainActivity) getActivity()).addFullContentFragment(webViewFragment);
                break;
            case R.id.select_date_layout:
                showDatePicker();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This local holds the ap token and is separate from the hospitalId field, which comes
        // from the arguments below. The calendar request is sent with both tokens before any view
        // is set up.
        String hospitalId =PhrDataStore.getInstance().getApToken();
        String accessId=PhrDataStore.getInstance().getAccessToken();

        PhrRequestService.getInstance().getSelectLandseedUserHealthcalendar(hospitalId,accessId,null,null);

        // Arguments are read before initViews, which sets the title from serviceName. initViews
        // must run before setupViewPager, since it finds viewPager and tabLayout and fills the
        // dates that the first pages receive.
        Bundle b = getArguments();

        if (b != null) {
            this.hospitalId = b.getString("hospitalId");
            this.serviceName = b.getString("serviceName");
            this.url = b.getString("url");
        }

        initViews();
        setupViewPager();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_registration_query;
    }
}
