/*
 * Runs the dashboard tab under Robolectric against the test server. setUp signs the seed member
 * in, stores an after-breakfast glucose reading and resets the saved sub-page, and each test then
 * opens the tab through openDashboard. The base-page test waits until both trend charts draw, then
 * checks that the info icon opens a dialog and the more link opens the report page. The
 * advanced-page test first saves survey and mood answers through the request service, then moves
 * the pager to its second page and waits for the risk texts. Waits poll the views, since answers
 * arrive through the request queue.
 */
package com.galvonex.app.phr.fragment.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.management.Member;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.feed.param.BriefSymptomParam;
import com.galvonex.phr.connection.request.feed.param.HealthAnswerParam;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.TestServer;
import com.github.mikephil.charting.charts.LineChart;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import stubserver.StubServer;

/**
 * The dashboard tab: blood-pressure and glucose trends on the base page, the risk gauges and
 * red-light advice on the advanced page.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    /**
     * Started in setUp and stopped in tearDown for each test.
     */
    private StubServer server;
    /**
     * Set only by openDashboard; reading it before the tab is opened gives null.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws JSONException {
        // The server must be running before signIn, whose requests go to it.
        server = TestServer.start();
        Member.signIn();
        // With the seeded fasting reading, an after-breakfast one gives a glucose excursion.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Calendar.add on DATE also rolls back the month and the year when today is the first day,
        // so the date string is always a real day before today, fixed at 09:00:00.
        String gen = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).format(yesterday.getTime()) + " 09:00:00";
        // A reading of 160 after breakfast; these keys are the fields the store request sends.
        JSONObject after = new JSONObject().put("glucose", "160").put("meal", "breakfast").put("order", "after").put("GenDate", gen);
        PhrDataStore store = PhrDataStore.getInstance();
        // await blocks until the STORE_MEASURE_LIST_DATA queue reports it has finished, so the
        // reading is stored before the dashboard first asks for measurements.
        TestServer.await(QueueType.STORE_MEASURE_LIST_DATA, () -> PhrRequestService.getInstance().storeMeasureList(
                store.getApToken(), store.getAccessToken(), false, true, Arrays.asList("Blood_Glucose"), Arrays.asList(after)));
        // Index 0 is the base page, so the dashboard opens on the charts that the base-page test
        // reads.
        PreferenceManager.getInstance().setLastDashboardSubTab(0);
    }

    /** Opens the dashboard tab; its pages' first answers come once they listen. */
    private void openDashboard() {
        // get() returns the MainActivity built and shown on the dashboard tab.
        activity = TestServer.openMain(PHRTab.DASHBOARD).get();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * A chart counts as drawn only when it has data, at least one data set, and entries in the
     * first set; getData() is null before any data is set, so the null check must come first.
     */
    private static boolean drawn(LineChart chart) {
        return chart.getData() != null && chart.getData().getDataSetCount() > 0
                && chart.getData().getDataSetByIndex(0).getEntryCount() > 0;
    }

    @Test
    public void basePageDrawsTrendsAndOpensItsInfoAndReport() {
        openDashboard();
        // contentRef holds the fragment in the main content area, which must be the dashboard
        // here.
        Fragment dashboard = activity.contentRef.get();
        assertTrue(dashboard instanceof DashboardFragment);
        // Two pages: the base page at index 0 and the advanced page at index 1.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_viewpager)).getAdapter().getCount());

        LineChart bpv = activity.findViewById(R.id.bpv_chart);
        LineChart ppge = activity.findViewById(R.id.ppge_chart);
        // Both charts must have entries; the glucose excursion needs the seeded fasting reading
        // and the one stored in setUp.
        TestServer.waitFor(() -> drawn(bpv) && drawn(ppge));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bpv_chart_container).getVisibility());

        activity.findViewById(R.id.chart_bp_info_icon).performClick();
        TestServer.idle();
        // The dialog belongs to the base page's child manager, and the base page is the
        // dashboard's first child, so the lookup goes two managers deep.
        Fragment base = dashboard.getChildFragmentManager().getFragments().get(0);
        assertNotNull(base.getChildFragmentManager().findFragmentByTag(PHRDialogFragment.class.getSimpleName()));

        activity.findViewById(R.id.dashboard_more_tv).performClick();
        TestServer.idle();
        // The report is added as a full page on the activity's own manager, not inside the
        // dashboard.
        Fragment report = activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_full_content);
        assertTrue(report instanceof DashboardReportFragment);
        // Non-empty report text shows the page filled its body.
        assertFalse(((TextView) report.getView().findViewById(R.id.report_txt)).getText().toString().isEmpty());
    }

    @Test
    public void advancedPageShowsTheRisksOfTheSurveyAnswers() {
        // Every answer is a string, as the request parameter takes it.
        HealthAnswerParam.HealthAnswerData answers = new HealthAnswerParam.HealthAnswerData();
        answers.age = "58";
        answers.gender = "1";
        answers.height = "170";
        answers.weight = "80";
        answers.waistCircum = "95";
        answers.hdl = "38";
        answers.totalCholesterol = "230";
        answers.triacylglycerol = "160";
        answers.smoking = "1";
        answers.diabetes = "0";
        answers.familyHistory = "1";
        answers.healthExamination = "1";
        answers.takingHighBloodPressureDrugs = "1";
        answers.musclesSoreAndWorkOverload = "0";
        answers.eyesUncomfortableAndWorkOverload = "0";
        PhrDataStore store = PhrDataStore.getInstance();
        // Saved before the tab opens, so the advanced page's first request finds them.
        TestServer.await(QueueType.SAVE_HEALTH_RESULT,
                () -> PhrRequestService.getInstance().saveHealthResult(store.getApToken(), store.getAccessToken(), answers));
        BriefSymptomParam.SymptomRatings mood = new BriefSymptomParam.SymptomRatings();
        mood.difficultSleep = "2";
        mood.feelingBehindOthers = "1";
        mood.feelingDepressed = "1";
        mood.feelingDistressedOrAngry = "0";
        mood.feelingNervous = "1";
        TestServer.await(QueueType.SAVE_BRIEF_SYMPTOM_RATING_SCALE_RESULT,
                () -> PhrRequestService.getInstance().saveBriefSymptomRatingScaleResult(store.getApToken(), store.getAccessToken(), mood));
        openDashboard();
        ((ViewPager) activity.findViewById(R.id.vp_viewpager)).setCurrentItem(1);
        // Lets the page change run, which records the new sub-page in the preferences.
        TestServer.idle();
        assertEquals(1, PreferenceManager.getInstance().getLastDashboardSubTab());
        TextView dm = activity.findViewById(R.id.dm_risk_score);
        TextView frs = activity.findViewById(R.id.frs_risk_score);
        TextView redLight = activity.findViewById(R.id.red_light_data);
        // Polls until all three risk views have text.
        TestServer.waitFor(() -> dm.getText().length() > 0 && frs.getText().length() > 0 && redLight.getText().length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.risk_data_layout_dm).getVisibility());
    }
}
