/*
 * Checks the health evaluation page on a MainActivity opened by the shared sign-in helper. Opening
 * the page must send a GET_HEALTHCORE_BPV request that succeeds, and its chart must then get data;
 * a refresh must send the same request again. The test then taps two cards and checks that each
 * one puts its own page on top. The first page is popped so that the second tap hits the
 * evaluation page again.
 */
package com.galvonex.app.phr.fragment.management.evaluate;

import static com.galvonex.app.phr.fragment.management.ManageTestSupport.click;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.open;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.top;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.event.QueueFinishedEvent;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.about.PersonalInfoFragment;
import com.galvonex.app.phr.fragment.management.ManageTestSupport;
import com.galvonex.app.phr.fragment.management.monitor.AddMeasureOptionFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The health evaluation page. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateFragmentTest {
    /**
     * Created through ManageTestSupport.start, which also resets the preferences singleton, so
     * settings from an earlier test are not carried over.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = ManageTestSupport.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** J33, J34, J35, J36: the evaluations load and refresh; the cards open their pages. */
    @Test
    public void evaluationsRefreshAndLinks() {
        MainActivity activity = ManageTestSupport.signInAndOpenMain(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD);
        EvaluateFragment f = new EvaluateFragment();
        // The fragment is opened inside await, so the request it sends as it comes up is the one
        // caught.
        QueueFinishedEvent bpv = TestServer.await(QueueType.GET_HEALTHCORE_BPV, () -> open(activity, f));
        assertTrue(bpv.success);
        com.github.mikephil.charting.charts.LineChart chart = f.getView().findViewById(R.id.dashboardPhoneBpvChart);
        // The chart is filled only when the answer is applied, which may come after the queue
        // event.
        waitFor(() -> chart.getData() != null);

        QueueFinishedEvent again = TestServer.await(QueueType.GET_HEALTHCORE_BPV, f::onRefresh);
        assertTrue(again.success);

        click(f, R.id.dashboardPhonePersonalCardButton);
        waitFor(() -> top(activity) instanceof PersonalInfoFragment);
        // Popping the personal page puts the evaluation page back on top before the next tap.
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(f, R.id.dashboardPhoneBloodSugarButton);
        waitFor(() -> top(activity) instanceof AddMeasureOptionFragment);
        // The blood-sugar button passes its type name in the arguments under BUNDLE_KEY_TYPE_NAME.
        assertEquals("血糖", top(activity).getArguments().getString("BUNDLE_KEY_TYPE_NAME"));
    }
}
