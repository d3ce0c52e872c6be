/*
 * Tests the epidemic report screens against a stub server. They cover sending symptom and
 * rapid-test reports, a menu tapped before its data loads, the breathing countdown and a guide
 * link. setUp signs in, sets a one-second server latency and opens the add-record tab. show adds a
 * full-content fragment and idles so its views exist. Uploads are confirmed by polling the
 * raw-data reports the stub server has recorded.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import static com.galvonex.app.phr.fragment.addRecord.EntryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.phr.testing.TestServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The reports a member sends to the epidemic service: self-perceived symptoms and a home rapid
 * test go out as encrypted raw data; the breathing counter and the guide links help fill them in.
 */
@RunWith(RobolectricTestRunner.class)
public class EpidemicReportTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        signIn();
        // With a one-second delay, the kit types are still loading when
        // kitTypeTappedBeforeTheTypesArriveKeepsTheForm taps the menu.
        server.latency = 1000;
        activity = open(PHRTab.ADD_RECORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private Fragment show(Fragment fragment) {
        activity.addFullContentFragment(fragment);
        // Idling runs the pending fragment transaction, so the view exists before the test reads
        // it.
        idle();
        return fragment;
    }

    @Test
    public void selfReportedSymptomsAreUploaded() {
        Fragment report = show(new SelfPerceivedFragment());
        ((CheckBox) view(report, R.id.check_state_2)).setChecked(true);
        tap(report, R.id.button_send);
        // epidemicReports(true) is polled until the first raw-data upload arrives.
        waitUntil("the raw-data upload", () -> !server.epidemicReports(true).isEmpty());
        assertTrue(server.epidemicReports(true).get(0).contains("/rawdata"));
        // Once sent, the report must no longer be the top fragment.
        assertTrue(top(activity) != report);
    }

    @Test
    public void homeRapidTestIsUploaded() {
        Fragment test = show(new RapidTestFragment());
        // The kit-type menu exists only after the types arrive; a tap before that is covered by a
        // separate test.
        waitUntil("the kit types", () -> ((RapidTestFragment) test).symptomMenu != null);
        tap(test, R.id.typeContainer);
        // The menu shows as a PopupWindow, taken from Robolectric's shadow of the application.
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView kits = menu.getContentView().findViewById(R.id.power_menu_listView);
        // Picking row 0 of the menu sets the text of the type view.
        kits.performItemClick(null, 0, 0);
        idle();
        assertEquals("陰性", text(test, R.id.typeView));
        tap(test, R.id.positiveButton);
        ((CheckBox) view(test, R.id.feverCheckBox)).setChecked(true);
        tap(test, R.id.primaryButton);
        waitUntil("the raw-data upload", () -> !server.epidemicReports(true).isEmpty());
    }

    @Test
    public void kitTypeTappedBeforeTheTypesArriveKeepsTheForm() {
        Fragment test = show(new RapidTestFragment());
        tap(test, R.id.typeContainer);
        // With no types loaded yet, the tap must leave the form on top.
        assertTrue(top(activity) == test);
    }

    @Test
    public void breathingCounterCountsAMinute() {
        Fragment report = show(new SelfPerceivedFragment());
        tap(report, R.id.temperature_status_layout);
        // The first check allows one second of slack, 00:05 or 00:06, because the first tick need
        // not fall on the tap.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(text(report, R.id.countdown_text).matches("00:0[5-6]"));
        // Sixty more seconds, 65 in all, run past the end of the minute, and the text reads 00:00.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("00:00", text(report, R.id.countdown_text));
    }

    @Test
    public void guideRowsOpenTheCdcPages() {
        Fragment guide = show(new GuideFragment());
        tap(guide, R.id.layoutExamination);
        // The row starts an ACTION_VIEW intent, which Robolectric records instead of launching.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://antiflu.cdc.gov.tw/ExaminationCounter", page.getDataString());
    }
}
