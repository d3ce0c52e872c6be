/*
 * Checks the round trip of a request from PhrRequestService through the job queue to the stub
 * server and back as a QueueFinishedEvent. TestServer.await fires a call and waits for the event
 * of the given queue type. The tests cover an ap token that is stored, a rejected request that
 * stores nothing and is reported to the server, and a server that cannot be reached.
 */
package com.galvonex.phr.connection.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.QueueFinishedEvent;

import com.galvonex.phr.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * A request queued by a screen goes through JobQueueManager, its feed and OkHttpRequest to the
 * server, and comes back as a QueueFinishedEvent with its result stored.
 */
@RunWith(RobolectricTestRunner.class)
public class JobQueueManagerTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void apTokenRequestAsTheSplashScreenSendsItIsStored() {
        QueueFinishedEvent event = TestServer.await(QueueType.GET_AP_TOKEN,
                () -> PhrRequestService.getInstance().getApToken("app_account", "YOUR_APP_ACCOUNT_PASSWORD"));

        assertTrue(event.success);
        // The two flags split in the tests below: a rejection clears only success, while an
        // unreachable server clears both.
        assertTrue(event.requestSuccess);
        assertFalse(PhrDataStore.getInstance().getApToken().isEmpty());
    }

    @Test
    public void rejectedRequestFailsAndIsReported() throws InterruptedException {
        // Clears the stored token first, so the empty value checked below shows that nothing was
        // stored.
        PhrDataStore.getInstance().savePreference("ap_token", "", "");
        QueueFinishedEvent event = TestServer.await(QueueType.GET_AP_TOKEN,
                () -> PhrRequestService.getInstance().getApToken("app_account", "wrong secret"));

        assertFalse(event.success);
        assertTrue(event.requestSuccess);
        assertEquals("", PhrDataStore.getInstance().getApToken());
        // The error report reaches the server apart from the event, so the test polls for it every
        // 20 ms for up to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (server.errorReports().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(server.errorReports().get(0).contains("\"api_name\""));
    }

    @Test
    public void unreachableServerFailsInsteadOfReportingAnEmptyList() {
        // Points the client at port 1 on the loopback address, where the request cannot connect.
        System.setProperty("phr.server", "http://127.0.0.1:1");
        QueueFinishedEvent event = TestServer.await(QueueType.SELECT_CHT_MEMBERS_BY_FAMILY_ID,
                () -> PhrRequestService.getInstance().selectChtMembersByFamilyId("ap", "access"));

        assertFalse(event.success);
        assertFalse(event.requestSuccess);
    }
}
