/*
 * Drives the Mine tab's health analysis, health timeline and drug licence pages against a stub
 * server under Robolectric, clicking through views and asserting on what the pages render. setUp
 * starts the server, signs in and opens the tab, and tearDown stops the server after each test.
 * The item helper forces a RecyclerView layout on each poll so that view holders exist to click.
 * The text helpers read TextViews from the full-content area where pushed pages appear. Waits go
 * through AboutTestSupport.waitUntil rather than a single looper idle wherever a page fills in
 * only after a server answer.
 */
package com.galvonex.app.phr.fragment.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.app.phr.fragment.about.healthTimeline.HealthDrugInfoFragment;
import com.galvonex.phr.testing.TestServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

/** Health analysis (organs, exams, PDF report) and the health timeline with its filter. */
@RunWith(RobolectricTestRunner.class)
public class HealthPagesTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The stub server is started first so that sign-in and opening the tab run against it.
        server = TestServer.start();
        AboutTestSupport.signIn();
        activity = AboutTestSupport.openTab(PHRTab.MINE);
        // Advances Robolectric's fake system clock by five seconds after the tab has opened and
        // before any test clicks; InstitutePagesTest's setUp does the same.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Polls until the holder at this adapter position exists. Each try measures and lays the list
     * out at 1000 by 8000 pixels, because a RecyclerView binds no holders without a layout pass
     * and its adapter may fill only after a server answer. The tall height lets many rows bind at
     * once.
     */
    private View item(RecyclerView list, int position) {
        AboutTestSupport.waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 8000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // The holder is looked up again after the wait, since the lambda can only return a
        // boolean.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Restricts the search to main_activity_full_content, so an id repeated elsewhere in the
     * activity is not matched first.
     */
    private String text(int id) {
        return text(activity.findViewById(R.id.main_activity_full_content), id);
    }

    private String text(View page, int id) {
        // A missing id gives NullPointerException, and a view that is not a TextView gives
        // ClassCastException.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void organTileLeadsToItsExamsAndAnExamsHistory() {
        // Opening health analysis and idling the looper shows the organ tile list.
        activity.findViewById(R.id.layout_health_analysis).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView organs = activity.findViewById(R.id.healthAnalysisRecyclerView);
        // Tiles are scanned from position 0 for the one named 循環系統, so the test does not depend on
        // the order the server returns them in.
        int position = 0;
        while (!"循環系統".equals(((TextView) item(organs, position).findViewById(R.id.organNameView)).getText().toString())) {
            position++;
        }
        item(organs, position).performClick();
        ShadowLooper.idleMainLooper();
        // The message argument is the rendered text, so a failure shows what was displayed. Only
        // the leading digit is checked, for example 2 exams and 1 abnormal.
        assertTrue(text(R.id.examineCountText), text(R.id.examineCountText).startsWith("2"));
        assertTrue(text(R.id.abnormalCountText), text(R.id.abnormalCountText).startsWith("1"));

        // Position 1 in organInfoRecycler is the exam whose record the asserts below expect: a
        // value containing 215 that is flagged out of range.
        item(activity.findViewById(R.id.organInfoRecycler), 1).performClick();
        ShadowLooper.idleMainLooper();
        // The record page is taken by its fragment tag, so valueView and statusView are looked up
        // only inside that page.
        View record = activity.getSupportFragmentManager().findFragmentByTag("ExamineRecordFragment").getView();
        assertTrue(text(record, R.id.valueView), text(record, R.id.valueView).contains("215"));
        assertEquals(activity.getString(R.string.health_analysis_index_out_of_range), text(record, R.id.statusView));
    }

    @Test
    public void organTilesShowOnceWhenTheViewIsMadeAgain() {
        activity.findViewById(R.id.layout_health_analysis).performClick();
        ShadowLooper.idleMainLooper();
        item(activity.findViewById(R.id.healthAnalysisRecyclerView), 0);
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment analysis = fm.findFragmentByTag("HealthAnalysisFragment");
        // the first answer's screen update has run before the view is made again
        RotateLoading first = analysis.getView().findViewById(R.id.loadingView);
        // Waiting for the first view's spinner to stop ties the count below to a finished load;
        // counting earlier could read a half-filled list.
        AboutTestSupport.waitUntil(() -> !first.isRunning());
        int tiles = ((RecyclerView) activity.findViewById(R.id.healthAnalysisRecyclerView)).getAdapter().getItemCount();
        // Detach followed by attach, each with commitNow, destroys and rebuilds the fragment's
        // view synchronously while keeping the same fragment instance. Anything the fragment holds
        // survives into the new view.
        fm.beginTransaction().detach(analysis).commitNow();
        fm.beginTransaction().attach(analysis).commitNow();
        // The spinner is fetched from the rebuilt view, because the earlier reference belongs to
        // the discarded hierarchy.
        RotateLoading loading = analysis.getView().findViewById(R.id.loadingView);
        AboutTestSupport.waitUntil(() -> !loading.isRunning());
        RecyclerView organs = analysis.getView().findViewById(R.id.healthAnalysisRecyclerView);
        // Equal counts mean the reload replaced the tiles. Appended duplicates would make the new
        // count larger, for example 12 turning into 24.
        assertEquals(tiles, organs.getAdapter().getItemCount());
    }

    @Test
    public void reportPdfIsDownloadedAndOpened() {
        activity.findViewById(R.id.layout_health_analysis).performClick();
        ShadowLooper.idleMainLooper();
        // Waiting for the first tile makes sure the analysis data has loaded before the report
        // menu is opened.
        item(activity.findViewById(R.id.healthAnalysisRecyclerView), 0);
        activity.findViewById(R.id.anchorView).performClick();
        // anchorView opens a popup window, which Robolectric records on the application shadow;
        // its downloadLayout is found and clicked there.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.downloadLayout).performClick();
        Intent[] opened = new Intent[1];
        // The one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // removes the intent from the queue, so it must be stored on the poll that returns it.
        AboutTestSupport.waitUntil(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // ACTION_VIEW with the application/pdf type is what hands the downloaded report to a PDF
        // viewer.
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("application/pdf", opened[0].getType());
    }

    @Test
    public void timelineShowsReadingsAndTheFilterNarrowsThem() {
        activity.findViewById(R.id.layout_health_management).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView timeline = activity.findViewById(R.id.recyclerView);
        // item lays the list out and waits for row 1, so the count on the next line is read after
        // the adapter has filled.
        LinearLayout day = item(timeline, 1).findViewById(R.id.item_timeline_content_layout);
        assertEquals(2, timeline.getAdapter().getItemCount());
        // Looks up the plain id 2 inside the day's layout, where the diastolic line is expected.
        TextView diastolic = day.findViewById(2);
        assertEquals("82 " + activity.getString(R.string.string_diastolic_number) + " mmHg", diastolic.getText().toString());

        activity.findViewById(R.id.filterLayout).performClick();
        ShadowLooper.idleMainLooper();
        // Both select-all boxes are toggled and then only heartCheckBox is ticked, so confirming
        // should leave a single item.
        activity.findViewById(R.id.selectAllPhysiologyCheckBox).performClick();
        activity.findViewById(R.id.selectAllHealthBankCheckBox).performClick();
        ((CheckBox) activity.findViewById(R.id.heartCheckBox)).setChecked(true);
        activity.findViewById(R.id.confirmButton).performClick();
        // The filter is applied asynchronously, so the test polls until the list shrinks to one
        // item; that item's row must then hold exactly one child view.
        AboutTestSupport.waitUntil(() -> timeline.getAdapter().getItemCount() == 1);
        LinearLayout glucose = item(timeline, 0).findViewById(R.id.item_timeline_content_layout);
        assertEquals(1, glucose.getChildCount());
    }

    @Test
    public void drugLicenceShowsItsFields() {
        HealthDrugInfoFragment page = new HealthDrugInfoFragment();
        Bundle args = new Bundle();
        args.putString("drugCode", "A012345100");
        page.setArguments(args);
        // The drug page is built directly with a drugCode argument and pushed with
        // addFullContentFragment, which skips the timeline.
        activity.addFullContentFragment(page);
        // Waiting on the validity date confirms that the drug answer has arrived before the other
        // fields are read.
        AboutTestSupport.waitUntil(() -> "2029/12/31".equals(text(R.id.validDateText)));
        assertEquals("示範錠 500 毫克", text(R.id.healthDrugInfoNameText));
        // Child 7 of factoryDetailList is the row whose linkText carries the maker's name; the
        // index depends on the order in which the page adds its detail rows.
        assertEquals("示範製藥股份有限公司", ((TextView) ((LinearLayout) activity.findViewById(R.id.factoryDetailList))
                .getChildAt(7).findViewById(R.id.linkText)).getText().toString());
    }
}
