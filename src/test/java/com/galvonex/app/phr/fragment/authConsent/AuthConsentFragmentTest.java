/*
 * Runs the consent screens on a main activity signed in through ManageTestSupport against the stub
 * server. The marketing test opens the web page from the link, checks a parameter in its URL,
 * returns, then agrees with the box ticked and waits for the MODIFY_MARKET_RECORD queue to finish.
 * The health-bank test reads the agreement flag straight from the app's shared preferences after
 * each click.
 */
package com.galvonex.app.phr.fragment.authConsent;

import static com.galvonex.app.phr.fragment.management.ManageTestSupport.click;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.open;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.top;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebView;
import android.widget.CheckBox;

import app.event.QueueFinishedEvent;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.management.ManageTestSupport;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The marketing consent, its web page and the health-bank privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class AuthConsentFragmentTest {
    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = ManageTestSupport.start();
        activity = ManageTestSupport.signInAndOpenMain(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** J56, J57: the link shows the consent page; agreeing with the box ticked is sent and remembered. */
    @Test
    public void marketingConsent() {
        AuthConsentFragment f = open(activity, new AuthConsentFragment());
        click(f, R.id.consent_link);
        waitFor(() -> top(activity) instanceof AuthConsentWebFragment);
        WebView web = top(activity).getView().findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("utm_source=phrapp"));
        // Popping returns to f, whose views are still used below.
        activity.getSupportFragmentManager().popBackStackImmediate();

        ((CheckBox) f.getView().findViewById(R.id.checkbox)).setChecked(true);
        // await runs the click and returns the event for that queue type, so success means the
        // server accepted the change.
        QueueFinishedEvent e = TestServer.await(QueueType.MODIFY_MARKET_RECORD, () -> click(f, R.id.btn_agree));
        assertTrue(e.success);
        // A successful send also sets the flag that keeps the consent from being shown again.
        assertTrue(PreferenceManager.getInstance().isAuthConsentNotToShow());
    }

    /** J58: agreeing without the box ticked records no agreement; with it, agreement is kept. */
    @Test
    public void healthBankConsent() {
        AuthConsentHealthBankFragment f = open(activity, new AuthConsentHealthBankFragment());
        click(f, R.id.btn_agree);
        // The default is true, so this passes only if false was actually stored.
        assertFalse(prefs().getBoolean("pref_health_bank_privacy_agree", true));
        AuthConsentHealthBankFragment again = open(activity, new AuthConsentHealthBankFragment());
        ((CheckBox) again.getView().findViewById(R.id.checkbox)).setChecked(true);
        click(again, R.id.btn_agree);
        // The default is false here, so only a stored true passes; the screen then closes, leaving
        // nothing on top.
        assertTrue(prefs().getBoolean("pref_health_bank_privacy_agree", false));
        assertEquals(null, top(activity));
    }

    /**
     * The app's private preferences file that holds the health-bank flag.
     */
    private android.content.SharedPreferences prefs() {
        return activity.getSharedPreferences("com.galvonex.app.phr", Context.MODE_PRIVATE);
    }
}
