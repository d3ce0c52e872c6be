/*
 * Shows the user's time-series health records for a date window as a vertical list grouped by date
 * prefix, with a back button and a filter screen. On view creation it sets a one-month window
 * ending today, shows the spinner and asks PhrRequestService for every item in HealthSettings. The
 * records arrive in an AccessTimeSeriesPhrDataEvent, and groupRecordsByDate turns them into
 * MeasureGroup rows in the items list shared with HealthTimelineAdapter. A
 * HealthTimelineFilterEvent replaces the start date, checkbox state and item list, moves the
 * window to one month from the new start, and then repeats the request or shows the empty state.
 */
package com.galvonex.app.phr.fragment.about.healthTimeline;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import event.AccessTimeSeriesPhrDataEvent;
import app.health.DebouncedClickListener;
import app.phr.response.MeasureListResponse;
import app.session2.HealthSettings;

import org.greenrobot.eventbus.Subscribe;

public class HealthTimelineFragment extends PHRBaseFragment implements View.OnClickListener {
    private static final String TAG = "HealthTimelineFragment";
    private ConstraintLayout backLayout;
    private RecyclerView recyclerView;
    private HealthTimelineAdapter adapter;
    /**
     * Holds the MeasureGroup rows. The same list instance goes to the adapter in setupRecyclerView
     * and is refilled in place, so it is cleared rather than replaced.
     */
    private ArrayList items = new ArrayList();
    private String startDate;
    private String endDate;
    private ConstraintLayout filterLayout;
    /**
     * Checkbox state returned by the filter screen and handed back to it on the next open; each
     * successful filter event replaces it.
     */
    private ArrayList checkBoxStatus = new ArrayList();
    private ConstraintLayout blankLayout;
    private ConstraintLayout emptyLayout;
    private RotateLoading loadingView;
    /**
     * True until the first successful filter event; passed to the filter screen together with the
     * current start date and checkbox state.
     */
    private boolean initialFilter = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_health_timeline;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The date range must exist before the request below, and the views must be bound before
        // loadingView.start().
        initDateRange();
        initViews();

        loadingView.start();
        String patientToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        // Nothing is read back from this call; the fragment takes the records from the
        // AccessTimeSeriesPhrDataEvent handler below.
        PhrRequestService.getInstance().accessTimeseriesPhrData(patientToken, accessToken, HealthSettings.getInstance().getAllItems(), startDate, endDate, "");

        setupRecyclerView();
    }

    /**
     * Sets endDate to today and startDate to one calendar month earlier, both as yyyy/MM/dd.
     * Calendar.add clamps the day, so a 31st whose previous month has 30 days starts on that
     * month's 30th.
     */
    private void initDateRange() {
        Calendar endCalendar = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        endDate = dateFormat.format(endCalendar.getTime());

        endCalendar.add(Calendar.MONTH, -1);
        startDate = dateFormat.format(endCalendar.getTime());
    }

    private void initViews() {
        // consume touches so they don't reach the views underneath
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                return true;
            }
        });

        backLayout = rootView.findViewById(R.id.backLayout);
        TextView titleTxtView = (TextView) rootView.findViewById(R.id.title);
        titleTxtView.setText(getString(R.string.health_timeline_title));

        loadingView = rootView.findViewById(R.id.loadingView);
        filterLayout = rootView.findViewById(R.id.filterLayout);
        blankLayout = rootView.findViewById(R.id.blankLayout);
        emptyLayout = rootView.findViewById(R.id.emptyLayout);

        backLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        blankLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View view) {

            }
        });
    }

    /**
     * Handles the reply to either request. On success the grouping step stops the spinner. On
     * failure the spinner is stopped here and items keeps whatever it held, which after a filter
     * event is nothing because that handler clears it first. All view work is posted with
     * runOnUiThread, so the handler does not depend on the thread the event arrives on.
     */
    @Subscribe
    public void onAccessTimeSeriesPHRDataEventNotify(AccessTimeSeriesPhrDataEvent event) {
        if (event.success) {
            groupRecordsByDate(event.data);
        } else {
            Log.e(TAG, "onAccessTimeSeriesPHRDataEventNotify: false");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.stop();
                }
            });
        }

        // Runs on success and on failure: an empty items list shows emptyLayout and hides the
        // list, and any rows do the reverse.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyLayout.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
            }
        });

    }

    /**
     * Builds one MeasureGroup per run of consecutive records whose getMeasurementDate() values share the first 8
     * characters. Only neighbours merge: keys A, A, B, A give three groups, not two. An empty
     * data leaves no groups.
     */
    private void groupRecordsByDate(ArrayList data) {
        items.clear();

        ArrayList<MeasureListResponse.MeasureListItem> arrayList = new ArrayList<>();
        // The first record's key seeds the first run; with no records the loop never runs and
        // items stays empty.
        String currentDate = data.size() > 0 ? ((MeasureListResponse.MeasureListItem) data.get(0)).getMeasurementDate().substring(0, 8) : "";

        for (int i = 0; i < data.size(); i++) {

            if (((MeasureListResponse.MeasureListItem) data.get(i)).getMeasurementDate().substring(0, 8).equals(currentDate)) {
                // Each record is copied field by field into a new MeasureListItem, so the groups
                // hold their own objects rather than the event's.
                MeasureListResponse.MeasureListItem newData = new MeasureListResponse.MeasureListItem();
                newData.setPhrFileName(((MeasureListResponse.MeasureListItem) data.get(i)).getPhrFileName());
                newData.setPhrType(((MeasureListResponse.MeasureListItem) data.get(i)).getPhrType());
                newData.setTag(((MeasureListResponse.MeasureListItem) data.get(i)).getTag());
                newData.setValue(((MeasureListResponse.MeasureListItem) data.get(i)).getValue());
                newData.setUnit(((MeasureListResponse.MeasureListItem) data.get(i)).getUnit());
                newData.setMeasurementDate(((MeasureListResponse.MeasureListItem) data.get(i)).getMeasurementDate());
                newData.setSource(((MeasureListResponse.MeasureListItem) data.get(i)).getSource());
                newData.setNote(((MeasureListResponse.MeasureListItem) data.get(i)).getNote());

                arrayList.add(newData);
            } else {
                // The key changed, so the finished run is stored first, and only after that does
                // arrayList point at a fresh list, so the stored group keeps its records. Tracing
                // keys A, A, B: indexes 0 and 1 join A, and at index 2 group A is added with two
                // records while B starts with one.
                items.add(new MeasureListResponse.MeasureGroup(currentDate, arrayList));
                currentDate = ((MeasureListResponse.MeasureListItem) data.get(i)).getMeasurementDate().substring(0, 8);

                MeasureListResponse.MeasureListItem newData = new MeasureListResponse.MeasureListItem();
                newData.setPhrFileName(((MeasureListResponse.MeasureListItem) data.get(i)).getPhrFileName());
                newData.setPhrType(((MeasureListResponse.MeasureListItem) data.get(i)).getPhrType());
                newData.setTag(((MeasureListResponse.MeasureListItem) data.get(i)).getTag());
                newData.setValue(((MeasureListResponse.MeasureListItem) data.get(i)).getValue());
                newData.setUnit(((MeasureListResponse.MeasureListItem) data.get(i)).getUnit());
                newData.setMeasurementDate(((MeasureListResponse.MeasureListItem) data.get(i)).getMeasurementDate());
                newData.setSource(((MeasureListResponse.MeasureListItem) data.get(i)).getSource());
                newData.setNote(((MeasureListResponse.MeasureListItem) data.get(i)).getNote());
                arrayList = new ArrayList<>();
                arrayList.add(newData);
            }
            // The last record closes the open run, so in the trace above group B is added at index
            // 2; without this step the final run would be lost.
            if (i == data.size() - 1) {
                items.add(new MeasureListResponse.MeasureGroup(currentDate, arrayList));
            }
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(items);
                loadingView.stop();
            }
        });
    }

    private void setupRecyclerView() {
        adapter = new HealthTimelineAdapter(getActivity(), items);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Both actions run through runWhenActivityReady, which supplies the activity. Back pops the
     * fragment back stack. Filter opens HealthTimelineFilterFragment over the content with the
     * current filter state, which needs the activity to be a MainActivity.
     */
    @Override
    public void onClick(View v) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                switch (v.getId()) {
                    case R.id.backLayout: {
                        activity.getSupportFragmentManager().popBackStack();
                        break;
                    }
                    case R.id.filterLayout: {
                        HealthTimelineFilterFragment fragment = HealthTimelineFilterFragment.newInstance(initialFilter, startDate, checkBoxStatus);
                        ((MainActivity) activity).addFullContentFragment(fragment);
                        break;
                    }

                }
            }
        });

    }

    /**
     * Applies a filter result; an event with success false is ignored. The bundle supplies
     * listCheckBoxStatus, startDate and the chosen items under filter. The window spans one month
     * from the chosen start. If parsing fails, the calendar keeps the current time, so the end
     * becomes one month from today.
     */
    @Subscribe
    public void onHealthTimelineFilterEvent(HealthTimelineFilterEvent event) {
        if (event.success) {
            Bundle bundle = event.bundle;
            checkBoxStatus = new ArrayList();
            checkBoxStatus = bundle.getIntegerArrayList("listCheckBoxStatus");

            initialFilter = false;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
            startDate = bundle.getString("startDate");

            Calendar c = Calendar.getInstance();
            try {
                c.setTime(sdf.parse(startDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            c.add(Calendar.MONTH, 1);
            endDate = sdf.format(c.getTime());

            // This local list of item names shadows the items field, hence this.items below.
            ArrayList<String> items = event.bundle.getStringArrayList("filter");

            // Old rows are dropped before either branch, so the list stays empty until new data
            // arrives.
            this.items.clear();

            // With no items chosen, no request is sent and the empty state shows at once.
            if (items != null && items.size() > 0) {
                loadingView.start();
                String patientToken = PhrDataStore.getInstance().getApToken();
                String accessToken = PhrDataStore.getInstance().getAccessToken();
                PhrRequestService.getInstance().accessTimeseriesPhrData(patientToken, accessToken, items, startDate, endDate, "");
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                adapter.setItems(this.items);
            }


        }
    }

    /**
     * Carries a filter result to onHealthTimelineFilterEvent. The outer class reads the private
     * fields directly, as Java allows for a nested class.
     */
    static class HealthTimelineFilterEvent {
        private boolean success;
        private Bundle bundle;

        public HealthTimelineFilterEvent(boolean success, Bundle bundle) {
            this.success = success;
            this.bundle = bundle;
        }
    }
}
