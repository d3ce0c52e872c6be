/*
 * Opens MoreFragment as a full page of a built MainActivity after Screens.signIn. tearDown stops
 * the server and then calls Screens.endProcess. Tests tap through the More menu and the settings
 * page. They answer QR scans by sending a result back to the activity, and confirm logout in a
 * dialog. They also check that a refused logout closes the progress dialog and shows the API error
 * toast. Refusals are staged by saving an access token the stub server turns down. The settings
 * page's logout is triggered by posting RefreshEvent(true) on the default EventBus.
 */
package com.galvonex.app.phr.fragment.more;

import static com.galvonex.phr.testing.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.api.PhrDataStore;
import app.event.RefreshEvent;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.TipsFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.Screens;
import com.galvonex.phr.testing.TestServer;
import com.google.zxing.client.android.Intents;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The More menu and My settings. Nothing in the app opens the More menu (the Mine tab shows its
 * newer twin, AboutFragment), so it is opened here as a full page of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.start();
        Screens.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.addFullContentFragment(new MoreFragment());
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
        Screens.endProcess();
    }

    private MoreFragment more() {
        // The page is found by the tag "MoreFragment" under the activity's own fragment manager,
        // where it was added as a full page.
        return (MoreFragment) main.getSupportFragmentManager().findFragmentByTag("MoreFragment");
    }

    private void scan(String code) {
        // Robolectric hands back and removes the latest activity started for a result, so each
        // scan must follow exactly one tap that launched the scanner.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // The scanned text is returned with RESULT_OK, and the bind request on BING_QRCODE_BY_USER
        // must succeed.
        assertTrue(TestServer.await(QueueType.BING_QRCODE_BY_USER, () -> shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, code))).success);
    }

    @Test
    public void shareTipShowsOnceAndSettingsOpenAsAPage() {
        TipsFragment tip = (TipsFragment) more().getChildFragmentManager().findFragmentByTag("TipsFragment");
        assertNotNull(tip);
        // Opening the page shows the share tip and records that mode as already shown.
        assertTrue(PreferenceManager.getInstance().isTipsShown(PreferenceManager.TIPS_MODE.SHARE));
        tap(tip.getView());
        // After the tap the tip is either being removed or already detached; both count as closed.
        assertTrue(tip.isRemoving() || !tip.isAdded());

        tap(main.findViewById(R.id.settingLayout));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("MySettingFragment"));
        assertEquals("v 3.0.1", ((TextView) main.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void scannedCodesAreBoundToTheMember() {
        tap(main.findViewById(R.id.qrcodeLayout));
        // Two codes are bound, one from the More menu and one from the settings page, and each
        // bind must succeed.
        scan("QR-MORE-1");
        tap(main.findViewById(R.id.settingLayout));
        tap(main.findViewById(R.id.QR_code_layout));
        scan("QR-SETTING-2");
    }

    @Test
    public void logoutEndsTheSessionAndStartsOver() {
        tap(main.findViewById(R.id.logoutLayout));
        assertEquals(main.getString(R.string.leave_app), Screens.text(dialog(), R.id.title));
        // In this dialog, the negative button is the one that carries out the logout.
        tap(dialog().getView().findViewById(R.id.buttonNegative));
        waitUntil("the splash screen", main::isFinishing);
        // The splash screen is started through the application, not through the finishing
        // activity.
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.galvonex.app.phr.activity.SplashActivity", splash.getComponent().getClassName());
    }

    @Test
    public void aRefusedLogoutClosesTheProgressAndSaysSo() {
        PhrDataStore.getInstance().savePreference("access_token", "expired", "2099/12/31 23:59:59", StubServer.SEED_ACCOUNT);
        tap(main.findViewById(R.id.logoutLayout));
        // The logout request on USER_LOGOUT_APP is refused because of the stored token.
        assertFalse(TestServer.await(QueueType.USER_LOGOUT_APP, () -> tap(dialog().getView().findViewById(R.id.buttonNegative))).success);
        ShadowLooper.idleMainLooper();
        // The progress dialog's tag is the page's tag with "processing" appended. It counts as
        // closed if it was removed or is no longer showing.
        DialogFragment progress = (DialogFragment) more().getChildFragmentManager().findFragmentByTag("MoreFragmentprocessing");
        assertTrue(progress == null || !progress.getDialog().isShowing());
        assertEquals(main.getString(R.string.dialog_api_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changingThePasswordElsewhereLogsOutToTheMemberCentre() {
        tap(main.findViewById(R.id.settingLayout));
        EventBus.getDefault().post(new RefreshEvent(true));
        waitUntil("the splash screen", main::isFinishing);
        // After the refresh event, the isChtLoginPage flag must be set.
        assertTrue(PreferenceManager.getInstance().isChtLoginPage());
    }

    @Test
    public void aRefusedLogoutFromTheSettingsPageClosesItsProgress() {
        tap(main.findViewById(R.id.settingLayout));
        // The token is replaced only after settings has opened, so only the logout that follows is
        // refused.
        PhrDataStore.getInstance().savePreference("access_token", "expired", "2099/12/31 23:59:59", StubServer.SEED_ACCOUNT);
        assertFalse(TestServer.await(QueueType.USER_LOGOUT_APP, () -> EventBus.getDefault().post(new RefreshEvent(true))).success);
        ShadowLooper.idleMainLooper();
        MySettingFragment settings = (MySettingFragment) main.getSupportFragmentManager().findFragmentByTag("MySettingFragment");
        DialogFragment progress = (DialogFragment) settings.getChildFragmentManager().findFragmentByTag("MySettingFragmentprocessing");
        assertTrue(progress == null || !progress.getDialog().isShowing());
        assertEquals(main.getString(R.string.dialog_api_error_message), ShadowToast.getTextOfLatestToast());
    }
}
