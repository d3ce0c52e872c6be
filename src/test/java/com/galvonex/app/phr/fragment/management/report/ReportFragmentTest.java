/*
 * Covers the report pages reached from the health report page. Setup stores sub-tab 1 before
 * building the activity, then taps reportLayout to reach the category menu. The opening helper
 * wraps every tap that opens a list or a report. It holds the server, taps, releases and idles, so
 * requests the new page makes while opening are answered only afterwards. reportList waits until a
 * list has rows and is visible. Refused requests are staged by saving an access token that the
 * stub server turns down. @Config on the tablet test switches to the layout where menu and list
 * share one fragment.
 */
package com.galvonex.app.phr.fragment.management.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.api.PhrDataStore;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.management.Member;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import stubserver.StubServer;

/**
 * The reports reached from the health report page: category menu, one category's list, its
 * period and one report.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        Member.signIn();
        PreferenceManager.getInstance().setLastManageSubTab(1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.idle();
        activity.findViewById(R.id.reportLayout).performClick();
        TestServer.idle();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_full_content);
    }

    private ListView reportList() {
        ListView list = top().getView().findViewById(R.id.list_report);
        // The list counts as ready only when it has rows and is visible; an empty or hidden list
        // keeps waitFor waiting.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0 && list.getVisibility() == View.VISIBLE);
        return list;
    }

    /** Opens a page that asks while it opens; its answers come once it listens. */
    private void opening(Runnable tap) {
        server.hold();
        tap.run();
        TestServer.release(server);
        TestServer.idle();
    }

    private void clickRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // The adapter builds a fresh row view for the position, so the row's click handler runs
        // without the list being laid out.
        opening(() -> adapter.getView(position, null, list).findViewById(R.id.report_list_item_container).performClick());
    }

    private void openGroup(int group) {
        ExpandableListView menu = top().getView().findViewById(R.id.excpListView);
        // With no group expanded, a group's flat position equals its index, so index and id are
        // both the group number.
        opening(() -> menu.performItemClick(null, group, group));
    }

    private static int yearOf(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.YEAR);
    }

    @Test
    public void menuHasEveryCategoryAndTheMeasuresUnderTheFirst() {
        ExpandableListView menu = top().getView().findViewById(R.id.excpListView);
        // Fourteen categories are expected, twelve of them measures under the first.
        assertEquals(14, menu.getExpandableListAdapter().getGroupCount());
        assertEquals(12, menu.getExpandableListAdapter().getChildrenCount(0));

        menu.expandGroup(0);
        TestServer.idle();
        // Flat position 1 is the first measure, blood pressure.
        opening(() -> menu.performItemClick(null, 1, 0));
        assertTrue(top() instanceof ReportListFragment);
        ListView list = reportList();
        TextView source = list.getAdapter().getView(0, null, list).findViewById(R.id.report_list_item_source);
        assertTrue(source.getText().toString().endsWith("App"));
    }

    @Test
    public void oneCategoryListsItsReportAndOpensIt() {
        // Group 1 is the health check, category 10.
        openGroup(1);
        assertEquals("健康檢查報告", ((TextView) top().getView().findViewById(R.id.title)).getText().toString());
        ListView list = reportList();

        // A refresh the server turns down leaves the rows shown.
        PhrDataStore.getInstance().savePreference("access_token", "expired", "2099/12/31 23:59:59", StubServer.SEED_ACCOUNT);
        assertFalse(TestServer.await(QueueType.ACCESS_PHR_DATA_QUANTITY_BY_DATE, () -> ((ReportListFragment) top()).onRefresh()).success);
        TestServer.idle();
        // After the refusal, the one row loaded earlier must still be there.
        assertEquals(1, list.getAdapter().getCount());
        // Signing in again restores a working token before the report is opened.
        Member.signIn();

        clickRow(list, 0);

        assertTrue(top() instanceof ReportDetailFragment);
        WebView web = top().getView().findViewById(R.id.webview);
        // The report is loaded as HTML with a base URL, so the test waits for that call before
        // checking its text.
        TestServer.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("成人健康檢查報告"));
    }

    @Test
    public void aFirstQueryTurnedDownStillShowsTheList() {
        // The token is replaced before the category opens, so the list's very first query is
        // refused and only the empty message is expected.
        PhrDataStore.getInstance().savePreference("access_token", "expired", "2099/12/31 23:59:59", StubServer.SEED_ACCOUNT);
        openGroup(1);
        assertTrue(top() instanceof ReportListFragment);
        View empty = top().getView().findViewById(R.id.text_empty_message);
        TestServer.waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void shorterPeriodLeavesOutOlderReports() {
        openGroup(1);
        reportList();
        top().getView().findViewById(R.id.button_filter).performClick();
        TestServer.idle();
        assertTrue(top() instanceof ReportSetDurationFragment);

        top().getView().findViewById(R.id.layout_date_start).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The start may go back to the list's five years and no later than the end.
        Calendar fiveYearsAgo = Calendar.getInstance();
        fiveYearsAgo.add(Calendar.YEAR, -5);
        assertEquals(fiveYearsAgo.get(Calendar.YEAR), yearOf(picker.getDatePicker().getMinDate()));
        // Only the years of the picker's bounds are compared, not the exact days.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), yearOf(picker.getDatePicker().getMaxDate()));
        Calendar monthAgo = Calendar.getInstance();
        // A start thirty days back is later than the category's one report, so the filtered list
        // is hidden and the empty message is shown.
        monthAgo.add(Calendar.DATE, -30);
        picker.updateDate(monthAgo.get(Calendar.YEAR), monthAgo.get(Calendar.MONTH), monthAgo.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idle();
        top().getView().findViewById(R.id.button_ok).performClick();
        TestServer.idle();

        assertTrue(top() instanceof ReportListFragment);
        View list = top().getView().findViewById(R.id.list_report);
        TestServer.waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.text_empty_message).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletShowsMenuAndListSideBySide() {
        Fragment tablet = top();
        assertTrue(tablet instanceof ReportTabletFragment);
        ExpandableListView menu = tablet.getView().findViewById(R.id.report_tree);
        // On the tablet tree, no group is expanded, so flat position 1 with id 1 is group 1, the
        // health check category. The list then loads in the same fragment, without the opening
        // helper.
        menu.performItemClick(null, 1, 1);
        TestServer.idle();

        ListView list = tablet.getView().findViewById(R.id.report_detail_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        clickRow(list, 0);
        Fragment detail = top();
        assertTrue(detail instanceof ReportDetailFragment);
        // The title is checked only at its end, so anything before the category name is ignored.
        assertTrue(((TextView) detail.getView().findViewById(R.id.title)).getText().toString().endsWith("健康檢查報告"));
    }
}
