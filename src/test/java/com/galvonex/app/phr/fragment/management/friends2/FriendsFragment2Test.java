/*
 * Robolectric tests of the second friends screen, run against a stub server that is started before
 * each test and stopped after it. Each test signs in a seeded account, pushes a friends fragment
 * into the main activity, and drives it with clicks, typed text and list taps. It then waits until
 * the expected page sits in the full-content container or a queued request reports its result. The
 * friends reminder hint is marked not to show before any screen opens, and the activity field must
 * be set before top() is read.
 */
package com.galvonex.app.phr.fragment.management.friends2;

import static com.galvonex.app.phr.fragment.management.ManageTestSupport.click;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.open;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.event.QueueFinishedEvent;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.management.ManageTestSupport;
import com.galvonex.app.phr.fragment.management.friends.FriendsBarcodeEnterFragment;
import com.galvonex.app.phr.fragment.management.friends.FriendsBarcodeScanningFragment;
import com.galvonex.app.phr.fragment.management.friends.MyBarcodeFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Friends v2: the list, the scanner and my QR, a friend's values, share setup, edits and removal. */
@RunWith(RobolectricTestRunner.class)
public class FriendsFragment2Test {
    private StubServer server;
    /**
     * Set by list() or by a test directly; top() reads from it, so it must be assigned before
     * top() is called.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        server = ManageTestSupport.start();
        PreferenceManager.getInstance().setFriendsRemindHintNotToShow(true);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * The fragment in the main activity's full-content container, where pushed pages land, or null
     * when the container is empty.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_full_content);
    }

    /**
     * Signs in, opens the friends list and waits until the adapter holds exactly rows items.
     * Callers pass 2 for the first seeded account and 1 for the second, so rows must match what
     * the stub server returns for that account.
     */
    private RecyclerView list(String account, String password, int rows) {
        activity = ManageTestSupport.signInAndOpenMain(account, password);
        FriendsFragment2 f = open(activity, new FriendsFragment2());
        RecyclerView list = f.getView().findViewById(R.id.friendsList);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        // Measuring and laying the list out in a 1000 by 2000 box makes the adapter bind rows as
        // child views, which callers then read with getChildAt or tap.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** J18, J19, J20, J8: both sides of the family are listed; the scanner and my QR open. */
    @Test
    public void listScannerAndMyCode() {
        // Two rows for the seeded account; typing into the search box filters the adapter down to
        // the single row that matches the text.
        RecyclerView list = list(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD, 2);
        Fragment f = top();
        ((EditText) f.getView().findViewById(R.id.searchInput)).setText("invitee");
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        click(f, R.id.myQrLayout);
        waitFor(() -> top() instanceof MyBarcodeFragment);
        // The barcode page is popped so the friends page is on top again before its scan row is
        // tapped.
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(f, R.id.scanLayout);
        waitFor(() -> top() instanceof FriendsBarcodeScanningFragment);
        // The enter-code button belongs to the scanner page, so top() is read only after the
        // scanner has been pushed.
        click(top(), R.id.enter_code_button);
        waitFor(() -> top() instanceof FriendsBarcodeEnterFragment);
    }

    /** J21: a row opens the friend's latest shared values. */
    @Test
    public void friendsValues() {
        RecyclerView list = list(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD, 2);
        // Looks through the laid-out rows for the one whose name equals the second seeded
        // account's nickname and taps it; if no row matches, nothing is tapped and the next wait
        // is not satisfied.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.family_name);
            if (StubServer.SEED2_NICKNAME.equals(name.getText().toString())) {
                ManageTestSupport.clickItem(list, i, 0);
                break;
            }
        }
        waitFor(() -> top() instanceof FriendsHealthInfoFragment2);
        // The health-info page has its own recycler view, laid out 4000 tall; its first card must
        // show 142/88.
        RecyclerView cards = top().getView().findViewById(R.id.recyclerView);
        waitFor(() -> cards.getAdapter().getItemCount() > 0);
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 4000);
        assertEquals("142/88", ((TextView) cards.getChildAt(0).findViewById(R.id.valueText)).getText().toString());
    }

    /** J22: a new friend's share setup asks for a name, then shows my code. */
    @Test
    public void newFriendSetup() {
        // No list is needed here, so the activity is assigned directly, which top() relies on.
        activity = ManageTestSupport.signInAndOpenMain(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD);
        FriendsConfirmFragment2 f = open(activity, confirm(0, ""));
        // With the name field empty, next only raises the toast; once a name is typed, the same
        // tap moves on to the barcode page.
        click(f, R.id.nextButton);
        assertEquals("請設定好友名稱", ShadowToast.getTextOfLatestToast());
        ((EditText) f.getView().findViewById(R.id.nameEdit)).setText("Dad");
        click(f, R.id.nextButton);
        waitFor(() -> top() instanceof MyBarcodeFragment);
    }

    /** J23, J24: the sharing of an existing friend is saved, and the authorization is deleted. */
    @Test
    public void editSharingAndDelete() {
        // Signs in as the second seeded account and waits for its single row, so the local store
        // holds that friend's authorization.
        list(StubServer.SEED2_ACCOUNT, StubServer.SEED2_PASSWORD, 1);
        // The family id that the edit and delete pages need is read from the stored
        // authorizations; the assertion fails if the cursor has no row.
        android.database.Cursor c = app.api.PhrDataStore.getInstance().queryAuthorizations(true, "");
        assertTrue(c.moveToFirst());
        String familyId = c.getString(c.getColumnIndex("familyId"));
        c.close();
        // Layout type 1 with a stored family id opens the confirm page for an existing friend.
        FriendsConfirmFragment2 edit = open(activity, confirm(1, familyId));
        RecyclerView items = edit.getView().findViewById(R.id.recordsList);
        ManageTestSupport.clickItem(items, 0, R.id.checkSwitch);
        // TestServer.await runs the save click and returns the finished event of the
        // privacy-update queue, so the assertion checks the server's answer and not only the tap.
        QueueFinishedEvent saved = TestServer.await(QueueType.UPDATE_FAMILY_PRIVACY, () -> click(edit, R.id.saveLayout));
        assertTrue(saved.success);

        // A fresh confirm page with the same arguments is opened for the delete.
        FriendsConfirmFragment2 delete = open(activity, confirm(1, familyId));
        click(delete, R.id.deleteButton);
        // The delete first asks in a dialog held by the page's child fragment manager; tapping its
        // negative-id button is what sends the delete request.
        QueueFinishedEvent deleted = TestServer.await(QueueType.DELETE_CHT_FAMILY_MEMBERS,
                () -> ManageTestSupport.clickDialog(delete.getChildFragmentManager(), R.id.buttonNegative));
        assertTrue(deleted.success);
        waitFor(() -> "刪除授權成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds a confirm page from three arguments: the layout type, a fixed display name and the
     * family id. The tests pass 0 with an empty id for a new friend and 1 with a stored id for an
     * existing one.
     */
    private static FriendsConfirmFragment2 confirm(int layoutType, String familyId) {
        FriendsConfirmFragment2 f = new FriendsConfirmFragment2();
        Bundle b = new Bundle();
        b.putInt("layoutType", layoutType);
        b.putString("name", "Demo");
        b.putString("familyId", familyId);
        f.setArguments(b);
        return f;
    }
}
