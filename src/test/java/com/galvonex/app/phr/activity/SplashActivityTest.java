/*
 * Robolectric tests for the splash screen's start-up routes, run against a stub server that is
 * started before each test and stopped after it. A first start fetches an AP token, then starts
 * onboarding followed by enterprise sign-in. A stored session goes to the main screen carrying the
 * launch extras. A missing network or a failed token request shows a dialog whose button closes
 * the screen. Notification permission is granted in setUp, so a test that wants the prompt must
 * deny it first.
 */
package com.galvonex.app.phr.activity;

import static com.galvonex.phr.testing.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import app.api.PhrDataStore;

import com.galvonex.app.phr.R;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.Screens;
import com.galvonex.phr.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // A user who has allowed notifications: the splash screen then goes on without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
        Screens.endProcess();
    }

    @Test
    public void firstStartGetsAnApTokenThenOpensSignInAndOnboarding() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Waits on isFinishing as the sign that the token request has completed and the next
        // screens were started.
        waitUntil("the sign-in screen", splash::isFinishing);
        // Drains remaining main-looper work before the stored token and the first-run flags are
        // read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(PhrDataStore.getInstance().getApToken().isEmpty());
        assertTrue(PreferenceManager.getInstance().isEhsAuthPageFinished());
        // Two started screens are expected in this order: onboarding first, then enterprise
        // sign-in.
        assertEquals("NavigationActivity", started(splash));
        assertEquals("EhsLoginActivity", started(splash));
        assertTrue(PreferenceManager.getInstance().isNavigationPageLaunched());
    }

    @Test
    public void firstStartAsksForNotificationsAndGoesOnWhenRefused() {
        // Overrides the grant made in setUp, so the splash screen has to request the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
        // Robolectric records the permission request but never answers it, so the test delivers a
        // refusal itself with the screen's own request code. The splash screen must still go on.
        splash.onRequestPermissionsResult(SplashActivity.REQUEST_PERMISSION_POST_NOTIFICATIONS, asked,
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        waitUntil("the sign-in screen", splash::isFinishing);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("NavigationActivity", started(splash));
        assertEquals("EhsLoginActivity", started(splash));
    }

    @Test
    public void savedSessionGoesStraightToTheMainScreenWithTheLaunchExtras() {
        // Marks onboarding and consent as done and stores an AP token and an access token whose
        // expiry lies far ahead, plus keeplogin. This is the state of a returning user who chose
        // to stay signed in.
        PreferenceManager.getInstance().setEhsAuthPageFinished(true);
        PreferenceManager.getInstance().setNavigationPageLaunched(true);
        PhrDataStore.getInstance().savePreference("ap_token", "ap", "2099/01/01 00:00:00");
        PhrDataStore.getInstance().savePreference("access_token", "member", "2099/01/01 00:00:00", "7");
        PhrDataStore.getInstance().savePreference("keeplogin", "true");
        // A launch extra such as the push type must reach the main screen unchanged, as checked
        // below.
        android.content.Intent push = new android.content.Intent().putExtra("pushType", 6);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();

        waitUntil("the main screen", splash::isFinishing);
        android.content.Intent next = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("pushType", 0));
    }

    @Test
    public void withoutNetworkOffersSettingsOrExit() {
        // With debug mode off, the test expects the network dialog straight after setup, without
        // waiting.
        BaseApplication.setDebugMode(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(splash.getString(R.string.check_network_title), com.galvonex.phr.testing.Screens.text(dialog(), R.id.title));
        // The negative button is the exit choice and finishes the splash screen.
        dialog().getView().findViewById(R.id.buttonNegative).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedApTokenShowsTheSignInErrorAndCloses() {
        // Points the phr.server property at a local port so that the AP token request fails.
        System.setProperty("phr.server", "http://127.0.0.1:1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        waitUntil("the error dialog", () -> dialog() != null);
        assertEquals(splash.getString(R.string.dialog_you_haventLogin), com.galvonex.phr.testing.Screens.text(dialog(), R.id.title));
        // The left button of the error dialog closes the screen.
        dialog().getView().findViewById(R.id.buttonLeft).performClick();
        assertTrue(splash.isFinishing());
    }
}
