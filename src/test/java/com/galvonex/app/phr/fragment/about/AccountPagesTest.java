/*
 * Tests pages opened from the More tab for the signed-in seed member against a stub server: the
 * health questionnaire, the nickname change, the account view and the card PIN change. Each page
 * opens by clicking its row and idling the main looper, and is then found in MainActivity's full
 * content view. Saves are checked by waiting for the matching request. Where a test fetches the
 * data back, it then reads what PhrDataStore holds after a follow-up request.
 */
package com.galvonex.app.phr.fragment.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.QueueFinishedEvent;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Profile questionnaire, nickname, account and card PIN pages opened from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        AboutTestSupport.signIn();
        activity = AboutTestSupport.openTab(PHRTab.MINE);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Clicks a More tab row, idles so the page is added, and returns the full content container
     * that holds it.
     */
    private View open(int row) {
        activity.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.main_activity_full_content);
    }

    /**
     * Clicks each id in order within the page; an id not found there makes findViewById return
     * null, and performClick then throws.
     */
    private void click(View page, int... ids) {
        for (int id : ids) {
            page.findViewById(id).performClick();
        }
    }

    @Test
    public void profileAnswersAreSavedOnlyWhenAllAreGiven() {
        View page = open(R.id.layout_profile);
        // Edits and values pair up by index, so nicknameEdit gets 45, which is the value read back
        // at the end as the stored result's data1.
        int[] edits = {R.id.nicknameEdit, R.id.field2Edit, R.id.field3Edit, R.id.field4Edit, R.id.field5Edit,
                R.id.field6Edit, R.id.field7Edit, R.id.field8Edit};
        String[] values = {"45", "170", "68", "82", "50", "120", "190", "140"};
        for (int i = 0; i < edits.length; i++) {
            ((EditText) page.findViewById(edits[i])).setText(values[i]);
        }
        // Every answer except the fifth question is given here, so the submit button must still be
        // disabled.
        click(page, R.id.optionOneButton, R.id.flag1NoButton, R.id.flag2NoButton, R.id.flag3YesButton,
                R.id.flag4NoButton, R.id.flag5YesButton, R.id.flag6NoButton, R.id.flag7NoButton,
                R.id.answer1Button1, R.id.answer2Button0, R.id.answer3Button2, R.id.answer4Button0);
        assertFalse(page.findViewById(R.id.personalInfoSubmitButton).isEnabled());

        // Answering the fifth question enables submit, and its click must send SAVE_HEALTH_RESULT
        // successfully.
        click(page, R.id.answer5Button3);
        QueueFinishedEvent saved = TestServer.await(QueueType.SAVE_HEALTH_RESULT,
                () -> page.findViewById(R.id.personalInfoSubmitButton).performClick());
        assertTrue(saved.success);

        // The last result is fetched again with the stored tokens so the test can read back what
        // the server kept.
        TestServer.await(QueueType.GET_LAST_HEALTH_RESULT, () -> PhrRequestService.getInstance()
                .getLastHealthResult(PhrDataStore.getInstance().getApToken(), PhrDataStore.getInstance().getAccessToken()));
        assertEquals("45", PhrDataStore.getInstance().getLastHealthResult().data1);
    }

    @Test
    public void newNicknameReachesTheServer() {
        View page = open(R.id.layout_profile);
        TextView name = page.findViewById(R.id.personalInfoNameText);
        // The page does not show the nickname at once, so the test waits for the seed nickname
        // before it starts editing.
        AboutTestSupport.waitUntil(() -> StubServer.SEED_NICKNAME.equals(name.getText().toString()));
        click(page, R.id.nicknameRow);
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.nickname)).setText("Amy");
        QueueFinishedEvent event = TestServer.await(QueueType.MODIFY_ACCOUNT_NICK_NAME,
                () -> activity.findViewById(R.id.saveButton).performClick());
        assertTrue(event.success);

        // Members info is requested again so the stored member info reflects the new nickname.
        TestServer.await(QueueType.GET_MEMBERS_INFO, () -> PhrRequestService.getInstance()
                .getMembersInfo(PhrDataStore.getInstance().getApToken(), PhrDataStore.getInstance().getAccessToken()));
        assertEquals("Amy", PhrDataStore.getInstance().getMemberInfo().data1);
    }

    @Test
    public void cardPinMustMatchAndHaveFourDigits() {
        View page = open(R.id.layout_account);
        assertEquals(PhrDataStore.getInstance().getUserId(), ((TextView) page.findViewById(R.id.accountText)).getText().toString());
        click(page, R.id.changePasswordLayout);
        ShadowLooper.idleMainLooper();
        EditText pin = activity.findViewById(R.id.passwordField);
        EditText confirm = activity.findViewById(R.id.confirmField);
        View submit = activity.findViewById(R.id.editCardPasswordSubmitButton);

        // Three matching digits must give the too-short toast.
        pin.setText("123");
        confirm.setText("123");
        submit.performClick();
        assertEquals(activity.getString(R.string.password_toast_password_too_short), ShadowToast.getTextOfLatestToast());

        // Four digits that do not match must give the empty-or-wrong toast.
        pin.setText("1234");
        confirm.setText("1243");
        submit.performClick();
        assertEquals(activity.getString(R.string.password_toast_password_empty_or_wrong), ShadowToast.getTextOfLatestToast());

        confirm.setText("1234");
        // Only four matching digits send UPDATE_MOD_PIN_CODE, which must succeed.
        assertTrue(TestServer.await(QueueType.UPDATE_MOD_PIN_CODE, submit::performClick).success);
    }
}
