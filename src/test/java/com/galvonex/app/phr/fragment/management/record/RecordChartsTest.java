/*
 * Robolectric tests of the record screen's charts. setUp stores one reading of each measure type
 * on a stub server, dated yesterday at 10:00, and then builds the main activity on the management
 * tab's first sub-tab. Each test opens a card's record screen, steps back one period to yesterday,
 * and waits until the chart has a data point at x 10 before tapping or deleting it. setAt finds
 * the data set holding that point, tap highlights it so the chart pushes a detail page, and
 * confirmDelete taps a delete button and confirms its dialog.
 */
package com.galvonex.app.phr.fragment.management.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.management.Member;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.management.record2.MeasurementRecordDataFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.TestServer;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/**
 * The charts of the record screen drawn from readings stored on the server at 10:00 yesterday, the
 * reading each point opens, and deleting readings from there.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordChartsTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws JSONException {
        server = TestServer.start();
        Member.signIn();
        List<String> tags = new ArrayList<>();
        List<JSONObject> data = new ArrayList<>();
        // Each row is a tag followed by key-value pairs. The loop below puts the pairs, from index
        // 1 in steps of 2, into one JSON item, so {Weight, weight, 68.5} becomes tag Weight with
        // {weight: 68.5} plus the shared date, source and note.
        String[][] readings = {{"Blood_Pressure", "systolic", "120", "diastolic", "80", "pulse", "70"},
                {"Blood_Glucose", "glucose", "99", "meal", "breakfast", "order", "before"}, {"SpO2", "SpO2", "97", "pulse", "75"},
                {"Weight", "weight", "68.5"}, {"Height", "height", "170"}, {"BMI", "BMI", "23.7"},
                {"Temperature", "temperature", "36.6", "type", "耳溫"}, {"Hb", "hb", "14.2"}, {"HCT", "hct", "42"},
                {"Keto", "keto", "0.3"}, {"Urine", "urine", "5.5"}, {"TC", "tc", "180"}, {"Heartbeat", "pulse", "72"},
                {"Steps", "steps", "3000", "cal", "100", "pulse", "0"}, {"StepManual", "steps", "500", "cal", "20", "pulse", "0"}};
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Yesterday's date in yyyy/MM/dd with the Taiwan locale, followed by a fixed 10:00:00
        // time; this is why the charts look for x 10.
        String gen = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).format(yesterday.getTime()) + " 10:00:00";
        for (String[] reading : readings) {
            JSONObject item = new JSONObject().put("GenDate", gen).put("Source", "App").put("note", "");
            for (int i = 1; i < reading.length; i += 2) {
                item.put(reading[i], reading[i + 1]);
            }
            tags.add(reading[0]);
            data.add(item);
        }
        PhrDataStore store = PhrDataStore.getInstance();
        // All readings go to the server in one store request. await waits for that queue to finish
        // before the activity is built, so the first load sees them.
        TestServer.await(QueueType.STORE_MEASURE_LIST_DATA,
                () -> PhrRequestService.getInstance().storeMeasureList(store.getApToken(), store.getAccessToken(), false, true, tags, data));
        // Sub-tab 0 is stored so that the activity opens on the management tab's first page.
        PreferenceManager.getInstance().setLastManageSubTab(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.idle();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_full_content);
    }

    /** Opens the record screen of the card on yesterday and returns its chart once drawn. */
    private Chart<?> yesterdaysChart(String card, int chartId) {
        Fragment record = RecordDataFragmentTest.openRecord(activity, card);
        // The previous-duration button steps the record screen back one period, which brings
        // yesterday's readings into view.
        record.getView().findViewById(R.id.layout_previous_duration).performClick();
        TestServer.idle();
        View view = RecordDataFragmentTest.chart(record).getView();
        Chart<?> chart = view.findViewById(chartId);
        // Waits for a data set with a point at x 10 that carries entry data.
        TestServer.waitFor(() -> setAt(chart, 10) >= 0);
        if (chartId == R.id.weight_chart) {
            // A weight point reads the height and BMI of its time as well.
            TestServer.waitFor(() -> setAt(view.findViewById(R.id.height_chart), 10) >= 0 && setAt(view.findViewById(R.id.bmi_chart), 10) >= 0);
        }
        return chart;
    }

    /**
     * Returns the index of the first data set that holds an entry at x with a non-null data
     * object. Returns -1 if no set does or the chart has no data yet. The view must be a Chart,
     * since it is cast to one.
     */
    private static int setAt(View view, float x) {
        Chart<?> chart = (Chart<?>) view;
        ChartData<?> data = chart.getData();
        for (int i = 0; data != null && i < data.getDataSetCount(); i++) {
            IDataSet<?> set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                if (set.getEntryForIndex(j).getX() == x && set.getEntryForIndex(j).getData() != null) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Taps the 10:00 point and returns the detail page it opens. */
    private Fragment tap(Chart<?> chart) {
        // Highlights x 10 in the set setAt returns, idles, and returns whatever is now on top,
        // which callers expect to be a detail page.
        chart.highlightValue(10, setAt(chart, 10));
        TestServer.idle();
        return top();
    }

    /**
     * Taps the given delete button on the top page, finds the confirm dialog in the activity's
     * fragment manager by the PHRDialogFragment simple name, and taps its negative-id button,
     * idling after each tap.
     */
    private void confirmDelete(int deleteButton) {
        top().getView().findViewById(deleteButton).performClick();
        TestServer.idle();
        PHRDialogFragment dialog = (PHRDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PHRDialogFragment.class.getSimpleName());
        dialog.getView().findViewById(R.id.buttonNegative).performClick();
        TestServer.idle();
    }

    @Test
    public void eachChartOpensTheReadingItDraws() {
        // Each case holds the card title, the chart id inside the record screen, the expected
        // detail class, the id of the view that shows the value, and the text that view must
        // contain.
        Object[][] cases = {{"血壓", R.id.chart, BPDetailFragment.class, R.id.tv_systolic, "120"},
                {"血糖", R.id.linechart, BGDetailFragment.class, R.id.currentValue, "99"},
                {"血氧", R.id.chart, SPO2DetailFragment.class, R.id.tvSPO2, "97"},
                {"體重", R.id.weight_chart, WeightDetailFragment.class, R.id.weight_tv, "68.5"},
                {"體溫", R.id.main_chart, TemperatureDetailFragment.class, R.id.valueTv, "36.6"},
                {"血紅素", R.id.chart, HBDetailFragment.class, R.id.single, "14.2"},
                {"紅血球容積比", R.id.chart, HCTDetailFragment.class, R.id.tv_value, "42"},
                {"酮體", R.id.chart, KetoDetailFragment.class, R.id.temp, "0.3"},
                {"尿酸", R.id.chart, UrineDetailFragment.class, R.id.source_tv, "5.5"},
                {"總膽固醇", R.id.chart, TcDetailFragment.class, R.id.tvDetail, "180"},
                {"心律", R.id.chart, HeartbeatDetailFragment.class, R.id.value, "72"}};
        for (Object[] c : cases) {
            Fragment detail = tap(yesterdaysChart((String) c[0], (Integer) c[1]));
            assertEquals(c[0].toString(), c[2], detail.getClass());
            String shown = ((TextView) detail.getView().findViewById((Integer) c[3])).getText().toString();
            assertTrue(c[0] + " shows " + shown, shown.contains((String) c[4]));
            // Two pops per case undo the detail page and the record screen opened for it, so the
            // next case starts from the same page.
            activity.getSupportFragmentManager().popBackStackImmediate();
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void stepsChartAddsDeviceAndManualStepsAndOpensTheDailyList() {
        Fragment record = RecordDataFragmentTest.openRecord(activity, "計步");
        record.getView().findViewById(R.id.layout_previous_duration).performClick();
        View steps = RecordDataFragmentTest.chart(record).getView();
        TextView total = steps.findViewById(R.id.value_txt);
        // The total adds the device and manual step readings: 3000 + 500 = 3500.
        TestServer.waitFor(() -> "3500".contentEquals(total.getText()));

        steps.findViewById(R.id.btn_detail).performClick();
        TestServer.idle();
        assertTrue(top() instanceof MeasurementRecordDataFragment);
    }

    @Test
    public void deletingAReadingRemovesItFromServerAndChart() {
        Chart<?> chart = yesterdaysChart("血壓", R.id.chart);
        assertTrue(tap(chart) instanceof BPDetailFragment);
        // For the blood pressure detail page, btn_back is the button that confirmDelete is given
        // to start the delete.
        confirmDelete(R.id.btn_back);
        assertTrue(top() instanceof RecordDataFragment);
        // The seeded 08:00 reading stays; the 10:00 one is gone once the screen has asked again.
        TestServer.waitFor(() -> setAt(chart, 10) < 0 && setAt(chart, 8) >= 0);
    }

    @Test
    public void aWeightDeleteTheServerTurnsDownLetsTheUserGoOn() {
        assertTrue(tap(yesterdaysChart("體重", R.id.weight_chart)) instanceof WeightDetailFragment);
        Fragment detail = top();
        // The stored access token is replaced with "expired" before the delete. The test then
        // waits for the detail page's child dialogs to close and checks that the detail page is
        // still on top.
        PhrDataStore.getInstance().savePreference("access_token", "expired", "2099/12/31 23:59:59", StubServer.SEED_ACCOUNT);
        confirmDelete(R.id.delete_bt);
        TestServer.waitFor(() -> detail.getChildFragmentManager().getFragments().isEmpty());
        assertTrue(top() == detail);
    }

    @Test
    public void deletingWeightAlsoRemovesThatDaysHeightAndBmi() {
        Chart<?> chart = yesterdaysChart("體重", R.id.weight_chart);
        // The height chart is taken from the weight chart's parent so that its visibility can be
        // checked after the delete.
        Chart<?> height = (Chart<?>) ((View) chart.getParent()).findViewById(R.id.height_chart);
        assertTrue(tap(chart) instanceof WeightDetailFragment);
        confirmDelete(R.id.delete_bt);
        TestServer.waitFor(() -> top() instanceof RecordDataFragment);
        // Only readings of other days are left, so the day's charts are hidden.
        TestServer.waitFor(() -> chart.getVisibility() != View.VISIBLE && height.getVisibility() != View.VISIBLE);
    }
}
