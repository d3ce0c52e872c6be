/*
 * Robolectric tests for the info page, which is opened with title, type and url extras. A "web"
 * page loads its url only when it matches one of the app's own address strings, and finishes at
 * once otherwise. A "privacy" page whose text cannot be fetched shows a failure dialog whose left
 * button closes the page.
 */
package com.galvonex.app.phr.activity.login;

import static com.galvonex.phr.testing.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvonex.app.phr.R;
import com.galvonex.phr.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoPageActivityTest {

    @After
    public void tearDown() {
        Screens.endProcess();
    }

    /**
     * Builds the launch intent; every test uses the title "t" so the header text can be checked.
     */
    private static Intent page(String type, String url) {
        return new Intent().putExtra("title", "t").putExtra("type", type).putExtra("url", url);
    }

    @Test
    public void webPageLoadsOnlyTheKnownAddresses() {
        String url = RuntimeEnvironment.getApplication().getString(R.string.webpage_url_forget_password);
        InfoPageActivity info = Robolectric.buildActivity(InfoPageActivity.class, page("web", url)).setup().get();
        assertEquals(url, shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("t", ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertFalse(info.isFinishing());
        tap(info.findViewById(R.id.backButtonContainer));
        assertTrue(info.isFinishing());

        // An address that is not among the app's string resources makes the page finish during
        // setup.
        assertTrue(Robolectric.buildActivity(InfoPageActivity.class, page("web", "https://elsewhere.example/")).setup().get().isFinishing());
    }

    @Test
    public void privacyTextThatCannotBeFetchedClosesThePage() {
        // Sends requests to a local port so that fetching the privacy text fails; no stub server
        // is started in this class.
        System.setProperty("phr.server", "http://127.0.0.1:1");
        InfoPageActivity info = Robolectric.buildActivity(InfoPageActivity.class, page("privacy", "")).setup().get();
        waitUntil("the failure dialog", () -> dialog() != null);
        tap(dialog().getView().findViewById(R.id.buttonLeft));
        assertTrue(info.isFinishing());
        // Removes the override so that later tests reach the configured server again.
        System.clearProperty("phr.server");
    }
}
