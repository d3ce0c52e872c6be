/*
 * Robolectric tests for the R-code sign-in screen. setUp calls PhrRequestService directly to get
 * an AP token and then a one-time password for the second seeded account, waiting for each queue
 * to finish. It then opens the screen with the otpw and user extras, as password sign-in would. A
 * valid code signs in and opens the main screen marked as a first login. A wrong code is refused
 * and clears the input, and going back returns to password sign-in with the AP token cleared.
 */
package com.galvonex.app.phr.activity.login;

import static com.galvonex.phr.testing.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.QueueFinishedEvent;

import com.galvonex.app.phr.R;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.Screens;
import com.galvonex.phr.testing.TestServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginByRcodeActivityTest {

    private StubServer server;
    private LoginByRcodeActivity rcode;

    /** Opened as the password sign-in opens it when the server asks for an R-code (-113). */
    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.await(QueueType.GET_AP_TOKEN, () -> PhrRequestService.getInstance().getApToken("app_account", "YOUR_AP_KEY"));
        // The one-time password is read from the finished event's data field and passed on as a
        // string.
        QueueFinishedEvent otpw = TestServer.await(QueueType.GET_CHT_MEMBER_OTPW,
                () -> PhrRequestService.getInstance().getChtMemberOtpw(StubServer.SEED2_ACCOUNT, StubServer.SEED2_PASSWORD));
        Intent intent = new Intent().putExtra("otpw", (String) otpw.data).putExtra("user", StubServer.SEED2_ACCOUNT);
        rcode = Robolectric.buildActivity(LoginByRcodeActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
        Screens.endProcess();
    }

    @Test
    public void validRcodeSignsInAndOpensTheMainScreen() {
        EditText input = rcode.findViewById(R.id.rcodeInput);
        // Submit stays disabled while the input is empty.
        assertFalse(rcode.findViewById(R.id.submitButton).isEnabled());
        input.setText("x");
        // The clear button empties the input and then hides itself.
        tap(rcode.findViewById(R.id.clearButton));
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, rcode.findViewById(R.id.clearButton).getVisibility());

        input.setText(StubServer.SEED_RCODE);
        tap(rcode.findViewById(R.id.submitButton));
        waitUntil("the main screen", rcode::isFinishing);
        Intent main = shadowOf(rcode).getNextStartedActivity();
        assertEquals("com.galvonex.app.phr.activity.MainActivity", main.getComponent().getClassName());
        // The main-screen intent must carry firstLogin set to true.
        assertTrue(main.getBooleanExtra("firstLogin", false));
        assertFalse(PhrDataStore.getInstance().getAccessToken().isEmpty());
    }

    @Test
    public void wrongRcodeIsRefusedAndBackReturnsToPasswordSignIn() {
        ((EditText) rcode.findViewById(R.id.rcodeInput)).setText("NOPE00");
        tap(rcode.findViewById(R.id.submitButton));
        // The refusal needs a server round trip, so the test waits for the dialog.
        waitUntil("the refusal", () -> dialog() != null);
        assertEquals(rcode.getString(R.string.dialog_rcode_error_title), text(dialog(), R.id.title));
        assertEquals("", ((EditText) rcode.findViewById(R.id.rcodeInput)).getText().toString());
        dialog().dismiss();

        tap(rcode.findViewById(R.id.backButtonContainer));
        // Idles one second of main-looper time so that delayed work from the back action runs
        // before the started screen is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("LoginActivity", started(rcode));
        // Leaving this screen discards the AP token.
        assertEquals("", PhrDataStore.getInstance().getApToken());
    }
}
