/*
 * Tests the phone's More tab on a main screen opened on the MINE tab, after the seed member signs
 * in against a stub server. Rows are clicked, and the pages they add are found by fragment tag
 * after idling the main looper. Other tests post an EventBus event, call onActivityResult
 * directly, or drive HealthConnectStandIn, the step reader activity and the sync time. setUp waits
 * for the members info request that opening the tab sends, and tearDown stops the server.
 */
package com.galvonex.app.phr.fragment.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.api.PhrDataStore;
import app.event.CountedText;
import app.event.QueueFinishedEvent;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.HealthConnectActivity;
import com.galvonex.app.phr.activity.HealthConnectStandIn;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.fragment.about.recordSharing.RecordSharingFragment;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.Screens;
import com.galvonex.phr.testing.TestServer;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The phone's More tab (AboutFragment) as the main screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        AboutTestSupport.signIn();
        // Opening the tab sends the members info request, and waiting for it lets the page finish
        // loading before a test clicks anything.
        TestServer.await(QueueType.GET_MEMBERS_INFO, () -> activity = AboutTestSupport.openTab(PHRTab.MINE));
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Idles first so that a page added by a click is in the fragment manager before it is looked
     * up by tag; returns null when no fragment has that tag.
     */
    private Fragment page(String tag) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void menuRowsOpenTheirPages() {
        assertTrue(activity.contentRef.get() instanceof AboutFragment);
        activity.findViewById(R.id.layout_profile).performClick();
        assertNotNull(page("PersonalInfoFragment"));
        activity.findViewById(R.id.layout_question).performClick();
        assertNotNull(page("QuestionFragment"));
    }

    @Test
    public void enterpriseZoneOpensThePortalWithEncryptedEmployeeInfo() {
        activity.findViewById(R.id.layout_enterprise_zone).performClick();
        String url = page("WebViewFragment").getArguments().getString("url");
        // The portal URL must end in an EmpInfo value of at least 20 characters; the URL itself is
        // the assert message, so a failure shows it.
        assertTrue(url, url.matches("https://ehs.example/Portal/Login/ByPassTest\\?EmpInfo=.{20,}"));
    }

    @Test
    public void pushSixOpensRecordSharing() {
        // A CountedText with code 6 must open RecordSharingFragment, which is found by its simple
        // class name used as the tag.
        EventBus.getDefault().post(new CountedText(6, ""));
        assertNotNull(page(RecordSharingFragment.class.getSimpleName()));
    }

    @Test
    public void scannedCodeIsBoundToTheAccount() {
        Intent scan = new Intent().putExtra(Intents.Scan.RESULT, "QR-0001");
        // The scan result goes straight to AboutFragment.onActivityResult with the integrator's
        // request code, and binding QR-0001 must send the bind request and succeed.
        QueueFinishedEvent event = TestServer.await(QueueType.BING_QRCODE_BY_USER, () -> ((AboutFragment) activity.contentRef.get())
                .onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan));
        assertTrue(event.success);
    }

    @Test
    public void logoutClearsTheSessionAndLeavesTheMainScreen() {
        activity.findViewById(R.id.layout_logout).performClick();
        ShadowLooper.idleMainLooper();
        // The confirm dialog is a child of the content fragment, so it is looked up in that
        // fragment's child manager; its negative button confirms the logout.
        Fragment dialog = activity.contentRef.get().getChildFragmentManager().findFragmentByTag("PHRDialogFragment");
        dialog.getView().findViewById(R.id.buttonNegative).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // After logout the stored access token is the empty string.
        assertEquals("", PhrDataStore.getInstance().getAccessToken());
    }

    @Test
    public void syncUploadsTheStepsWaitingInHealthConnect() {
        Application app = RuntimeEnvironment.getApplication();
        // Puts 800 steps one second before now into HealthConnectStandIn, then installs the
        // provider app and grants step reading, so the sync can read steps.
        HealthConnectStandIn.install().steps.put(System.currentTimeMillis() - 1000, 800L);
        HealthConnectStandIn.installProviderApp();
        HealthConnectStandIn.grantReadSteps();

        activity.findViewById(R.id.layout_sync_data).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button of the dialog the sync row opens starts the step reader, which is
        // caught among the application's started activities.
        Screens.tap(Screens.dialog().getView().findViewById(R.id.buttonNegative));
        Intent[] reader = new Intent[1];
        Screens.waitUntil("the step reader", () -> (reader[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The main screen is paused and stopped as it would be behind the reader, and it is
        // restarted and resumed after the upload so the last sync line is redrawn.
        AboutTestSupport.main.pause().stop();
        HealthConnectActivity upload = Robolectric.buildActivity(HealthConnectActivity.class, reader[0]).setup().get();
        Screens.tap(upload.findViewById(R.id.confirm_button));
        String member = PhrDataStore.getInstance().getAccessToken();
        // The upload is found by looking for the member's access token in the reports the stub
        // server recorded.
        Screens.waitUntil("the upload", () -> server.epidemicReports(true).stream().anyMatch(r -> r.contains(member)));
        Screens.waitUntil("the sync time", () -> PreferenceManager.getInstance().getLastGoogleFitSyncTime(BaseApplication.getToken()) != 0);
        AboutTestSupport.main.restart().start().resume();
        TextView lastSync = activity.findViewById(R.id.last_sync);
        long time = PreferenceManager.getInstance().getLastGoogleFitSyncTime(BaseApplication.getToken());
        // The line holds the sync_mobile text, a space and the stored sync time formatted as
        // yyyy/MM/dd HH:mm in the default time zone.
        assertEquals(activity.getString(R.string.sync_mobile) + " " + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(time)),
                lastSync.getText().toString());
        assertEquals(View.VISIBLE, lastSync.getVisibility());
    }
}
