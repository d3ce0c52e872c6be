/*
 * Exercises four screens under Robolectric against a StubServer that each test starts and then
 * signs in to through AboutTestSupport: the two-step first-run survey, the environment-health
 * tab's WebView, the service-area barcode tile and the video search. Tests drive views by setting
 * text and performing clicks, then idle the main looper so work posted by the click runs before
 * anything is asserted. Server calls go through TestServer.await with the QueueType of the request
 * the test depends on. memberInfo preloads member data, and the two environment tests differ in
 * whether it runs first.
 */
package com.galvonex.app.phr.fragment.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.NotifyMessageClickEvent;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.activity.survey.SurveyActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.fragment.education.video.VideoSearchFragment;
import com.galvonex.app.phr.fragment.service.ServiceAreaFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.TestServer;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

/** First-run survey, the environment-health portal, the service area and the video search. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAndSurveyTest {

    /**
     * Holds the instance started in setUp so that tearDown stops the same server.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        AboutTestSupport.signIn();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    /**
     * Fetches member info with the AP and access tokens that sign-in left in PhrDataStore, so it
     * must run after setUp. Callers use it before opening a tab whose content is built from member
     * data.
     */
    private static void memberInfo() {
        TestServer.await(QueueType.GET_MEMBERS_INFO, () -> PhrRequestService.getInstance()
                .getMembersInfo(PhrDataStore.getInstance().getApToken(), PhrDataStore.getInstance().getAccessToken()));
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Throws ClassCastException if the id is not an EditText, and NullPointerException if the id
     * is not under root.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Clicks run in argument order, and each click finishes before the next view is looked up, so
     * a click may reveal views that later ids need.
     */
    private static void click(View root, int... ids) {
        for (int id : ids) {
            root.findViewById(id).performClick();
        }
    }

    @Test
    public void surveyStepsSaveTheAnswersAndOpenTheMainScreen() {
        // setup() runs create, start and resume, so the first step's views exist as soon as get()
        // returns.
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        View step1 = survey.findViewById(android.R.id.content);
        type(step1, R.id.advHealthValueName, "Ann");
        type(step1, R.id.advHealthValue1, "40");
        click(step1, R.id.advHealthOption2);
        type(step1, R.id.advHealthValue3, "160");
        type(step1, R.id.advHealthValue4, "55");
        // The submit click runs inside await, so the result checked is that of the save request
        // the click itself sends.
        assertTrue(TestServer.await(QueueType.SAVE_HEALTH_RESULT, () -> click(step1, R.id.advHealthSubmit)).success);
        // Lets the activity switch to the second step before any of that step's ids are looked up.
        ShadowLooper.idleMainLooper();

        // Finds the second step by going through the confirm button to its root view, so every
        // later search covers the whole window that holds the step.
        View step2 = survey.findViewById(R.id.button_confirm).getRootView();
        type(step2, R.id.edit_why, "75");
        type(step2, R.id.edit_doctor_suggestion, "55");
        type(step2, R.id.edit_status, "110");
        type(step2, R.id.edit_effect, "180");
        type(step2, R.id.edit_medicine_name, "120");
        // One button is clicked for each question, and each button id picks one answer.
        click(step2, R.id.button_age_01_no, R.id.button_age_02_no, R.id.button_age_03_no, R.id.button_age_09_no,
                R.id.button_age_05_yes, R.id.button_age_06_no, R.id.button_age_07_no, R.id.button_age_1_1,
                R.id.button_age_2_1, R.id.button_age_3_1, R.id.button_age_4_1, R.id.button_age_5_2);
        assertTrue(TestServer.await(QueueType.SAVE_BRIEF_SYMPTOM_RATING_SCALE_RESULT,
                () -> click(step2, R.id.button_confirm)).success);
        ShadowLooper.idleMainLooper();
        // Leaving the survey must start MainActivity, checked through the intent Robolectric
        // recorded.
        assertEquals(MainActivity.class.getName(), shadowOf(survey).getNextStartedActivity().getComponent().getClassName());

        // Reads the result back from the server, so the check below proves that the "40" typed
        // into advHealthValue1 was stored as data1.
        TestServer.await(QueueType.GET_LAST_HEALTH_RESULT, () -> PhrRequestService.getInstance()
                .getLastHealthResult(PhrDataStore.getInstance().getApToken(), PhrDataStore.getInstance().getAccessToken()));
        assertEquals("40", PhrDataStore.getInstance().getLastHealthResult().data1);
    }

    @Test
    public void environmentTabOpensTheEnterprisePortal() {
        // Member info is loaded before the tab opens, so the URL can be asserted at once, with no
        // waiting.
        memberInfo();
        MainActivity activity = AboutTestSupport.openTab(PHRTab.ENVIRONMENT_HEALTH);
        WebView web = activity.findViewById(R.id.webviewEnv);
        // The regex requires an EmpInfo value of at least 20 characters. The URL itself is the
        // failure message, so a mismatch shows what was loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().matches("https://health-portal.example/Corp/Login/ByPassTest\\?EmpInfo=.{20,}"));
    }

    @Test
    public void environmentTabLoadsThePortalOnItsFirstOpen() {
        // There is no memberInfo call here, so the tab must fetch what it needs on its own;
        // waitUntil polls until the WebView has loaded any URL.
        MainActivity activity = AboutTestSupport.openTab(PHRTab.ENVIRONMENT_HEALTH);
        WebView web = activity.findViewById(R.id.webviewEnv);
        AboutTestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().matches("https://health-portal.example/Corp/Login/ByPassTest\\?EmpInfo=.{20,}"));
    }

    @Test
    public void questionnaireTwentyPushOpensItsPortalPage() {
        memberInfo();
        MainActivity activity = AboutTestSupport.openTab(PHRTab.ENVIRONMENT_HEALTH);
        // Posting the event on the default bus acts like a tapped notification, and idling lets
        // its subscriber reload the WebView.
        EventBus.getDefault().post(new NotifyMessageClickEvent(54, ""));
        ShadowLooper.idleMainLooper();
        WebView web = activity.findViewById(R.id.webviewEnv);
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().endsWith("&clickaction=ehs_questionnaire_20"));
    }

    @Test
    public void employeeBarcodeIsDrawn() {
        memberInfo();
        MainActivity activity = AboutTestSupport.openTab(PHRTab.MINE);
        activity.addFullContentFragment(new ServiceAreaFragment());
        RecyclerView tiles = activity.findViewById(R.id.service_recyclerview);
        // A RecyclerView creates no view holders until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition would return null.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1000, 2000);
        // Exactly three tiles are expected, and position 1 is the tile that opens the barcode
        // page.
        assertEquals(3, tiles.getAdapter().getItemCount());
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        ImageView qr = activity.findViewById(R.id.qr_code_img);
        // Both images must hold a generated bitmap. If either drawable is not a BitmapDrawable,
        // the cast fails the test.
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.barcode_img)).getDrawable()).getBitmap());
    }

    @Test
    public void videoSearchFindsAVideoByTitle() {
        // Loads the education list and the video list first, so the search has titles to match.
        TestServer.await(QueueType.GET_PATIENT_EDUCATION_DB_LIST, () -> PhrRequestService.getInstance()
                .getPatientEducationDbList(PhrDataStore.getInstance().getApToken()));
        TestServer.await(QueueType.GET_PATIENT_EDUCATION_VIDEO, () -> PhrRequestService.getInstance()
                .getPatientEducationVideo(PhrDataStore.getInstance().getApToken()));
        MainActivity activity = AboutTestSupport.openTab(PHRTab.MINE);
        activity.addFullContentFragment(new VideoSearchFragment());
        EditText input = activity.findViewById(R.id.search_input);
        input.setText("血壓");
        // Sends IME_ACTION_SEARCH the way the keyboard's search key does, which starts the search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = activity.findViewById(R.id.lvSearchResult);
        // Results arrive asynchronously, so the test polls until the adapter has at least one row.
        AboutTestSupport.waitUntil(() -> results.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipeRefreshLayout).getVisibility());
    }
}
