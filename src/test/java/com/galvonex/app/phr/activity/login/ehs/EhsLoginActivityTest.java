/*
 * Robolectric tests for enterprise sign-in and the screens it leads to: consent, forgotten
 * password with its birth-date picker, and the join page. setUp starts the stub server, builds the
 * sign-in screen through a controller kept as a field, and waits for the AP token. signIn fills
 * the employee id and enterprise code with seeded values, adds the given password and taps the
 * button. Consent is tied to the isEhsAuthPageFinished flag: it is false before the consent page
 * is answered and true after agreeing or declining. A password reset sets the password to the
 * birth date, which then signs in.
 */
package com.galvonex.app.phr.activity.login.ehs;

import static com.galvonex.phr.testing.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.api.PhrDataStore;

import com.galvonex.app.phr.R;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.Screens;
import com.galvonex.phr.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EhsLoginActivityTest {

    private StubServer server;
    /**
     * Kept so that a test can end this screen's lifecycle before building other screens.
     */
    private org.robolectric.android.controller.ActivityController<EhsLoginActivity> controller;
    private EhsLoginActivity ehs;

    @Before
    public void setUp() {
        server = TestServer.start();
        controller = Robolectric.buildActivity(EhsLoginActivity.class).setup();
        ehs = controller.get();
        // Signing in needs the AP token, so setup waits for it before any test runs.
        waitUntil("the AP token", () -> !PhrDataStore.getInstance().getApToken().isEmpty());
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
        Screens.endProcess();
    }

    private void signIn(String password) {
        ((EditText) ehs.findViewById(R.id.ehs_login_account)).setText(StubServer.SEED_EMP_ID);
        ((EditText) ehs.findViewById(R.id.ehs_login_enterprise_code)).setText(StubServer.SEED_COMPANY);
        ((EditText) ehs.findViewById(R.id.ehs_login_password)).setText(password);
        tap(ehs.findViewById(R.id.ehs_login_button));
    }

    @Test
    public void enterpriseSignInAsksForConsentAndAgreeingOpensTheSurvey() {
        signIn(StubServer.SEED_PASSWORD);
        waitUntil("the consent page", ehs::isFinishing);
        // Success finishes the sign-in screen and starts the consent page with the employee id in
        // the empId extra.
        Intent consent = shadowOf(ehs).getNextStartedActivity();
        assertEquals(EhsAuthConsentActivity.class.getName(), consent.getComponent().getClassName());
        assertEquals(StubServer.SEED_EMP_ID, consent.getStringExtra("empId"));
        assertFalse(PhrDataStore.getInstance().getAccessToken().isEmpty());

        // The consent page is built from the very intent that the sign-in screen started.
        EhsAuthConsentActivity page = Robolectric.buildActivity(EhsAuthConsentActivity.class, consent).setup().get();
        assertEquals(page.getString(R.string.ehs_auth_consent), ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertFalse(PreferenceManager.getInstance().isEhsAuthPageFinished());
        // Agreeing opens the survey and sets the consent flag.
        tap(page.findViewById(R.id.agreeButton));
        waitUntil("the survey", page::isFinishing);
        assertEquals("SurveyActivity", started(page));
        assertTrue(PreferenceManager.getInstance().isEhsAuthPageFinished());
    }

    @Test
    public void decliningConsentLeavesTheServiceAndClearsTheSession() {
        // Builds the consent page directly with the empId and com extras, without signing in
        // first.
        Intent consent = new Intent(ehs, EhsAuthConsentActivity.class).putExtra("empId", StubServer.SEED_EMP_ID).putExtra("com", StubServer.SEED_COMPANY);
        EhsAuthConsentActivity page = Robolectric.buildActivity(EhsAuthConsentActivity.class, consent).setup().get();
        tap(page.findViewById(R.id.declineButton));
        // Declining asks for confirmation. The negative button confirms leaving, which finishes
        // the page, sets the flag and clears the AP token.
        tap(dialog().getView().findViewById(R.id.buttonNegative));

        assertTrue(page.isFinishing());
        assertTrue(PreferenceManager.getInstance().isEhsAuthPageFinished());
        assertEquals("", PhrDataStore.getInstance().getApToken());
    }

    @Test
    public void forgottenPasswordIsResetToTheBirthDateAndWorks() {
        // An empty password is refused with the login error dialog.
        signIn("");
        assertEquals(ehs.getString(R.string.dialog_login_error_title), text(dialog(), R.id.title));
        dialog().dismiss();
        tap(ehs.findViewById(R.id.ehs_login_forgot));
        assertEquals("EhsForgotPasswordActivity", started(ehs));
        // Pauses, stops and destroys the first sign-in screen so that only the screens built later
        // remain active.
        controller.pause().stop().destroy();

        EhsForgotPasswordActivity forgot = Robolectric.buildActivity(EhsForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.accountField)).setText(StubServer.SEED_EMP_ID);
        // With only the account filled in, submit shows a toast and sends nothing.
        tap(forgot.findViewById(R.id.submitButton));
        assertEquals("填入資料不完整", ShadowToast.getTextOfLatestToast());
        ((EditText) forgot.findViewById(R.id.idField)).setText(StubServer.SEED_COMPANY);
        ((EditText) forgot.findViewById(R.id.birthField)).setText(StubServer.SEED_BIRTHDAY);
        // With the id and birth date filled in, the stub server resets the password and a notice
        // dialog appears; its left button returns to enterprise sign-in.
        tap(forgot.findViewById(R.id.submitButton));
        waitUntil("the reset notice", () -> dialog() != null);
        assertEquals(forgot.getString(R.string.login_ehs_dialog_title), text(dialog(), R.id.title));
        tap(dialog().getView().findViewById(R.id.buttonLeft));
        assertEquals("EhsLoginActivity", started(forgot));

        ehs = Robolectric.buildActivity(EhsLoginActivity.class).setup().get();
        // The new password is the seeded birth date written as digits, and it leads to the consent
        // page.
        signIn("19800101");
        waitUntil("the consent page", ehs::isFinishing);
        assertEquals("EhsAuthConsentActivity", started(ehs));
    }

    @Test
    public void nextOnTheAccountFieldOpensTheBirthDatePicker() {
        EhsForgotPasswordActivity forgot = Robolectric.buildActivity(EhsForgotPasswordActivity.class).setup().get();
        // Runs two seconds of delayed main-looper work from startup before the editor action is
        // sent.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ((EditText) forgot.findViewById(R.id.accountField)).onEditorAction(EditorInfo.IME_ACTION_NEXT);

        // Next on the account field must open a DatePickerDialog for the birth date.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void joinPageShowsItsTitleAndGoesBack() {
        EhsJoinMemberActivity join = Robolectric.buildActivity(EhsJoinMemberActivity.class).setup().get();
        assertEquals(join.getString(R.string.login_ehs_btn_join_ehs_member), ((TextView) join.findViewById(R.id.title)).getText().toString());
        // The back layout finishes the join page.
        tap(join.findViewById(R.id.backLayout));
        assertTrue(join.isFinishing());
    }
}
