/*
 * Robolectric tests of the application class: network changes reaching the event bus and switching
 * off debug mode, analytics hits carrying the category, the action and, after sign-in, the
 * member's user id, and the sort order of report menu entries. The member-info test uses the stub
 * server and the Screens sign-in helper, and tearDown calls Screens.endProcess after each test.
 */
package com.galvonex.app.phr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.NetworkChangeEvent;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.Screens;
import com.galvonex.phr.testing.TestServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HBApplicationTest {

    @After
    public void tearDown() {
        Screens.endProcess();
    }

    /**
     * Records each NetworkChangeEvent flag in arrival order, so the test can check exactly which
     * changes were posted.
     */
    public static class Changes {
        final List<Boolean> seen = new ArrayList<>();

        @Subscribe
        public void onNetworkChange(NetworkChangeEvent event) {
            seen.add(event.flag);
        }
    }

    @Test
    public void startUpStoresConnectivityAndFollowsItsChanges() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof HBApplication);
        // Debug mode starts out true here, and the test expects it to turn false once the
        // broadcast reports no network.
        assertTrue(BaseApplication.isDebugMode());

        Changes changes = new Changes();
        EventBus.getDefault().register(changes);
        // Clearing all networks and then sending CONNECTIVITY_ACTION makes the app see the device
        // go offline; idling the main looper delivers the broadcast before the asserts run.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(BaseApplication.isDebugMode());
        // Exactly one change, false, shows that a single broadcast produced a single offline
        // event.
        assertEquals(Collections.singletonList(false), changes.seen);
    }

    @Test
    public void analyticsHitsCarryTheEventAndTheMemberId() {
        HBApplication app = HBApplication.getInstance();
        app.sendEvent("start_up", null, "x");
        // Hit maps use the Analytics parameter keys, with &ec for the category and &ea for the
        // action; the null action passed above is expected to arrive as an empty string.
        Map<String, String> hit = last(app);
        assertEquals("start_up", hit.get("&ec"));
        assertEquals("", hit.get("&ea"));

        StubServer server = TestServer.start();
        Screens.signIn();
        // Waits until GET_MEMBERS_INFO has come back from the stub server, so the member info is
        // stored before updateUserId reads it.
        TestServer.await(QueueType.GET_MEMBERS_INFO, () -> PhrRequestService.getInstance()
                .getMembersInfo(PhrDataStore.getInstance().getApToken(), PhrDataStore.getInstance().getAccessToken()));
        app.updateUserId();
        app.sendEvent("c", "a", "l");
        assertFalse(last(app).get("&uid").isEmpty());
        // The &uid of the latest hit must equal field data5 of the stored member info.
        assertEquals(PhrDataStore.getInstance().getMemberInfo().data5, last(app).get("&uid"));
        TestServer.stop(server);
    }

    private static Map<String, String> last(HBApplication app) {
        List<Map<String, String>> hits = app.getTracker().getSentHits();
        // Returns the most recent hit; an empty hit list makes get(-1) throw.
        return hits.get(hits.size() - 1);
    }

    @Test
    public void reportMenuFollowsTheFixedTitleOrder() {
        List<HealthReportMenuInfo> menu = new ArrayList<>();
        for (String name : new String[]{"用藥紀錄", "生理量測資料", "其他", "健康檢查報告"}) {
            menu.add(new HealthReportMenuInfo(HealthReportMenuInfo.GroupType.OTHERS, name, "", new String[0]));
        }
        // The titles go in out of order, and the sort relies on HealthReportMenuInfo's natural
        // order to put them into a fixed sequence.
        Collections.sort(menu);
        List<String> names = new ArrayList<>();
        for (HealthReportMenuInfo info : menu) {
            names.add(info.getName());
        }
        assertEquals(Arrays.asList("其他", "生理量測資料", "健康檢查報告", "用藥紀錄"), names);
    }
}
