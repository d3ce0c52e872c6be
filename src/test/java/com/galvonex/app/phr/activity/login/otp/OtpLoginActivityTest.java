/*
 * Robolectric tests for SMS sign-in by national id and its code-entry screen. The login screen
 * masks the id and shows a clear button. Submitting a valid id sends a code through the stub
 * server and opens OtpVerificationActivity, which a test builds separately and fills with the code
 * read back from server.smsCode. A wrong id format, a short code and a wrong code each show a
 * dialog. Once the resend countdown runs out, verify is disabled until a new code is requested.
 */
package com.galvonex.app.phr.activity.login.otp;

import static com.galvonex.phr.testing.Screens.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;

import app.api.PhrDataStore;

import com.galvonex.app.phr.R;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.manager.PreferenceManager;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OtpLoginActivityTest {

    private StubServer server;
    private OtpLoginActivity otp;

    @Before
    public void setUp() {
        server = TestServer.start();
        otp = Robolectric.buildActivity(OtpLoginActivity.class).setup().get();
        // setUp waits for the AP token so that every test can submit at once.
        waitUntil("the AP token", () -> !PhrDataStore.getInstance().getApToken().isEmpty());
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
        Screens.endProcess();
    }

    @Test
    public void smsCodeSignsTheMemberIn() {
        ((EditText) otp.findViewById(R.id.phone_verify_login_edittext)).setText(StubServer.SEED_PID);
        // A ten-character id shows its first three and last four characters with three dots
        // between: "A12", three dots, "6789".
        assertEquals("A12•••6789", ((EditText) otp.findViewById(R.id.phone_verify_login_edittext)).getText().toString());
        assertEquals(android.view.View.VISIBLE, otp.findViewById(R.id.phone_verify_clear_button).getVisibility());
        tap(otp.findViewById(R.id.phone_verify_login_button));
        waitUntil("the code page", otp::isFinishing);
        assertEquals("OtpVerificationActivity", started(otp));

        OtpVerificationActivity verify = Robolectric.buildActivity(OtpVerificationActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second after setup, the resend countdown is expected to read "02:5" followed by one
        // more digit.
        assertTrue(((TextView) verify.findViewById(R.id.resend_text)).getText().toString().startsWith("02:5"));
        ((EditText) verify.findViewById(R.id.otp_input)).setText(server.smsCode(StubServer.SEED_PID));
        tap(verify.findViewById(R.id.verify_button));
        waitUntil("the survey", verify::isFinishing);
        assertEquals("SurveyActivity", started(verify));
        assertEquals("電信會員簡訊", PreferenceManager.getInstance().getLastLoginType());
        // The access token in the data store must match the token the application holds.
        assertEquals(PhrDataStore.getInstance().getAccessTokenValue(), BaseApplication.getToken());
    }

    @Test
    public void wrongIdAndWrongCodeAreRefusedAndTheCodeCanBeSentAgain() {
        ((EditText) otp.findViewById(R.id.phone_verify_login_edittext)).setText("A12345");
        tap(otp.findViewById(R.id.phone_verify_login_button));
        assertEquals("身分證格式錯誤", text(dialog(), R.id.title));

        // Stores the seeded id as the current user so that the verification screen can be built
        // without the login screen.
        PhrDataStore.getInstance().saveUserData(StubServer.SEED_PID);
        OtpVerificationActivity verify = Robolectric.buildActivity(OtpVerificationActivity.class).setup().get();
        ((EditText) verify.findViewById(R.id.otp_input)).setText("12");
        tap(verify.findViewById(R.id.verify_button));
        assertEquals(verify.getString(R.string.text_activity_otp_verification_2), text(dialog(), R.id.message));
        ((EditText) verify.findViewById(R.id.otp_input)).setText("000000");
        tap(verify.findViewById(R.id.verify_button));
        // A wrong code needs a server round trip, so the test waits for a dialog with the server's
        // exact refusal text.
        waitUntil("the refusal", () -> dialog() != null && "簡訊認證碼驗證失敗，請重新再試。".equals(text(dialog(), R.id.message).toString()));

        // Idling 181 seconds takes the countdown past its end, after which verify is disabled.
        ShadowLooper.idleMainLooper(181, TimeUnit.SECONDS);
        assertFalse(verify.findViewById(R.id.verify_button).isEnabled());
        tap(verify.findViewById(R.id.resend_text));
        // Resending asks the stub server for a new code for the same id and enables verify again.
        waitUntil("a new code", () -> server.smsCode(StubServer.SEED_PID) != null);
        assertTrue(verify.findViewById(R.id.verify_button).isEnabled());
    }

    @Test
    public void linkOpensPasswordSignIn() {
        tap(otp.findViewById(R.id.phone_verify_to_login_link));
        assertEquals("LoginActivity", started(otp));
        // Back on the SMS screen shows the press-twice-to-exit toast.
        otp.onBackPressed();
        assertEquals(otp.getString(R.string.press_twice_to_exit), ShadowToast.getTextOfLatestToast());
    }
}
