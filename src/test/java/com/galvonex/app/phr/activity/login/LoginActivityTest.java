/*
 * Robolectric tests for account-and-password sign-in against the stub server. setUp builds the
 * screen and waits until the sign-in button is enabled and an AP token is stored, so each test can
 * submit at once. The tests check how the account field masks and filters what is typed, and where
 * each outcome leads: the survey, the forgot pages, the R-code screen or SMS sign-in. They also
 * check how server error codes appear; some cases post finished-queue events straight onto
 * EventBus instead of calling the server.
 */
package com.galvonex.app.phr.activity.login;

import static com.galvonex.phr.testing.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import app.api.PhrDataStore;
import app.event.QueueFinishedEvent;

import com.galvonex.app.phr.R;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.Screens;
import com.galvonex.phr.testing.TestServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StubServer server;
    private LoginActivity login;

    @Before
    public void setUp() {
        server = TestServer.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tests tap the sign-in button right away, so setup waits until it is enabled and the AP
        // token is stored.
        waitUntil("the AP token and stage-1 code", () -> login.findViewById(R.id.btn_login).isEnabled()
                && !PhrDataStore.getInstance().getApToken().isEmpty());
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
        Screens.endProcess();
    }

    /**
     * Sets whole strings at once, unlike the key-by-key typing used for the e-mail account.
     */
    private void type(String account, String password) {
        ((EditText) login.findViewById(R.id.edittext_input_account)).setText(account);
        ((EditText) login.findViewById(R.id.edittext_input_password)).setText(password);
    }

    @Test
    public void accountAndPasswordSignInLeadsAMemberWithoutSurveyToTheSurvey() {
        // The typed password differs from the seeded one, and the field is expected to rewrite it
        // to exactly the seeded password.
        type(StubServer.SEED_ACCOUNT, " Demo 1234");

        // The account is shown masked: its first three characters, then three dots.
        assertEquals("dem•••", ((EditText) login.findViewById(R.id.edittext_input_account)).getText().toString());
        assertEquals(StubServer.SEED_PASSWORD, ((EditText) login.findViewById(R.id.edittext_input_password)).getText().toString());
        tap(login.findViewById(R.id.btn_login));
        waitUntil("the survey", login::isFinishing);
        assertEquals("SurveyActivity", started(login));
        assertFalse(PhrDataStore.getInstance().getAccessToken().isEmpty());
        assertEquals(StubServer.SEED_ACCOUNT, PhrDataStore.getInstance().getUserId());
        // Records which sign-in method was last used; this label is what a later login screen
        // reports.
        assertEquals("電信會員帳號", PreferenceManager.getInstance().getLastLoginType());
    }

    @Test
    public void emailAccountTypedKeyByKeySignsInWhileSpaceAndHashAreDropped() {
        EditText account = login.findViewById(R.id.edittext_input_account);
        for (char key : "pat.lee@exa mple#.com".toCharArray()) {
            account.getText().insert(account.getSelectionStart(), String.valueOf(key));
        }
        ((EditText) login.findViewById(R.id.edittext_input_password)).setText(StubServer.SEED3_PASSWORD);

        assertEquals("pat•••e@example.com", account.getText().toString());
        tap(login.findViewById(R.id.btn_login));
        waitUntil("the survey", login::isFinishing);
        assertEquals(StubServer.SEED3_ACCOUNT, PhrDataStore.getInstance().getUserId());
    }

    @Test
    public void accountPastedWithASpaceSignsInAsShown() {
        // "demo 01" loses its space and becomes six characters, shown as "dem" plus three dots,
        // and it signs in as the seeded account.
        type("demo 01", StubServer.SEED_PASSWORD);

        assertEquals("dem•••", ((EditText) login.findViewById(R.id.edittext_input_account)).getText().toString());
        tap(login.findViewById(R.id.btn_login));
        waitUntil("the survey", login::isFinishing);
        assertEquals(StubServer.SEED_ACCOUNT, PhrDataStore.getInstance().getUserId());
    }

    @Test
    public void wrongPasswordOffersTheForgotPages() {
        type(StubServer.SEED_ACCOUNT, "wrong");
        tap(login.findViewById(R.id.btn_login));
        // The server's refusal arrives asynchronously, so the test waits for the dialog.
        waitUntil("the account dialog", () -> dialog() != null);

        assertEquals(login.getString(R.string.txt_dialog_title_no_user_with_action), text(dialog(), R.id.title));
        // The left button opens the forgot-account page and leaves the password field empty.
        tap(dialog().getView().findViewById(R.id.buttonLeft));
        ShadowLooper.idleMainLooper();
        Intent info = shadowOf(login).getNextStartedActivity();
        assertEquals(InfoPageActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(login.getString(R.string.webpage_url_forget_account), info.getStringExtra("url"));
        assertEquals("", ((EditText) login.findViewById(R.id.edittext_input_password)).getText().toString());
    }

    @Test
    public void badAccountFormatAndServerCodesShowTheirMessages() {
        // "a.b" fails the local format check, so its dialog appears at once without a server call.
        type("a.b", "x");
        tap(login.findViewById(R.id.btn_login));
        assertEquals("帳號格式錯誤", text(dialog(), R.id.title));
        tap(dialog().getView().findViewById(R.id.buttonLeft));

        // Posts a finished GET_ACCESS_TOKEN event with code -105 as if the server had answered;
        // the screen shows the locked-account message.
        EventBus.getDefault().post(new QueueFinishedEvent(false, QueueType.GET_ACCESS_TOKEN, -105, true));
        ShadowLooper.idleMainLooper();
        assertEquals("帳號已鎖定", text(dialog(), R.id.message));
        tap(dialog().getView().findViewById(R.id.buttonLeft));
        // Code -113 means an R-code is required, and the screen opens LoginByRcodeActivity.
        EventBus.getDefault().post(new QueueFinishedEvent(false, QueueType.GET_ACCESS_TOKEN, -113, true));
        ShadowLooper.idleMainLooper();
        assertEquals("LoginByRcodeActivity", started(login));
    }

    @Test
    public void linksOpenTheBrowserAndSmsSignInAndBackTwiceExits() {
        // Registers a fake browser that resolves the forgot-password link's VIEW intent, so the
        // tap has an activity to start.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(login.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(login.getString(R.string.txt_url_forget_password))), browser);

        tap(login.findViewById(R.id.tv_forgot_password));
        assertEquals(login.getString(R.string.webpage_url_forget_password), shadowOf(login).getNextStartedActivity().getDataString());
        // The SMS link opens OtpLoginActivity and finishes this screen.
        tap(login.findViewById(R.id.tv_otp_login));
        assertEquals("OtpLoginActivity", started(login));
        assertTrue(login.isFinishing());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first back press shows the exit toast and keeps the screen open; a second one
        // finishes it.
        again.onBackPressed();
        assertEquals(again.getString(R.string.txt_exit_by_key), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
