/*
 * Exercises the friends pages on a MainActivity signed in as one of two seed members, whose shared
 * relationship the server already holds. friendList signs in, opens the list page and waits until
 * rows arrive and the server falls quiet, so later steps read settled data. The tests then drive
 * the pages with clicks, direct activity results and queued requests, and they check the queue
 * event, toasts, the page on top, the preferences and the rows in PhrDataStore. familyIdOfFirstRow
 * and args carry a stored family id into the info and setting pages, which read it from their
 * arguments.
 */
package com.galvonex.app.phr.fragment.management.friends;

import static com.galvonex.app.phr.fragment.management.ManageTestSupport.click;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.open;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.api.PhrDataStore;
import app.event.QueueFinishedEvent;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.management.ManageTestSupport;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.TestServer;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Friends v1: the list, adding a friend, a friend's shared values and the share settings. */
@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {
    private StubServer server;
    /**
     * Set by friendList or signInAndOpenMain; top() reads it, so one of these must run first.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        server = ManageTestSupport.start();
        // Keeps the remind hint from covering the info page; remindHintOptOut turns it back on.
        PreferenceManager.getInstance().setFriendsRemindHintNotToShow(true);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Leaves the list page on top of the activity, where callers reach it through top().
     */
    private RecyclerView friendList(String account, String password) {
        activity = ManageTestSupport.signInAndOpenMain(account, password);
        FriendsFragment f = open(activity, new FriendsFragment());
        RecyclerView list = f.getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // What the page asked for as it opened is answered and written before the test goes on.
        waitFor(() -> server.quietFor(300));
        return list;
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_full_content);
    }

    /** J1, J2, J3: the list shows the member who shares, refreshes, and filters by name. */
    @Test
    public void listRefreshAndSearch() {
        RecyclerView list = friendList(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD);
        // A fixed 1000 by 2000 layout makes the RecyclerView bind its rows, so getChildAt(0) is
        // not null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Signed in as the first seed member, the row shows the second member's nickname.
        assertEquals(StubServer.SEED2_NICKNAME, ((TextView) list.getChildAt(0).findViewById(R.id.family_name)).getText().toString());

        FriendsFragment f = (FriendsFragment) top();
        QueueFinishedEvent e = TestServer.await(QueueType.SELECT_CHT_FAMILY_MEMBERS_BY_MAIN_ID, f::onRefresh);
        assertTrue(e.requestSuccess);
        // The answer clears and rewrites the rows; the search starts once the list is whole again.
        waitFor(() -> server.quietFor(300) && list.getAdapter().getItemCount() == 1);

        EditText search = f.getView().findViewById(R.id.search_input);
        // The filter runs as the text changes: a name that matches nothing empties the adapter,
        // and "fam" brings back the single row.
        search.setText("nobody");
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        search.setText("fam");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    /** J4, J5: a scanned code is sent to the server; the scanner's manual-entry result opens code entry. */
    @Test
    public void scanAddsFriendAndManualEntryOpens() {
        friendList(StubServer.SEED2_ACCOUNT, StubServer.SEED2_PASSWORD);
        FriendsFragment f = (FriendsFragment) top();
        // The result the scanner returns, carrying the first member's code.
        Intent scan = new Intent().putExtra(Intents.Scan.RESULT, StubServer.SEED_RCODE);
        QueueFinishedEvent e = TestServer.await(QueueType.ADD_FAMILYS_QR_CODE,
                () -> f.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan));
        assertTrue(e.success);

        // A result code of 1111 with no data opens code entry.
        f.onActivityResult(IntentIntegrator.REQUEST_CODE, 1111, null);
        waitFor(() -> top() instanceof FriendsBarcodeEnterFragment);
    }

    /** J6, J7, J9: a code typed by hand joins the invitation; a wrong one is refused; my code shows. */
    @Test
    public void enterCodeByHand() {
        activity = ManageTestSupport.signInAndOpenMain(StubServer.SEED2_ACCOUNT, StubServer.SEED2_PASSWORD);
        FriendsBarcodeEnterFragment f = open(activity, new FriendsBarcodeEnterFragment());
        EditText code = f.getView().findViewById(R.id.code_input);
        // The button is still enabled after a tap with an empty field.
        click(f, R.id.submit_button);
        assertTrue(f.getView().findViewById(R.id.submit_button).isEnabled());

        code.setText("WRONG1");
        // A wrong code still sends the merge request; the refusal shows only as a toast.
        TestServer.await(QueueType.MERGE_CHT_FAMILY_MEMBERS, () -> click(f, R.id.submit_button));
        waitFor(() -> "傳送授權失敗".equals(ShadowToast.getTextOfLatestToast()));

        code.setText(StubServer.SEED_RCODE);
        TestServer.await(QueueType.MERGE_CHT_FAMILY_MEMBERS, () -> click(f, R.id.submit_button));
        waitFor(() -> "傳送授權成功".equals(ShadowToast.getTextOfLatestToast()));

        // A new entry page is opened to reach the my-code button.
        FriendsBarcodeEnterFragment again = open(activity, new FriendsBarcodeEnterFragment());
        click(again, R.id.my_barcode_text_button);
        waitFor(() -> top() instanceof MyBarcodeFragment);
        TextView timer = top().getView().findViewById(R.id.barcode_bottom_time_valid);
        // startsWith ignores the time that follows the label.
        waitFor(() -> timer.getText().toString().startsWith("條碼有效時間"));
    }

    /** J10, J11, J12: a friend's shared values, a refresh, and a reminder sent to the friend. */
    @Test
    public void friendsValuesAndReminder() {
        RecyclerView list = friendList(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD);
        // Index 0 with view id 0 taps the whole first row.
        ManageTestSupport.clickItem(list, 0, 0);
        waitFor(() -> top() instanceof FriendsHealthInfoFragment);
        FriendsHealthInfoFragment info = (FriendsHealthInfoFragment) top();
        RecyclerView cards = info.getView().findViewById(R.id.recyclerView);
        waitFor(() -> cards.getAdapter().getItemCount() > 0);
        // Laying out the cards binds them, so the first child can be read.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 4000);
        // The first card shows the friend's shared value as the server sends it.
        assertEquals("142/88", ((TextView) cards.getChildAt(0).findViewById(R.id.valueText)).getText().toString());

        TestServer.await(QueueType.ACCESS_PHR_DATA_BY_DATE, info::onRefresh);

        // The click is wrapped in await so the reminder request is the one caught; the toast after
        // it is the already-reminded-today text.
        QueueFinishedEvent sent = TestServer.await(QueueType.SEND_MESSAGE_TO_FAMILY,
                () -> ManageTestSupport.clickItem(cards, 0, R.id.actionIcon));
        assertTrue(sent.success);
        assertEquals("今天已提醒過了", ShadowToast.getTextOfLatestToast());
    }

    /** J13: the reminder hint comes up once, and a ticked box keeps it away. */
    @Test
    public void remindHintOptOut() {
        // Turns the hint back on after setUp turned it off.
        PreferenceManager.getInstance().setFriendsRemindHintNotToShow(false);
        activity = ManageTestSupport.signInAndOpenMain(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD);
        // Opened with no arguments; the hint comes up on top of it.
        open(activity, new FriendsHealthInfoFragment());
        waitFor(() -> top() instanceof FriendsRemindHintFragment);
        Fragment hint = top();
        ((android.widget.CheckBox) hint.getView().findViewById(R.id.ckb_remind)).setChecked(true);
        click(hint, R.id.btn_confirm);
        // Confirming with the box ticked stores the opt-out.
        assertTrue(PreferenceManager.getInstance().isFriendsRemindHintNotToShow());
    }

    /** J15, J16: what I share with a friend and the friend's name are saved. */
    @Test
    public void shareSettingsAndRename() {
        RecyclerView list = friendList(StubServer.SEED2_ACCOUNT, StubServer.SEED2_PASSWORD);
        // The family id comes from the authorization rows the list page stored when it opened.
        String familyId = familyIdOfFirstRow(true);
        FriendsHealthInfoFragment info = new FriendsHealthInfoFragment();
        info.setArguments(args("Demo", familyId));
        open(activity, info);
        click(info, R.id.settingButton);
        waitFor(() -> top() instanceof FriendsSettingFragment);
        FriendsSettingFragment setting = (FriendsSettingFragment) top();
        RecyclerView switches = setting.getView().findViewById(R.id.recyclerView);
        // Taps the switch in the first row to change what is shared.
        ManageTestSupport.clickItem(switches, 0, R.id.checkSwitch);
        ((EditText) setting.getView().findViewById(R.id.friends_setting_name_input)).setText("Mom");

        // Saving sends UPDATE_FAMILY_PRIVACY; the click runs inside await so that request is the
        // one caught.
        QueueFinishedEvent e = TestServer.await(QueueType.UPDATE_FAMILY_PRIVACY,
                () -> click(setting, R.id.friends_setting_save_layout));
        assertTrue(e.success);
        // The setting page and the info page both close after the save.
        waitFor(() -> !(top() instanceof FriendsSettingFragment) && !(top() instanceof FriendsHealthInfoFragment));
        QueueFinishedEvent names = TestServer.await(QueueType.SELECT_CHT_FAMILY_MEMBERS_BY_MAIN_ID,
                () -> app.api.PhrRequestService.getInstance().selectChtFamilyMembersByMainId(
                        PhrDataStore.getInstance().getApToken(), PhrDataStore.getInstance().getAccessToken()));
        assertTrue(names.success);
        // The screen asked for the list too as it closed; the row is read once both have written it.
        waitFor(() -> {
            // try-with-resources closes the cursor on each poll; the row matches once nickName
            // holds the new name.
            try (Cursor c = PhrDataStore.getInstance().queryAuthorizations(true, familyId)) {
                return c.moveToFirst() && "Mom".equals(c.getString(c.getColumnIndex("nickName")));
            }
        });
    }

    /** J17: unfriending removes the relationship on the server and closes the screen. */
    @Test
    public void unfriend() {
        friendList(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD);
        FriendsSettingFragment setting = new FriendsSettingFragment();
        setting.setArguments(args(StubServer.SEED2_NICKNAME, familyIdOfFirstRow(false)));
        open(activity, setting);
        // btn_save opens a confirmation dialog, and the delete request goes out only from its
        // negative button.
        click(setting, R.id.btn_save);
        QueueFinishedEvent e = TestServer.await(QueueType.DELETE_CHT_FAMILY_MEMBERS,
                () -> ManageTestSupport.clickDialog(setting.getChildFragmentManager(), R.id.buttonNegative));
        assertTrue(e.success);
        waitFor(() -> "刪除授權成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The name and familyId arguments that the info and setting pages read.
     */
    private static android.os.Bundle args(String name, String familyId) {
        android.os.Bundle b = new android.os.Bundle();
        b.putString("name", name);
        b.putString("familyId", familyId);
        return b;
    }

    private static String familyIdOfFirstRow(boolean isMe) {
        // Fails the test when no row is stored; otherwise reads familyId from the first row and
        // closes the cursor.
        Cursor c = PhrDataStore.getInstance().queryAuthorizations(isMe, "");
        assertTrue(c.moveToFirst());
        String id = c.getString(c.getColumnIndex("familyId"));
        c.close();
        return id;
    }
}
