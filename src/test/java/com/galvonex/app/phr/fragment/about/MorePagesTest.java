/*
 * Checks pages reached from rows of the Mine tab: hospital authorisation switches, points,
 * questions and app information, each against a stub server started per test. setUp signs in and
 * stores a questionnaire in PhrDataStore before the tab is opened. open clicks a row and idles the
 * looper so that the page is shown. Server sends are observed with TestServer.await, which runs an
 * action and reports whether a request of the given queue type succeeded.
 */
package com.galvonex.app.phr.fragment.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.api.PhrDataStore;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.TestServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Hospital authorisation, points, questions and app information pages of the More tab. */
@RunWith(RobolectricTestRunner.class)
public class MorePagesTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        AboutTestSupport.signIn();
        // The questionnaire is inserted before openTab, so it is already in the store when the tab
        // is built.
        PhrDataStore.getInstance().insertQuestionnaire();
        activity = AboutTestSupport.openTab(PHRTab.MINE);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Idling after the click commits the page's fragment transaction, so its views can be found.
     */
    private void open(int row) {
        activity.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hospitalSwitchIsSentWhenLeaving() {
        open(R.id.layout_share_institute);
        ListView list = activity.findViewById(R.id.hospitalList);
        AboutTestSupport.waitUntil(() -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("示範醫院", ((TextView) row.findViewById(R.id.name_view)).getText().toString());
        ((Switch) row.findViewById(R.id.switch_view)).performClick();

        // The switch change is checked as sent on leaving, so the pop runs inside await. Idling
        // 200 ms of looper time lets the pop and anything delayed behind it run.
        assertTrue(TestServer.await(QueueType.UPDATE_HOSPITAL_CONFIG, () -> {
            activity.getSupportFragmentManager().popBackStack();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }).success);
    }

    @Test
    public void hospitalSwitchedBackAfterAPauseIsSentAndStored() {
        open(R.id.layout_share_institute);
        ListView list = activity.findViewById(R.id.hospitalList);
        AboutTestSupport.waitUntil(() -> list.getAdapter().getCount() > 0);
        Switch hospital = list.getAdapter().getView(0, null, list).findViewById(R.id.switch_view);
        hospital.performClick();
        // Pausing the main controller must also send the pending change. Resuming then fetches
        // HOSPITAL_CONFIG, which is awaited so the page reflects the server before the switch is
        // flipped back.
        TestServer.await(QueueType.UPDATE_HOSPITAL_CONFIG, () -> {
            AboutTestSupport.main.pause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        });
        TestServer.await(QueueType.HOSPITAL_CONFIG, () -> AboutTestSupport.main.resume());

        // The same Switch view is clicked again, which toggles it back.
        hospital.performClick();
        assertTrue(TestServer.await(QueueType.UPDATE_HOSPITAL_CONFIG, () -> {
            activity.getSupportFragmentManager().popBackStack();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }).success);
        // The first stored authorisation row must then hold State 0, the value after switching
        // back. The cursor is closed once it has been read.
        Cursor stored = PhrDataStore.getInstance().queryAuthorizationHospitals(null);
        stored.moveToFirst();
        assertEquals(0, stored.getInt(stored.getColumnIndex("State")));
        stored.close();
    }

    @Test
    public void pointsShowTheServerBalance() {
        // The points page shows the stored hamiPoint preference, so the test waits for that
        // preference to be stored before opening the page.
        AboutTestSupport.waitUntil(() -> PhrDataStore.getInstance().getPreference("hamiPoint") != null);
        open(R.id.layout_hami_point);
        // 1,200 checks that the balance is formatted with a thousands separator.
        assertEquals("1,200", ((TextView) activity.findViewById(R.id.pointsText)).getText().toString());
    }

    @Test
    public void questionCategoryListsItsAnswers() {
        open(R.id.layout_question);
        ListView categories = activity.findViewById(R.id.lv_categoryListView);
        // Two categories and, below, two questions come from the stub's answers; each list is
        // awaited because it fills asynchronously.
        AboutTestSupport.waitUntil(() -> categories.getAdapter().getCount() == 2);
        categories.getAdapter().getView(0, null, categories).performClick();
        ShadowLooper.idleMainLooper();

        ListView questions = activity.findViewById(R.id.lv_questionListView);
        AboutTestSupport.waitUntil(() -> questions.getAdapter().getCount() == 2);
        questions.getAdapter().getView(0, null, questions).performClick();
        // getView with no convertView builds a fresh row, so the answer shows as visible only if
        // the adapter itself keeps the expanded state.
        View answer = questions.getAdapter().getView(0, null, questions).findViewById(R.id.content_view);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(activity.getString(2131887245), ((TextView) answer).getText().toString());
    }

    @Test
    public void appInformationShowsVersionAndIntro() {
        // The page fills text_info from the data2 field of the stored phrinfo preference, so the
        // test waits for that preference first and compares against it.
        AboutTestSupport.waitUntil(() -> PhrDataStore.getInstance().getPreference("phrinfo") != null);
        open(R.id.layout_more_info);
        assertEquals("3.0.1", ((TextView) activity.findViewById(R.id.text_version)).getText().toString());
        String info = PhrDataStore.getInstance().getPreference("phrinfo").data2;
        assertEquals(info, ((TextView) activity.findViewById(R.id.text_info)).getText().toString());
    }
}
