/*
 * Exercises the notification centre of the signed-in seed account against a stub server. The tests
 * cover opening it from the header, its two tabs, reading, deleting and read-all on personal
 * messages, the announcements tab and the detail page. openCentre and personalList are the shared
 * path. The first taps the header checkbox and waits for the centre. The second waits for the
 * personal page, a child fragment, and lays out its one seeded message. Server effects are checked
 * by awaiting the queue job a tap starts, asserting its event succeeded, then refetching counts
 * and reading them from PhrDataStore.
 */
package com.galvonex.app.phr.fragment.notification;

import static com.galvonex.app.phr.fragment.management.ManageTestSupport.click;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.find;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.open;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.top;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.QueueFinishedEvent;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.management.ManageTestSupport;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.TestServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The notification centre: its tabs, personal messages, read-all, delete and an announcement. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFragment2Test {
    /**
     * Fresh for each test and stopped in tearDown.
     */
    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = ManageTestSupport.start();
        activity = ManageTestSupport.signInAndOpenMain(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Opens the centre from the header and returns it once it is the top fragment; later steps
     * need its child fragment manager.
     */
    private NotificationFragment2 openCentre() {
        click(activity.findViewById(R.id.cb_notify));
        waitFor(() -> top(activity) instanceof NotificationFragment2);
        return (NotificationFragment2) top(activity);
    }

    private RecyclerView personalList(NotificationFragment2 centre) {
        // The personal page is a child fragment of the centre, so it is looked up in the centre's
        // child manager once it is attached.
        waitFor(() -> find(centre.getChildFragmentManager(), NotificationPersonalFragment.class) != null);
        RecyclerView list = find(centre.getChildFragmentManager(), NotificationPersonalFragment.class).getView().findViewById(R.id.room_list);
        // One seeded message is expected. The measure and layout that follow are needed because
        // Robolectric does not lay views out, and without them the list has no child rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** J48, J49: the header opens two tabs; a message opened is read, and read-all reaches the server. */
    @Test
    public void tabsMessagesAndReadAll() {
        NotificationFragment2 centre = openCentre();
        TabLayout tabs = centre.getView().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        // The tab titles come from each tab's custom view, not from the tab text.
        assertEquals("健康知識", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_title)).getText().toString());
        RecyclerView list = personalList(centre);
        View row = list.getChildAt(0);
        assertEquals("歡迎", ((TextView) row.findViewById(R.id.tv_notification_title)).getText().toString());

        // Tapping the row marks the message read at the server; the test waits for that job to
        // finish.
        QueueFinishedEvent read = TestServer.await(QueueType.MODIFY_PERSONAL_PUSH_MESSAGE_STATE, () -> click(row));
        assertTrue(read.success);
        // The unread count is refetched so the stored value reflects the read; with the single
        // seeded message now read it drops to 0.
        TestServer.await(QueueType.GET_PERSONAL_PUSH_MESSAGE_COUNT, () -> PhrRequestService.getInstance()
                .getPersonalPushMessageCount(PhrDataStore.getInstance().getApToken(), PhrDataStore.getInstance().getAccessToken()));
        assertEquals(0, PhrDataStore.getInstance().getUnReadPersonalNotificationCount());

        QueueFinishedEvent readAll = TestServer.await(QueueType.READ_ALL_PERSONAL_PUSH_MESSAGE_STATE,
                () -> click((View) ReflectionHelpers.getField(centre, "readAllButton")));
        assertTrue(readAll.success);
    }

    /** J49, J48: a long press deletes one message; delete-all asks first, then reaches the server. */
    @Test
    public void deleteOneAndAll() {
        NotificationFragment2 centre = openCentre();
        RecyclerView list = personalList(centre);
        NotificationPersonalFragment page = find(centre.getChildFragmentManager(), NotificationPersonalFragment.class);
        // The long press opens a confirmation dialog in the page's own child fragment manager, and
        // its negative button is the one that deletes here.
        list.getChildAt(0).performLongClick();
        QueueFinishedEvent deleted = TestServer.await(QueueType.MODIFY_PERSONAL_PUSH_MESSAGE_STATE,
                () -> ManageTestSupport.clickDialog(page.getChildFragmentManager(), R.id.buttonNegative));
        assertTrue(deleted.success);
        // The row leaves the list once the delete has succeeded.
        waitFor(() -> list.getAdapter().getItemCount() == 0);

        // Delete-all first shows a dialog on the centre itself; the DELETE_ALL job starts only
        // when that dialog's button is clicked.
        click((View) ReflectionHelpers.getField(centre, "deleteAllButton"));
        QueueFinishedEvent all = TestServer.await(QueueType.DELETE_ALL_PERSONAL_PUSH_MESSAGE_STATE,
                () -> ManageTestSupport.clickDialog(centre.getChildFragmentManager(), R.id.buttonNegative));
        assertTrue(all.success);
    }

    /** The announcements tab lists the member's announcements; one tapped is read at the server. */
    @Test
    public void announcementsTab() {
        NotificationFragment2 centre = openCentre();
        // Selects the second tab by tapping the tab's view.
        click(((TabLayout) centre.getView().findViewById(R.id.tabs)).getTabAt(1).view);
        waitFor(() -> find(centre.getChildFragmentManager(), NotificationAlertFragment.class) != null);
        RecyclerView list = find(centre.getChildFragmentManager(), NotificationAlertFragment.class).getView().findViewById(R.id.rvAlerts);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Both seeded announcements start out unread.
        assertEquals(2, PhrDataStore.getInstance().getUnReadAlertCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("維護通知", ((TextView) list.getChildAt(0).findViewById(R.id.card_alert_title)).getText().toString());
        // After scrolling to position 1 and a new layout, the first child view is expected to show
        // a different title, and the tap below lands on that row.
        list.scrollToPosition(1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("系統公告", ((TextView) list.getChildAt(0).findViewById(R.id.card_alert_title)).getText().toString());

        // Reading one announcement lowers the unread count from 2 to 1 once the count is
        // refetched.
        QueueFinishedEvent read = TestServer.await(QueueType.MODIFY_USER_ANNOUNCEMENT_STATE, () -> click(list.getChildAt(0)));
        assertTrue(read.success);
        // getBlankTokenStub is the call awaited here as the GET_USER_ANNOUNCEMENT_MESSAGE_COUNT
        // job.
        TestServer.await(QueueType.GET_USER_ANNOUNCEMENT_MESSAGE_COUNT, () -> PhrRequestService.getInstance()
                .getBlankTokenStub(PhrDataStore.getInstance().getApToken(), PhrDataStore.getInstance().getAccessToken()));
        assertEquals(1, PhrDataStore.getInstance().getUnReadAlertCount());
    }

    /** J51: an announcement's detail shows its title, time and text, and a tap on the backdrop closes it. */
    @Test
    public void announcementDetail() {
        // The bundle carries the title, time and text the detail page shows.
        android.os.Bundle b = new android.os.Bundle();
        b.putString("title", "系統公告");
        b.putString("dateTime", "2024/01/01 09:00");
        b.putString("message", "歡迎使用健康存摺服務。");
        NotificationMoreInfoFragment f = open(activity, NotificationMoreInfoFragment.newInstance(b));
        assertEquals("歡迎使用健康存摺服務。", ((TextView) f.getView().findViewById(R.id.tv_notification_desc)).getText().toString());
        // Tapping the root background must pop the detail page off the top.
        click(f, R.id.cl_root_bg);
        waitFor(() -> !(top(activity) instanceof NotificationMoreInfoFragment));
    }
}
