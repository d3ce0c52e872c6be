/*
 * Robolectric tests for the shared sign-in options block that appears on the password, SMS and
 * enterprise sign-in screens, including its LINE option. signInWithLine acts as the LINE app: it
 * taps the option, checks that a LINE login request was started, and returns a successful result
 * carrying a chosen token. The host then sends that token to the stub server. A token the server
 * already links to an account signs in, while an unknown one leads to a registration prompt. The
 * join and register buttons open different screens depending on which screen hosts them.
 */
package com.galvonex.app.phr.activity.login;

import static com.galvonex.phr.testing.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.login.ehs.EhsLoginActivity;
import com.galvonex.app.phr.activity.login.otp.OtpLoginActivity;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.Screens;
import com.galvonex.phr.testing.TestServer;
import com.linecorp.linesdk.auth.LineLoginApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MultipleLoginFragmentTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
        Screens.endProcess();
    }

    /** Taps LINE on the host's sign-in options; the LINE app answers with this token. */
    private static void signInWithLine(Activity host, String token) {
        // The LINE option needs an AP token first, so the helper waits for one.
        waitUntil("the AP token", () -> !PhrDataStore.getInstance().getApToken().isEmpty());
        tap(host.findViewById(R.id.iconThree));
        // The same launch is recorded both as a for-result start, whose intent is needed to
        // deliver the answer, and as a plain start, which is used to check the LINE action.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(LineLoginApi.ACTION_LOGIN, shadowOf(host).getNextStartedActivity().getAction());
        // receiveResult routes the result to the host's onActivityResult as if the LINE app had
        // returned.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, "SUCCESS").putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, token));
    }

    @Test
    public void lineSignInOfARegisteredAccountOnTheSmsScreen() {
        // Links the LINE token "line-2" to an account ahead of time by calling the external-login
        // service directly, so the later sign-in is for a registered account.
        TestServer.await(QueueType.GET_AP_TOKEN, () -> PhrRequestService.getInstance().getApToken("app_account", "YOUR_AP_KEY"));
        TestServer.await(QueueType.EXTERNAL_VERIFICATION_LOGIN, () -> PhrRequestService.getInstance()
                .externalVerificationLogin(PhrDataStore.getInstance().getApToken(), "Line", "line-2", true));
        // Stores an empty access token so the SMS screen starts without a session.
        PhrDataStore.getInstance().savePreference("access_token", "", "");

        OtpLoginActivity otp = Robolectric.buildActivity(OtpLoginActivity.class).setup().get();
        signInWithLine(otp, "line-2");
        waitUntil("the survey", otp::isFinishing);
        assertEquals("SurveyActivity", started(otp));
        assertEquals("Line 多元登入帳戶", PhrDataStore.getInstance().getUserId());
        assertEquals("Line", PreferenceManager.getInstance().getLastLoginType());

        // A fresh password screen must report LINE as the last login type.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(login.getString(R.string.multiple_login_last_login_type, "Line"),
                ((TextView) login.findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void unknownLineAccountIsOfferedRegistration() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInWithLine(login, "line-unknown");
        waitUntil("the register prompt", () -> dialog() != null);
        assertEquals(login.getString(R.string.txt_dialog_title_unregistered_account), text(dialog(), R.id.title));
        // The negative button of the prompt opens registration.
        tap(dialog().getView().findViewById(R.id.buttonNegative));
        assertEquals("RegisterActivity", started(login));
    }

    @Test
    public void joinAndRegisterButtonsDependOnTheHost() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // On the password screen, join opens enterprise sign-in and finishes the host.
        tap(login.findViewById(R.id.joinButton));
        assertEquals("EhsLoginActivity", started(login));
        assertTrue(login.isFinishing());

        EhsLoginActivity ehs = Robolectric.buildActivity(EhsLoginActivity.class).setup().get();
        // On the enterprise screen the same button has another label and opens the join page,
        // while register opens SMS sign-in.
        assertEquals(ehs.getString(R.string.login_ehs_btn_join_ehs_member), ((TextView) ehs.findViewById(R.id.joinButton)).getText().toString());
        tap(ehs.findViewById(R.id.joinButton));
        assertEquals("EhsJoinMemberActivity", started(ehs));
        tap(ehs.findViewById(R.id.registerButton));
        assertEquals("OtpLoginActivity", started(ehs));
    }
}
