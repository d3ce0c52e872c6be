/*
 * Drives the authorization screens of the signed-in seed account against a stub server under
 * Robolectric. Each test starts the server and signs in through ManageTestSupport in setUp. Two
 * tests walk from the settings screen to the institution list and check the rows built from the
 * server's reply. The third opens one institution's item screen directly, flips an item's switch
 * and saves. It then waits for the update job and reads the local store to confirm the item's
 * status was written.
 */
package com.galvonex.app.phr.fragment.more.auth2;

import static com.galvonex.app.phr.fragment.management.ManageTestSupport.click;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.open;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.top;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.PhrDataStore;
import app.event.QueueFinishedEvent;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.management.ManageTestSupport;
import com.galvonex.app.phr.fragment.more.MySettingFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Authorized institutions and their per-item permissions. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizedHospitalFragment3Test {
    /**
     * Started fresh before each test and stopped in tearDown, so no server state carries from one
     * test to the next.
     */
    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = ManageTestSupport.start();
        // Signing in first leaves the ap and access tokens in PhrDataStore, which the requests
        // made later in these tests read.
        activity = ManageTestSupport.signInAndOpenMain(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** J54: the settings row opens the list of configured institutions with their state. */
    @Test
    public void institutionsList() {
        MySettingFragment settings = open(activity, new MySettingFragment());
        click(settings, R.id.authorization_layout);
        // Screens open asynchronously, so the test polls until the new fragment is on top before
        // reading its views.
        waitFor(() -> top(activity) instanceof AuthorizedHospitalFragment3);
        LinearLayout rows = top(activity).getView().findViewById(R.id.config_list_container);
        // The configured list fills only after the server replies; the seed data gives exactly one
        // configured institution.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("示範企業", ((TextView) rows.getChildAt(0).findViewById(R.id.hospitalName)).getText().toString());
        assertEquals("未授權", ((TextView) rows.getChildAt(0).findViewById(R.id.hospitalAuthCount)).getText().toString());
        // Tapping a configured institution must open its per-item screen.
        click(rows.getChildAt(0));
        waitFor(() -> top(activity) instanceof AuthHospitalItemFragment);
    }

    /** J54: the institutions outside the configured list are listed below it. */
    @Test
    public void otherInstitutionsAreListed() {
        MySettingFragment settings = open(activity, new MySettingFragment());
        click(settings, R.id.authorization_layout);
        waitFor(() -> top(activity) instanceof AuthorizedHospitalFragment3);
        RecyclerView list = top(activity).getView().findViewById(R.id.recyclerView);
        // The adapter exists only after loading; the seed data gives two institutions outside the
        // configured list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Robolectric does not lay views out by itself, so measuring and laying out here creates
        // the child rows that getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals("示範醫院", ((TextView) list.getChildAt(0).findViewById(R.id.authorized_item_title)).getText().toString());
    }

    /** J55: an item shared with an institution is saved on the server and in the app. */
    @Test
    public void perItemPermissions() {
        // The hospital config is fetched and stored before the item screen opens, and await blocks
        // until that queue job finishes.
        TestServer.await(QueueType.HOSPITAL_CONFIG, () -> app.api.PhrRequestService.getInstance()
                .getHospitalConfig(PhrDataStore.getInstance().getApToken(), PhrDataStore.getInstance().getAccessToken()));
        AuthHospitalItemFragment f = new AuthHospitalItemFragment();
        Bundle args = new Bundle();
        args.putString("hospitalId", "H001");
        args.putString("hospitalName", "示範醫院");
        f.setArguments(args);
        open(activity, f);
        RecyclerView items = f.getView().findViewById(R.id.recycler_view);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0);
        items.measure(0, 0);
        items.layout(0, 0, 1000, 4000);
        // The first item's name is kept so the stored rows can be matched to it after saving.
        String name = ((TextView) items.getChildAt(0).findViewById(R.id.authorized_item_title)).getText().toString();
        ManageTestSupport.clickItem(items, 0, R.id.authorized_item_status_switch);
        // Saving starts an UPDATE_HOSPITAL_CONFIG job; await returns that job's finish event once
        // the click has sent it.
        QueueFinishedEvent e = TestServer.await(QueueType.UPDATE_HOSPITAL_CONFIG, () -> click(f, R.id.save_button));
        assertTrue(e.success);
        // The success toast comes after the event, so it is polled for rather than read at once.
        waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));

        // Any stored row for H001 whose name matches the toggled item and whose status is "1"
        // counts as on, so the order of the rows does not matter.
        Cursor c = PhrDataStore.getInstance().queryAuthHospitalItems("H001");
        boolean on = false;
        while (c.moveToNext()) {
            on |= name.equals(c.getString(c.getColumnIndex("dataName"))) && "1".equals(c.getString(c.getColumnIndex("status")));
        }
        c.close();
        assertTrue(on);
    }
}
