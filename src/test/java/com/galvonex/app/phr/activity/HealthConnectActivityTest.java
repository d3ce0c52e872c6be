/*
 * Robolectric tests of the Health Connect upload screen and of the step sync behind it. The first
 * test walks through the permission request and checks the hourly aggregation and the recorded
 * sync time. The second points the app at a local HTTP server that answers 500 to every request
 * and checks for the failed sync and the request that stores the steps back. The third leaves the
 * provider app uninstalled and checks the Play Store offer, a finished sync event and the back
 * button; tearDown ends the process after each test.
 */
package com.galvonex.app.phr.activity;

import static com.galvonex.phr.testing.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import app.event.GoogleFitSyncEvent;
import app.health.StepSyncManager;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.helper.StepDuration;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.Screens;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HealthConnectActivityTest {

    @After
    public void tearDown() {
        Screens.endProcess();
    }

    @Test
    public void confirmAsksForStepsThenAggregatesThemByTheHour() {
        Application app = RuntimeEnvironment.getApplication();
        stubserver.StubServer server = com.galvonex.phr.testing.TestServer.start();
        signIn();
        HealthConnectStandIn healthConnect = HealthConnectStandIn.install();
        // A fixed start instant keeps the timestamps repeatable; the readings sit 10 and 70
        // minutes in, so they fall in the first and second hours of the window.
        long start = 1_700_000_000_000L;
        healthConnect.steps.put(start + 10 * 60_000L, 300L);
        healthConnect.steps.put(start + 70 * 60_000L, 500L);
        HealthConnectStandIn.installProviderApp();
        // The window runs from start to start plus 3 × 3,600,000 ms, three hours, which is why
        // three hourly buckets are expected.
        Intent intent = new Intent(app, HealthConnectActivity.class).putExtra("startTime", start).putExtra("endTime", start + 3 * 3600_000L);
        HealthConnectActivity upload = Robolectric.buildActivity(HealthConnectActivity.class, intent).setup().get();
        assertEquals("健康資料上傳", ((TextView) upload.findViewById(R.id.title)).getText().toString());

        tap(upload.findViewById(R.id.confirm_button));
        // Before steps are granted, the first confirm tap starts the permission request for a
        // result instead of uploading.
        Intent ask = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        HealthConnectStandIn.grantReadSteps();
        // Feeds back a granted result for the read-steps permission, as the system dialog would,
        // and the screen answers with the completion toast.
        shadowOf(upload).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{HealthConnectStandIn.READ_STEPS})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        assertEquals("檢查元件與權限完成！", ShadowToast.getTextOfLatestToast());

        tap(upload.findViewById(R.id.confirm_button));
        waitUntil("the hourly aggregation", () -> healthConnect.buckets == 3);
        // A positive last sync time for this token shows that the upload finished.
        waitUntil("the upload", () -> PreferenceManager.getInstance().getLastGoogleFitSyncTime(BaseApplication.getToken()) > 0);
        com.galvonex.phr.testing.TestServer.stop(server);
    }

    @Test
    public void stepsThatTheServerRefusesAreStoredBackAndTheSyncFails() throws Exception {
        stubserver.StubServer server = com.galvonex.phr.testing.TestServer.start();
        signIn();
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port; the handler records each request path and
        // replies 500 with no body, which is what length -1 means.
        com.sun.net.httpserver.HttpServer refusing = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        refusing.start();
        // Sign-in ran against the stub server first; from here on, requests go to the refusing
        // server.
        System.setProperty("phr.server", "http://127.0.0.1:" + refusing.getAddress().getPort());
        SyncEvents sync = new SyncEvents();
        EventBus.getDefault().register(sync);
        long start = 1_700_000_000_000L;
        // One duration of 300 steps lasting 600,000 ms, ten minutes.
        ArrayList<StepDuration> steps = new ArrayList<>(List.of(new StepDuration(300, start, start + 600_000L)));

        // Starts the upload directly, without the screen; the result comes back as a
        // GoogleFitSyncEvent.
        StepSyncManager.getInstance().uploadStepDurations(steps, true, false, false);
        waitUntil("the sync result", () -> !sync.seen.isEmpty());
        // The first event must report failure, because every request got a 500.
        assertFalse(sync.seen.get(0).isSuccess());
        // After the failure the steps are sent to Store_Measure_List_Data_app, and the refusing
        // server records that path.
        waitUntil("the steps stored back", () -> asked.stream().anyMatch(p -> p.endsWith("/Store_Measure_List_Data_app")));
        EventBus.getDefault().unregister(sync);
        refusing.stop(0);
        com.galvonex.phr.testing.TestServer.stop(server);
    }

    public static class SyncEvents {
        /**
         * A CopyOnWriteArrayList, because events may be added on a background thread while the
         * test thread polls the list.
         */
        final List<GoogleFitSyncEvent> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onSync(GoogleFitSyncEvent event) {
            seen.add(event);
        }
    }

    @Test
    public void withoutTheProviderAppOffersThePlayStoreAndAFinishedSyncIsRecorded() {
        HealthConnectStandIn.install();
        // Built without an intent and without installProviderApp, so the confirm tap shows the
        // install dialog.
        HealthConnectActivity upload = Robolectric.buildActivity(HealthConnectActivity.class).setup().get();
        tap(upload.findViewById(R.id.confirm_button));
        // The dialog's left button opens the Play Store listing for the provider package.
        tap(com.galvonex.phr.testing.Screens.dialog().getView().findViewById(R.id.buttonLeft));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().startsWith("market://details?id=com.google.android.apps.healthdata"));

        // Posts a sync result directly; with these flags the test expects the complete-sync
        // failure toast and a stored sync time.
        EventBus.getDefault().post(new GoogleFitSyncEvent(false, true, true, false));
        ShadowLooper.idleMainLooper();
        assertEquals(upload.getString(R.string.user_center_confirm_upload_fail_complete_sync), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getInstance().getLastGoogleFitSyncTime(BaseApplication.getToken()) > 0);
        // The back button must finish the screen.
        tap(upload.findViewById(R.id.btn_back));
        assertTrue(upload.isFinishing());
    }
}
