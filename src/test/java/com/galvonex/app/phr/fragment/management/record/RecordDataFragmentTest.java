/*
 * Drives the single-measure record screen through a Robolectric-built MainActivity backed by a
 * stub server that starts before each test and stops after it. Setup signs a member in and stores
 * sub-tab 0 before the activity is built. Tests then reach the record screen through openRecord,
 * which goes through the monitor page. openRecord and chart are public and static, so the
 * steps-list test in record2 reuses them. Every click goes through a helper that calls
 * TestServer.idle before the test reads the title, the chart holder or the duration label again.
 */
package com.galvonex.app.phr.fragment.management.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.management.Member;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.management.monitor.AddMeasureOptionFragment;
import com.galvonex.app.phr.fragment.management.monitor.MonitorFragment;
import com.galvonex.app.phr.fragment.management.record2.StepsChartFragment2;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import stubserver.StubServer;

/**
 * The record screen of one measure, opened from its card on the monitor page: title, chart,
 * period buttons, paging, add and back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordDataFragmentTest {

    /**
     * A fixed pattern and locale make the expected strings compare equal to the label text
     * whatever the machine's default locale is: a four-digit year, then two-digit month and day,
     * joined by slashes.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        Member.signIn();
        // The last management sub-tab is stored before the activity is built, so the built
        // activity starts with sub-tab 0 already saved.
        PreferenceManager.getInstance().setLastManageSubTab(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.idle();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Opens the record screen as the monitor card of that measure does. */
    public static Fragment openRecord(MainActivity activity, String card) {
        Fragment management = activity.contentRef.get();
        // "f0" is the tag ViewPager2's FragmentStateAdapter gives the page with item id 0, so the
        // pager must already have created that page or this cast target is null.
        MonitorFragment monitor = (MonitorFragment) management.getChildFragmentManager().findFragmentByTag("f0");
        monitor.openRecord(card);
        TestServer.idle();
        // The record screen is read back from the activity's full-content container, not from the
        // monitor's own manager.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_full_content);
    }

    public static Fragment chart(Fragment record) {
        // Returns null when the record screen put no fragment into the chart holder, which the
        // sobriety case asserts.
        return record.getChildFragmentManager().findFragmentById(R.id.chart_holder);
    }

    private static String label(Fragment record) {
        return ((TextView) record.getView().findViewById(R.id.duration_label)).getText().toString();
    }

    private static void click(Fragment record, int id) {
        record.getView().findViewById(id).performClick();
        TestServer.idle();
    }

    @Test
    public void everyMeasureOpensWithItsTitleAndChart() {
        // The two arrays are parallel and must stay the same length: index i pairs a card title
        // with the chart class it must show, and steps uses the record2 chart.
        String[] cards = {"血壓", "血糖", "血氧", "體重", "計步", "體溫", "血紅素", "紅血球容積比", "酮體", "尿酸", "總膽固醇", "心律"};
        Class<?>[] charts = {BPChartFragment.class, BGChartFragment.class, SPO2ChartFragment.class, WeightChartFragment.class,
                StepsChartFragment2.class, TemperatureChartFragment.class, HBChartFragment.class, HCTChartFragment.class,
                KetoChartFragment.class, UrineChartFragment.class, TcChartFragment.class, HeartbeatChartFragment.class};
        for (int i = 0; i < cards.length; i++) {
            Fragment record = openRecord(activity, cards[i]);
            assertEquals(cards[i], ((TextView) record.getView().findViewById(R.id.title)).getText().toString());
            assertEquals(charts[i], chart(record).getClass());
            // Going back after each card returns to the monitor page, so the next openRecord call
            // starts from the same place.
            click(record, R.id.layout_back);
        }

        // The sobriety screen has no chart.
        RecordDataFragment sobriety = new RecordDataFragment();
        Bundle args = new Bundle();
        // This screen is built directly with argument "tab" set to 7 instead of through a card.
        args.putInt("tab", 7);
        sobriety.setArguments(args);
        activity.addFullContentFragment(sobriety);
        assertEquals("酒測", ((TextView) sobriety.getView().findViewById(R.id.title)).getText().toString());
        assertNull(chart(sobriety));
    }

    @Test
    public void periodButtonsAndPagingMoveTheRange() {
        Fragment record = openRecord(activity, "血壓");
        // Every expected label below is derived from this one reading of the current time.
        Calendar today = Calendar.getInstance();
        assertEquals(DAY.format(today.getTime()), label(record));

        // Nothing lies after today.
        click(record, R.id.layout_next_duration);
        assertEquals(DAY.format(today.getTime()), label(record));
        // From today, previous moves one day back, so the label becomes yesterday's date.
        click(record, R.id.layout_previous_duration);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(DAY.format(yesterday.getTime()), label(record));

        click(record, R.id.week_button);
        // The week is built from today, not yesterday. So switching period is expected to reset
        // the range to the current one. On a Sunday, yesterday lies in the week before, yet the
        // label must still show this week.
        Calendar sunday = (Calendar) today.clone();
        sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        Calendar saturday = (Calendar) today.clone();
        saturday.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        assertEquals(DAY.format(sunday.getTime()) + " - " + DAY.format(saturday.getTime()), label(record));
        assertTrue(record.getView().findViewById(R.id.week_button).isSelected());
        assertFalse(record.getView().findViewById(R.id.day_button).isSelected());

        click(record, R.id.year_button);
        int year = today.get(Calendar.YEAR);
        // For year Y the label reads Y/01/01 - Y/12/31, and previous gives the same span for Y-1.
        assertEquals(year + "/01/01 - " + year + "/12/31", label(record));
        click(record, R.id.layout_previous_duration);
        assertEquals((year - 1) + "/01/01 - " + (year - 1) + "/12/31", label(record));

        click(record, R.id.month_button);
        // Only the start is checked because the month's last day varies from 28 to 31.
        assertTrue(label(record).startsWith(new SimpleDateFormat("yyyy/MM", Locale.TAIWAN).format(today.getTime()) + "/01 - "));
    }

    @Test
    public void addOpensTheMeasureOptionsAndBackCloses() {
        Fragment record = openRecord(activity, "血壓");
        click(record, R.id.layout_add_measure);
        Fragment add = activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_full_content);
        assertTrue(add instanceof AddMeasureOptionFragment);
        // The blood-pressure options page is expected to offer photo upload and to carry the
        // measure's name as its type.
        assertTrue(add.getArguments().getBoolean("BUNDLE_KEY_HAS_UPLOAD_PHOTO"));
        assertEquals("血壓", add.getArguments().getString("BUNDLE_KEY_TYPE_NAME"));
        activity.getSupportFragmentManager().popBackStackImmediate();

        Fragment steps = openRecord(activity, "計步");
        click(steps, R.id.layout_add_measure);
        add = activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_full_content);
        // The steps options page is expected to carry the no-need-to-show-add-data flag instead.
        assertTrue(add.getArguments().getBoolean("BUNDLE_KEY_NO_NEED_TO_SHOW_ADD_DATA"));
        activity.getSupportFragmentManager().popBackStackImmediate();

        click(steps, R.id.layout_back);
        // Back must leave some fragment other than the steps record screen in the full-content
        // container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_full_content) != steps);
    }
}
