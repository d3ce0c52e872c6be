/*
 * Seeds two step readings for yesterday, opens the steps record screen with
 * RecordDataFragmentTest.openRecord, and taps the chart's detail button to reach the daily steps
 * list. The server is held around that tap. The tests read the list's rows and its month range,
 * and follow yesterday's row into the day detail. The detail's re-sync must start
 * HealthConnectActivity with that day's start time. Rows are shown by month. When yesterday
 * belongs to the previous month, setup pages back once so yesterday's row can be found.
 */
package com.galvonex.app.phr.fragment.management.record2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.HealthConnectActivity;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.management.Member;
import com.galvonex.app.phr.fragment.management.record.RecordDataFragmentTest;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.TestServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The daily steps list opened from the steps chart: one row per day, a day's detail and its
 * re-sync.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementRecordDataFragmentTest {

    private StubServer server;
    private MainActivity activity;
    private Fragment list;
    /**
     * JUnit builds a fresh instance per test, so setUp shifts this to yesterday exactly once per
     * test.
     */
    private final Calendar yesterday = Calendar.getInstance();

    @Before
    public void setUp() throws JSONException {
        server = TestServer.start();
        Member.signIn();
        yesterday.add(Calendar.DATE, -1);
        // GenDate is yesterday at 10:00:00 in the same day format that the rows print.
        String gen = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).format(yesterday.getTime()) + " 10:00:00";
        // Both readings share one time: 3000 steps here and 500 in the manual reading, which the
        // row must add up to 3500.
        JSONObject device = new JSONObject().put("steps", "3000").put("cal", "100").put("pulse", "0").put("GenDate", gen).put("Source", "App");
        JSONObject manual = new JSONObject().put("steps", "500").put("cal", "20").put("pulse", "0").put("GenDate", gen).put("Source", "App");
        PhrDataStore store = PhrDataStore.getInstance();
        // The type list and reading list are parallel, so the device reading is stored as "Steps"
        // and the manual one as "StepManual". await makes the store finish before the activity is
        // built and reads it.
        TestServer.await(QueueType.STORE_MEASURE_LIST_DATA, () -> PhrRequestService.getInstance().storeMeasureList(
                store.getApToken(), store.getAccessToken(), false, true, Arrays.asList("Steps", "StepManual"), Arrays.asList(device, manual)));
        PreferenceManager.getInstance().setLastManageSubTab(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.idle();
        Fragment record = RecordDataFragmentTest.openRecord(activity, "計步");
        // The list asks while it opens; its answers come once it listens.
        server.hold();
        RecordDataFragmentTest.chart(record).getView().findViewById(R.id.btn_detail).performClick();
        TestServer.release(server);
        TestServer.idle();
        list = top();
        assertTrue(list instanceof MeasurementRecordDataFragment);
        // On the first of a month, yesterday is the last day of the month before, so the list is
        // paged back to it.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            click(list, R.id.prevMonthButton);
        }
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_full_content);
    }

    private static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        TestServer.idle();
    }

    private String rangeText() {
        return ((TextView) list.getView().findViewById(R.id.dateRangeText)).getText().toString();
    }

    private static View row(RecyclerView rows, String day) {
        // Only laid-out children are searched, so this returns null for a day whose row is not on
        // screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (day.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.recordDataDateText)).getText())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void yesterdaysRowSumsDeviceAndManualStepsAndResyncsThatDay() {
        String day = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).format(yesterday.getTime());
        RecyclerView rows = list.getView().findViewById(R.id.measurementRecordDataRecyclerView);
        // Rows run newest first, one a day up to today; yesterday's is among the first shown.
        TestServer.waitFor(() -> row(rows, day) != null);
        View row = row(rows, day);
        // The total is 3000 device steps plus 500 manual steps.
        assertEquals("3500", ((TextView) row.findViewById(R.id.totalStepsText)).getText().toString());

        // Rows and the detail's button ignore taps within a second of the last one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.performClick();
        TestServer.idle();
        Fragment detail = top();
        assertTrue(detail instanceof RecordDataDetailFragment);
        // Only the leading number of each detail text is compared, so anything printed after it is
        // ignored.
        assertTrue(((TextView) detail.getView().findViewById(R.id.recordDataDetailTotalStepsText)).getText().toString().startsWith("3500"));
        // The input figure is the 500 stored as "StepManual".
        assertTrue(((TextView) detail.getView().findViewById(R.id.inputStepsText)).getText().toString().startsWith("500"));

        // Re-sync: the day's readings are deleted and the step source is asked for that day again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(detail, R.id.recordDataDetailDeleteButton);
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sync = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthConnectActivity.class.getName(), sync.getComponent().getClassName());
        Calendar start = (Calendar) yesterday.clone();
        // The calendar is cloned from yesterday, so only its time changes. The start extra must
        // then fall on yesterday's day of month at hour 0, the start of that day.
        start.setTimeInMillis(sync.getLongExtra("startTime", 0));
        assertEquals(yesterday.get(Calendar.DATE), start.get(Calendar.DATE));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void monthPagingStopsAtTheCurrentMonth() {
        // "current" is the range shown after setup, the month holding yesterday.
        String current = rangeText();
        click(list, R.id.nextMonthButton);
        assertEquals(current, rangeText());
        click(list, R.id.prevMonthButton);
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(yesterday.getTimeInMillis());
        // The expected start is the first of the month before yesterday's. For example, yesterday
        // in March expects the label to begin with the February first.
        month.add(Calendar.MONTH, -1);
        assertTrue(rangeText().startsWith(new SimpleDateFormat("yyyy/MM", Locale.TAIWAN).format(month.getTime()) + "/01 - "));
        click(list, R.id.nextMonthButton);
        assertEquals(current, rangeText());
    }
}
