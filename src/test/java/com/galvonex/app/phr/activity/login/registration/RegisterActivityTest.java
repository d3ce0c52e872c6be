/*
 * Drives the registration screens under Robolectric against a stub server started fresh for each
 * test. Each test builds an activity, taps its views, feeds back the results of sign-ins the
 * screen started for a result, and follows the intents it starts to the next screen. setUp asks
 * for the app token before any screen opens, and tearDown stops the server and then calls
 * Screens.endProcess. The LINE and Google paths check the stored login type and user id after
 * sign-in. The CHT paths check which buttons and messages the result page shows for the extras it
 * is started with.
 */
package com.galvonex.app.phr.activity.login.registration;

import static com.galvonex.phr.testing.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import com.galvonex.app.phr.R;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Stub server for the current test, started in setUp and handed back to TestServer.stop in
     * tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Gets the app token through TestServer.await with the GET_AP_TOKEN queue type, the same
        // way the tests below reach the stub server, so the token request is done before a test
        // opens a screen.
        TestServer.await(QueueType.GET_AP_TOKEN, () -> PhrRequestService.getInstance().getApToken("app_account", "YOUR_AP_KEY"));
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
        Screens.endProcess();
    }

    /**
     * Sends a lone ACTION_DOWN at (0,0), stamped with the current uptime and with no ACTION_UP
     * after it; the tests use it on the sign-in type buttons and then read their selected state.
     */
    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** The LINE app answers the sign-in the screen started with this token. */
    static void lineAnswers(Activity host, String token) {
        // The sign-in intent is read twice, once with its request code and once as a plain started
        // activity, and its action must be the LINE login action.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(LineLoginApi.ACTION_LOGIN, shadowOf(host).getNextStartedActivity().getAction());
        // receiveResult answers that same request intent with RESULT_OK and extras holding a
        // SUCCESS response code and the given token.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, "SUCCESS").putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, token));
    }

    @Test
    public void lineRegistrationCreatesTheAccountAndShowsTheResult() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Tapping next before the privacy box is checked must only show this toast and go no
        // further.
        tap(register.findViewById(R.id.registerNextButton));
        assertEquals("請確認隱私權條款已閱讀完畢", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        tap(register.findViewById(R.id.registerNextButton));
        // With the box checked but no sign-in type chosen, next opens the type selection dialog;
        // its title is checked and the dialog is dismissed.
        assertEquals(register.getString(R.string.register_login_type_selection_title), text(dialog(), R.id.title));
        dialog().dismiss();

        // The LINE button must read as selected after the touch, so that next starts the LINE
        // sign-in.
        touch(register.findViewById(R.id.lineButton));
        assertTrue(register.findViewById(R.id.lineButton).isSelected());
        tap(register.findViewById(R.id.registerNextButton));
        lineAnswers(register, "line-token-1");

        // The account is created after the sign-in answer, not at once, so the test waits until
        // the result screen has been started.
        waitUntil("the result screen", () -> shadowOf(register).peekNextStartedActivity() != null);
        Intent result = shadowOf(register).getNextStartedActivity();
        assertEquals(RegisterResultActivity.class.getName(), result.getComponent().getClassName());
        // isNewAccount true marks that this sign-in created the account rather than finding one.
        assertTrue(result.getBooleanExtra("isNewAccount", false));
        assertEquals("Line", PreferenceManager.getInstance().getLastLoginType());
        assertEquals("Line 多元登入帳戶", PhrDataStore.getInstance().getUserId());

        // The captured result intent is used to build RegisterResultActivity, so that screen's own
        // title can be checked.
        RegisterResultActivity done = Robolectric.buildActivity(RegisterResultActivity.class, result).setup().get();
        assertEquals("註冊完成", ((TextView) done.findViewById(R.id.result_title_view)).getText().toString());
        // Each poll moves the main looper on by one second, so the screen's delayed finish runs
        // after a few polls rather than in real time.
        waitUntil("the survey after 3 s", () -> { org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); return done.isFinishing(); });
        // When the result screen finishes, the next screen it started must be SurveyActivity.
        assertEquals("SurveyActivity", started(done));
    }

    @Test
    public void googleRegistrationExchangesTheServerCode() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        touch(register.findViewById(R.id.googleButton));
        tap(register.findViewById(R.id.registerNextButton));

        // The Google sign-in must be started for a result with request code 4097.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(4097, request.requestCode);
        // The answer carries a GoogleSignInAccount built from JSON that holds a server auth code,
        // which the screen is meant to exchange with the stub server.
        shadowOf(register).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount",
                com.google.android.gms.auth.api.signin.GoogleSignInAccount.zab("{\"id\":\"g1\",\"serverAuthCode\":\"code-1\","
                        + "\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[]}")));
        // This test checks no result screen; the wait ends once the stored user id starts with
        // Google.
        waitUntil("the result screen", () -> PhrDataStore.getInstance().getUserId().startsWith("Google"));
        assertEquals("Google", PreferenceManager.getInstance().getLastLoginType());
    }

    @Test
    public void chtAccountCheckLeadsToTheResultWithSmsSignIn() {
        RegisterChtActivity cht = Robolectric.buildActivity(RegisterChtActivity.class).setup().get();
        // The submit button stays disabled until the screen's first stage has finished, so the
        // test waits for it before typing.
        waitUntil("the stage-1 code", () -> cht.findViewById(R.id.registerChtSubmitButton).isEnabled());
        ((EditText) cht.findViewById(R.id.accountField)).setText(StubServer.SEED_ACCOUNT);
        ((EditText) cht.findViewById(R.id.passwordInput)).setText(StubServer.SEED_PASSWORD);
        // Submitting the seeded account and password must lead to RegisterChtResultActivity, with
        // the account passed as userAccount.
        tap(cht.findViewById(R.id.registerChtSubmitButton));

        waitUntil("the CHT result", () -> shadowOf(cht).peekNextStartedActivity() != null);
        Intent result = shadowOf(cht).getNextStartedActivity();
        assertEquals(RegisterChtResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(StubServer.SEED_ACCOUNT, result.getStringExtra("userAccount"));
        RegisterChtResultActivity page = Robolectric.buildActivity(RegisterChtResultActivity.class, result).setup().get();
        // Started with the intent the CHT screen built, the page shows only the primary button,
        // and that button leads on to RegisterResultActivity.
        assertEquals(View.VISIBLE, page.findViewById(R.id.primaryButton).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.secondaryButton).getVisibility());
        tap(page.findViewById(R.id.primaryButton));
        assertEquals("RegisterResultActivity", started(page));
    }

    @Test
    public void chtResultWithoutSmsSignInOffersRegistrationAgain() {
        // otpLoginEnable false gives the other page: its message names the account, the tertiary
        // button opens the home page URL, and the secondary button goes back to RegisterActivity.
        Intent intent = new Intent().putExtra("otpLoginEnable", false).putExtra("userAccount", "someone");
        RegisterChtResultActivity page = Robolectric.buildActivity(RegisterChtResultActivity.class, intent).setup().get();
        assertEquals(page.getString(R.string.register_cht_result_content_otp_disable, "someone"),
                ((TextView) page.findViewById(R.id.messageText)).getText().toString());
        tap(page.findViewById(R.id.tertiaryButton));
        assertEquals(page.getString(R.string.webpage_url_phr_home), shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        tap(page.findViewById(R.id.secondaryButton));
        assertEquals("RegisterActivity", started(page));
    }

    @Test
    public void privacyLinkOpensTheClauses() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The privacy link starts InfoPageActivity with type privacy; the test builds that
        // activity from the same intent and waits until some clause text has loaded.
        tap(register.findViewById(R.id.privacyLink));
        Intent info = shadowOf(register).getNextStartedActivity();
        assertEquals("privacy", info.getStringExtra("type"));
        com.galvonex.app.phr.activity.login.InfoPageActivity page =
                Robolectric.buildActivity(com.galvonex.app.phr.activity.login.InfoPageActivity.class, info).setup().get();
        waitUntil("the clauses", () -> ((TextView) page.findViewById(R.id.tv_content)).getText().length() > 0);
    }
}
