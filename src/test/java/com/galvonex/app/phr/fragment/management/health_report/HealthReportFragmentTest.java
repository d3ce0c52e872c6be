/*
 * Robolectric test that opens the main activity on the management tab's health report page and
 * checks that each of its three rows pushes the matching page into the full-content container. A
 * fresh stub server and a signed-in member are set up before the test, and the server is stopped
 * after it.
 */
package com.galvonex.app.phr.fragment.management.health_report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.about.healthAnalysis.HealthAnalysisFragment;
import com.galvonex.app.phr.fragment.about.healthTimeline.HealthTimelineFragment;
import com.galvonex.app.phr.fragment.management.Member;
import com.galvonex.app.phr.fragment.management.report.ReportFragment;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The health report page of the management tab and the pages its rows open.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthReportFragmentTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        Member.signIn();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void rowsOpenTimelineAnalysisAndReports() {
        // Sub-tab 1 is stored before the activity is built, so the management tab opens on the
        // health report page.
        PreferenceManager.getInstance().setLastManageSubTab(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // TestServer.idle is called after each step that may queue work and before any view is
        // read.
        TestServer.idle();
        // Nothing has recorded a health-bank update yet.
        assertEquals("", ((TextView) activity.findViewById(R.id.lastUpdateText)).getText().toString());

        // rows and pages are parallel arrays: the row at each index must open an instance of the
        // class at the same index. The back stack is popped after each check, so the next row is
        // tapped on the report page again.
        int[] rows = {R.id.timelineLayout, R.id.analysisLayout, R.id.reportLayout};
        Class<?>[] pages = {HealthTimelineFragment.class, HealthAnalysisFragment.class, ReportFragment.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            TestServer.idle();
            Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_full_content);
            assertTrue(pages[i].isInstance(top));
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }
}
